/*
 * Logs each call passing through the filter chain: an info line naming the interface and the
 * target's class before handing on to the next invoker, debug lines with the invocation and its
 * result, and a closing info line after it returns.
 */
package com.almevio.pisces.core.filter;

import com.almevio.pisces.api.Filter;
import com.almevio.pisces.api.Invoker;
import com.almevio.pisces.api.annotation.Order;
import com.almevio.pisces.core.invoke.Invocation;
import com.almevio.pisces.core.invoke.Result;
import com.almevio.pisces.core.invoke.RpcException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 打印日志
 */
@Order(-9000)
public class LogFilter implements Filter {

    private static final Logger logger = LoggerFactory.getLogger(LogFilter.class);

    @Override
    public Result invoke(Invoker invoker, Invocation invocation) throws RpcException {
        Class<?> interfaceClass = invocation.getInterfaceClass();
        Object target = invocation.getTarget();
        logger.info("[PISCES] {} --> {}", interfaceClass.getName(), target.getClass().getName());
        logger.debug("[PISCES] invocation : {}", invocation);
        // If the next invoker throws, the closing debug and info lines are not logged and the
        // exception propagates.
        Result result = invoker.invoke(invocation);
        logger.debug("[PISCES] result : {}", result);
        logger.info("[PISCES] {} <-- {}", interfaceClass.getName(), target.getClass().getName());
        return result;
    }
}
