/*
 * Composite executor whose doExecute runs a sequence of child executors. Subclasses supply the
 * child count, build each child by index and provide a TieStatusDecision. After each child runs,
 * the decision maps the child's tag and status to a pointer, which decides whether the child's
 * nodes are kept and whether the loop goes on. Each child runs inside a tracing span that records
 * the pointer, the child's nodes as JSON and its messages. Every started child is remembered in
 * order.
 */
package kd.wtc.wtes.business.quota.chain;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TieChainKDStrings;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.chain.TieStatusDecision;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * description: 复合核算执行器
 *
 */
public abstract class AbstractQuotaExecutorsExecutor<T extends IQuotaDataNode<T>> extends AbstractQuotaExecutor<T> {

    /**
     * A child is added before it runs, so a child that threw or stopped the loop is still listed;
     * QuotaChainExecutorDefault reads this list to collect phase results.
     */
    private final List<QuotaExecutor<T>> executedExecutors = new LinkedList<>();

    /**
     * 循环执行核算器，并进行如下行为判定：
     * <p>
     * <ol>
     * <li>判定当前执行项目的核算状态</li>
     * <li>根据核算方案的核算状态配置进行执行下一步决策</li>
     * <li>根据决策结果进行核算结果、核算数据的组装存储</li>
     * </ol>
     * </p>
     */
    protected final void doExecute() {
        // Built once per run and reused for every child.
        TieStatusDecision decision = this.makeDecision();
        int executorSize = this.getExecutorSize();

executorLoop:
        for (int i = 0; i < executorSize; ++i) {
            // Children are created one per iteration, so after BREAK, TERMINATE or ERROR the later
            // ones are never constructed.
            QuotaExecutor<T> executor = this.makeExecutor(i);
            // The span name is a kind label followed by the child's name in brackets; see
            // generalNodeNameByExecutor.
            Span chainOrStepSpan = TaskTracer.newSpan(this.generalNodeNameByExecutor(executor));
            Throwable error = null;

            try {
                this.executedExecutors.add(executor);
                executor.execute();
                TiePointer pointer = decision.decide(executor.getExecutorTag(), executor.getResultStatus());
                chainOrStepSpan.info(CalcReportConstants.CALCULATE_STEP_RESULT, () -> {
                    return String.valueOf(pointer);
                });
                chainOrStepSpan.debug(CalcReportConstants.CALCULATE_STEP_DATA_NODE, () -> {
                    return JSON.toJSONString(executor.getResultDataNodes());
                });
                if (WTCCollections.isNotEmpty(executor.getQuotaMessages())) {
                    chainOrStepSpan.info(CalcReportConstants.TIE_MESSAGE, () -> {
                        return (String)executor.getQuotaMessages().stream().map((msg) -> {
                            return "[" + msg.getMsgLevel() + "] " + msg.getMsg();
                        }).collect(Collectors.joining(";"));
                    });
                }

                // NEXT keeps the child's nodes in this executor's result. CONTINUE moves on and
                // discards them. BREAK stops and leaves the status for confirmResult. TERMINATE
                // stops with EXCLUSION, and ERROR stops with ERROR. Because confirmResult keeps
                // any status already set, only runs that end without TERMINATE or ERROR get a
                // final status that depends on whether any nodes were kept.
                switch(pointer) {
                    case NEXT:
                        this.addResultDataNodes(executor.getResultDataNodes());
                        continue;
                    case CONTINUE:
                        continue;
                    case BREAK:
                        break executorLoop;
                    case TERMINATE:
                        this.setResultStatus(TieStatus.EXCLUSION);
                        break executorLoop;
                    case ERROR:
                        this.setResultStatus(TieStatus.ERROR);
                        // Only a chain executor has a date, so only there does ERROR also queue a
                        // warning built from the date (yyyy-MM-dd), the child's name and its
                        // status; other composites only set the status.
                        if (this instanceof QuotaChainExecutor) {
                            LocalDate chainDate = ((QuotaChainExecutor)this).getChainDate();
                            String msg = TieChainKDStrings.TIE_DECISION_DECIDE_ERR.loadKDString(new Object[]{chainDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")), executor.getExecutorName(), executor.getResultStatus()});
                            this.tieMessages.add(new QuotaMessageStd(QuotaMsgLevel.WARNING, msg));
                        }
                        break executorLoop;
                    default:
                        throw new WtesException("Unsupported QuotaPointer: " + pointer);
                }
            } catch (Throwable t) {
                error = t;
                throw t;
            } finally {
                if (chainOrStepSpan != null) {
                    if (error != null) {
                        try {
                            chainOrStepSpan.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                    } else {
                        chainOrStepSpan.close();
                    }
                }

            }
        }

    }

    /**
     * Checks the kinds in the order phase, step, chain, with an unknown label as the fallback. For
     * example, a step named X yields the step label followed by [X]. A null name appears as
     * [null].
     */
    private String generalNodeNameByExecutor(QuotaExecutor<T> executor) {
        StringBuilder sb = new StringBuilder();
        if (executor instanceof QuotaPhaseExecutor) {
            sb.append(CalcReportConstants.CALCULATE_PHASE);
        } else if (executor instanceof QuotaStepExecutor) {
            sb.append(CalcReportConstants.CALCULATE_STEP);
        } else if (executor instanceof QuotaChainExecutor) {
            sb.append(CalcReportConstants.CALCULATE_CHAIN);
        } else {
            sb.append(CalcReportConstants.CALCULATE_UNKOWN);
        }

        sb.append('[');
        sb.append(executor.getExecutorName());
        sb.append(']');
        return sb.toString();
    }

    protected abstract int getExecutorSize();

    protected abstract QuotaExecutor<T> makeExecutor(int executorIndex);

    protected abstract TieStatusDecision makeDecision();

    protected List<? extends QuotaExecutor<T>> getExecutedExecutors() {
        return this.executedExecutors;
    }
}
