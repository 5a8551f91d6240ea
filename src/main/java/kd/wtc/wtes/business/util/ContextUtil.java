/*
 * Provides static helpers that read initialization data out of a TieContextStd by string key and
 * cast it to the expected type. Most helpers work relative to the context's attendance person and
 * its chain date. The day-offset variants add a number of days to the chain date before querying
 * that person's shift table. Helpers build on each other: the per-date file lookup goes through
 * the cabinet accessor, and the current-day helpers pass the chain date down. Some keys are read
 * with getInitParamMust and an expected class, others with plain getInitParam, and only some
 * callers test the latter for null. The class keeps no state of its own, so each key must already
 * be loaded into the context before its helper is used.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtes.business.executor.timeaffiliation.model.Holiday;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.init.LogicCardData;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.DasoConfData;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonData;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonInfo;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjustData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.base.PunchCardPair;
import kd.wtc.wtes.business.model.base.ShiftPeriod;
import kd.wtc.wtes.business.model.base.ShiftTypeEnum;
import kd.wtc.wtes.business.model.rlad.AdCalcData;
import kd.wtc.wtes.business.model.rlad.AdCalcDataModel;
import kd.wtc.wtes.business.model.rlra.AttItemLabelConfigData;
import kd.wtc.wtes.business.model.rlra.AttStatusConfigData;
import kd.wtc.wtes.business.model.rlra.PunchCardTagData;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * Holds no fields. Every method reads from the context it is given, so its results depend only on
 * what that context stores.
 */
public final class ContextUtil {

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private ContextUtil() {
    }

    /**
     * 获取某天的考勤档案ID
     *
     * @param context
     * @param date
     * @return
     */
    public static Long getAttFileId(TieContextStd context, LocalDate date) {
        // Resolves the file for the context's person on the given date, and returns null when no
        // file model comes back.
        AttFileModel attFileModel = getAttFile(context, date);
        return attFileModel == null ? null : attFileModel.getId();
    }


    /**
     * 获取某天的考勤档案
     *
     * @param context
     * @param date
     * @return
     */
    public static AttFileModel getAttFile(TieContextStd context, LocalDate date) {
        // Always uses the context's own attendance person id. The date is the only free input; the
        // person cannot be overridden here.
        return getAttFileCabinet(context)
                .getByAttPersonIdAndDate(context.getAttPersonId(), date);
    }

    /**
     * 获取考勤档案柜
     *
     * @param context
     * @return
     */
    public static AttFileCabinet getAttFileCabinet(TieContextStd context) {
        // Read through the Must variant with the expected class, unlike the plain getInitParam
        // lookups further down.
        return (AttFileCabinet) context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
    }

    /**
     * 获取刷卡记录列表
     *
     * @param context
     * @return
     */
    public static AttRecordDetailTable getAttRecordDetailTable(TieContextStd context) {
        return (AttRecordDetailTable) context
                .getInitParamMust("ATT_RECORD_DETAIL", AttRecordDetailTable.class);
    }

    /**
     * 获取当前天的考勤档案
     *
     * @param context
     * @return
     */
    public static AttFileModel getCurrentAttFile(TieContextStd context) {
        // Same as getAttFile, with the chain date (the day the current chain step works on) as the
        // date.
        return getAttFile(context, context.getChainDate());
    }

    /**
     * 获取考勤项目规格详情
     *
     * @param context
     * @return
     */
    public static AttItemSpecData getAttItemSpecData(TieContextStd context) {
        return (AttItemSpecData) context
                .getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
    }


    public static DasoConfData getDasoConfData(TieContextStd context) {
        return (DasoConfData) context.getInitParamMust("DASO_CONF", DasoConfData.class);
    }

    /**
     * 获取班次信息
     *
     * @param context
     * @return
     */
    public static ShiftTable getShiftTable(TieContextStd context) {
        // The shift table is stored under the ROSTER key. getShiftSpec and all the date-type and
        // date-attribute helpers start from here.
        return (ShiftTable) context.getInitParamMust("ROSTER", ShiftTable.class);
    }

    /**
     * 获取当前人员班次信息
     *
     * @param context
     * @return
     */
    public static ShiftTableSingle getCurrentShiftTable(TieContextStd context) {
        // Narrows the whole table to the single shift table of the context's person. Every
        // date-type and date-attribute helper queries this result.
        return getShiftTable(context).getByAttPersonId(context.getAttPersonId());
    }

    /**
     * 获取节假日和请假的维度表
     *
     * @param context
     * @return
     */
    public static Map<Long, Holiday> getHolidayMap(TieContextStd context) {
        // The cast to a parameterized Map cannot be checked at runtime. A value of the wrong
        // element type would only fail later, when an entry is used.
        return (Map<Long, Holiday>) context.getInitParam("HOLIDAY_MAP");
    }

