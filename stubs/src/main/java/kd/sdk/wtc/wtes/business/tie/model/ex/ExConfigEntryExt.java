// Stand-in for the Cosmic SDK interface ExConfigEntryExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.ex;

import java.math.BigDecimal;
import java.util.List;
import kd.sdk.wtc.wtes.business.tie.model.ex.enums.DurationUnitEnumExt;
import kd.sdk.wtc.wtes.business.tie.model.ex.enums.ExDealTypeEnumExt;

public interface ExConfigEntryExt {
    ExDealTypeEnumExt getDealType();
    String getAre();
    DurationUnitEnumExt getUnit();
    String getLogic();
    String getBre();
    DurationUnitEnumExt getAunit();
    Long getOrigAttItem();
    Long getPunchCard();
    String getBackSet();
    BigDecimal getCulValue();
    BigDecimal getMaxValue();
    String getDealMethod();
    Long getRoundRule();
    BigDecimal getTimeValue();
    List<Long> getResultAttItems();
    BigDecimal getCulValueSecond();
    BigDecimal getMaxValueSecond();
    long getId();
    String getNumber();
    DurationUnitEnumExt getAppointUnit();
}
