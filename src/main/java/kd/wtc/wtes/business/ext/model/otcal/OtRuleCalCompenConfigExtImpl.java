/*
 * Adapts an internal OtRuleCalCompenConfig, an overtime configuration, to
 * OtRuleCalCompenConfigExt. Scalar getters read the wrapped config directly. The id sets are
 * returned as unmodifiable views of the config's own sets. The sub-configuration is held as a
 * time-sequenced value that getOtSubConfig resolves for a given chain date. Nothing is cached, so
 * every call builds a new view or wrapper.
 */
package kd.wtc.wtes.business.ext.model.otcal;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Set;

import kd.sdk.wtc.wtes.business.tie.model.otcal.OtRuleCalCompenConfigExt;
import kd.sdk.wtc.wtes.business.tie.model.otcal.OtSubConfigExt;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalCompenConfig;
import kd.wtc.wtes.business.model.rlotcal.OtSubConfig;

/*
 * @Description 加班配置实现类
 */
public class OtRuleCalCompenConfigExtImpl implements OtRuleCalCompenConfigExt {
    private final OtRuleCalCompenConfig otRuleCalCompenConfig;

    public OtRuleCalCompenConfigExtImpl(OtRuleCalCompenConfig otRuleCalCompenConfig) {
        this.otRuleCalCompenConfig = otRuleCalCompenConfig;
    }

    @Override
    public Long getOtCompenMode() {
        return otRuleCalCompenConfig.getOtcompenmode();
    }

    @Override
    public Long getEntryId() {
        return otRuleCalCompenConfig.getEntryId();
    }

    @Override
    public Set<Long> getOriginalPrjSet() {
        // Collections.unmodifiableSet throws NullPointerException on null, so each of the four set
        // getters needs the config to hold a non-null set. Callers see later changes to the
        // underlying set but cannot change it through the view.
        return Collections.unmodifiableSet(otRuleCalCompenConfig.getOriginalPrjSet());
    }

    @Override
    public BigDecimal getOriginalConf() {
        return otRuleCalCompenConfig.getOriginalconf();
    }

    @Override
    public Set<Long> getOriginalCalPrjSet() {
        return Collections.unmodifiableSet(otRuleCalCompenConfig.getOriginalCalPrjSet());
    }

    @Override
    public OtSubConfigExt getOtSubConfig(LocalDate chainDate) {
        // Without a sub-configuration this returns null. Otherwise getVersionByDate picks the
        // version valid on chainDate, and a new OtSubConfigExtImpl wraps it on each call.
        TimeSeqAvailableBo<OtSubConfig> otSubConfig = otRuleCalCompenConfig.getOtSubConfig();
        if (otSubConfig == null) {
            return null;
        }
        return new OtSubConfigExtImpl(otSubConfig.getVersionByDate(chainDate));
    }

    @Override
    public Set<Long> getSubPrjSet() {
        return Collections.unmodifiableSet(otRuleCalCompenConfig.getSubPrjSet());
    }

    @Override
    public Long getBfRoundingRule() {
        return otRuleCalCompenConfig.getBfroundingRule();
    }

    @Override
    public Set<Long> getResultPrjSet() {
        return Collections.unmodifiableSet(otRuleCalCompenConfig.getResultPrjSet());
    }

}
