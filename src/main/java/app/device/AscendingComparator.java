/*
 * Orders SortableEntry objects by ascending sortKey, null keys first; any other argument type
 * throws ClassCastException.
 */
package app.device;

import java.util.Comparator;

import app.entries.SortableEntry;

import kotlin.comparisons.ComparisonsKt;

public final class AscendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        return ComparisonsKt.compareValues(((SortableEntry) o1).sortKey, ((SortableEntry) o2).sortKey);
    }
}
