/*
 * Reads a JSON array into a Java array whose element type comes from a generic or class array
 * type. The nested factory inspects a requested type, rejects non-arrays and annotated requests,
 * asks the given ParcelUtils for an adapter of the component type, and wraps the new adapter with
 * nullSafe. fromJson then hands each element to that element adapter.
 */
package app.json2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Set;

import javax.annotation.Nullable;

public final class ArrayJsonAdapter extends BatteryStateTriggerType<Object> {
    public static final BatteryStateTriggerType.Factory FACTORY = new ArrayFactory();
    /**
     * Raw class used to allocate the result array, so for a List<String>[] request it is
     * List.class.
     */
    public final Class<?> componentType;
    public final BatteryStateTriggerType<Object> elementAdapter;

    static class ArrayFactory implements BatteryStateTriggerType.Factory {
        ArrayFactory() {
        }

        @Override
        @Nullable
        public final BatteryStateTriggerType<?> create(Type type, Set<? extends Annotation> set, ParcelUtils parcelUtils) {
            Type componentType;
            if (type instanceof GenericArrayType) {
                componentType = ((GenericArrayType) type).getGenericComponentType();
            } else if (type instanceof Class) {
                componentType = ((Class) type).getComponentType();
            } else {
                componentType = null;
            }
            // Returning null means this factory does not handle the request, either because the
            // type is not an array or because qualifier annotations are present.
            if (componentType == null || !set.isEmpty()) {
                return null;
            }
            Class rawType = TypeUtils.getRawType(componentType);
            BatteryStateTriggerType elementAdapter = parcelUtils.adapter(componentType);
            return new ArrayJsonAdapter(rawType, elementAdapter).nullSafe();
        }
    }

    public ArrayJsonAdapter(Class<?> componentType, BatteryStateTriggerType<Object> elementAdapter) {
        this.componentType = componentType;
        this.elementAdapter = elementAdapter;
    }

    @Override
    public final Object fromJson(JsonReader reader) {
        // The element count is unknown until endArray, so values are buffered in a list before the
        // array is allocated.
        ArrayList arrayList = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()) {
            arrayList.add(this.elementAdapter.fromJson(reader));
        }
        reader.endArray();
        // Array.newInstance and Array.set also handle primitive component types: for int.class and
        // input [1,2,3] an int[3] is created, and each boxed value is unboxed as it is set.
        Object newInstance = Array.newInstance(this.componentType, arrayList.size());
        for (int i = 0; i < arrayList.size(); i++) {
            Array.set(newInstance, i, arrayList.get(i));
        }
        return newInstance;
    }

    @Override
    public final String toString() {
        // Yields the element adapter's text followed by ".array()".
        return this.elementAdapter + ".array()";
    }
}
