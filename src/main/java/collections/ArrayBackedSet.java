/*
 * Keeps the set ordered by hash: items sit in an array parallel to an int array of their hash
 * codes, kept sorted so a lookup binary-searches the hashes and then scans the run of equal hashes
 * with equals. Insertions and removals shift both arrays together to keep them aligned and sorted.
 * Growing and shrinking swap in new arrays through allocArrays. Freed arrays of length 4 or 8 go
 * to class-wide caches that all instances share under a lock on the class.
 */
package collections;

import helpers.SortedArrays;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

// Set kept in a sorted hash array and a parallel item array.
public final class ArrayBackedSet<E> implements Collection<E>, Set<E> {
    /**
     * Head of a linked list of cached length-4 item arrays. Slot 0 of each node holds the next
     * array in the list and slot 1 holds the hashes array freed with it; the count field caps the
     * list at 10.
     */
    public static Object[] smallArrayCache;
    public static int smallArrayCacheCount;
    public static Object[] largeArrayCache;
    public static int largeArrayCacheCount;
    public static final int[] EMPTY_HASHES = new int[0];
    public static final Object[] EMPTY_ITEMS = new Object[0];
    public ArrayBackedSetViews views;
    /**
     * Kept in sorted order for the first count entries; hashes[i] is the hash of items[i], and 0
     * for a null item.
     */
    public int[] hashes;
    public Object[] items;
    /**
     * Number of live entries; slots at and past count are unused.
     */
    public int count;

    public ArrayBackedSet() {
        this(0);
    }

    // Keeps freed arrays of size 4 and 8 for reuse, at most 10 of each.
    public static void freeArrays(int[] oldHashes, Object[] oldItems, int size) {
        if (oldHashes.length == 8) {
            synchronized (ArrayBackedSet.class) {
                if (largeArrayCacheCount < 10) {
                    // The freed items array itself becomes the list node, and slots 2 up to size
                    // are nulled so a cached array keeps no references to old items. When the list
                    // already holds 10 arrays, the arrays are simply dropped.
                    oldItems[0] = ArrayBackedSet.largeArrayCache;
                    oldItems[1] = oldHashes;
                    for (int index = size - 1; index >= 2; index--) {
                        oldItems[index] = null;
                    }
                    ArrayBackedSet.largeArrayCache = oldItems;
                    largeArrayCacheCount++;
                }
            }
        } else if (oldHashes.length == 4) {
            synchronized (ArrayBackedSet.class) {
                if (smallArrayCacheCount < 10) {
                    oldItems[0] = smallArrayCache;
                    oldItems[1] = oldHashes;
                    for (int index = size - 1; index >= 2; index--) {
                        oldItems[index] = null;
                    }
                    smallArrayCache = oldItems;
                    smallArrayCacheCount++;
                }
            }
        }
    }

