/*
 * Computes which buckets belong to one chain date and returns copies of them. It reads the date's
 * shift table, time ascription rule and holiday map from the context, and builds a strategy from
 * them. The first time a line runs, or on its begin date, buckets are first ascribed with the
 * rules of the two preceding days. The actuator then picks the buckets for the chain date from the
 * same ascending list. Each picked bucket is copied with the roster's date type and date attribute
 * and tagged with the ascription rule as its evaluation rule.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.executor.rlra.util.RawTimeUtils;
import kd.wtc.wtes.business.executor.timeaffiliation.model.Holiday;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.executor.timeaffiliation.stragegy.AscriptionActuator;
import kd.wtc.wtes.business.executor.timeaffiliation.stragegy.AscriptionStrategy;
import kd.wtc.wtes.business.executor.timeaffiliation.stragegy.AscriptionStrategyGenerator;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * <h1> 时间对相关工具方法集合 </h1>
 */
public class TimeAffiliationUtils {

    private static final Log LOGGER = LogFactory.getLog(TimeAffiliationUtils.class);

    /**
     * Line-scoped marker key; the value stored is the key itself, and only its presence is
     * checked.
     */
    private static final String BEGIN_ASCRIPTION = "BEGIN_ASCRIPTION";

    /**
     * 处理时间归属
     *
     * @param context                 引擎上下文
     * @param ascOrderedTimeBucketList 升序
     * @return List<TimeBucket> 产物时间对
     */
    public static List<TimeBucket> timeAffiliationCal(TieContextStd context, List<TimeBucket> ascOrderedTimeBucketList, @SuppressWarnings("unused") TimeSeqBo<TimeAscriptionRule> timeAscriptionRuleBo) {
        LocalDate chainDate = context.getChainDate();

        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);

        TimeAscriptionRule ascriptionRule = ContextUtil.getTimeAscriptionRuleByDate(context, chainDate);

        Map<Long, Holiday> holidayMap = ContextUtil.getHolidayMap(context);

        // 流水线首次进入或当前为首日时 先处理前一日与前两日的时间对
        boolean beginDate = RawTimeUtils.isBeginDate(context);
        // Pre-processing runs when the marker is missing (first chain on this line) or the date is
        // a begin date, and it always runs before the chain date's strategy at the next step,
        // which gets the same list.
        if (!context.containsVariable(BEGIN_ASCRIPTION, VScope.LINE) || beginDate) {
            preProcess(context, shiftTableSingle, holidayMap, ascOrderedTimeBucketList);
            // The marker is set only after preProcess returns, so later chain dates on this line
            // skip pre-processing unless they are begin dates.
            context.setVariable(BEGIN_ASCRIPTION, BEGIN_ASCRIPTION, VScope.LINE);
        }

        AscriptionStrategy ascriptionStrategy = AscriptionStrategyGenerator.generateAscriptionStrategy(ascriptionRule, shiftTableSingle, holidayMap);

        List<TimeBucket> ascriptionTimeBuckets = AscriptionActuator.getTimeBucketsByDate(chainDate, ascOrderedTimeBucketList, ascriptionStrategy, context, shiftTableSingle);

        if (LOGGER.isDebugEnabled()) {
            // The localized template is loaded and filled only when debug logging is on, with the
            // version, the chain date, the bucket count and the buckets.
            LOGGER.debug(ResManager.loadKDString("来自于{},核算日期{}的策略方法获取归属当日时间对处理后有{}个：{}。", "TimeAffiliationUtils_1", "wtc-wtes-business",
                    new Object[0]),
                    context.getVersion(), chainDate, ascriptionTimeBuckets.size(), ascriptionTimeBuckets);
        }

        // This roster's date type and attribute replace those of every returned bucket, whatever
        // day each bucket came from.
        Roster roster = shiftTableSingle.getRoster(chainDate);

        List<TimeBucket> timeBuckets = resetTimeBucketDateByRoster(ascriptionTimeBuckets, roster);

