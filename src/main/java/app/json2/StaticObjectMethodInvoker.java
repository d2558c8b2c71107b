/*
 * Creates instances by invoking a static method with two Class arguments, the target class and
 * Object.class. The method's return value becomes the instance, and any throwable is rethrown
 * unchanged.
 */
package app.json2;

import app.reflect.InstanceFactory;

import java.lang.reflect.Method;

public final class StaticObjectMethodInvoker extends InstanceFactory {
    public final Method method;
    public final Class type;

    public StaticObjectMethodInvoker(Class cls, Method method) {
        this.method = method;
        this.type = cls;
    }

    @Override
    public final Object newInstance() {
        try {
            // Object.class is passed as the second argument whatever the target class is.
            return this.method.invoke((Object) null, new Object[]{this.type, Object.class});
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
