package ad.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

/**
 * Lets a local object (an {@link ad.listener.AdCallback}) answer for an ad network's listener
 * interface: each call on the proxy is handed to the target's method named in the method map (the
 * interface's method name to the target's), found by the parameter types given for that target
 * method or else by the number of arguments. Calls with no entry do nothing and return the default
 * value.
 */
public class ProxyHandler implements InvocationHandler {

    private final Object target;
    private final Map<String, String> methodNames;
    private final Map<String, Class<?>[]> parameterTypes;

    public ProxyHandler(Object target, Map<String, String> methodNames) {
        this(target, methodNames, Collections.<String, Class<?>[]>emptyMap());
    }

    public ProxyHandler(Object target, Map<String, String> methodNames, Map<String, Class<?>[]> parameterTypes) {
        this.target = target;
        this.methodNames = methodNames;
        this.parameterTypes = parameterTypes;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return "Proxy for " + target;
            }
        }
        String name = methodNames.get(method.getName());
        Method local = name == null ? null : find(name, args == null ? 0 : args.length);
        if (local == null) {
            return defaultValue(method.getReturnType());
        }
        try {
            Object result = local.invoke(target, args);
            return result == null ? defaultValue(method.getReturnType()) : result;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private Method find(String name, int argumentCount) throws NoSuchMethodException {
        Class<?>[] types = parameterTypes.get(name);
        if (types != null) {
            Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method;
        }
        for (Method method : target.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == argumentCount) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == void.class || !type.isPrimitive()) {
            return null;
        }
        if (type == char.class) {
            return '\0';
        }
        return type == long.class ? 0L : type == float.class ? 0F : type == double.class ? 0D
                : type == int.class ? 0 : type == short.class ? (short) 0 : (byte) 0;
    }
}
