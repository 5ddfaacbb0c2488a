package com.almevio.pisces.core.invoke;

/**
 * Unchecked failure of one link of the invocation chain.
 */
public class RpcException extends RuntimeException {

    private static final long serialVersionUID = 5210958725389436217L;

}
