/*
 * Computes where the boundary between one date and the next falls, depending on what kind of day
 * pair they form. The constructor fixes settings for four pairs: non-holiday to non-holiday,
 * non-holiday to holiday, holiday to non-holiday and holiday to holiday.
 * getSplitLineBetweenDateAndNextDate looks up both dates' attributes in the shared
 * ShiftTableSingle and picks the matching offset, slice mode and pre-day flag. getRealOffset then
 * turns that offset into an absolute time. Fields are assigned only in the constructor.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.stragegy;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtes.business.model.ShiftTableSingle;

/**
 * <p>
 *     默认的归属策略
 */
public class DefaultAscriptionStrategy implements AscriptionStrategy {

    /**
     * These three fields hold the offset in seconds from the next day's midnight, the slice mode
     * and the pre-day flag for a non-holiday followed by a non-holiday. The three groups below
     * follow the same layout for non-holiday to holiday, holiday to non-holiday and holiday to
     * holiday.
     */
    private int offset_nh2nh;
    private SliceMode sliceMode_nh2nh;
    private boolean ascriptionPreDay_nh2nh;

    private int offset_nh2h;
    private SliceMode sliceMode_nh2h;
    private boolean ascriptionPreDay_nh2h;

    private int offset_h2nh;
    private SliceMode sliceMode_h2nh;
    private boolean ascriptionPreDay_h2nh;

    private int offset_h2h;
    private SliceMode sliceMode_h2h;
    private boolean ascriptionPreDay_h2h;

    /**
     * Source of each date's attribute; a null attribute for either date triggers the fallback
     * split.
     */
    private ShiftTableSingle shiftTableSingle;

    /**
     * 偏移量以下一日零点为基准（秒），负数则切割点落在当日
     */
    public DefaultAscriptionStrategy(
            ShiftTableSingle shiftTableSingle,
            int offset_nh2nh, SliceMode sliceMode_nh2nh, boolean ascriptionPreDay_nh2nh,
            int offset_nh2h , SliceMode sliceMode_nh2h , boolean ascriptionPreDay_nh2h ,
            int offset_h2nh , SliceMode sliceMode_h2nh , boolean ascriptionPreDay_h2nh ,
            int offset_h2h  , SliceMode sliceMode_h2h  , boolean ascriptionPreDay_h2h ){

        this.offset_nh2nh = offset_nh2nh;
        this.sliceMode_nh2nh = sliceMode_nh2nh;
        this.ascriptionPreDay_nh2nh = ascriptionPreDay_nh2nh;

        this.offset_nh2h = offset_nh2h;
        this.sliceMode_nh2h = sliceMode_nh2h;
        this.ascriptionPreDay_nh2h = ascriptionPreDay_nh2h;

        this.offset_h2nh = offset_h2nh;
        this.sliceMode_h2nh = sliceMode_h2nh;
        this.ascriptionPreDay_h2nh = ascriptionPreDay_h2nh;

        this.offset_h2h = offset_h2h;
        this.sliceMode_h2h = sliceMode_h2h;
        this.ascriptionPreDay_h2h = ascriptionPreDay_h2h;

        this.shiftTableSingle = shiftTableSingle;
    }



    /**
     * 返回当天和当天后面一天切割点的模式
     *
     * @param date  当前日期
     */
    @Override
    public SplitLine getSplitLineBetweenDateAndNextDate(LocalDate date) {
        LocalDate nextDate = date.plusDays(1L);

        DateAttribute curDateAttribute = getDateAttribute(date);
        DateAttribute nextDateAttribute = getDateAttribute(nextDate);

        // 如果没有日期属性，则切割点为当日和下一日之交
        if (curDateAttribute == null || nextDateAttribute == null){
            // Fallback when the shift table gives no attribute for either date: split at the next
            // midnight, no slicing, ascribed to the previous day. This matches what the
            // begin-and-begin strategy returns for every pair.
            return new SplitLine(SliceMode.NO, LocalDateTime.of(date, LocalTime.ofSecondOfDay(0)).plusSeconds(86400L), true);
        }

        int realOffset;

        // Only DateAttribute.HOLIDAY counts as a holiday; any other attribute is treated as a
        // non-holiday day, for both the current and the next date.
        if ( curDateAttribute == DateAttribute.HOLIDAY ){
            // H - H
            if ( nextDateAttribute == DateAttribute.HOLIDAY ) {
                realOffset = getRealOffset(offset_h2h);
                return new SplitLine(sliceMode_h2h, LocalDateTime.of(date, LocalTime.ofSecondOfDay(0)).plusSeconds(realOffset), ascriptionPreDay_h2h);
            }
            // H - NH
            realOffset = getRealOffset(offset_h2nh);
            return new SplitLine(sliceMode_h2nh, LocalDateTime.of(date, LocalTime.ofSecondOfDay(0)).plusSeconds(realOffset), ascriptionPreDay_h2nh);
        }

        // NH - H
        if ( nextDateAttribute == DateAttribute.HOLIDAY ){
            realOffset = getRealOffset(offset_nh2h);
            return new SplitLine(sliceMode_nh2h, LocalDateTime.of(date, LocalTime.ofSecondOfDay(0)).plusSeconds(realOffset), ascriptionPreDay_nh2h);
        }

        // NH - NH
        realOffset = getRealOffset(offset_nh2nh);
        return new SplitLine(sliceMode_nh2nh, LocalDateTime.of(date, LocalTime.ofSecondOfDay(0)).plusSeconds(realOffset), ascriptionPreDay_nh2nh);

    }


    /**
     * Converts an offset relative to the next midnight into seconds from the current date's
     * midnight. For example, -3600 gives 82800, which is 23:00 on the date, and 0 gives 86400, the
     * next midnight.
     */
    private int getRealOffset(int offset_mark){
        return 86400 + offset_mark;
    }

    /**
     * 取日期的属性
     * @param curDate
     */
    private DateAttribute getDateAttribute(LocalDate curDate){
        return shiftTableSingle.getDateAttribute(curDate);
    }

}
