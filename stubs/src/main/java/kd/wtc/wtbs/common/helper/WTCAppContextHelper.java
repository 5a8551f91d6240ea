// Stand-in for the WTC base module's bean/settings helper (kd.wtc.wtbs.common.helper): beans by class or name (one shared instance of a @SingletonBean class, a new one otherwise), settings from wtes-params.json.
package kd.wtc.wtbs.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class WTCAppContextHelper {

    public static final String PARAMS_RESOURCE = "wtes-params.json";

    private static final Log LOG = LogFactory.getLog(WTCAppContextHelper.class);
    private static final ConcurrentMap<Class<?>, Object> BEANS = new ConcurrentHashMap<>();
    private static final ConcurrentMap<Class<?>, Object> LOCKS = new ConcurrentHashMap<>();
    private static volatile ParamsMap params;

    /**
     * The bean of the class (an interface or abstract class resolves to its XxxImpl / impl.XxxImpl): the one shared
     * instance of a class marked {@link SingletonBean}, a new instance of any other class (the engine asks for a
     * fresh line, exporter, router, validator... per run and per person).
     * The result is typed by the caller's target, as callers assign e.g. a TiePhaseExecutorStd to a TiePhaseExecutor&lt;T&gt;.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getBean(Class<?> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("bean class is null");
        }
        Class<?> impl = implementationOf(clazz);
        if (!impl.isAnnotationPresent(SingletonBean.class)) {
            return (T) instantiate(impl);
        }
        Object bean = BEANS.get(clazz);
        if (bean != null) {
            return (T) bean;
        }
        // initialize the class before taking its lock: a static initializer that asks for its own bean
        // must not wait for a lock held by a thread that in turn waits for that initialization
        initialize(clazz);
        bean = BEANS.get(clazz);
        if (bean != null) {
            return (T) bean;
        }
        Object lock = LOCKS.computeIfAbsent(clazz, k -> new Object());
        synchronized (lock) {
            bean = BEANS.get(clazz);
            if (bean != null) {
                return (T) bean;
            }
            // a class whose static init asks for its own bean re-enters here on the same thread:
            // the inner call creates and stores the instance, the outer one then returns it
            Object created = instantiate(impl);
            Object prev = BEANS.putIfAbsent(clazz, created);
            return (T) (prev != null ? prev : created);
        }
    }

    /** The bean of the class named by its fully qualified name, seen as the given type. */
    public static <T> T getBean(String className, Class<T> type) {
        if (className == null || className.trim().isEmpty()) {
            throw new IllegalArgumentException("bean name is empty");
        }
        Class<?> clazz = loadClass(className.trim());
        if (clazz == null) {
            throw new IllegalStateException("bean class not found: " + className);
        }
        Object bean = WTCAppContextHelper.<Object>getBean(clazz);
        if (type != null && !type.isInstance(bean)) {
            throw new ClassCastException("bean " + className + " is not a " + type.getName());
        }
        return type == null ? null : type.cast(bean);
    }

    public static ParamsMap getProjectParams() {
        return params();
    }

    public static ParamsMap getSysParams() {
        return params();
    }

    private static ParamsMap params() {
        ParamsMap p = params;
        if (p == null) {
            synchronized (WTCAppContextHelper.class) {
                p = params;
                if (p == null) {
                    p = new ParamsMap(readParams());
                    params = p;
                }
            }
        }
        return p;
    }

    private static JSONObject readParams() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl == null) {
            cl = WTCAppContextHelper.class.getClassLoader();
        }
        try (InputStream in = cl.getResourceAsStream(PARAMS_RESOURCE)) {
            if (in == null) {
                LOG.warn("settings resource {} not found, using no settings", PARAMS_RESOURCE);
                return new JSONObject();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            String text = new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return new JSONObject();
            }
            JSONObject obj = JSON.parseObject(text);
            return obj == null ? new JSONObject() : obj;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + PARAMS_RESOURCE, e);
        }
    }

    static Class<?> loadClass(String name) {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        try {
            return Class.forName(name, true, cl != null ? cl : WTCAppContextHelper.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e2) {
                return null;
            }
        }
    }

    private static void initialize(Class<?> clazz) {
        try {
            Class.forName(clazz.getName(), true, clazz.getClassLoader());
        } catch (ClassNotFoundException e) {
            // a class object without a name its loader knows (e.g. hidden); nothing to initialize up front
        }
    }

    private static Class<?> implementationOf(Class<?> clazz) {
        if (!clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers())) {
            return clazz;
        }
        String pkg = clazz.getPackage() == null ? "" : clazz.getPackage().getName() + ".";
        String simple = clazz.getSimpleName();
        String plain = simple.length() > 1 && simple.charAt(0) == 'I' && Character.isUpperCase(simple.charAt(1))
                ? simple.substring(1) : simple;
        String[] candidates = {pkg + simple + "Impl", pkg + "impl." + simple + "Impl",
                pkg + plain + "Impl", pkg + "impl." + plain + "Impl"};
        for (String name : candidates) {
            Class<?> c = loadClass(name);
            if (c != null && clazz.isAssignableFrom(c) && !c.isInterface()
                    && !Modifier.isAbstract(c.getModifiers())) {
                return c;
            }
        }
        throw new IllegalStateException("no implementation found for bean type " + clazz.getName());
    }

    private static Object instantiate(Class<?> clazz) {
        try {
            Constructor<?> ctor = clazz.getDeclaredConstructor();
            if (!ctor.isAccessible()) {
                ctor.setAccessible(true);
            }
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException("cannot create bean " + clazz.getName(), cause);
        }
    }

    private WTCAppContextHelper() {
    }
}
