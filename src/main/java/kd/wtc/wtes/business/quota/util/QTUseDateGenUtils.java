/*
 * Derives the leave-use window for a generated quota from the rule's use config version at the
 * chain date. Each end is anchored to the generation start or end, shifted by an optional delay,
 * then bounded by reference dates. The result map holds exactly the keys startDate and endDate.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;

/**
 * 用假日期生成工具
 *
 */
public class QTUseDateGenUtils {


    public static Map<String, Date> getUseDate(Date genStartDate, Date genEndDate, QuotaContextStd contextStd, QTCalRule qtCalRule) {
        Map<String, Date> map = Maps.newHashMapWithExpectedSize(2);
        LocalDate localDate = contextStd.getChainDate();

        // 获取人员档案
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);


        Date periodEnd = contextStd.getCircleRestVo().getEndDate();
        // 获得适用得用假配置
        QTUseConfig qtUseConfig = qtCalRule.getUseConfig().getVersionByDate(localDate);

        // 用假开始日期
        QTDateConfigTypeEnum qtDateConfigTypeEnum = qtUseConfig.getUseStartDate();
        // Any setting other than QT_DATE_START anchors to genEndDate; the same holds for the end
        // date below.
        Date useStartDate = QTDateConfigTypeEnum.QT_DATE_START == qtDateConfigTypeEnum ? genStartDate : genEndDate;


        // 用假结束日期
        QTDateConfigTypeEnum qtEndDateConfigTypeEnum = qtUseConfig.getUseEndDate();
        Date useEndDate = QTDateConfigTypeEnum.QT_DATE_START == qtEndDateConfigTypeEnum ? genStartDate : genEndDate;

        // A delay applies only when enabled and non-zero: in days for NATURAL_DAY and in months
        // for any other unit. Calendar.add moves backward for negative values and clamps month
        // ends, e.g. 2024-01-31 plus one month is 2024-02-29.
        if (qtUseConfig.getStartDelay() && qtUseConfig.getsDelay() != 0) {
            // 说明有开始延迟
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(useStartDate);
            QTFloatUnitEnum qtStartFloatUnitEnum = qtUseConfig.getStartFloatUnit();
            int dateUnit = QTFloatUnitEnum.NATURAL_DAY == qtStartFloatUnitEnum ? Calendar.DATE : Calendar.MONTH;
            calendar.add(dateUnit, qtUseConfig.getsDelay());
            useStartDate = calendar.getTime();
        }

        if (qtUseConfig.getEndDelay() && qtUseConfig.geteDelay() != 0) {
            // 说明有结束延迟
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(useEndDate);
            QTFloatUnitEnum qtStartFloatUnitEnum = qtUseConfig.getEndFloatUnit();
            int dateUnit = QTFloatUnitEnum.NATURAL_DAY == qtStartFloatUnitEnum ? Calendar.DATE : Calendar.MONTH;
            calendar.add(dateUnit, qtUseConfig.geteDelay());
            useEndDate = calendar.getTime();
        }

        // 处理开始结束限制
        List<Long> expectRefDateIdList = Stream.of(qtUseConfig.getStartLimit(), qtUseConfig.getEndLimit()).filter(ele -> ele != 0L).collect(Collectors.toList());
        LocalDate personChain = WTCDateUtils.toLocalDate(periodEnd);
        AttendPersonModel byBidAndDate = QuotaContextUtil.getAttendPersonData(contextStd, personChain);
        Map<Long, Date> refDateMap = RefDateUtils.getRefDateMap(byBidAndDate, attFileModel,contextStd.getAttPersonId(), expectRefDateIdList, localDate, contextStd.getInitParams());


        Date startSpeDate = refDateMap.get(qtUseConfig.getStartLimit());
        // The start limit can only move the start later, and the end limit can only move the end
        // earlier. Example: generation 2024-01-01 to 2024-12-31, with start anchored to generation
        // start and a 3-month delay, gives 2024-04-01. A start-limit date of 2024-05-10 then makes
        // the start 2024-05-10.
        useStartDate = startSpeDate != null && startSpeDate.after(useStartDate) ? startSpeDate : useStartDate;
        map.put("startDate", useStartDate);

        Date endSpeDate = refDateMap.get(qtUseConfig.getEndLimit());
        useEndDate = endSpeDate != null && endSpeDate.before(useEndDate) ? endSpeDate : useEndDate;
        map.put("endDate", useEndDate);
        return map;
    }


}
