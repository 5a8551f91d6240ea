// Stand-in for the Cosmic platform's request context (kd.bos.context): one process-wide context with plain user/tenant/account values.
package kd.bos.context;

import java.io.Serializable;
import java.util.UUID;

public class RequestContext implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private static volatile RequestContext current = new RequestContext();

    private long currUserId = 0L;
    private long orgId = 0L;
    private String tenantId = "local";
    private String accountId = "local";
    private String traceId = UUID.randomUUID().toString().replace("-", "");
    private String lang = "zh_CN";
    private String userName = "system";

    /** The process-wide context. */
    public static RequestContext get() {
        return current;
    }

    /** Makes a copy of the given context the process-wide one and returns it. */
    public static RequestContext copyAndSet(RequestContext ctx) {
        if (ctx == null) {
            return current;
        }
        RequestContext copy = ctx.copy();
        current = copy;
        return copy;
    }

    public RequestContext copy() {
        RequestContext c = new RequestContext();
        c.currUserId = currUserId;
        c.orgId = orgId;
        c.tenantId = tenantId;
        c.accountId = accountId;
        c.traceId = traceId;
        c.lang = lang;
        c.userName = userName;
        return c;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTraceId() {
        return traceId;
    }
}
