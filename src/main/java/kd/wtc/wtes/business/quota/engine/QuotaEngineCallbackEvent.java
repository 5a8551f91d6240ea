/*
 * Carries what a completion callback needs about one finished engine run: the report node and
 * engine passed in, plus the init params, state and request read from that engine. Messages
 * collected in the protected list are exposed to callers through getQuotaMessages.
 */
package kd.wtc.wtes.business.quota.engine;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.report.calreport.ReportNode;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.service.QuotaMessage;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

public class QuotaEngineCallbackEvent {
    private final ReportNode reportNode;
    protected final List<QuotaMessage> tieMessages = new LinkedList<>();
    private final QuotaState state;
    private final QuotaEngine<?> engine;
    private final Map<String, Object> initParams;
    private final QuotaRequest request;

    /**
     * Init params, state and request are read from the engine once, here, rather than on each
     * getter call.
     */
    QuotaEngineCallbackEvent(final ReportNode reportNode, final QuotaEngine<?> engine) {
        this.reportNode = reportNode;
        this.engine = engine;
        this.initParams = engine.getInitParams();
        this.state = engine.getState();
        this.request = engine.getQuotaRequest();
    }

    public long getTaskId() {
        return request.getTaskId();
    }

    public long getSubTaskId() {
        return request.getSubTaskId();
    }



    public QuotaState getState() {
        return state;
    }

    public ReportNode getReportNode() {
        return reportNode;
    }

    /**
     * deprecated. use {@link QuotaEngineCallbackEvent#getInitParams()} and {@link QuotaEngineCallbackEvent#getRequest()} instead.
     *
     * @return
     */
    @Deprecated
    public QuotaEngine<?> getEngine() {
        return engine;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public QuotaRequest getRequest() {
        return request;
    }

    /**
     * Returns the live list, not a copy, so messages a callback adds land directly in this event's
     * list.
     */
    public List<QuotaMessage> getQuotaMessages() {
        return tieMessages;
    }

}
