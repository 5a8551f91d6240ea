// Stand-in for the Cosmic SDK interface ShiftSpecExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.roster;

import java.math.BigDecimal;
import java.util.List;

public interface ShiftSpecExt {
    String getShiftType();
    List<ShiftSessionExt> getShiftSession();
    Integer getStandardTime();
    ShiftMiddleRuleExt getShiftMiddleRule();
    BigDecimal secondsToDays(BigDecimal seconds);
    BigDecimal daysToSecondDecimal(BigDecimal days);
}
