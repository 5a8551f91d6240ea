/*
 * Runs a sequence of child executors and folds their outcomes into this executor's own result.
 * doExecute builds each child by index, runs it inside a trace span, and maps the child's tag and
 * status to a TiePointer through a single TieStatusDecision. The pointer decides whether the
 * child's nodes are kept and whether the loop continues. For example, children giving NEXT with 2
 * nodes, then CONTINUE, then NEXT with 1 node leave 3 nodes, and the base class then settles
 * SUCCESS.
 */
package kd.wtc.wtes.business.core.chain;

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
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 该类用于组合多个TieExecutor实例，它在执行时遍历执行多个TieExecutor，并将执行结果交由TieStatusDecision
 * 得到下一步的TiePointer，然后根据该TiePointer决定后续处理。
 */
public abstract class AbstractTieExecutorsExecutor<T extends ITieDataNode<T>>
        extends AbstractTieExecutor<T> {

    /**
     * Holds each child in run order, including the child whose pointer stopped the loop, because a
     * child is added before it runs.
     */
    private final List<TieExecutor<T>> executedExecutors = new LinkedList<>();

    @Override
    protected void doExecute() {
        TieStatusDecision decision = makeDecision();
        int executorSize = getExecutorSize();
        for (int i = 0; i < executorSize; i++) {
            TieExecutor<T> executor = makeExecutor(i);
            try (Span chainOrStepSpan = TaskTracer.newSpan(
                    generalNodeNameByExecutor(executor))) {
                executedExecutors.add(executor);
                // A child's TieExecutionException is handled inside that child's own execute, so
                // here it appears only as an EXCLUSION status.
                executor.execute();
                TiePointer pointer = decision.decide(executor.getExecutorTag(),
                        executor.getResultStatus());
                chainOrStepSpan.info(CalcReportConstants.CALCULATE_STEP_RESULT, () -> String.valueOf(pointer));
                chainOrStepSpan.debug(CalcReportConstants.CALCULATE_STEP_DATA_NODE, () ->
                        JSON.toJSONString(executor.getResultDataNodes()));
                // Messages are joined as "[LEVEL] text" entries separated by ";", for example
                // "[WARNING] a;[INFO] b".
                if (WTCCollections.isNotEmpty(executor.getTieMessages())) {
                    chainOrStepSpan.info(CalcReportConstants.TIE_MESSAGE, () -> executor.getTieMessages().stream()
                            .map(msg -> "[" + msg.getMsgLevel() + "] " + msg.getMsg())
                            .collect(Collectors.joining(";")));
                }
                switch (pointer) {
                    case NEXT:
                        addResultDataNodes(executor.getResultDataNodes());
                        break;
                    // The child's nodes are dropped, but the next child still runs.
                    case CONTINUE:
                        break;
                    // Leaves the status unset, so confirmResult decides it from the nodes kept
                    // from earlier children.
                    case BREAK:
                        return;
                    case TERMINATE:
                        setResultStatus(TieStatus.EXCLUSION);
                        return;
                    // The chain date must be set before this point because it is formatted without
                    // a null check. The warning goes into this executor's messages and is passed
                    // to alarm when its own execute finishes.
                    case ERROR:
                        setResultStatus(TieStatus.ERROR);
                        // 标记决策错误
                        if (this instanceof TieChainExecutor) {
                            LocalDate chainDate = ((TieChainExecutor<?>) this).getChainDate();
                            String msg = TieChainKDStrings.TIE_DECISION_DECIDE_ERR.loadKDString(chainDate.format(DateTimeFormatter.ofPattern(
                                    "yyyy-MM-dd")),
                                    executor.getExecutorName(),
                                    executor.getResultStatus());
                            tieMessages.add(new TieMessageStd(TieMsgLevel.WARNING, msg));
                        }
                        return;
                    // Any pointer constant not listed above propagates out of execute as a
                    // WtesException instead of being ignored.
                    default:
                        throw new WtesException("Unsupported TiePointer: " + pointer);
                }
            }
        }
    }

    /**
     * Names the span by the first kind that matches, checked in the order phase, step, then chain,
     * followed by the executor name in brackets.
     */
    private String generalNodeNameByExecutor(TieExecutor<T> executor) {
        StringBuilder sb = new StringBuilder();
        if (executor instanceof TiePhaseExecutor) {
            sb.append(CalcReportConstants.CALCULATE_PHASE);
        } else if (executor instanceof TieStepExecutor) {
            sb.append(CalcReportConstants.CALCULATE_STEP);
        } else if (executor instanceof TieChainExecutor) {
            sb.append(CalcReportConstants.CALCULATE_CHAIN);
        } else {
            sb.append(CalcReportConstants.CALCULATE_UNKOWN);
        }
        sb.append('[').append(executor.getExecutorName()).append(']');
        return sb.toString();
    }

    protected abstract int getExecutorSize();

    protected abstract TieExecutor<T> makeExecutor(int index);

    protected abstract TieStatusDecision makeDecision();

    /**
     * A subclass that also implements TieChainExecutor must override this as public, returning the
     * narrower List<TiePhaseExecutor<T>> type that the interface declares.
     */
    protected List<? extends TieExecutor<T>> getExecutedExecutors() {
        return executedExecutors;
    }
}
