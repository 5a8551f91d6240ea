// Stand-in for the WTC base module's plugin lookup (kd.wtc.wtbs.business.plugin): no customer plugins are registered; a named class on the classpath of the right type is instantiated, else null.
package kd.wtc.wtbs.business.plugin;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;

public class PluginServiceHelper {

    private static final Log LOG = LogFactory.getLog(PluginServiceHelper.class);

    public static Object getObject(Class<?> type, String className) {
        return instantiate(type, className);
    }

    /** A customer plugin registered under the id; no customer plugins are registered, so null. */
    public static Object getPluginObject(Class<?> type, Long pluginId) {
        LOG.debug("no customer plugin registered for id {} ({})", pluginId, type == null ? null : type.getName());
        return null;
    }

    private static Object instantiate(Class<?> type, String className) {
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        Class<?> clazz;
        try {
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            clazz = Class.forName(className.trim(), true, cl != null ? cl : PluginServiceHelper.class.getClassLoader());
        } catch (ClassNotFoundException | LinkageError e) {
            LOG.debug("plugin class {} not found", className);
            return null;
        }
        if ((type != null && !type.isAssignableFrom(clazz)) || clazz.isInterface()
                || Modifier.isAbstract(clazz.getModifiers())) {
            return null;
        }
        try {
            Constructor<?> ctor = clazz.getDeclaredConstructor();
            if (!ctor.isAccessible()) {
                ctor.setAccessible(true);
            }
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            LOG.warn("plugin class {} cannot be created", className, e);
            return null;
        }
    }

    private PluginServiceHelper() {
    }
}
