/*
 * Turns each selected raw time bucket of an attendance calculation context into a map of display
 * fields, with labels in the requested language, and returns those maps as an Object array.
 * getTimeBucketObjectArray reads the context, indexes punch-card pairs and shift periods by id,
 * and lets the subclass choose the nodes through getTimeBucketNode. It loads the combo label maps
 * once, then for each node calls getTimeBucket, which hands bill data to setBillTimeBucket, and
 * afterwards setSupplementaryTimeBucket. That order matters because both builders write
 * "dateAttribute", so the localized name put last is the one kept.
 */
package kd.wtc.wtes.business.executor.formula.provider.service;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbd.business.retrieval.RetrievalUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.wtp.constants.timebucket.TieProviderConstant;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.base.PunchCardPair;
import kd.wtc.wtes.business.model.base.ShiftPeriod;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlra.ShiftTimeBucketPropertyEnum;
import kd.wtc.wtes.business.model.rlra.TimeBucketPositionEnum;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.enums.ShiftType;

/**
 * 提供默认时间段数据
 *
 */
public abstract class TieProviderTimeBucketService implements TieProviderConstant {

    /**
     * Used only to dump the finished array as JSON, and only when debug logging is enabled.
     */
    private static final Log LOG = LogFactory.getLog(TieProviderTimeBucketService.class);

    /**
     * 获取时间数组返回对象
     * @return
     */
    public Object[] getTimeBucketObjectArray(Map<String, Object> paramMap, String lang) {
        // paramMap must hold a TieContextStd under "context"; another type throws
        // ClassCastException here, and a missing entry throws NullPointerException on the next
        // line.
        TieContextStd context = (TieContextStd) paramMap.get("context");
        List<TieDataNodeStd> tieDataNodeStdList = context.getRawTimeBuckets();
        // A null or empty raw list returns an empty array before any grouping, subclass call or
        // combo lookup happens.
        if (WTCCollections.isEmpty(tieDataNodeStdList)) {
            return new Object[0];
        }
        // Write position into allTimeBuckets, so the output keeps the order returned by
        // getTimeBucketNode.
        int num = 0;
        List<PunchCardPair> punchCardPairList = ContextUtil.getPunchCardPairs(context);
        // Pairs sharing an id land in one list, and later lookups read only its first element;
        // with no pairs the map is empty, so every lookup yields null and no "shouldPunchPair" is
        // written.
        Map<Long,List<PunchCardPair>> punchCardPairMap = WTCCollections.isNotEmpty(punchCardPairList) ?
                punchCardPairList.stream().collect(Collectors.groupingBy(PunchCardPair::getId)) : Collections.emptyMap();

        // Unchecked cast of the "SHIFT_PERIOD" init param; a null or empty value leaves
        // shiftPeriodMap empty.
        List<ShiftPeriod> shiftPeriodList = (List<ShiftPeriod>) context.getInitParam("SHIFT_PERIOD");
        // This one map is later queried with three kinds of key: the bucket's shift time bucket
        // sequence id, the position enum id and the property enum id.
        Map<Long,List<ShiftPeriod>> shiftPeriodMap = WTCCollections.isNotEmpty(shiftPeriodList) ?
                shiftPeriodList.stream().collect(Collectors.groupingBy(ShiftPeriod::getId)) : Collections.emptyMap();

        // Subclass hook that picks which raw nodes are emitted; every node it returns is cast to
        // TimeBucketStd below, so any other node type throws ClassCastException.
        List<TieDataNodeStd> tieDataList = getTimeBucketNode(paramMap, tieDataNodeStdList);
        if (WTCCollections.isEmpty(tieDataList)) {
            return new Object[0];
        }
        // Sized to the selected nodes rather than the raw list, so each slot is filled exactly
        // once by the loop.
        Object[] allTimeBuckets = new Object[tieDataList.size()];
        // 获取候选项
        Map<String, String> billTagMap = RetrievalUtil.getComboItemMapByField("wtte_timebucketraw", "attendancebilltag", lang);
        // Each combo map turns a stored option value into its label in lang; fetching them once
        // here avoids one lookup per bucket.
        Map<String, String> exTagMap = RetrievalUtil.getComboItemMapByField("wtte_timebucketraw", "punchcardtag", lang);
        Map<String, String> timePointSourceMap = RetrievalUtil.getComboItemMapByField("wtte_timebucketraw", "starttimepointsource", lang);
        Map<String, String> shiftTypeMap = RetrievalUtil.getComboItemMapByField("wtbd_shift", "shifttype", lang);
        Map<String, String> attendanceStatusMap = RetrievalUtil.getComboItemMapByField("wtte_timebucketraw", "attendancestatus", lang);
        for (TieDataNodeStd tieDataNodeStd : tieDataList) {
            // The base fields come first, and the supplementary fields are layered on the same map
            // afterwards.
            Map<String, Object> timeBucket = getTimeBucket(context, (TimeBucketStd)tieDataNodeStd, shiftPeriodMap, lang, punchCardPairMap,
                                                           billTagMap, exTagMap, timePointSourceMap, shiftTypeMap);
            setSupplementaryTimeBucket(timeBucket, (TimeBucketStd)tieDataNodeStd, attendanceStatusMap, lang);
            allTimeBuckets[num] = timeBucket;
            num++;
        }
        // The guard skips building the JSON tree when debug output would be discarded anyway.
        if (LOG.isDebugEnabled()) {
            LOG.debug("allTimeBuckets{}", JSON.toJSON(allTimeBuckets));
        }
        return allTimeBuckets;
    }



