/*
 * Gives each thread its own context, created on its first getContext call. Attachments and the
 * result live until removeContext, after which the thread's next getContext gets an empty one.
 */
package com.almevio.pisces.core.invoke;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-thread attachments and result, shared by the caller and the generated adapters.
 */
public class RpcContext {

    private static final ThreadLocal<RpcContext> LOCAL = ThreadLocal.withInitial(RpcContext::new);

    private final Map<String, Object> attachments = new HashMap<>();

    /**
     * Where adapters with a CONTEXT return type leave the target's return value; AdapterTest reads
     * it back after stash.
     */
    private Object result;

    public static RpcContext getContext() {
        return LOCAL.get();
    }

    public static void removeContext() {
        LOCAL.remove();
    }

    public Object getAttachment(String key) {
        return attachments.get(key);
    }

    public void setAttachment(String key, Object value) {
        attachments.put(key, value);
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
