/*
 * Creates instances by calling a stored no-argument constructor reflectively, and reports the
 * target class name from toString.
 */
package app.json2;

import app.reflect.InstanceFactory;

import java.lang.reflect.Constructor;

public final class ConstructorInvoker extends InstanceFactory {
    public final Constructor constructor;
    public final Class type;

    public ConstructorInvoker(Constructor constructor, Class cls) {
        this.constructor = constructor;
        this.type = cls;
    }

    @Override
    public final Object newInstance() {
        try {
            // Any failure, including InvocationTargetException from the constructor body, is
            // rethrown as is through sneakyThrow rather than wrapped.
            return this.constructor.newInstance(new Object[0]);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final String toString() {
        return this.type.getName();
    }

    // Rethrows checked reflection exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
