/*
 * Wraps an AttRuleCal so the extension interface can read its condition JSON and its custom
 * duration items. The condition getters pass straight through. The duration getter builds one
 * extension wrapper per item version for a requested date and caches that list until a different
 * date is requested.
 */
package kd.wtc.wtes.business.ext.model.attconfig;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import kd.sdk.wtc.wtes.business.tie.model.attconfig.AttCustomDurationExt;
import kd.sdk.wtc.wtes.business.tie.model.attconfig.AttRuleCalExt;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.attconfig.AttCustomDuration;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;

/**
 * description:考勤规则分组-扩展类实现类
 *
 */
public class AttRuleCalExtImpl implements AttRuleCalExt {
    private final AttRuleCal attRuleCal;
    /**
     * Cached wrappers for the date held in attCustomDurationChainDate; null until the first build.
     */
    private List<AttCustomDurationExt> attCustomDurationExts;
    private LocalDate attCustomDurationChainDate;

    public AttRuleCalExtImpl(AttRuleCal attRuleCal) {
        this.attRuleCal = attRuleCal;
    }

    @Override
    public String getConditionJson() {
        return attRuleCal.getConditionJson();
    }

    @Override
    public String getLimitConditionJson() {
        return attRuleCal.getLimitConditionJson();
    }

    /**
     * 获取属性：自定义时长项
     *
     * @return 自定义时长项扩展信息
     */
    @Override
    public List<AttCustomDurationExt> getAttCustomDurations(LocalDate chainDate) {
        List<TimeSeqBo<AttCustomDuration>> attCustomDurations = attRuleCal.getAttCustomDurations();
        // Rebuilds only when nothing is cached yet or the date changed, and only if source items
        // exist. For example, calling twice with the same date reuses the list, while calling
        // again with a later date rebuilds it.
        if ((attCustomDurationExts == null || !Objects.equals(chainDate, attCustomDurationChainDate))
                && WTCCollections.isNotEmpty(attCustomDurations)) {
            attCustomDurationChainDate = chainDate;
            attCustomDurationExts = Lists.newArrayListWithExpectedSize(attCustomDurations.size());
            for (TimeSeqBo<AttCustomDuration> attCustomDurationBo : attCustomDurations) {
                // Picks each item's version for the requested date.
                AttCustomDuration attCustomDuration = (AttCustomDuration) attCustomDurationBo.getVersionByDate(chainDate);
                attCustomDurationExts.add(new AttCustomDurationExtImpl(attCustomDuration));
            }
        }
        // Callers get a read-only view, so the shared cache cannot be changed through it.
        return WTCCollections.unmodifiableList(attCustomDurationExts);
    }
}
