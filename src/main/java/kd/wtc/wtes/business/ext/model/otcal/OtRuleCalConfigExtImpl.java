/*
 * Adapts an internal OtRuleCalConfig, an overtime rule detail, to OtRuleCalConfigExt. Scalar
 * getters read the wrapped config directly. The matched configuration is wrapped anew on each
 * call. The full list of configurations is wrapped once and then reused from the
 * otRuleCalCompenConfigs field, so repeated calls hand back the same wrapper objects.
 */
package kd.wtc.wtes.business.ext.model.otcal;

import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.otcal.OtRuleCalCompenConfigExt;
import kd.sdk.wtc.wtes.business.tie.model.otcal.OtRuleCalConfigExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalCompenConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;

/*
 * @Description 加班规则明细
 */
public class OtRuleCalConfigExtImpl implements OtRuleCalConfigExt {
    private final OtRuleCalConfig otRuleCalConfig;

    /**
     * This is the lazily filled cache for getOtRuleCalCompenConfigs. It stays null until some call
     * finds a non-empty source list.
     */
    List<OtRuleCalCompenConfigExtImpl> otRuleCalCompenConfigs;

    public OtRuleCalConfigExtImpl(OtRuleCalConfig otRuleCalConfig) {
        this.otRuleCalConfig = otRuleCalConfig;
    }

    @Override
    public OtRuleCalCompenConfigExt getMatchOtRuleCalCompenConfig() {
        // The source getter is called twice; a null match gives null instead of a wrapper around
        // null.
        if(otRuleCalConfig.getMatchOtRuleCalCompenConfig() == null){
            return null;
        }
        return new OtRuleCalCompenConfigExtImpl(otRuleCalConfig.getMatchOtRuleCalCompenConfig());
    }

    @Override
    public List<OtRuleCalCompenConfigExt> getOtRuleCalCompenConfigs() {
        List<OtRuleCalCompenConfig> otRuleCalCompenConfigs = otRuleCalConfig.getOtRuleCalCompenConfigs();
        // Once the cache is set it is never rebuilt, so later additions to the source list do not
        // appear. While the source is empty, the field stays null and the check runs again on each
        // call.
        if (this.otRuleCalCompenConfigs == null && WTCCollections.isNotEmpty(otRuleCalCompenConfigs)) {
            this.otRuleCalCompenConfigs = otRuleCalCompenConfigs.stream().map(OtRuleCalCompenConfigExtImpl::new).collect(
                Collectors.toList());
        }
        return WTCCollections.unmodifiableList(this.otRuleCalCompenConfigs);
    }

    /**
     * 返回是否可员工选择
     */
    @Override
    public Boolean isEmpChoice(){
        return otRuleCalConfig.getIsempchoice();
    }

    @Override
    public String getLimitScope() {
        return otRuleCalConfig.getLimitscope();
    }

    @Override
    public String getDateRangeCondition() {
        return otRuleCalConfig.getDateRangeCondition();
    }

    @Override
    public Long getOtType() {
        return otRuleCalConfig.getOtType();
    }

    @Override
    public Long getDataSources() {
        return otRuleCalConfig.getDataSources();
    }

    @Override
    public Long getEntryId() {
        return otRuleCalConfig.getEntryId();
    }

    @Override
    public String getOtCompenMode() {
        // Unlike getOtCompenMode in OtRuleCalCompenConfigExtImpl, which returns a Long, this one
        // returns the rule detail's String value.
        return otRuleCalConfig.getOtCompenMode();
    }


}
