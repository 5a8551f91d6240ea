/*
 * Adapts an internal ExRuleEntry, a detail row of exception handling, to ExRuleEntryExt by passing
 * each getter through to the wrapped entry. The getters come in singular and plural-named pairs
 * (getRela/getRelas, getValue/getValues, getVunit/getVunits,
 * getRawConvertValue/getRawConvertValues), and each pair reads separate fields of the entry. The
 * three unit getters check the internal unit for null and return null. Otherwise they map the
 * internal enum to DurationUnitEnumExt by its code.
 */
package kd.wtc.wtes.business.ext.model.ex;

import java.math.BigDecimal;
import java.util.Set;

import kd.sdk.wtc.wtes.business.tie.model.ex.ExRuleEntryExt;
import kd.sdk.wtc.wtes.business.tie.model.ex.enums.DurationUnitEnumExt;
import kd.wtc.wtes.business.model.rlex.ExRuleEntry;

/*
 * @Description 异常处理明细实现类
 */
public class ExRuleEntryExtImpl implements ExRuleEntryExt {

    private final ExRuleEntry exRuleEntry;

    public ExRuleEntryExtImpl(ExRuleEntry exRuleEntry) {
        this.exRuleEntry = exRuleEntry;
    }

    @Override
    public Set<Long> getAttItemIds(){
        // The id set comes straight from the entry, with no wrapper from WTCCollections or
        // Collections.
        return exRuleEntry.getAttItemIds();
    }

    @Override
    public String getDealType() {
        return exRuleEntry.getDealType();
    }

    @Override
    public BigDecimal getAddValue() {
        return exRuleEntry.getAddValue();
    }

    @Override
    public Long getResAttItem() {
        return exRuleEntry.getResAttItem();
    }

    @Override
    public Long getExAttribute() {
        return exRuleEntry.getExAttribute();
    }

    @Override
    public String getRela() {
        return exRuleEntry.getRela();
    }

    @Override
    public BigDecimal getValue() {
        return exRuleEntry.getValue();
    }

    @Override
    public DurationUnitEnumExt getVunit() {
        // A missing unit gives null instead of a NullPointerException from getCode(); getVunits
        // and getAppointUnit follow the same rule.
        if(exRuleEntry.getVunit() == null){
            return null;
        }
        return DurationUnitEnumExt.getByCode(exRuleEntry.getVunit().getCode());
    }

    /**
     *返回时长项实际转换后时长
     */
    @Override
    public BigDecimal getRawConvertValue(){
        // The converted duration is read from the entry as stored; this class does no unit
        // conversion itself.
        return exRuleEntry.getRawConvertValue();
    }

    @Override
    public String getLogic() {
        return exRuleEntry.getLogic();
    }

    @Override
    public String getRelas() {
        return exRuleEntry.getRelas();
    }

    @Override
    public BigDecimal getValues() {
        return exRuleEntry.getValues();
    }

    @Override
    public DurationUnitEnumExt getVunits() {
        if(exRuleEntry.getVunits() == null){
            return null;
        }
        return DurationUnitEnumExt.getByCode(exRuleEntry.getVunits().getCode());
    }

    /**
     * 返回时长项实际转换后时长
     */
    @Override
    public BigDecimal getRawConvertValues(){
        return exRuleEntry.getRawConvertValues();
    }

    /**
     * 返回指定时长单位
     */
    @Override
    public DurationUnitEnumExt getAppointUnit(){
        if(exRuleEntry.getAppointUnit() == null){
            return null;
        }
        return DurationUnitEnumExt.getByCode(exRuleEntry.getAppointUnit().getCode());
    }

    @Override
    public long getId() {
        return exRuleEntry.getId();
    }

    @Override
    public String getNumber() {
        return exRuleEntry.getNumber();
    }
}
