// Stand-in for the Cosmic SDK quota detail of the carry-down step: carries the carried, invalid and settled values.
package kd.sdk.wtc.wtes.business.qte.executor;

import java.math.BigDecimal;
import java.util.Date;

public class QuotaDetailCarryDwon extends QuotaDetail {
    public QuotaDetailCarryDwon(Long id, Long attFileVid, Long orgId, Long qtTypeId, Long pCycleId, Integer periodNum,
                                String source, BigDecimal genValue, Date genStartDate, Date genEndDate, Date useStartDate,
                                Date useEndDate, BigDecimal ownValue, BigDecimal ownOdValue, BigDecimal usableValue,
                                BigDecimal canBeOdValue, Date changeDate) {
        super(id, attFileVid, orgId, qtTypeId, pCycleId, periodNum, source, genValue, genStartDate, genEndDate,
                useStartDate, useEndDate, ownValue, ownOdValue, usableValue, canBeOdValue, changeDate);
    }

    public QuotaDetailCarryDwon(Long id, Long attFileVid, Long orgId, Long qtTypeId, Long pCycleId, Integer periodNum,
                                String source, BigDecimal genValue, Date genStartDate, Date genEndDate, Date useStartDate,
                                Date useEndDate, BigDecimal ownValue, BigDecimal ownOdValue, BigDecimal usableValue,
                                BigDecimal canBeOdValue, Date changeDate, BigDecimal invalidValue, BigDecimal settlementValue) {
        this(id, attFileVid, orgId, qtTypeId, pCycleId, periodNum, source, genValue, genStartDate, genEndDate,
                useStartDate, useEndDate, ownValue, ownOdValue, usableValue, canBeOdValue, changeDate);
        this.invalidValue = invalidValue;
        this.settlementValue = settlementValue;
    }

    /** Puts the carried value on the field its type names (plain carry-down when type is null). */
    public void setCarryValue(BigDecimal value, CarryDwonType type, Boolean modify) {
        if (type == CarryDwonType.DEPART_CARRY) {
            this.departCarryValue = value;
        } else if (type == CarryDwonType.CARRY_TO_BUSINESS) {
            this.carryToBusinessValue = value;
        } else {
            this.carryDownedValue = value;
        }
        if (Boolean.TRUE.equals(modify)) {
            this.modify = true;
        }
    }
}
