/*
 * Orders SortableEntry objects by descending sortKey, since the arguments are swapped; null keys
 * therefore sort last.
 */
package app.device;

import java.util.Comparator;

import app.entries.SortableEntry;

import kotlin.comparisons.ComparisonsKt;

public final class DescendingKeyComparator<T> implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        return ComparisonsKt.compareValues(((SortableEntry) o2).sortKey, ((SortableEntry) o1).sortKey);
    }
}
