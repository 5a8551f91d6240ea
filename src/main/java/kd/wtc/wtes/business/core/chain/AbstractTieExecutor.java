/*
 * Base class for tie executors that runs a fixed sequence of hooks and then settles a result
 * status. execute calls beforeExecute, init, doExecute and afterExecute in order, then
 * confirmResult. Subclasses implement doExecute and report nodes and status through the protected
 * setters. A TieExecutionException from any hook skips the remaining steps and becomes an
 * EXCLUSION status with a WARNING message, while every collected message is passed to alarm
 * however execute ends.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.wtc.wtbs.business.calreport.CalReportParaHolder;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.TieAlarm;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.log.TieLogFactory;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.util.Assert;

public abstract class AbstractTieExecutor<T extends ITieDataNode<T>> implements TieExecutor<T>, TieAlarm {
    /**
     * UNKNOWN means no hook has decided yet, and confirmResult only replaces this value, never a
     * status that a subclass has set.
     */
    private TieStatus resultStatus = TieStatus.UNKNOWN;

    private final List<T> resultDataNodes = new LinkedList<>();

    private static final int VARIABLE_SIZE = 8;
    private final Map<String, Object> executorVariable = new HashMap<>(VARIABLE_SIZE);
    /**
     * Read once when the class loads, and falls back to ":" when the project parameter is absent.
     */
    protected static final String EXECUTOR_TAG_DELIMITER = WTCAppContextHelper.getProjectParams().getString(
            "tie.executor.tag.delimiter", ":");

    /**
     * The logger is created for the concrete subclass, so log lines name the actual executor
     * class.
     */
    protected final Log log = TieLogFactory.getLog(getClass());
    protected final List<TieMessage> tieMessages = new LinkedList<>();

    private CalReportParaHolder reportPara;

    @Override
    public void execute() {
        try {
            beforeExecute();
            init();
            doExecute();
            afterExecute();
            confirmResult();
        } catch (TieExecutionException e) {
            setResultStatus(TieStatus.EXCLUSION);
            tieMessages.add(new TieMessageStd(TieMsgLevel.WARNING, e.getMessage()));
        } finally {
            // Messages are never cleared, so calling execute a second time on the same instance
            // passes the earlier messages to alarm again.
            tieMessages.forEach(this::alarm);
        }
    }

    protected void beforeExecute() throws TieExecutionException {
        // do preprocessing here.
    }

    protected void init() throws TieExecutionException {
        // init something here.
    }

    protected abstract void doExecute() throws TieExecutionException;

    protected void afterExecute() throws TieExecutionException {
        // do postprocessing here.
    }

    /**
     * Only an undecided status is settled here: for example, two nodes added with no status set
     * gives SUCCESS, and no nodes gives EXCLUSION.
     */
    private void confirmResult() {
        if (resultStatus == TieStatus.UNKNOWN) {
            if (resultDataNodes.isEmpty()) {
                resultStatus = TieStatus.EXCLUSION;
            } else {
                resultStatus = TieStatus.SUCCESS;
            }
        }
    }

    @Override
    public TieStatus getResultStatus() {
        return resultStatus;
    }

    @Override
    public List<T> getResultDataNodes() {
        return resultDataNodes;
    }

    @Override
    public Map<String, Object> getExecutorVariable() {
        return executorVariable;
    }

    /**
     * Null is rejected by Assert.nonNull, so the status can go back to UNKNOWN only through
     * confirmResult never running.
     */
    protected void setResultStatus(TieStatus resultStatus) {
        Assert.nonNull(resultStatus, "resultStatus");
        this.resultStatus = resultStatus;
    }

    protected void addResultDataNodes(List<T> dataNodes) {
        resultDataNodes.addAll(dataNodes);
    }

    @Override
    public List<TieMessage> getTieMessages() {
        return tieMessages;
    }

    @Override
    public CalReportParaHolder getReportPara() {
        return reportPara;
    }

    public void setReportPara(CalReportParaHolder reportPara) {
        this.reportPara = reportPara;
    }
}
