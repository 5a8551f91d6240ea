/*
 * Base for the parameter given to extensions after a day's calculation chain runs. It holds the
 * standard context, the day's raw time buckets and two maps of item values, and converts each to
 * its extension form only when first requested. Converted results are cached in fields and
 * returned as unmodifiable views, so callers cannot change the cache. getAttItemResolveMode reads
 * the current phase result code from the context and falls back to "0".
 */
package kd.wtc.wtes.business.ext.model.common;

import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.exexutor.common.AfterExecDailyChainParam;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 当日计算链执行后扩展参数的基类，扩展对象按需转换并缓存
 */
public abstract class AbstractAfterExecDailyChainParam implements AfterExecDailyChainParam {
    private final TieContextStd context;
    private TieContextExt contextExt;
    private final List<TieDataNodeStd> rawTimeBuckets;  // 原始打卡
    /**
     * Starts as an empty list rather than null, so getRawTimeBucket tests for emptiness to decide
     * whether conversion is still due.
     */
    private List<TimeBucketExt> rawTimeBucketExts = Lists.newArrayListWithCapacity(2); // 原始打卡

    private final Map<Long, AttItemValue> curPhaseHandleResultAndAttItemValue; // 当前阶段的处理结果&项目值
    /**
     * Cache of the converted current-phase map, null until getCurStageInstanceMap first runs. It
     * is package-private, so classes in this package can read or set it.
     */
    Map<Long, AttItemInstanceExt> curStageInstanceExts;

    private final Map<Long, AttItemValue> curChainInstances; // 当前链(当日)产生的项目实例
    Map<Long, AttItemInstanceExt> curChainInstanceExts;

    /**
     * @param context             上下文
     * @param rawTimeBuckets      当日有效原始打卡
     * @param curPhaseHandleResultAndAttItemValue 当前阶段的处理结果&项目值
     * @param curChainInstances   当日当前计算链产生的所有项目实例
     */
    public AbstractAfterExecDailyChainParam(TieContextStd context,
                                            List<TieDataNodeStd> rawTimeBuckets,
                                            Map<Long, AttItemValue> curPhaseHandleResultAndAttItemValue,
                                            Map<Long, AttItemValue> curChainInstances) {
        this.context = context;
        this.rawTimeBuckets = rawTimeBuckets;
        this.curPhaseHandleResultAndAttItemValue = curPhaseHandleResultAndAttItemValue;
        this.curChainInstances = curChainInstances;
    }

    public TieContextExt getTieContext() {
        // Converted once and reused, so later calls return the same extension object.
        if (contextExt == null) {
            contextExt = ContextExtUtil.getTieContextExt(this.context);
        }

        return contextExt;
    }

    /**
     * 获取当天有效原始打卡
     *
     * @return 有效原始打卡
     */
    @Override
    public List<TimeBucketExt> getRawTimeBucket() {
        // Conversion runs only while the cache is empty and raw input exists. With no raw buckets,
        // the empty initial list is returned on every call.
        if (WTCCollections.isEmpty(rawTimeBucketExts) && CollectionUtils.isNotEmpty(rawTimeBuckets)) {
            List<TimeBucketExt> rawTimeBucketExts = Lists.newArrayListWithCapacity(rawTimeBuckets.size());
            for (TieDataNodeStd rawTimeBucketStd : rawTimeBuckets) {
                // Each node is cast to TimeBucketStd before conversion, so every entry in
                // rawTimeBuckets must be a time bucket node.
                TimeBucketStd rawTimeBucket = rawTimeBucketStd.castTo(TimeBucketStd.class);
                rawTimeBucketExts.add(ContextExtUtil.covertTimeBucketExt(rawTimeBucket));
            }
            this.rawTimeBucketExts = rawTimeBucketExts;
        }

        return WTCCollections.unmodifiableList(rawTimeBucketExts);
    }


    /**
     * 获取当前阶段产生的项目实例集合
     *
     * @return 当前阶段计算结果项目实例
     */
    @Override
    public Map<Long, AttItemInstanceExt> getCurStageInstanceMap() {
        // Emptiness is tested rather than null, so a source map that converts to an empty map is
        // converted again on each call.
        if (WTCMaps.isEmpty(curStageInstanceExts)) {
            curStageInstanceExts = ContextExtUtil.convertToAttItemInstanceMap(curPhaseHandleResultAndAttItemValue);
        }
        return WTCMaps.unmodifiableMap(curStageInstanceExts);
    }


    @Override
    public Map<Long, AttItemInstanceExt> getCurChainInstanceMap() {
        if (WTCMaps.isEmpty(curChainInstanceExts)) {
            curChainInstanceExts = ContextExtUtil.convertToAttItemInstanceMap(curChainInstances);
        }
        return WTCMaps.unmodifiableMap(curChainInstanceExts);
    }

    /**
     * 取当前阶段结果的编码，取不到时返回"0"
     *
     */
    @Override
    public String getAttItemResolveMode() {

        // Returns "0" when the step identity, its phase identity or the phase result is missing.
        // For example, a phase with no result yet yields "0"; otherwise the result's code is
        // returned.
        TieStepIdentity tieStepIdentity = context.getTieStepIdentity();
        if (tieStepIdentity != null) {
            TiePhaseIdentity phaseIdentity = tieStepIdentity.getPhaseIdentity();
            if (phaseIdentity != null) {
                TiePhaseRusultEnum result = phaseIdentity.getResult();
                if (result != null) {
                    return result.getCode();
                }
            }
            return "0";
        }
        return "0";
    }
}
