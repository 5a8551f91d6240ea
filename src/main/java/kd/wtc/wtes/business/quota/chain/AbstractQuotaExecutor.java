/*
 * Template base for one quota calculation executor. execute() runs beforeExecute, init, doExecute
 * and afterExecute in that order, then settles a final status from the data nodes that subclasses
 * added through addResultDataNodes. A QuotaExecutionException from any hook marks the run
 * EXCLUSION and queues a warning. The messages gathered in tieMessages are passed to alarm once
 * the run ends, whether it ended normally or with an exception.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.service.QuotaAlarm;
import kd.wtc.wtes.business.quota.service.QuotaMessage;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.common.util.Assert;

/**
 * description: 核算执行器
 *
 */
public abstract class AbstractQuotaExecutor<T extends IQuotaDataNode<T>> implements QuotaExecutor<T>, QuotaAlarm {
    /**
     * Starts as UNKNOWN; confirmResult replaces it only if no hook has set a status explicitly.
     */
    private TieStatus resultStatus;
    private final List<T> resultDataNodes;
    private static final int VARIABLE_SIZE = 8;
    /**
     * Per-executor scratch values; the getter returns this map itself, so callers can read and
     * write it directly.
     */
    private final Map<String, Object> executorVariable;
    /**
     * Read once at class load from the project parameter quota.executor.tag.delimiter, with ":" as
     * the default; subclasses use it to join the parts of an executor tag.
     */
    protected static final String EXECUTOR_TAG_DELIMITER;
    protected final List<QuotaMessage> tieMessages;
    private CalReportParaHolder reportPara;

    public AbstractQuotaExecutor() {
        this.resultStatus = TieStatus.UNKNOWN;
        this.resultDataNodes = new LinkedList();
        this.executorVariable = new HashMap(8);
        this.tieMessages = new LinkedList();
    }

    /**
     * Final, so subclasses cannot reorder the lifecycle. A QuotaExecutionException skips the
     * remaining hooks and confirmResult, so the status becomes EXCLUSION even if nodes were
     * already added. Other exceptions propagate, but the finally block still alarms every queued
     * message.
     */
    public final void execute() {
        try {
            this.beforeExecute();
            this.init();
            this.doExecute();
            this.afterExecute();
            this.confirmResult();
        } catch (QuotaExecutionException e) {
            this.setResultStatus(TieStatus.EXCLUSION);
            this.tieMessages.add(new QuotaMessageStd(QuotaMsgLevel.WARNING, e.getMessage()));
            return;
        } finally {
            this.tieMessages.forEach(this::alarm);
        }

    }

    protected void beforeExecute() throws QuotaExecutionException {
    }

    protected void init() throws QuotaExecutionException {
    }

    protected abstract void doExecute() throws QuotaExecutionException;

    protected void afterExecute() throws QuotaExecutionException {
    }

    /**
     * Runs only after all hooks succeed. For example, an unset status with two nodes becomes
     * SUCCESS, and an unset status with zero nodes becomes EXCLUSION. A status a subclass already
     * set, such as ERROR, is kept even when nodes exist.
     */
    private void confirmResult() {
        if (this.resultStatus == TieStatus.UNKNOWN) {
            if (this.resultDataNodes.isEmpty()) {
                this.resultStatus = TieStatus.EXCLUSION;
            } else {
                this.resultStatus = TieStatus.SUCCESS;
            }
        }

    }

    public TieStatus getResultStatus() {
        return this.resultStatus;
    }

    public List<T> getResultDataNodes() {
        return this.resultDataNodes;
    }

    public Map<String, Object> getExecutorVariable() {
        return this.executorVariable;
    }

    protected void setResultStatus(TieStatus resultStatus) {
        // Guarded by Assert.nonNull so the field is never null; confirmResult compares it against
        // UNKNOWN.
        Assert.nonNull(resultStatus, "resultStatus");
        this.resultStatus = resultStatus;
    }

    /**
     * Appends in the given order, and duplicates are kept.
     */
    protected void addResultDataNodes(List<T> dataNodes) {
        this.resultDataNodes.addAll(dataNodes);
    }

    public List<QuotaMessage> getQuotaMessages() {
        return this.tieMessages;
    }

    public CalReportParaHolder getReportPara() {
        return this.reportPara;
    }

    public void setReportPara(CalReportParaHolder reportPara) {
        this.reportPara = reportPara;
    }

    static {
        EXECUTOR_TAG_DELIMITER = WTCAppContextHelper.getProjectParams().getString("quota.executor.tag.delimiter", ":");
    }
}
