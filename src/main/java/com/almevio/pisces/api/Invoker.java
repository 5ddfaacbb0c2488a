/*
 * Declares the step that executes an invocation and returns its result or throws RpcException.
 */
package com.almevio.pisces.api;

import com.almevio.pisces.core.invoke.Invocation;
import com.almevio.pisces.core.invoke.Result;
import com.almevio.pisces.core.invoke.RpcException;

public interface Invoker {


    Result invoke(Invocation invocation) throws RpcException;

}
