/*
 * Map built on the array storage of BaseArrayMap, which keeps each key and its value side by side
 * in one entries array alongside a hashes array. The collection views are created lazily through
 * one shared ArrayBackedMapViews object, and each view is cached there, so repeated calls return
 * the same instance. Bulk copying has two paths: it can request capacity first and then put each
 * entry, or, when this map holds nothing yet, copy the source arrays wholesale.
 */
package collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class ArrayBackedMap<K, V> extends BaseArrayMap<K, V> implements Map<K, V> {
    public ArrayBackedMapViews views;

    public ArrayBackedMap() {}

    @Override
    public final Set<Map.Entry<K, V>> entrySet() {
        if (this.views == null) {
            this.views = new ArrayBackedMapViews(this);
        }
        MapViews views = this.views;
        if (views.entrySetView == null) {
            views.entrySetView = views.new EntrySetView();
        }
        return views.entrySetView;
    }

    @Override
    public final Set<K> keySet() {
        if (this.views == null) {
            this.views = new ArrayBackedMapViews(this);
        }
        MapViews views = this.views;
        if (views.keySetView == null) {
            views.keySetView = views.new KeySetView();
        }
        return views.keySetView;
    }

    @Override
    public final void putAll(Map<? extends K, ? extends V> map) {
        int count = this.count;
        // Capacity is requested for the sum of both sizes before the loop. Keys already present
        // are overwritten by put, so some of the requested room can go unused.
        ensureCapacity(map.size() + count);
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection<V> values() {
        if (this.views == null) {
            this.views = new ArrayBackedMapViews(this);
        }
        MapViews views = this.views;
        if (views.valuesView == null) {
            views.valuesView = views.new ValuesView();
        }
        return views.valuesView;
    }

    public ArrayBackedMap(int capacity) {
        super(capacity);
    }

    @SuppressWarnings("unchecked")
    public ArrayBackedMap(ArrayBackedMap source) {
        if (source != null) {
            int sourceCount = source.count;
            ensureCapacity(this.count + sourceCount);
            int count = this.count;
            int index = 0;
            if (count == 0) {
                // Empty map: copy the arrays directly.
                if (sourceCount > 0) {
                    System.arraycopy(source.hashes, 0, hashes, 0, sourceCount);
                    // Each entry takes two slots, key then value, so twice sourceCount slots are
                    // copied; for 3 entries that is 6.
                    System.arraycopy(source.entries, 0, entries, 0, sourceCount << 1);
                    this.count = sourceCount;
                }
            } else {
                // A map that already has entries takes the source entries through put instead, so
                // they merge with the existing keys.
                for (; index < sourceCount; index++) {
                    put((K) source.keyAt(index), (V) source.valueAt(index));
                }
            }
        }
    }
}
