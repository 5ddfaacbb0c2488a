package com.almevio.pisces.core.filter;

import com.almevio.pisces.api.Filter;
import com.almevio.pisces.api.Invoker;
import com.almevio.pisces.api.annotation.Order;
import com.almevio.pisces.core.invoke.Invocation;
import com.almevio.pisces.core.invoke.Result;
import com.almevio.pisces.core.invoke.RpcContext;
import com.almevio.pisces.core.invoke.RpcException;

/**
 * 调用结束后清除上下文
 */
@Order(-10000)
public class ContextFilter implements Filter {

    @Override
    public Result invoke(Invoker invoker, Invocation invocation) throws RpcException {
        // The rest of the chain runs first so it can still read the context; the context is
        // removed after it returns or throws.
        try {
            return invoker.invoke(invocation);
        } finally {
            RpcContext.removeContext();
        }
    }
}