    /**
     * Replaces the hashes and items fields outright, so callers must keep references to the old
     * arrays first if they still need to copy from them. Only sizes 4 and 8 can come from a cache;
     * any other size, or an empty cache, allocates new arrays.
     */
    public final void allocArrays(int size) {
        if (size == 8) {
            synchronized (ArrayBackedSet.class) {
                Object[] cached = ArrayBackedSet.largeArrayCache;
                if (cached != null) {
                    items = cached;
                    // Popping the head restores its paired hashes array, and clearing slots 0 and
                    // 1 removes the list links from the reused items array.
                    ArrayBackedSet.largeArrayCache = (Object[]) cached[0];
                    hashes = (int[]) cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    largeArrayCacheCount--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayBackedSet.class) {
                Object[] cached = ArrayBackedSet.smallArrayCache;
                if (cached != null) {
                    items = cached;
                    ArrayBackedSet.smallArrayCache = (Object[]) cached[0];
                    hashes = (int[]) cached[1];
                    cached[1] = null;
                    cached[0] = null;
                    smallArrayCacheCount--;
                    return;
                }
            }
        }
        hashes = new int[size];
        items = new Object[size];
    }

    @Override
    public final boolean add(E item) {
        int index;
        int hash;
        // Null has no hashCode, so it is found by its own search and stored with hash 0.
        if (item == null) {
            index = indexOfNull();
            hash = 0;
        } else {
            hash = item.hashCode();
            index = indexOfHashed(hash, item);
        }
        if (index >= 0) {
            return false;
        }
        // A negative index is the complement of the insertion point, so -3 gives slot 2.
        int insertIndex = ~index;
        int count = this.count;
        int[] oldHashes = hashes;
        // Growth happens only when every slot is in use. The size goes from 0 to 4 and from 4 to
        // 8, then by one and a half times: 8 becomes 12, and 12 becomes 18.
        if (count >= oldHashes.length) {
            // Grow to 4, then 8, then by half the current size.
            int newSize = 4;
            if (count >= 8) {
                newSize = (count >> 1) + count;
            } else if (count >= 4) {
                newSize = 8;
            }
            Object[] oldItems = this.items;
            allocArrays(newSize);
            int[] newHashes = hashes;
            if (newHashes.length > 0) {
                System.arraycopy(oldHashes, 0, newHashes, 0, oldHashes.length);
                System.arraycopy(oldItems, 0, this.items, 0, oldItems.length);
            }
            // The old arrays go to freeArrays only after their contents are copied, because
            // caching them overwrites slots 0 and 1.
            freeArrays(oldHashes, oldItems, this.count);
        }
        int currentCount = this.count;
        // Entries from the insertion point onward move one slot right in both arrays to open a
        // gap.
        if (insertIndex < currentCount) {
            int[] currentHashes = hashes;
            int next = insertIndex + 1;
            System.arraycopy(currentHashes, insertIndex, currentHashes, next, currentCount - insertIndex);
            Object[] currentItems = this.items;
            System.arraycopy(currentItems, insertIndex, currentItems, next, this.count - insertIndex);
        }
        hashes[insertIndex] = hash;
        this.items[insertIndex] = item;
        this.count++;
        return true;
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        int count = this.count;
        int required = collection.size() + count;
        int[] oldHashes = hashes;
        int length = oldHashes.length;
        boolean changed = false;
        // The arrays are sized once to exactly the combined count, so the adds below don't grow
        // them step by step; only the first count slots are copied.
        if (length < required) {
            Object[] oldItems = this.items;
            allocArrays(required);
            int currentCount = this.count;
            if (currentCount > 0) {
                System.arraycopy(oldHashes, 0, hashes, 0, currentCount);
                System.arraycopy(oldItems, 0, this.items, 0, this.count);
            }
            freeArrays(oldHashes, oldItems, this.count);
        }
        for (E item : collection) {
            // Duplicates still go through add, so the result is true if at least one item was new.
            changed |= add(item);
        }
        return changed;
    }

    @Override
    public final void clear() {
        int count = this.count;
        // An empty set keeps its current arrays. Otherwise they are offered to the cache and the
        // fields point to the shared empty arrays.
        if (count != 0) {
            freeArrays(hashes, items, count);
            hashes = EMPTY_HASHES;
            items = EMPTY_ITEMS;
            this.count = 0;
        }
    }

    @Override
    public final boolean containsAll(Collection<?> collection) {
        for (Object item : collection) {
            if (!contains(item)) {
                return false;
            }
        }
        return true;
    }

    // Returns the index of the key, or the bitwise complement of its insertion point.
    public final int indexOfHashed(int hash, Object key) {
        int count = this.count;
        // An empty set returns -1, the complement of insertion point 0.
        if (count == 0) {
            return -1;
        }
        int index = SortedArrays.binarySearch(hashes, count, hash);
        // A negative binary-search result is passed back unchanged as the not-found value.
        if (index < 0) {
            return index;
        }
        // The probe can land anywhere in a run of equal hashes, so the run is scanned forward and
        // then backward. key must not be null, because its equals is called.
        if (key.equals(items[index])) {
            return index;
        }
        int end;
        for (end = index + 1; end < count && hashes[end] == hash; end++) {
            if (key.equals(items[end])) {
                return end;
            }
        }
        index--;
        for (; index >= 0 && hashes[index] == hash; index--) {
            if (key.equals(items[index])) {
                return index;
            }
        }
        // On a miss, the insertion point is just past the run. With hashes [3, 5, 5, 7] and an
        // unequal key of hash 5, the forward scan stops at end 3 and the method returns ~3, which
        // is -4, so add places the key at slot 3.
        return ~end;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof Set) {
            Set set = (Set) other;
            // Sizes must match and every item must be in the other set. A NullPointerException or
            // ClassCastException from the other set's contains counts as not equal.
            if (count != set.size()) {
                return false;
            }
            int index = 0;
            try {
                for (; index < count; index++) {
                    if (!set.contains(items[index])) {
                        return false;
                    }
                }
                return true;
            } catch (NullPointerException | ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    public final int indexOfNull() {
        // Works like indexOfHashed with hash 0 but tests items against null, because non-null
        // items whose hashCode is 0 share the same run.
        int count = this.count;
        if (count == 0) {
            return -1;
        }
        int index = SortedArrays.binarySearch(hashes, count, 0);
        if (index < 0) {
            return index;
        }
        if (items[index] == null) {
            return index;
        }
        int end;
        for (end = index + 1; end < count && hashes[end] == 0; end++) {
            if (items[end] == null) {
                return end;
            }
        }
        index--;
        for (; index >= 0 && hashes[index] == 0; index--) {
            if (items[index] == null) {
                return index;
            }
        }
        return ~end;
    }

    @Override
    public final int hashCode() {
        int[] currentHashes = hashes;
        int count = this.count;
        // Sums the stored hashes, which equals the sum of the items' hash codes with null counting
        // as 0; overflow wraps around.
        int result = 0;
        for (int index = 0; index < count; index++) {
            result += currentHashes[index];
        }
        return result;
    }

    public final void removeAt(int index) {
        Object[] items = this.items;
        Object removed = items[index];
        int count = this.count;
        // Removing the only item frees the arrays and switches to the shared empty ones.
        if (count <= 1) {
            freeArrays(hashes, items, count);
            hashes = ArrayBackedSet.EMPTY_HASHES;
            this.items = EMPTY_ITEMS;
            this.count = 0;
        } else {
            int[] oldHashes = hashes;
            int length = oldHashes.length;
            int minSize = 8;
            // Only arrays longer than 8 that are under a third full shrink. Length 30 with 9 items
            // gives 9 < 10, so new arrays of 9 + 4 = 13 are taken; 5 items in 18 slots shrink to
            // size 8, which may come from the cache.
            if (length > 8 && count < oldHashes.length / 3) {
                // Shrink the arrays when they are mostly empty.
                allocArrays(count > 8 ? count + (count >> 1) : minSize);
                this.count--;
                // Items before index keep their slots, and items after it move one slot left,
                // which drops the removed one.
                if (index > 0) {
                    System.arraycopy(oldHashes, 0, hashes, 0, index);
                    System.arraycopy(items, 0, this.items, 0, index);
                }
                int newCount = this.count;
                if (index < newCount) {
                    int next = index + 1;
                    System.arraycopy(oldHashes, next, hashes, index, newCount - index);
                    System.arraycopy(items, next, this.items, index, this.count - index);
                }
            } else {
                int newCount = count - 1;
                this.count = newCount;
                if (index < newCount) {
                    int next = index + 1;
                    System.arraycopy(oldHashes, next, oldHashes, index, newCount - index);
                    Object[] currentItems = this.items;
                    System.arraycopy(currentItems, next, currentItems, index, this.count - index);
                }
                // The vacated last slot is nulled so the array keeps no reference to the removed
                // item.
                this.items[this.count] = null;
            }
        }
    }

    @Override
    public final Iterator<E> iterator() {
        // The views holder and its key-set view are built on first use and reused after that.
        if (this.views == null) {
            this.views = new ArrayBackedSetViews(this);
        }
        MapViews views = this.views;
        if (views.keySetView == null) {
            views.keySetView = views.new KeySetView();
        }
        return views.keySetView.iterator();
    }

    @Override
    public final boolean remove(Object item) {
        int indexOf = indexOf(item);
        if (indexOf >= 0) {
            removeAt(indexOf);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection<?> collection) {
        boolean changed = false;
        for (Object item : collection) {
            changed |= remove(item);
        }
        return changed;
    }

    @Override
    public final boolean retainAll(Collection<?> collection) {
        // Walks from the end, so the shift in removeAt only moves items that were already checked.
        int index = count - 1;
        boolean changed = false;
        for (; index >= 0; index--) {
            if (!collection.contains(items[index])) {
                removeAt(index);
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public final Object[] toArray() {
        int count = this.count;
        Object[] result = new Object[count];
        System.arraycopy(items, 0, result, 0, count);
        return result;
    }

    @Override
    public final String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // The builder starts with room for 14 characters per item and grows as needed.
        StringBuilder builder = new StringBuilder(count * 14);
        builder.append('{');
        for (int index = 0; index < count; index++) {
            if (index > 0) {
                builder.append(", ");
            }
            Object item = items[index];
            // A set that contains itself prints a placeholder instead of recursing into its own
            // toString.
            if (item != this) {
                builder.append(item);
            } else {
                builder.append("(this Set)");
            }
        }
        return builder.append('}').toString();
    }

    public ArrayBackedSet(int capacity) {
        // Capacity 0 shares the static empty arrays, while 4 and 8 may reuse cached ones.
        if (capacity == 0) {
            hashes = EMPTY_HASHES;
            items = EMPTY_ITEMS;
        } else {
            allocArrays(capacity);
        }
        count = 0;
    }

    @Override
    public final <T> T[] toArray(T[] array) {
        // An array that is too small is replaced by a new one of the same component type and exact
        // size.
        if (array.length < this.count) {
            array = (T[]) Array.newInstance(array.getClass().getComponentType(), this.count);
        }
        System.arraycopy(items, 0, array, 0, this.count);
        int length = array.length;
        int count = this.count;
        // In a larger array, the slot right after the last item is set to null, as
        // Collection.toArray specifies.
        if (length > count) {
            array[count] = null;
        }
        return array;
    }

    @Override
    public final boolean contains(Object item) {
        return indexOf(item) >= 0;
    }

    public final int indexOf(Object item) {
        return item == null ? indexOfNull() : indexOfHashed(item.hashCode(), item);
    }

    @Override
    public final boolean isEmpty() {
        return count <= 0;
    }

    @Override
    public final int size() {
        return count;
    }
}