    /**
     * 获取考勤组信息
     *
     * @param context
     * @return
     */
    public static ConfigMix getConfigMix(TieContextStd context) {
        return (ConfigMix) context.getInitParam("CONFIG_MIX");
    }

    /**
     * 获取请假枚举
     *
     * @param context
     * @return
     */
    public static AttBillTimeBucketData getAttBillTimeBucketData(TieContextStd context) {
        return (AttBillTimeBucketData) context.getInitParam("BILL_TIME_BUCKET");
    }

    /**
     * 获取考勤组的时长项目规格
     *
     * @param context
     * @return
     */
    public static Map<Long, RoundWrapper> getRoundWrapperMap(TieContextStd context) {
        return (Map<Long, RoundWrapper>) context.getInitParam("ROUND_SPEC");
    }

    /**
     * 获取考勤期间信息
     *
     * @param context
     * @return
     */
    public static AttPeriodTable getAttPeriodTable(TieContextStd context) {
        return (AttPeriodTable) context.getInitParamMust("ATT_PERIOD", AttPeriodTable.class);
    }

    /**
     * 获取逻辑卡数据
     *
     * @param context
     * @return
     */
    public static LogicCardData getLogicCardData(TieContextStd context) {
        return (LogicCardData) context.getInitParam("LOGIC_CARD");
    }

    /**
     * 获取考勤轮次调整数据
     *
     * @param context
     * @return
     */
    public static AttRecordAdjustData getAttRecordAdjustData(TieContextStd context) {
        return (AttRecordAdjustData) context.getInitParam("ATT_RECORD_ADJUST");
    }

    /**
     * 获取考勤轮次修剪数据
     *
     * @param context
     * @return
     */
    public static AttRecordTrimData getAttRecordTrimtData(TieContextStd context) {
        return (AttRecordTrimData) context.getInitParam("ATT_RECORD_TRIM");
    }


    public static AttItemLabelConfigData getAttItemLabelConfigData(TieContextStd context) {
        return (AttItemLabelConfigData) context.getInitParam("ATT_LABEL_RELATION");
    }

    public static PunchCardTagData getPunchCardTagData(TieContextStd context) {
        return (PunchCardTagData) context.getInitParam("CHECKPOINT_TAG");
    }

    public static AttStatusConfigData getAttStatusConfigData(TieContextStd context) {
        return (AttStatusConfigData) context.getInitParam("ATT_STATUS_RELATION");
    }


    /**
     * 获取当前人员，当前日期的班次
     *
     * @param context
     * @return
     */
    public static ShiftSpec getShiftSpec(TieContextStd context) {
        // Chains person, then roster on the chain date, then shift spec. Each step dereferences
        // the previous result directly, so the person needs a shift table and a roster on the
        // chain date.
        ShiftTable shiftTable = getShiftTable(context);
        ShiftTableSingle shiftTableSingle = shiftTable.getByAttPersonId(context.getAttPersonId());
        Roster roster = shiftTableSingle.getRoster(context.getChainDate());
        return roster.getShiftSpec();
    }

    /**
     * 获取班次信息基于时间偏移
     *
     * @param context
     * @param chainDayDistance 时间偏移
     * @return
     */
    public static ShiftSpec getShiftSpec(TieContextStd context, int chainDayDistance) {
        ShiftTable shiftTable = getShiftTable(context);
        ShiftTableSingle shiftTableSingle = shiftTable.getByAttPersonId(context.getAttPersonId());
        LocalDate localDate = context.getChainDate();
        // The offset counts in days from the chain date: -1 reads the day before, 1 the day after,
        // and 0 matches the no-offset overload.
        localDate = localDate.plusDays(chainDayDistance);
        Roster roster = shiftTableSingle.getRoster(localDate);
        // When the shifted day has no roster this returns null instead of a shift spec, so callers
        // that read neighbouring days must handle null.
        if (roster == null) {
            return null;
        }
        return roster.getShiftSpec();
    }

    /**
     * 获取当前人员、当前日期的日期类型
     *
     * @param context
     * @return
     */
    public static DateType getCurrentDateType(TieContextStd context) {
        return getCurrentShiftTable(context).getDateType(context.getChainDate());
    }

    /**
     * 获取当前人员日期类型基于时间偏移
     *
     * @param context
     * @param chainDayDistance 时间偏移
     * @return
     */
    public static DateType getDateType(TieContextStd context, int chainDayDistance) {
        // Uses the same day-offset arithmetic as getShiftSpec, then asks the person's shift table
        // for the date type of the shifted day.
        LocalDate localDate = context.getChainDate();
        localDate = localDate.plusDays(chainDayDistance);
        return getCurrentShiftTable(context).getDateType(localDate);
    }