    /**
     * Expects getDateAttribute and getDateType to be non-null, otherwise NullPointerException;
     * "dateAttribute" here replaces the unlocalized name set in getTimeBucket.
     */
    private void setSupplementaryTimeBucket(Map<String, Object> timeBucket, TimeBucketStd timeBucketStd, Map<String, String> attendanceStatusMap, String lang) {
        List<String> attendanceStatusList = timeBucketStd.getAttendanceStatuses();
        timeBucket.put("dateAttribute", timeBucketStd.getDateAttribute().getName(lang));
        timeBucket.put("dateAttributeCode", timeBucketStd.getDateAttribute().getCode());
        // The label in the requested language; if the locale map has no entry for lang, the value
        // stored is null.
        timeBucket.put("dateType", timeBucketStd.getDateType().getOrmLocaleName().get(lang));
        timeBucket.put("dateTypeCode", timeBucketStd.getDateType().getNumber());
        timeBucket.put("dateTypeId", timeBucketStd.getDateType().getId());
        // 出勤情况
        timeBucket.put("attendanceStatus", getList2string(attendanceStatusList, attendanceStatusMap));
        // Alongside the labels, the raw status codes are kept comma-joined; the two bill flags
        // below give "Y" for any bill state other than "0".
        timeBucket.put("attendanceStatusCode", getList2string(attendanceStatusList));
        // 班次内是否有请假单
        timeBucket.put("isLeaveRequestWithinTheShift",
                       WTCStringUtils.equals(timeBucketStd.getAbsenceBillState(), "0") ? "N" : "Y");
        // 班次内是否有出差单
        timeBucket.put("isTravelRequestWithinTheShift",
                       WTCStringUtils.equals(timeBucketStd.getTravelBillState(), "0") ? "N" : "Y");
    }

    /**
     * Joins the codes with commas and no trailing separator, so ["A","B","C"] gives "A,B,C"; a
     * null or empty list gives "".
     */
    private String getList2string(List<String> stringList) {
        StringBuilder str = new StringBuilder();
        if (null != stringList && !stringList.isEmpty()) {
            int num = 0;
            for (String status : stringList) {
                // The counter detects the last element so that it alone is appended without a
                // comma.
                if (num == stringList.size() - 1) {
                    str.append(status);
                } else {
                    str.append(status).append(',');
                }
                num++;
            }
        }
        return str.toString();
    }
    /**
     * 出勤情况
     * @param stringList
     * @return
     */
    private String getList2string(List<String> stringList, Map<String, String> comboMap) {
        // Label variant: each status code is mapped through comboMap, and codes with no label or
        // an empty label contribute no text.
        StringBuilder str = new StringBuilder();
        if (null != stringList && !stringList.isEmpty()) {
            int num = 0;
            for (String status : stringList) {
                String value = comboMap.get(status);
                if (WTCStringUtils.isNotEmpty(value)) {
                    if (num == stringList.size() - 1) {
                        str.append(value);
                    } else {
                        str.append(value).append(',');
                    }
                }
                // The counter still advances for skipped codes, so the last-element check stays
                // tied to list position.
                num++;
            }
        }
        return str.toString();
    }

