/*
 * Creates instances by invoking a static method with the target class and a stored int, and
 * returns its result as the new object.
 */
package app.json2;

import app.reflect.InstanceFactory;

import java.lang.reflect.Method;

public final class StaticMethodInvoker extends InstanceFactory {
    public final Method method;
    public final Class type;
    /**
     * Passed as the second argument after boxing with Integer.valueOf, so the method's second
     * parameter must accept an int or Integer.
     */
    public final int size;

    public StaticMethodInvoker(Method method, Class cls, int size) {
        this.method = method;
        this.type = cls;
        this.size = size;
    }

    @Override
    public final Object newInstance() {
        try {
            // The receiver is null because the method is static; reflection errors are rethrown
            // unchanged.
            return this.method.invoke((Object) null, new Object[]{this.type, Integer.valueOf(this.size)});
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
        throw (T) thrown;
    }
}
