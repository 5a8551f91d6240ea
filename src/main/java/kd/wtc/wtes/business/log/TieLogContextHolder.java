/*
 * Keeps the current TieRequest and TieContext for each thread, so logging code can reach them
 * without passing them through calls.
 */
package kd.wtc.wtes.business.log;

import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.chain.TieContext;

/**
 * 日志上下文对象持有器
 */
public class TieLogContextHolder {

    private final static ThreadLocal<TieRequest> REQUEST_HOLDER = new ThreadLocal<>();
    private final static ThreadLocal<TieContext<?>> CONTEXT_HOLDER = new ThreadLocal<>();

    public static void setRequest(TieRequest request) {
        REQUEST_HOLDER.set(request);
    }

    public static void setTieContext(TieContext<?> context) {
        CONTEXT_HOLDER.set(context);
    }

    public static TieRequest getRequest() {
        return REQUEST_HOLDER.get();
    }

    public static TieContext<?> getTieContext() {
        return CONTEXT_HOLDER.get();
    }

    /**
     * Removes both values, and should be called when a thread's work ends, because a pooled thread
     * would otherwise still hold the previous request and context.
     */
    public static void clear() {
        REQUEST_HOLDER.remove();
        CONTEXT_HOLDER.remove();
    }
}
