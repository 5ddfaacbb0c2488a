/*
 * Declares one link of an invocation chain: it gets the next invoker and the invocation, and
 * returns a result.
 */
package com.almevio.pisces.api;

import com.almevio.pisces.core.invoke.Invocation;
import com.almevio.pisces.core.invoke.Result;
import com.almevio.pisces.core.invoke.RpcException;

public interface Filter {


    Result invoke(Invoker invoker, Invocation invocation) throws RpcException;

}
