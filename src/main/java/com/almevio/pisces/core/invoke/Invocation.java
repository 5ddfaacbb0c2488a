/*
 * Carries one proxy call from the proxy through the filter chain to the invoker that reaches the
 * target. Filters read the method and arguments from it, and toString gives a one-line form for
 * logs.
 */
package com.almevio.pisces.core.invoke;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * One call on a proxy: the interface method, the object it is invoked on, the bean behind it and
 * the arguments.
 */
public class Invocation {

    private final Class<?> interfaceClass;

    private final Method method;

    private final Object proxy;

    private final Object target;

    private final Object[] arguments;

    public Invocation(Class<?> interfaceClass, Method method, Object proxy, Object target, Object[] arguments) {
        this.interfaceClass = interfaceClass;
        this.method = method;
        this.proxy = proxy;
        this.target = target;
        // The arguments array is stored as given, so the caller and this object share the same
        // array.
        this.arguments = arguments;
    }

    public Class<?> getInterfaceClass() {
        return interfaceClass;
    }

    public Method getMethod() {
        return method;
    }

    public Object getProxy() {
        return proxy;
    }

    public Object getTarget() {
        return target;
    }

    public Object[] getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        // The target and each array element print with their own toString.
        return "Invocation{interface=" + interfaceClass.getName() + ", method=" + method.getName()
                + ", target=" + target + ", arguments=" + Arrays.toString(arguments) + "}";
    }
}
