// Stand-in for the Cosmic SDK interface ExRuleEntryExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.ex;

import java.math.BigDecimal;
import java.util.Set;
import kd.sdk.wtc.wtes.business.tie.model.ex.enums.DurationUnitEnumExt;

public interface ExRuleEntryExt {
    Set<Long> getAttItemIds();
    String getDealType();
    BigDecimal getAddValue();
    Long getResAttItem();
    Long getExAttribute();
    String getRela();
    BigDecimal getValue();
    DurationUnitEnumExt getVunit();
    BigDecimal getRawConvertValue();
    String getLogic();
    String getRelas();
    BigDecimal getValues();
    DurationUnitEnumExt getVunits();
    BigDecimal getRawConvertValues();
    DurationUnitEnumExt getAppointUnit();
    long getId();
    String getNumber();
}
