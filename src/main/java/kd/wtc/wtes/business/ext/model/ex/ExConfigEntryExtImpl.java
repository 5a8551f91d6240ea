/*
 * Adapts an internal ExConfigEntry, one detail row of an exception handling rule, to the
 * ExConfigEntryExt interface used by extensions. Every getter reads the wrapped entry on each
 * call, so later changes to that entry show through. Enum-typed fields are converted by code: the
 * internal enum's getCode() result is looked up in the matching Ext enum through getByCode, so
 * internal enum types stay out of the extension API. Ids, strings and BigDecimal limits are
 * returned unchanged.
 */
package kd.wtc.wtes.business.ext.model.ex;

import java.math.BigDecimal;
import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.ex.ExConfigEntryExt;
import kd.sdk.wtc.wtes.business.tie.model.ex.enums.DurationUnitEnumExt;
import kd.sdk.wtc.wtes.business.tie.model.ex.enums.ExDealTypeEnumExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.rlex.ExConfigEntry;

/*
 * @Description 异常处理规则配置单据
 *                          异常处理规则-明细实现类
 */
public class ExConfigEntryExtImpl implements ExConfigEntryExt {

    private final ExConfigEntry exConfigEntry;

    public ExConfigEntryExtImpl(ExConfigEntry exConfigEntry) {
        this.exConfigEntry = exConfigEntry;
    }

    @Override
    public ExDealTypeEnumExt getDealType() {
        // There is no null guard here, unlike the unit getters in ExRuleEntryExtImpl, so the entry
        // must hold a deal type; a null one throws NullPointerException at getCode().
        return ExDealTypeEnumExt.getByCode(exConfigEntry.getDealType().getCode());
    }

    @Override
    public String getAre() {
        return exConfigEntry.getAre();
    }

    @Override
    public DurationUnitEnumExt getUnit() {
        // This uses the same code lookup as getAunit and getAppointUnit, and each of them needs a
        // non-null unit on the entry.
        return DurationUnitEnumExt.getByCode(exConfigEntry.getUnit().getCode());
    }

    @Override
    public String getLogic() {
        return exConfigEntry.getLogic();
    }

    @Override
    public String getBre() {
        return exConfigEntry.getBre();
    }

    @Override
    public DurationUnitEnumExt getAunit() {
        return DurationUnitEnumExt.getByCode(exConfigEntry.getAunit().getCode());
    }

    @Override
    public Long getOrigAttItem() {
        return exConfigEntry.getOrigAttItem();
    }

    @Override
    public Long getPunchCard() {
        return exConfigEntry.getPunchCard();
    }

    @Override
    public String getBackSet() {
        return exConfigEntry.getBackSet();
    }

    @Override
    public BigDecimal getCulValue() {
        return exConfigEntry.getCulValue();
    }

    @Override
    public BigDecimal getMaxValue() {
        return exConfigEntry.getMaxValue();
    }

    @Override
    public String getDealMethod() {
        return exConfigEntry.getDealMethod();
    }

    @Override
    public Long getRoundRule() {
        return exConfigEntry.getRoundRule();
    }

    @Override
    public BigDecimal getTimeValue() {
        return exConfigEntry.getTimeValue();
    }

    @Override
    public List<Long> getResultAttItems() {
        // The entry's current list of result attendance item ids is passed through
        // WTCCollections.unmodifiableList on every call, not just once.
        return WTCCollections.unmodifiableList(exConfigEntry.getResultAttItems());
    }

    @Override
    public BigDecimal getCulValueSecond() {
        return exConfigEntry.getCulValueSecond();
    }

    @Override
    public BigDecimal getMaxValueSecond() {
        return exConfigEntry.getMaxValueSecond();
    }

    @Override
    public long getId() {
        return exConfigEntry.getId();
    }

    @Override
    public String getNumber() {
        return exConfigEntry.getNumber();
    }

    /**
     * 返回指定时长单位
     */
    @Override
    public DurationUnitEnumExt getAppointUnit(){
        // As in getUnit, the unit is converted by code with no null guard.
        return DurationUnitEnumExt.getByCode(exConfigEntry.getAppointUnit().getCode());
    }
}
