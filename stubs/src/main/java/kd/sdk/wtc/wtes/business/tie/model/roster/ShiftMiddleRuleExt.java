// Stand-in for the Cosmic SDK interface ShiftMiddleRuleExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.roster;

import java.math.BigDecimal;

public interface ShiftMiddleRuleExt {
    String getMiddleRefDate();
    int getMiddlePoint();
    BigDecimal getAllDay();
    BigDecimal getAllDayHour();
    BigDecimal getHalfDay();
    BigDecimal getHalfDayHour();
}
