/*
 * Creates instances by reflectively invoking a stored method on a fixed receiver, passing the
 * target class as the only argument. Failures propagate unchanged through sneakyThrow.
 */
package app.json2;

import app.reflect.InstanceFactory;

import java.lang.reflect.Method;

public final class MethodInvoker extends InstanceFactory {
    public final Method method;
    public final Object receiver;
    public final Class type;

    public MethodInvoker(Method method, Object obj, Class cls) {
        this.method = method;
        this.receiver = obj;
        this.type = cls;
    }

    @Override
    public final Object newInstance() {
        try {
            // The Class is the sole varargs argument, so the method must take exactly one
            // parameter that a Class can be assigned to; its return value becomes the new
            // instance.
            return this.method.invoke(this.receiver, this.type);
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
