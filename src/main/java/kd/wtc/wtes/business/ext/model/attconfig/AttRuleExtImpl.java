/*
 * Exposes an attendance rule model to extension code. Rule groups are converted lazily into
 * AttRuleCalExtImpl wrappers on the first call that finds a non-empty group list, and the result
 * is cached in attRuleCalExts for later calls. The attendance config is not cached: each call to
 * getAttendConfigTimeSeqBo looks up the version valid on the given date and wraps it anew.
 */
package kd.wtc.wtes.business.ext.model.attconfig;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.attconfig.AttRuleCalExt;
import kd.sdk.wtc.wtes.business.tie.model.attconfig.AttRuleExt;
import kd.sdk.wtc.wtes.business.tie.model.attconfig.AttendConfigExt;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.timeseq.AbstractTimeSeqVersionExt;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.business.model.attconfig.AttendConfig;

/**
 * description:考勤规则-扩展类实现类
 *
 */
public class AttRuleExtImpl extends AbstractTimeSeqVersionExt implements AttRuleExt {
    private final AttRule attRule;
    /**
     * Stays null until getAttRuleCal first sees a non-empty group list. After that it holds the
     * converted wrappers and is not rebuilt, even if the model's list later changes.
     */
    private List<AttRuleCalExt> attRuleCalExts;

    public AttRuleExtImpl(AttRule attRule) {
        super(attRule.getTimeSeqInfo());
        this.attRule = attRule;
    }

    /**
     * 获取属性：考勤规则分组
     *
     * @return 考勤规则分组扩展信息
     */
    @Override
    public List<AttRuleCalExt> getAttRuleCal() {
        List<AttRuleCal> attRuleCal = attRule.getAttRuleCal();
        // If the model's list is null or empty, nothing is cached and the still-null field is
        // passed to unmodifiableList, so a later call tries the conversion again.
        if (attRuleCalExts == null && WTCCollections.isNotEmpty(attRuleCal)) {
            attRuleCalExts = attRuleCal.stream()
                .map(AttRuleCalExtImpl::new)
                .collect(Collectors.toList());
        }
        return WTCCollections.unmodifiableList(attRuleCalExts);
    }

    @Override
    public AttendConfigExt getAttendConfigTimeSeqBo(LocalDate chainDate) {
        TimeSeqBo<AttendConfig> attendConfigTimeSeqBo = attRule.getAttendConfigTimeSeqBo();
        // Both lookups give null instead of throwing: once when the rule has no config sequence,
        // and once when no version covers chainDate.
        if (attendConfigTimeSeqBo == null) {
            return null;
        }
        AttendConfig attendConfig = attendConfigTimeSeqBo.getVersionByDate(chainDate);
        if (attendConfig == null) {
            return null;
        }
        return new AttendConfigExtImpl(attendConfig);
    }

    @Override
    public boolean isContainOverTime() {
        return attRule.isContainOverTime();
    }

    @Override
    public Long getShouldAttendDay() {
        return attRule.getShouldAttendDay();
    }

    @Override
    public Long getShouldAttendHour() {
        return attRule.getShouldAttendHour();
    }
}
