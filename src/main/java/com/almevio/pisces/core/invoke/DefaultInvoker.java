/*
 * Ends the chain by invoking the invocation's method reflectively on its proxy with its arguments.
 */
package com.almevio.pisces.core.invoke;

import com.almevio.pisces.api.Invoker;

import java.lang.reflect.Method;

/**
 * 默认的调用链
 */
public class DefaultInvoker implements Invoker {
    @Override
    public Result invoke(Invocation invocation) throws RpcException {
        Method method = invocation.getMethod();
        Object proxy = invocation.getProxy();
        Object[] arguments = invocation.getArguments();
        try {
            return new Result(method.invoke(proxy, arguments));
        } catch (Exception e) {
            // Any exception, including the wrapper around one the target throws, is returned
            // inside a Result instead of thrown.
            return new Result(e);
        }
    }
}
