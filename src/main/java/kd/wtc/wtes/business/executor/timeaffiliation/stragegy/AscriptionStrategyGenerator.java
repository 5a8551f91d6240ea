/*
 * Turns a time ascription rule into an AscriptionStrategy. generateAscriptionStrategy reads the
 * rule's non-holiday ascription code and split time, then dispatches to one of three builders.
 * Each builder, as called here, fills a DefaultAscriptionStrategy with the same settings for all
 * four day-pair kinds: non-holiday to non-holiday, non-holiday to holiday, holiday to non-holiday
 * and holiday to holiday. The strategy keeps the shift table so it can look up each date's
 * attribute later, when split lines are asked for.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.stragegy;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtes.business.executor.timeaffiliation.model.Holiday;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * <p>
 *     归属策略生成器
 */
public class AscriptionStrategyGenerator {

    /**
     * 根据规则生成归属策略
     * @param ascriptionRule    归属规则
     * @param shiftTableSingle  当前考勤周期的日历
     * @param holidayMap        假期
     */
    public static AscriptionStrategy generateAscriptionStrategy(TimeAscriptionRule ascriptionRule, ShiftTableSingle shiftTableSingle, Map<Long, Holiday> holidayMap){

        // Only the non-holiday settings of the rule are read. The split time matters only for code
        // C and is ignored for A and B.
        String noHolidayAscription = ascriptionRule.getNoHolidayAscription();
        // 工作日和工作日分割时间
        int noHolidaySplitTime = ascriptionRule.getNoHolidaySplitTime();

        // 生成规则的策略
        if ("A".equals(noHolidayAscription)) {
            // 前归前，后归后
            return doGenerate4BeginAndBegin(shiftTableSingle);
        } else if ("B".equals(noHolidayAscription)) {
            // 后归后，前归前
            return doGenerate4EndAndEnd(shiftTableSingle);
        } else if ("C".equals(noHolidayAscription)) {
            // 指定时点
            return doGenerate4FixCusAndFixCus(shiftTableSingle, noHolidaySplitTime, noHolidaySplitTime);
        } else {
            // Any other code, null included, ends in a WtesException built from the localized
            // message with the code filled in.
            throw new WtesException(ResManager.loadKDString("日期归属类型无效或暂不支持，当前考勤周期的日期归属类型为[{0}]", "AscriptionStrategyGenerator_0", "wtc-wtes-business", new Object[]{noHolidayAscription}));
        }
    }


    /**
     * 前归前，后归后
     * 返回默认策略
     */
    public static AscriptionStrategy doGenerate4BeginAndBegin(ShiftTableSingle shiftTableSingle){


        // An offset of 0 becomes 86400 seconds in DefaultAscriptionStrategy, so every split falls
        // exactly at the midnight between the date and the next. SliceMode.NO and ascriptionPreDay
        // true are passed for all four day-pair kinds.
        return new DefaultAscriptionStrategy(
                shiftTableSingle,
                0,
                SliceMode.NO,
                true,
                0,
                SliceMode.NO,
                true,
                0,
                SliceMode.NO,
                true,
                0,
                SliceMode.NO,
                true
        );
    }

    /**
     * 后归后，前归前
     * 返回默认策略
     */
    private static AscriptionStrategy doGenerate4EndAndEnd(ShiftTableSingle shiftTableSingle){
        // Uses the same midnight split and SliceMode.NO as the begin-and-begin strategy; only
        // ascriptionPreDay is false for all four day-pair kinds.
        return new DefaultAscriptionStrategy(
                shiftTableSingle,
                0,
                SliceMode.NO,
                false,
                0,
                SliceMode.NO,
                false,
                0,
                SliceMode.NO,
                false,
                0,
                SliceMode.NO,
                false
        );
    }

    /**
     * 指定时点
     * @param noHolidaySplitTime 从非假日开始的分割时间
     * @param holidaySplitTime   从假日开始的分割时间
     */
    private static AscriptionStrategy doGenerate4FixCusAndFixCus(ShiftTableSingle shiftTableSingle,int noHolidaySplitTime,int holidaySplitTime){
        // The offset counts seconds from the next day's midnight and is used with SliceMode.FORCE.
        // For example, -7200 puts the split at 22:00 on the current date, and 7200 puts it at
        // 02:00 on the next date. The generator passes the same value for both arguments, so
        // holiday and non-holiday pairs split alike.
        return new DefaultAscriptionStrategy(
                shiftTableSingle,
                noHolidaySplitTime,
                SliceMode.FORCE,
                false,

                noHolidaySplitTime,
                SliceMode.FORCE,
                false,

                holidaySplitTime,
                SliceMode.FORCE,
                false,

                holidaySplitTime,
                SliceMode.FORCE,
                false
        );
    }

}
