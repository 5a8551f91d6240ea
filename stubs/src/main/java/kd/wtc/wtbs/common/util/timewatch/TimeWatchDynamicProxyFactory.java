// Stand-in for the WTC base module's timing proxy factory (kd.wtc.wtbs.common.util.timewatch): builds the target from the given constructor (classes cannot be proxied without bytecode tools).
package kd.wtc.wtbs.common.util.timewatch;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class TimeWatchDynamicProxyFactory {

    private static final TimeWatchDynamicProxyFactory INSTANCE = new TimeWatchDynamicProxyFactory();

    public static TimeWatchDynamicProxyFactory getInstance() {
        return INSTANCE;
    }

    /** A new target built with the constructor of the given parameter types; tag only names the watch. */
    public <T> T createProxy(String tag, Class<T> targetClass, Class<?>[] argTypes, Object[] args) {
        try {
            Constructor<T> ctor = targetClass.getDeclaredConstructor(argTypes == null ? new Class<?>[0] : argTypes);
            if (!ctor.isAccessible()) {
                ctor.setAccessible(true);
            }
            return ctor.newInstance(args == null ? new Object[0] : args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException("cannot create " + targetClass.getName() + " for " + tag, cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + targetClass.getName() + " for " + tag, e);
        }
    }

    private TimeWatchDynamicProxyFactory() {
    }
}