    /**
     * 获取自定义时间对象
     * @param context
     * @param timeBucketStd
     * @param shiftPeriodMap
     * @param lang
     * @param punchCardPairMap
     * @param timePointSourceMap
     * @param shiftTypeMap
     * @return
     */
    private Map<String, Object> getTimeBucket(TieContextStd context, TimeBucketStd timeBucketStd, Map<Long, List<ShiftPeriod>> shiftPeriodMap,
                                              String lang, Map<Long, List<PunchCardPair>> punchCardPairMap, Map<String, String> billTagMap, Map<String, String> exTagMap,
                                              Map<String, String> timePointSourceMap, Map<String, String> shiftTypeMap) {
        // Sized for the roughly sixteen keys typically written, so the map rarely has to grow.
        Map<String, Object> timeBucket = Maps.newHashMapWithExpectedSize(16);
        // Unlocalized name, overwritten later by setSupplementaryTimeBucket with the name in lang.
        timeBucket.put("dateAttribute", timeBucketStd.getDateAttribute().getName());
        LocalDateTime localStartDateTime =  timeBucketStd.getStartTime();
        // A null start time leaves "startTime" absent from the map rather than mapped to null.
        if (localStartDateTime != null) {
            timeBucket.put("startTime", WTCDateUtils.toDate(localStartDateTime));
        }
        // The start time point source must be non-null; its number is translated to a label, and
        // the value is null when the combo map has no match.
        timeBucket.put("startTimeSource", timePointSourceMap.get(timeBucketStd.getStartTimePointSource().getNumber()));
        LocalDateTime localEndDateTime = timeBucketStd.getEndTime();
        if (localEndDateTime != null){
            timeBucket.put("endTime", WTCDateUtils.toDate(localEndDateTime));
        }
        timeBucket.put("endTimeSource",timePointSourceMap.get(timeBucketStd.getEndTimePointSource().getNumber()));
        // 班次方案
        ShiftSpec shiftSpec = timeBucketStd.getShiftSpec();
        // Shift fields are written only when a shift spec exists, and "OFFShift" and "shiftType"
        // only when that spec also has a shift type.
        if (shiftSpec != null) {
            timeBucket.put("shiftName", shiftSpec.getOrmLocaleName().get(lang));
            timeBucket.put("shiftCode", shiftSpec.getNumber());
            ShiftType shiftType = shiftSpec.getShiftType();
            if (shiftType != null) {
                // 是否公休
                timeBucket.put("OFFShift", shiftSpec.isOff() ? "Y" : "N");
                // 班次类型
                timeBucket.put("shiftType",shiftTypeMap.get(shiftType.code));
            }
        }

        // 班次日期
        timeBucket.put("shiftDate", WTCDateUtils.toDate(timeBucketStd.getShiftDate()));

        // 所属时段
        List<ShiftPeriod> shiftPeriods = shiftPeriodMap.get(timeBucketStd.getShiftTimeBucketSeqId());
        // Only the first period grouped under the sequence id supplies the name and number.
        if (WTCCollections.isNotEmpty(shiftPeriods)) {
            timeBucket.put("timeBucketSerialNo",shiftPeriods.get(0).getName().get(lang));
            timeBucket.put("timeBucketSerialNoCode",shiftPeriods.get(0).getNumber());
        }
        // 异常标记
        timeBucket.put("exceptionTag", exTagMap.get(timeBucketStd.getPunchCardTag()));
        // The raw tag is stored even when exTagMap has no label for it, in which case
        // "exceptionTag" maps to null.
        timeBucket.put("exceptionTagCode",timeBucketStd.getPunchCardTag());
        // 时段位置
        TimeBucketPositionEnum timeBucketPositionEnum = timeBucketStd.getTimeBucketPosition();
        if (timeBucketPositionEnum != null) {
            // The position enum's id is used as a key into the shift period map, and the first
            // match supplies the label and code.
            List<ShiftPeriod> shiftShiftPeriodList = shiftPeriodMap.get(timeBucketPositionEnum.id);
            if (WTCCollections.isNotEmpty(shiftShiftPeriodList)) {
                timeBucket.put("timeBucketPosition", shiftShiftPeriodList.get(0).getName().get(lang));
                timeBucket.put("timeBucketPositionCode", shiftShiftPeriodList.get(0).getNumber());
            }
        }
        // 时段属性
        ShiftTimeBucketPropertyEnum shiftTimeBucketPropertyEnum = timeBucketStd.getShiftTimeBucketProperty();
        if (shiftTimeBucketPropertyEnum != null) {
            // The property enum id is looked up the same way, feeding "timeBucketAttribute" and
            // its code.
            List<ShiftPeriod> shiftShiftPeriodList = shiftPeriodMap.get(shiftTimeBucketPropertyEnum.id);
            if (WTCCollections.isNotEmpty(shiftShiftPeriodList)) {
                timeBucket.put("timeBucketAttribute",shiftShiftPeriodList.get(0).getName().get(lang));
                timeBucket.put("timeBucketAttributeCode",shiftShiftPeriodList.get(0).getNumber());
            }
        }
        // 所属打卡配对
        if (!WTCCollections.isEmpty(punchCardPairMap)) {
            // Matched by the bucket's should-punch sequence id, and only the first pair's
            // localized name is written.
            List<PunchCardPair> punchCardPairs = punchCardPairMap.get(timeBucketStd.getShouldPunchCardSeqId());
            if (WTCCollections.isNotEmpty(punchCardPairs)) {
                timeBucket.put("shouldPunchPair",punchCardPairs.get(0).getName().get(lang));
            }
        }
        // 时长
        timeBucket.put("lengthOfTime", BigDecimal.valueOf(timeBucketStd.getTimeIntervalInSeconds()));
        // 单据标识
        AttendanceBillTag attendanceBillTag = timeBucketStd.getAttendanceBillTag();
        // Bill fields go into the same map, and nothing is added when the bucket has no bill tag.
        setBillTimeBucket(attendanceBillTag, timeBucket, context, billTagMap);
        return timeBucket;
    }

