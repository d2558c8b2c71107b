/*
 * Adapter that answers MapViews' index-based callbacks for an ArrayBackedMap, either by reading
 * and writing its fields directly or by delegating to its own methods, so the views see and change
 * the live map.
 */
package collections;

import java.util.Map;

// Collection views backed by an ArrayBackedMap.
public final class ArrayBackedMapViews extends MapViews<Object, Object> {
    public final ArrayBackedMap map;

    @Override
    public final Object setValueAt(int index, Object value) {
        BaseArrayMap map = this.map;
        // Values sit in the odd slots of entries: entry 3 has its value in slot 7 and its key in
        // slot 6. There is no bounds check, so index must be below the map's count.
        int valueIndex = (index << 1) + 1;
        Object[] entries = map.entries;
        Object oldValue = entries[valueIndex];
        entries[valueIndex] = value;
        return oldValue;
    }

    public ArrayBackedMapViews(ArrayBackedMap map) {
        this.map = map;
    }

    @Override
    public final void clearMap() {
        map.clear();
    }

    @Override
    public final Object getEntryPart(int index, int part) {
        // Part 0 reads the key of entry index and part 1 reads its value.
        return map.entries[(index << 1) + part];
    }

    @Override
    public final Map<Object, Object> getMap() {
        return map;
    }

    @Override
    public final int getMapSize() {
        return map.count;
    }

    @Override
    public final int indexOfKey(Object key) {
        return map.indexOfKey(key);
    }

    @Override
    public final int indexOfValue(Object value) {
        return map.indexOfValue(value);
    }

    @Override
    public final void putEntry(Object key, Object value) {
        map.put(key, value);
    }

    @Override
    public final void removeEntryAt(int index) {
        map.removeAt(index);
    }
}