    /**
     * 获取当前人员、当前日期的日期属性
     *
     * @param context
     * @return
     */
    public static DateAttribute getCurrentDateAttribute(TieContextStd context) {
        return getCurrentShiftTable(context).getDateAttribute(context.getChainDate());
    }

    /**
     * 获取当前人员日期属性基于时间偏移
     *
     * @param context
     * @param chainDayDistance 时间偏移
     * @return
     */
    public static DateAttribute getDateAttribute(TieContextStd context, int chainDayDistance) {
        // Mirrors getDateType, but returns the date attribute of the shifted day.
        LocalDate localDate = context.getChainDate();
        localDate = localDate.plusDays(chainDayDistance);
        return getCurrentShiftTable(context).getDateAttribute(localDate);
    }


    /**
     * 获取打卡点上班、下班配对
     *
     * @param context
     * @return
     */
    public static List<PunchCardPair> getPunchCardPairs(TieContextStd context) {
        // Returns the list stored under PUNCH_CARD_PAIR. The id lookup below filters this same
        // entry.
        return (List<PunchCardPair>) context.getInitParam("PUNCH_CARD_PAIR");
    }

    /**
     * 获取打卡点上班、下班配对id
     *
     * @param context
     * @param number
     * @return
     */
    public static long getPunchCardPairId(TieContextStd context, String number) {
        // Reads the same PUNCH_CARD_PAIR entry as getPunchCardPairs, but tolerates its absence.
        List<PunchCardPair> punchCardPairs = (List<PunchCardPair>) context.getInitParam("PUNCH_CARD_PAIR");
        if (Objects.nonNull(punchCardPairs)) {
            // Keeps every pair whose number equals the argument. Because number is the receiver of
            // equals, a null number throws as soon as the list has an element.
            List<PunchCardPair> pairs = punchCardPairs.stream().filter(p -> number.equals(p.getNumber())).collect(Collectors.toList());
            if (!pairs.isEmpty()) {
                // With duplicates, the first in list order wins: pairs numbered A with ids 5 then
                // 7 give 5.
                return pairs.get(0).getId();
            }
        }
        // The value 0 stands for "not found" and covers both a missing list and no matching
        // number, because the primitive return type cannot carry null.
        return 0;
    }

    /**
     * 获取时长段id
     *
     * @param context
     * @param number
     * @return
     */
    public static long getShiftPeriodId(TieContextStd context, String number) {
        // Follows the same first-match pattern as getPunchCardPairId, but over the SHIFT_PERIOD
        // list, and returns 0 when nothing matches.
        List<ShiftPeriod> shiftPeriods = (List<ShiftPeriod>) context.getInitParam("SHIFT_PERIOD");
        if (Objects.nonNull(shiftPeriods)) {
            List<ShiftPeriod> pairs = shiftPeriods.stream().filter(p -> number.equals(p.getNumber())).collect(Collectors.toList());
            if (!pairs.isEmpty()) {
                return pairs.get(0).getId();
            }
        }
        return 0;
    }

    /**
     * 通过id获取时长段类型
     *
     * @param context
     * @param id
     * @return
     */
    public static ShiftTypeEnum getShiftTypeById(TieContextStd context, long id) {
        List<ShiftPeriod> shiftPeriods = (List<ShiftPeriod>) context.getInitParam("SHIFT_PERIOD");
        // Iterates the list directly, so SHIFT_PERIOD must be present. The first period with the
        // given id decides, and ShiftTypeEnum.matchByNumber maps its number to a type.
        for (ShiftPeriod shiftPeriod : shiftPeriods) {
            if (shiftPeriod.getId() == id) {
                return ShiftTypeEnum.matchByNumber(shiftPeriod.getNumber());
            }
        }
        // Returns null when no period carries the id.
        return null;
    }

    /**
     * 通过类型获取时长段
     *
     * @param context
     * @param shiftTypeEnum
     * @return
     */
    public static List<ShiftPeriod> getShiftPeriodByType(TieContextStd context, ShiftTypeEnum shiftTypeEnum) {
        List<ShiftPeriod> shiftPeriods = (List<ShiftPeriod>) context.getInitParam("SHIFT_PERIOD");
        // Keeps the periods whose number starts with the enum's number_prefix and sorts them by
        // number as strings. For example, numbers P1, P2 and P10 come out as P1, P10, P2, not in
        // numeric order.
        List<ShiftPeriod> result = shiftPeriods.stream()
                .filter(shiftPeriod -> shiftPeriod.getNumber().startsWith(shiftTypeEnum.number_prefix))
                .sorted(Comparator.comparing(ShiftPeriod::getNumber))
                .collect(Collectors.toList());
        return result;
    }