    /**
     * 获取单据时间对象
     * @param attendanceBillTag
     * @param timeBucket
     * @param context
     * @param billTagMap
     */
    private void setBillTimeBucket(AttendanceBillTag attendanceBillTag, Map<String, Object> timeBucket, TieContextStd context, Map<String, String> billTagMap) {
        // Without a bill tag, none of the bill or request keys appear in the map.
        if (attendanceBillTag != null) {
            // The status is turned into a string so it can key the combo map, and the same string
            // is kept as the code.
            timeBucket.put("billTag", billTagMap.get(String.valueOf(attendanceBillTag.getStatus())));
            timeBucket.put("billTagCode",String.valueOf(attendanceBillTag.getStatus()));
            // The "BILL_TIME_BUCKET" init param must be present whenever a bill tag exists,
            // otherwise the lookups that follow throw NullPointerException.
            AttBillTimeBucketData attBillTimeBucketData = (AttBillTimeBucketData) context.getInitParams().get("BILL_TIME_BUCKET");
            // 请假单据行
            AttBillTimeBucket vaAttBillTimeBucket = attBillTimeBucketData.getBillTimeBucketById(attendanceBillTag.getVaBillEntryId());
            // Leave fields need both a bill row found for the leave entry id and the tag's
            // vacation flag.
            if (vaAttBillTimeBucket != null && attendanceBillTag.isOnVacation()) {
                timeBucket.put("leaveRequestCode", vaAttBillTimeBucket.getNumber());
                // The leave start type comes from the entry row's "entrystartmethod" field, and is
                // "" when there is no entry row.
                timeBucket.put("leaveRequestBillID",String.valueOf(attendanceBillTag.getVaBillEntryId()));
                // 请假开始时间类型
                timeBucket.put("leaveStartTimeType",
                               vaAttBillTimeBucket.getEntryRowDy() == null ? "" : vaAttBillTimeBucket.getEntryRowDy().getString("entrystartmethod"));
            }
            AttBillTimeBucket otAttBillTimeBucket = attBillTimeBucketData.getBillTimeBucketById(attendanceBillTag.getOtBillEntryId());
            // Overtime needs a matching bill row plus the overtime flag, and records only the
            // number and the entry id.
            if (otAttBillTimeBucket != null && attendanceBillTag.isOverTime()) {
                timeBucket.put("overtimeRequestCode", otAttBillTimeBucket.getNumber());
                timeBucket.put("overtimeRequestBillID",String.valueOf(attendanceBillTag.getOtBillEntryId()));
            }
            AttBillTimeBucket tlAttBillTimeBucket = attBillTimeBucketData.getBillTimeBucketById(attendanceBillTag.getTlBillEntryId());
            // Travel needs a matching bill row plus the business-trip flag.
            if (tlAttBillTimeBucket != null && attendanceBillTag.isOnBusiness()) {
                timeBucket.put("travelRequestCode", tlAttBillTimeBucket.getNumber());
                timeBucket.put("travelRequestBillID",String.valueOf(attendanceBillTag.getTlBillEntryId()));

                // Travel reads "startmethod", not the "entrystartmethod" used for leave, and gives
                // "" when no entry row exists.
                timeBucket.put("travelStartTimeType",
                               tlAttBillTimeBucket.getEntryRowDy() == null ? "" : tlAttBillTimeBucket.getEntryRowDy().getString("startmethod"));

            }
        }
    }

    /**
     * Implementations return the subset of raw nodes to expose, and may use paramMap to decide; an
     * empty or null result makes the caller return an empty array.
     */
    protected abstract List<TieDataNodeStd> getTimeBucketNode(Map<String, Object> paramMap, List<TieDataNodeStd> tieDataNodeStdList);
}
