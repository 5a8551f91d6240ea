/*
 * Runs the time-affiliation step of a calculation chain for one attendance person on the chain
 * date. It builds time buckets from the context's raw time and records a copy of them in a trace
 * span. It then looks up the time ascription rule for that person and date and stops with a
 * warning exclusion when none applies. Otherwise the buckets go through date affiliation and then
 * attend-item mapping, and the result is returned as success. Each stage resets one timer so the
 * debug logs report that stage's own duration.
 */
package kd.wtc.wtes.business.executor.timeaffiliation;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.executor.rlra.util.AttendItemUtils;
import kd.wtc.wtes.business.executor.rlra.util.RawTimeUtils;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.executor.timeaffiliation.util.TimeAffiliationUtils;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * <h1>时间归属核算特殊处理器</h1>
 */
public class TimeAffiliationMergeEvaluator implements TieEvaluatorStd {

    /**
     * Used only for the debug messages, each guarded by isDebugEnabled so the formatting work is
     * skipped otherwise.
     */
    private static final Log LOGGER = LogFactory.getLog(TimeAffiliationMergeEvaluator.class);

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // The two-argument overload never reads dataNodes, so passing null here changes nothing.
        return doEvaluate(context,null);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();

        long startime = System.currentTimeMillis();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(ResManager.loadKDString("来自于{},核算日期{}的开始日期归属环节，开始点{}。", "TimeAffiliationMergeEvaluator_3", "wtc-wtes-business", new Object[0]),
                    context.getVersion(), chainDate, startime);
        }

        // The initial bucket list comes entirely from the context; every later stage replaces this
        // list with its own result.
        List<TimeBucket> timeBucketList = RawTimeUtils.rawTimeCal(context);

        try (Span initSpan = TaskTracer.newSpan("TimeAffiliationEvaluator")) {
            // A fresh local is needed because the lambda cannot capture timeBucketList, which is
            // reassigned later and so is not effectively final; try-with-resources closes the span
            // even if tracing throws.
            List<TimeBucket> timeBuckets = new ArrayList<>(timeBucketList);
            initSpan.debug(CalcReportConstants.INIT_RESULT, () -> JSON.toJSONString(timeBuckets));
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(ResManager.loadKDString("来自于{},核算日期{}的时间对拆分后有{},耗时：{}。", "TimeAffiliationMergeEvaluator_4", "wtc-wtes-business", new Object[0]),
                    context.getVersion(), chainDate, timeBucketList, System.currentTimeMillis() - startime);
        }
        // Restarting the timer here means the next debug message excludes the raw-time stage.
        startime = System.currentTimeMillis();

        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
        // The whole time-sequenced object is kept for the affiliation step, while the single
        // version for chainDate is only used to check that a rule exists on that date.
        TimeSeqBo<TimeAscriptionRule> timeAscriptionRuleBo = attPeriodTable.getAscriptionBoByAttPersonIdAndDate(attPersonId, chainDate);
        TimeAscriptionRule ascriptionRule = timeAscriptionRuleBo.getVersionByDate(chainDate);
        if (ascriptionRule == null) {
            // With no rule version on the chain date, the step returns an exclusion carrying a
            // WARNING and neither affiliation nor item mapping runs.
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, String.format("There is no TimeAscriptionRule exists for attPersonId=%s, chainDate=%s", attPersonId, chainDate)));
        }

        // Affiliation must run before item mapping, because mapping works on the list this call
        // returns.
        timeBucketList = TimeAffiliationUtils.timeAffiliationCal(context, timeBucketList, timeAscriptionRuleBo);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(ResManager.loadKDString("来自于{},核算日期{}的日期归属处理后有{}个,耗时：{}。", "TimeAffiliationMergeEvaluator_5", "wtc-wtes-business", new Object[0]),
                    context.getVersion(), chainDate, timeBucketList.size(), System.currentTimeMillis() - startime);
        }

        startime = System.currentTimeMillis();

        timeBucketList = AttendItemUtils.attendItemCal(context, timeBucketList);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(ResManager.loadKDString("来自于{},核算日期{}的项目映射处理后有{}个,耗时：{}。", "TimeAffiliationMergeEvaluator_6", "wtc-wtes-business", new Object[0]),
                    context.getVersion(), chainDate, timeBucketList.size(), System.currentTimeMillis() - startime);
        }
        // The list returned here is the output of attend-item mapping, not the raw buckets.
        return TieDataResultStd.success(timeBucketList);
    }
}