    public static ShiftTypeEnum getShiftTypeByNumber(TieContextStd context, String number) {
        // Ignores the context; the result comes from the number alone.
        return ShiftTypeEnum.matchByNumber(number);
    }

    /**
     * 获取规则执行引擎元数据
     *
     * @param context
     * @return
     */
    public static RuleEngineMetaData getRuleEngineMetaData(TieContextStd context) {
        return (RuleEngineMetaData) context.getInitParam("RULE_ENGINE");
    }

    /**
     * @param context
     * @return 数据权限Map
     */
    public static Map<Long, AccessDto> getDataRangeMap(TieContextStd context) {
        return (Map<Long, AccessDto>) context.getInitParam("DATE_RANGE");
    }

    /**
     * @param context
     * @return 考勤档案拦截字段Map
     */
    public static Map<Long, AttfileLimitScope> getLimitScopeMap(TieContextStd context) {
        return (Map<Long, AttfileLimitScope>) context.getInitParam("LIMIT_SCOPE");
    }

    /**
     * 获取某天人员考勤数据 原生的数据
     *
     * @param context
     * @param personId 人员档案id
     * @param queryDate 考勤日期
     * @return
     */
    public static AttendPersonModel getAttendPersonData(TieContextStd context, long personId, LocalDate queryDate) {
        // Uses the personId argument rather than the context's person, so it can look up other
        // people. The cabinet is read with plain getInitParam here.
        AttFileCabinet attFileCabinet = (AttFileCabinet) context.getInitParam("ATT_FILE");
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(personId, queryDate);
        // Without a file covering queryDate there is no model to pass to the person data, so the
        // method returns null.
        if (null == attFileModel) {
            return null;
        }
        AttendPersonData attendPersonData = (AttendPersonData) context.getInitParam("ATT_PERINFO");
        // When ATT_PERINFO is absent from the context, the result is also null.
        if (attendPersonData == null) {
            return null;
        }
        // Selects the person data by the file model and the query date together.
        return attendPersonData.getByBidAndDate(attFileModel, queryDate);
    }

    /**
     * 获取有效期的考勤信息数据
     *
     * @deprecated 使用 ContextUtil.getAttendPersonData 改变
     * @param context
     * @param personId 人员档案ID
     * @return
     */
    @Deprecated
    public static EffectAttendPersonInfo getEffectAttendPersonData(TieContextStd context, long personId) {
        // Both the EFF_ATT_PERINFO entry and its map are dereferenced directly, so both must
        // exist. A personId with no entry gets null from Map.get.
        EffectAttendPersonData effectAttendPersonData = (EffectAttendPersonData) context.getInitParam("EFF_ATT_PERINFO");
        Map<Long, EffectAttendPersonInfo>effectAttendPersonInfoMap = effectAttendPersonData.getEffectAttendPersonInfoMap();
        return effectAttendPersonInfoMap.get(personId);
    }

    /**
     * 打卡数据结果
     *
     * @deprecated 使用执行器缓存的数据
     * @param context
     * @param billId  考勤档案ID
     * @return
     */
    @Deprecated
    public static Map<LocalDate, List<AdCalcData>> getPunchCardData(TieContextStd context, long billId) {
        // This empty map is returned when the model is absent or its map is empty, so those two
        // cases never return null.
        Map<LocalDate, List<AdCalcData>> byDataCardMap = new HashMap<>(0);
        AdCalcDataModel adCalcDataModel = (AdCalcDataModel) context.getInitParam("PUNCHCARD_DATA");
        if (adCalcDataModel != null) {
            Map<Long, Map<LocalDate, List<AdCalcData>>> adCalcDataMap = adCalcDataModel.getAdCalcDataMap();
            if (CollectionUtils.isNotEmpty(adCalcDataMap)) {
                // Replaces the default with the date map for billId. If billId has no entry, get
                // returns null, so a null result is still possible on this path.
                byDataCardMap = adCalcDataMap.get(billId);
            }
        }
        return byDataCardMap;
    }

    /**
     * 查某天所属规则
     * @param context
     * @param chainDate
     * @return
     */
    public static TimeAscriptionRule getTimeAscriptionRuleByDate(TieContextStd context ,LocalDate chainDate){
        // Reads the period table through the Must lookup, with the expected class.
        AttPeriodTable attPeriodTable = ContextUtil.getAttPeriodTable(context);
        long attPersonId = context.getAttPersonId();
        // 时间序列bo
        TimeSeqBo<TimeAscriptionRule> timeAscriptionRuleBo = attPeriodTable.getAscriptionBoByAttPersonIdAndDate(attPersonId,chainDate);
        // Among that object's versions, returns the one in force on the same chainDate.
        return timeAscriptionRuleBo.getVersionByDate(chainDate);
    }


}
