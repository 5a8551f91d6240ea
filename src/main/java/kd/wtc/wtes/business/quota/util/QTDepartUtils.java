/*
 * Works out the departure conversion factor for a quota rule within a cycle. getQTThurnOverConvert
 * checks whether the departure date falls inside the cycle and, if so, asks getOffDutyFactor for
 * the share of the cycle to keep. Results go into caller-owned maps under the key out_ plus the
 * rule id.
 */
package kd.wtc.wtes.business.quota.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTTurnOverConvert;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;

/**
 * 定额离任计算保存数据
 */
public class QTDepartUtils {
    private static final String OUT_PRE_KEY = "out_";
    /**
     * Decimal places kept when dividing day counts, rounded HALF_UP.
     */
    private static final int SACLE = 6;
    public static void getQTThurnOverConvert(QTCalRule qtCalRule, QuotaContextStd context, QTTurnOverConvert qtTurnOverConvet, Map<String, BigDecimal> convertMap, Map<String, Boolean> isConvertMap) {
        Date endDate = context.getCircleRestVo().getEndDate();
        Date startDate = context.getCircleRestVo().getStartDate();
        Date sysEndDate = QuotaContextUtil.getDepartDate(context);
        BigDecimal thurnFactor = BigDecimal.ONE;
        Boolean thurnOverConvertTag = Boolean.FALSE;
        String key = OUT_PRE_KEY + qtCalRule.getId();
        // A factor is computed only when a convert config exists and the departure date is inside
        // the cycle, on a different calendar day from the cycle end. The yyyy-MM-dd strings ignore
        // time of day. isConvertMap always gets the flag, while convertMap gets an entry only when
        // the flag is true.
        if (sysEndDate != null) {
            String endDayStr = WTCDateUtils.date2Str(sysEndDate, "yyyy-MM-dd");
            String endPeriodDayStr = WTCDateUtils.date2Str(endDate, "yyyy-MM-dd");
            if (qtTurnOverConvet != null
                    && !endDayStr.equals(endPeriodDayStr)
                    && sysEndDate.compareTo(endDate) <= 0
                    && sysEndDate.compareTo(startDate) >= 0) {
                thurnFactor = getOffDutyFactor(qtTurnOverConvet, startDate, endDate, sysEndDate);
                convertMap.put(key, thurnFactor);
                thurnOverConvertTag = Boolean.TRUE;
            }
        }
        isConvertMap.put(key, thurnOverConvertTag);
    }

    private static BigDecimal getOffDutyFactor(QTTurnOverConvert qtTurnOverConvet, Date startDate, Date endDate, Date outEndDate) {
        BigDecimal factor = null;
        // periodDay is daysBetween plus one, so both ends count. Example: daysBetween 365 gives
        // 366, and a departure with daysBetween 90 under CONVERT_LEAVE_DAY gives 91 / 366 =
        // 0.248634.
        BigDecimal periodDay = BigDecimal.valueOf(WTCDateUtils.daysBetween(startDate, endDate) + 1);
        switch (qtTurnOverConvet.getConvertMethod()) {
            // CONVERT_ALL keeps the full amount (1) and CONVERT_LAST_WORK_DAY keeps none (0). The
            // day-based methods prorate by days counted from startDate.
            case CONVERT_ALL:
                factor = BigDecimal.ONE;
                break;
            case CONVERT_LAST_WORK_DAY:
                factor = BigDecimal.ZERO;
                break;
            case CONVERT_OTHER_DAY:
                Date endDay = qtTurnOverConvet.getConvertDate();
                // The convert date must be after startDate; otherwise factor stays null.
                if (endDay.after(startDate)) {
                    BigDecimal otherDay = BigDecimal.valueOf(WTCDateUtils.daysBetween(startDate, endDay) + 1);
                    factor = otherDay.divide(periodDay, SACLE, RoundingMode.HALF_UP);
                }
                break;
            case CONVERT_LEAVE_DAY:
                BigDecimal lastWk = BigDecimal.valueOf(WTCDateUtils.daysBetween(startDate, outEndDate) + 1);
                factor = lastWk.divide(periodDay, SACLE, RoundingMode.HALF_UP);
                break;
        }
        return factor;
    }
}
