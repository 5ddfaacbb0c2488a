package com.almevio.pisces.core.invoke;

import java.lang.reflect.InvocationTargetException;

/**
 * The value a call returned, or the exception it threw.
 */
public class Result {

    private Object value;

    private Throwable exception;

    public Result(Object value) {
        this.value = value;
    }

    public Result(Throwable exception) {
        this.exception = exception;
    }

    /**
     * Gives the value back, or throws what the call threw; a reflective call's wrapper is removed so
     * the caller sees the bean's own exception.
     */
    public Object recreate() throws Throwable {
        if (exception instanceof InvocationTargetException) {
            throw ((InvocationTargetException) exception).getTargetException();
        }
        if (exception != null) {
            throw exception;
        }
        return value;
    }

    @Override
    public String toString() {
        return exception != null ? "Result{exception=" + exception + "}" : "Result{value=" + value + "}";
    }
}
