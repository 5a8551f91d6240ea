/*
 * Computes one person's raw time buckets for a single shift date. It reads that date's shift spec,
 * roster and attendance file from the context, loads the day's valid cards and shifts them into
 * the file's time zone. It then asks SplitStrategyFactory for a strategy by shift type, attendance
 * mode code and off flag, and hands that strategy a new RawPara. Missing setup data yields an
 * empty result for a boundary day just outside the calculated range, and raises a WtesException on
 * any other day.
 */
package kd.wtc.wtes.business.executor.rlra.pairtime.core;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.executor.rlra.util.RawTimeUtils;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.LogicCard;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.TimeZone;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 按班次和考勤方式计算单日的原始时间段
 */
public class RawTimeBucketService {

    private static final Log logger = LogFactory.getLog(RawTimeBucketService.class);

    /**
     * 计算指定班次日期的原始时间段
     */
    public List<TimeBucket> calculate(TieContextStd context, LocalDate shiftDate) {
        return this.dealCalculOfOneDay(context, shiftDate);
    }

    private List<TimeBucket> dealCalculOfOneDay(TieContextStd context, LocalDate shiftDate) {
        long attPersonId = context.getAttPersonId();

        ShiftTableSingle personalShiftTable = ContextUtil.getCurrentShiftTable(context);
        ShiftSpec shift = personalShiftTable.getShiftSpec(shiftDate);

        Roster roster = personalShiftTable.getRoster(shiftDate);

        AttFileModel attFile = ContextUtil.getAttFile(context, shiftDate);
        logger.debug("attFile-> {},attPersonId->{}", attFile, attPersonId);

        // 缺少班次、考勤档案或考勤方式时无法计算
        if (shift == null || attFile == null || attFile.getAttMode(shiftDate) == null) {
            // 超出计算范围的前后一天直接跳过
            if (isOutOfTimeRangeOneDay(context, shiftDate)) {
                return Collections.emptyList();
            } else {
                logger.warn("Could not find ShiftSpec of shiftDate [{}], roster={}, ShiftTableSingle={}", shiftDate, roster, personalShiftTable);
                if (shift == null) {
                    throw new WtesException(ValiteKDStringUtil.noShift(shiftDate));
                } else {
                    throw new WtesException(ValiteKDStringUtil.noAttMode(shiftDate));
                }
            }
        }

        // The check above has already ruled out a null file and a null mode for this date.
        String attModeNumber = attFile.getAttModeMust(shiftDate).getCode();
        logger.debug("shift->{},attMode->{}", shift, attModeNumber);

        // 获取当天的有效卡
        LogicCardData logicCardData = ContextUtil.getLogicCardData(context);
        List<LogicCard> logicCardDataList = logicCardData.getByAttPersonIdAndDate(attPersonId, shiftDate);

        if (null != logicCardDataList) {
            if (logger.isDebugEnabled()) {
                logger.debug("shiftDate [{}],attPersonId [{}],logicCardDataList->{}", shiftDate, attPersonId, logicCardDataList);
            }
        } else {
            // A null lookup becomes an empty mutable list, so strategies see "no cards" as size
            // zero; OffShift's getCardExceptionType then reports ABSENT.
            logicCardDataList = new ArrayList<>();
            logger.info("logicCardDataList->null");
        }

        // 将有效卡转换到考勤档案的时区
        logicCardDataList = switchTimeZone(logicCardDataList, attFile.getTimeZone(shiftDate), shiftDate);
        // 选择切分策略
        AbstractSplitTimeBucket splitTimeBucket = SplitStrategyFactory.getSplitStrategy(shift.getShiftType().code, attModeNumber, shift.isOff());
        // The shift date becomes a Date for caculDate, and no time interval is given to RawPara
        // here.
        RawPara rawPara = new RawPara(WTCDateUtils.toDate(shiftDate), roster, logicCardDataList, attModeNumber);
        return splitTimeBucket.calculate(context, rawPara);
    }

    /**
     * 将有效卡时间转换到考勤档案的时区
     *
     * @param logicCardDataList 有效卡集合
     * @param attFileTimeZone   考勤档案时区
     * @param shiftDate         班次日期
     * @return List<LogicCard> 转换后的有效卡集合
     */
    private List<LogicCard> switchTimeZone(List<LogicCard> logicCardDataList, TimeZone attFileTimeZone, LocalDate shiftDate) {
        if (attFileTimeZone == null) {
            throw new WtesException(ValiteKDStringUtil.noTimeZone(shiftDate));
        }
        if (!logicCardDataList.isEmpty()) {
            // 以第一条有效卡的时区判断是否需要转换
            LogicCard logicCard = logicCardDataList.get(0);
            // Only the first card's zone id is compared, so either the whole list is converted or
            // none of it is. Each card moves by the difference of the two offsets: a card at
            // offset 8 against a file at offset 9 gives minusHours(8 - 9), one hour later. New
            // LogicCard objects are built from the person id, the shifted time and the supposed
            // card point, and the input list is left as it was.
            if (!logicCard.getTimeZoneId().equals(attFileTimeZone.getTimeZoneId())) {
                List<LogicCard> switchTimeZoneList = Lists.newArrayListWithExpectedSize(logicCardDataList.size());
                int attFileTimeZoneDiff = attFileTimeZone.getTimeDiff();
                for (LogicCard card : logicCardDataList) {
                    int timeDiff = card.getTimeDiff();
                    LocalDateTime localDateTime = card.getEffectiveCardPoint().minusHours(timeDiff - attFileTimeZoneDiff);
                    switchTimeZoneList.add(new LogicCard(card.getAttPersonId(), localDateTime, card.getCardPointSupposed()));
                }
                return switchTimeZoneList;
            }
        }
        return logicCardDataList;
    }


    /**
     * 判断班次日期是否为计算范围之外的前一天或后一天
     */
    private boolean isOutOfTimeRangeOneDay(TieContextStd context, LocalDate shiftDate) {
        // True only in two cases. Either the context is at its begin date and shiftDate is the day
        // before currentDate, or it is at its end date and shiftDate is the day after.
        LocalDate currentDate = context.getAttSubjectEntry().getCurrentDate();
        return (RawTimeUtils.isBeginDate(context) && shiftDate.equals(currentDate.plusDays(-1)))
                || (RawTimeUtils.isEndDate(context) && shiftDate.equals(currentDate.plusDays(1)));
    }
}
