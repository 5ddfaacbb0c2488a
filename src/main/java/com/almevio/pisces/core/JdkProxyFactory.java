/*
 * Builds JDK dynamic proxies for an interface whose calls pass through a chain of filters. The
 * handler resolves its target on the first call, using either a target given up front or a bean
 * looked up by id in StaticFactory.FACTORY. When that bean is missing it either switches to
 * returning default values or throws, depending on the interface's mock setting. An Invoker target
 * becomes the end of the chain; any other target is adapted to the interface by
 * ProxyFactory.doDirectCast and reached through a DefaultInvoker. Each call wraps method and
 * arguments in an Invocation, runs the chain and unwraps the Result.
 */
package com.almevio.pisces.core;

import com.almevio.pisces.api.Filter;
import com.almevio.pisces.api.Invoker;
import com.almevio.pisces.core.invoke.DefaultInvoker;
import com.almevio.pisces.core.invoke.Invocation;
import com.almevio.pisces.core.invoke.Result;
import com.almevio.pisces.core.invoke.RpcException;
import com.almevio.pisces.utils.AnnotationUtils;
import com.almevio.pisces.utils.StringUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JdkProxyFactory {


    /**
     * The id is checked at each call until the chain is built, so the bean may be registered after
     * this proxy is made.
     */
    public static Object getProxy(Class<?> inter, String id, Filter[] filters) {
        return Proxy.newProxyInstance(inter.getClassLoader(), new Class[]{inter}, new ProxyInvocationHandler(inter, id, filters));
    }


    /**
     * With a target in hand, the handler never consults the factory.
     */
    public static Object getProxy(Class<?> inter, Object target, Filter[] filters) {
        return Proxy.newProxyInstance(inter.getClassLoader(), new Class[]{inter}, new ProxyInvocationHandler(inter, target, filters));
    }


    public static class ProxyInvocationHandler implements InvocationHandler {


        private Class<?> interfaceClass;


        private String id;


        private Object target;


        /**
         * Copied into a new list, so later writes to the caller's array do not change the chain.
         */
        private List<Filter> filters;


        /**
         * Set once the id is found missing and the interface allows mocking; from then on every
         * call returns a default value without touching the factory.
         */
        private volatile boolean isMock;


        /**
         * Head of the filter chain, built once under the handler's lock; because it is volatile, a
         * thread that sees it non-null also sees the target and generatedProxy written before it.
         */
        private volatile Invoker invoker;


        /**
         * Interface-typed adapter from doDirectCast, set only for targets that are not Invokers
         * and passed into each Invocation.
         */
        private Object generatedProxy;


        public ProxyInvocationHandler(Class<?> inter, String id, Filter[] filters) {
            this.interfaceClass = inter;
            this.id = id;
            this.filters = new ArrayList<>(Arrays.asList(filters));
        }


        public ProxyInvocationHandler(Class<?> inter, Object target, Filter[] filters) {
            this.interfaceClass = inter;
            this.target = target;
            this.filters = new ArrayList<>(Arrays.asList(filters));
        }


        @Override
        public Object invoke(Object proxy, Method method, Object[] arguments) throws Throwable {
            if (isMock) {
                return JdkProxyFactory.getNullValue(method.getReturnType());
            }
            // Lazily resolve the target and build the invoker chain on first call
            if (invoker == null) {
                synchronized (this) {
                    // Checked again inside the lock because another thread may have switched to
                    // mock mode while this one waited.
                    if (isMock) {
                        return JdkProxyFactory.getNullValue(method.getReturnType());
                    }
                    if (invoker == null) {
                        // When mocking is not allowed the invoker stays null, so each later call
                        // checks again and picks up a bean registered in the meantime.
                        if (target == null && !StaticFactory.FACTORY.containsBean(id)) {
                            if (AnnotationUtils.mockIfMissing(interfaceClass)) {
                                this.isMock = true;
                                return JdkProxyFactory.getNullValue(method.getReturnType());
                            } else {
                                throw new RuntimeException("Instance does not exist when method called!id:" + id);
                            }
                        }
                        // Reached only when a target was given or the bean exists under the id.
                        if (target == null && StringUtils.isNotEmpty(id)) {
                            target = StaticFactory.FACTORY.getBean(id);
                        }
                        // An Invoker target ends the chain itself; any other target is ended by a
                        // DefaultInvoker, and the Invocation carries both the adapter and the raw
                        // target.
                        if (target instanceof Invoker) {
                            invoker = JdkProxyFactory.buildInvokerChain(interfaceClass, (Invoker) target, filters);
                        } else {
                            generatedProxy = ProxyFactory.doDirectCast(interfaceClass, target);
                            invoker = JdkProxyFactory.buildInvokerChain(interfaceClass, new DefaultInvoker(), filters);
                        }
                    }
                }
            }
            // A fresh Invocation per call; recreate turns the Result into the value handed back to
            // the proxy's caller.
            Invocation invocation = new Invocation(interfaceClass, method, generatedProxy, target, arguments);
            Result result = invoker.invoke(invocation);
            return result.recreate();
        }

    }


    /**
     * Example with filters [A, B]: i=1 wraps the invoker as B→invoker, then i=0 wraps that as
     * A→B→invoker, so a call enters A first and each filter gets the next link as its invoker
     * argument; a null or empty list returns the invoker unchanged.
     */
    public static Invoker buildInvokerChain(Class<?> inter, Invoker invoker, List<Filter> filters) {
        if (filters != null && filters.size() > 0) {
            // Wrap from the last filter backwards so the first filter runs first
            for (int i = filters.size() - 1; i >= 0; i--) {
                Filter filter = filters.get(i);
                // Each wrapper keeps the link that existed when it was made rather than the final
                // head; the local also gives the anonymous class the effectively final reference
                // it needs.
                Invoker lastInvoker = invoker;
                invoker = new Invoker() {
                    @Override
                    public Result invoke(Invocation invocation) throws RpcException {
                        return filter.invoke(lastInvoker, invocation);
                    }
                };
            }
        }
        return invoker;
    }


    /**
     * Gives false or zero for each primitive return type, because a proxy method with a primitive
     * return type throws NullPointerException when its handler returns null; void and reference
     * types get null.
     */
    public static Object getNullValue(Class<?> returnType) {
        if (returnType.isPrimitive()) {
            if (returnType == boolean.class) {
                return false;
            }
            if (returnType == char.class) {
                return (char) 0;
            }
            if (returnType == byte.class) {
                return (byte) 0;
            }
            if (returnType == short.class) {
                return (short) 0;
            }
            if (returnType == int.class) {
                return 0;
            }
            if (returnType == long.class) {
                return 0L;
            }
            if (returnType == float.class) {
                return 0f;
            }
            if (returnType == double.class) {
                return 0d;
            }
        }
        return null;
    }

}
