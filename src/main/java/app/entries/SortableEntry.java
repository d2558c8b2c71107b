package app.entries;

/**
 * An entry ordered by its key: the device comparators sort entries by {@link #sortKey}, a null key
 * counting as the smallest.
 */
public class SortableEntry {
    /**
     * Any Comparable type is accepted, so which keys can be compared with each other depends on
     * whoever sets them.
     */
    public Comparable<?> sortKey;
}