        for (TimeBucket timeBucket : timeBuckets) {
            // Every copy points at the chain date's ascription rule id, under the entity key
            // "wtp_mhsascription".
            timeBucket.setEvaluationRule(EvaluationRuleModel.of(ascriptionRule.getId(), "wtp_mhsascription"));
        }
        return timeBuckets;
    }

    /**
     * 优先处理核算日期前一日与前两日的时间对
     * @param context                 引擎上下文
     * @param shiftTableSingle        排班表
     * @param holidayMap              假期map
     * @param ascOrderedTimeBucketList 升序
     */
    private static void preProcess(TieContextStd context, ShiftTableSingle shiftTableSingle, Map<Long, Holiday> holidayMap, List<TimeBucket> ascOrderedTimeBucketList){
        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();

        // For chain date D, prePreDate is D minus 2 and preDate is D minus 1; each gets its own
        // rule lookup and strategy.
        LocalDate prePreDate = chainDate.plusDays(-2);
        TimeAscriptionRule prePreAscriptionRule = ContextUtil.getTimeAscriptionRuleByDate(context,prePreDate);

        AscriptionStrategy prePreDateAscriptionStrategy;

        // The warning logs the person id and the date whose rule is missing, and calculation
        // continues with a default strategy.
        if (prePreAscriptionRule == null) {
            // 归属规则不存在时 默认采用 非假期日期归属 = 班次开始日 假期日期归属 = 班次开始日
            LOGGER.warn(ResManager.loadKDString("警告：对于考勤人[ID={}, 日期={}]不存在日期归属规则，计算需要获取首日的前两天日期归属规则。此处将默认使用日期归属规则[非假期日期归属=班次开始日，假期日期归属=班次开始日]进行计算。", "TimeAffiliationUtils_2", "wtc-wtes-business", new Object[0]),
                    attPersonId, prePreDate);

            prePreDateAscriptionStrategy = AscriptionStrategyGenerator.doGenerate4BeginAndBegin(shiftTableSingle);
        }else{
            prePreDateAscriptionStrategy = AscriptionStrategyGenerator.generateAscriptionStrategy(prePreAscriptionRule, shiftTableSingle, holidayMap);
        }

        LocalDate preDate = chainDate.plusDays(-1);
        TimeAscriptionRule preAscriptionRule = ContextUtil.getTimeAscriptionRuleByDate(context,preDate);
        AscriptionStrategy preDateAscriptionStrategy;
        if (preAscriptionRule == null) {
            LOGGER.warn(ResManager.loadKDString("警告：对于考勤人[ID={}, 日期={}]不存在日期归属规则，计算需要获取首日的前两天日期归属规则。此处将默认使用日期归属规则[非假期日期归属=班次开始日，假期日期归属=班次开始日]进行计算。", "TimeAffiliationUtils_2", "wtc-wtes-business", new Object[0]),
                    attPersonId, preDate);

            preDateAscriptionStrategy = AscriptionStrategyGenerator.doGenerate4BeginAndBegin(shiftTableSingle);
        }else{
            preDateAscriptionStrategy = AscriptionStrategyGenerator.generateAscriptionStrategy(preAscriptionRule, shiftTableSingle, holidayMap);
        }

        // Both strategies are passed in one call, the previous day's first, along with the chain
        // date and the whole ascending list.
        AscriptionActuator.preProcessAscription(chainDate, ascOrderedTimeBucketList, preDateAscriptionStrategy, prePreDateAscriptionStrategy,
                context, shiftTableSingle);
    }

    /**
     * Each standard bucket is unwrapped into a copy whose parent nodes are a single-element list
     * holding that bucket, so every result can be traced to its source; order and count match the
     * input.
     */
    public static List<TimeBucket> convert2TimeBuckets(List<TimeBucketStd> timeBucketStdList){
        return timeBucketStdList.stream().map(tbs-> {
            return tbs.unwrapAndCopy().toBuilder().parentDataNodes(
                    Collections.singletonList(tbs)
            ).build();
        }).collect(Collectors.toList());
    }

    /**
     * 按照排班表重新设置时间对的日期类型与日期属性
     */
    public static List<TimeBucket> resetTimeBucketDateByRoster(List<TimeBucket> timeBucketList, Roster roster) {
        // One copy per input bucket, in the same order; an empty input gives an empty list.
        List<TimeBucket> result = new ArrayList<>(timeBucketList.size());
        DateType dateType = roster.getDateType();
        DateAttribute dateAttribute = roster.getDateAttribute();
        timeBucketList.forEach(timeBucket -> result.add(generateTimeBucketPropertiesDefault(timeBucket, dateType, dateAttribute)));
        return result;
    }

    /**
     * 复制时间对并设置日期类型与日期属性
     *
     * @param timeBucket    时间对
     * @param dateType      日期类型
     * @param dateAttribute 日期属性
     */
    private static TimeBucket generateTimeBucketPropertiesDefault(TimeBucket timeBucket, DateType dateType, DateAttribute dateAttribute) {
        // The parent nodes are set on the clone's builder from the source, so the copy keeps the
        // same lineage; only the clone gets the new date type and attribute.
        return timeBucket.clone().toBuilder()
                .parentDataNodes(timeBucket.parentDataNodes())
                .dateType(dateType)
                .dateAttribute(dateAttribute)
                .build();
    }
}
