/*
 * Splits the entry rows of leave ("VA") and "TL" bills into per-roster-day AttBillTimeBucket
 * objects, shaped by each person's shift table. splitTimeBucket4Bustrip walks every bill and entry
 * row and calls splitOneRow. splitOneRow calls doInit to reset the instance fields for that row.
 * It then chooses a handler by unit type or lactation type, and each handler appends buckets to
 * rowSplitResult through buildBaseInfo or splitWithOutRest. For VA bills, the combined result is
 * grouped per person and lactation buckets are cut where they overlap other buckets. The instance
 * fields hold the state of the row being split, so calls on one instance must not interleave.
 */
package kd.wtc.wtes.business.service.impl;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCLocalDateTimeUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.service.IBillTimeBuckSplitService;
import kd.wtc.wtes.business.util.TimeBucketUtil;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;
import kd.wtc.wtes.common.enums.BillTimeBucketType;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 考勤-轮班 单据时间段 拆单
 */
public class BillTimeBuckSplitServiceImpl implements IBillTimeBuckSplitService {
    /**
     * Read once when the instance is built, with "1" as the default. generateSubEntry treats "0",
     * "2" and any other value as three ways of choosing the first lactation day to regenerate.
     */
    private final String GENERATE_WAY =
            WTCAppContextHelper.getSysParams().getString("wtc.wtabm.breastfeedingleave.generateway", "1");

    private static final Log LOGGER = LogFactory.getLog(BillTimeBuckSplitServiceImpl.class);
    /**
     * Buckets built for the current entry row. doInit replaces this list on every row, so a list
     * returned by splitOneRow is not refilled later.
     */
    private List<AttBillTimeBucket> rowSplitResult;
    /**
     * Person of the current bill, taken from the header field named by the split enum.
     */
    private long personId;
    /**
     * Own date of the current row. getTlOptionalBill uses it as the roster date of its single
     * bucket.
     */
    private LocalDate ascription;
    /**
     * Calendar days of the row's start and end times, set in doInit. They drive the same-day
     * versus multi-day split in splitOneRow and correctUnitType.
     */
    private LocalDate startDate;
    private LocalDate endDate;
    /**
     * Schedule of the current person. Every roster lookup in the handlers goes through it, so it
     * must be set by doInit before any handler runs.
     */
    private ShiftTableSingle shiftTableSingle;
    /**
     * Scratch builder that the half-day and all-day handlers reassign before each build.
     */
    private AttBillTimeBucket.Builder builder;


    /**
     * Returns the Date from a lenient Calendar with only the seconds field replaced, keeping the
     * milliseconds. Values above 59 roll into minutes, so 75 adds one minute and fifteen seconds.
     */
    public static Date getDate(Date further, Integer second) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(further);
        cal.set(Calendar.SECOND, second);
        return cal.getTime();
    }

    /**
     * Output keeps bill order and then entry-row order until the VA overlap pass regroups it by
     * person.
     */
    @Override
    public List<AttBillTimeBucket> splitTimeBucket4Bustrip(ShiftTable shiftTable,
                                                           Iterable<DynamicObject> billSplitList, BillTimeBuckSplitEnum timeBuckSplitEnum) {
        List<AttBillTimeBucket> result = new ArrayList<>(16);
        for (DynamicObject dynamicObject : billSplitList) {
            // Each bill's rows sit in the "entryentity" collection, and each row is split
            // independently against the same shift table.
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryRow : entryEntity) {
                List<AttBillTimeBucket> rowSplitResult = splitOneRow(shiftTable, dynamicObject, entryRow, timeBuckSplitEnum);
                result.addAll(rowSplitResult);
            }
        }

        // Only VA results go through overlap handling. Other split types are returned exactly as
        // concatenated.
        if (BillTimeBuckSplitEnum.VA_BILL_PRAM == timeBuckSplitEnum) {
            result = dealOverlapTimeBucket(result);
        }

        return result;
    }

    /**
     * Groups buckets by person, orders each group, resolves lactation overlaps and drops the slots
     * that were nulled out. An empty or null input is returned unchanged. The order of persons
     * follows the grouping map, not the input.
     */
    private List<AttBillTimeBucket> dealOverlapTimeBucket(List<AttBillTimeBucket> timeBuckets) {
        if (WTCCollections.isEmpty(timeBuckets)) {
            return timeBuckets;
        }

        List<AttBillTimeBucket> result = WTCCollections.modifiableListWithCap(timeBuckets.size());
        // LinkedList lets dealAttBillTimeBucket null out slots and append new pieces while it
        // iterates by index.
        Map<Long, LinkedList<AttBillTimeBucket>> groupedTimeBuckets =
                timeBuckets.stream()
                        .collect(Collectors.groupingBy(AttBillTimeBucket::getAttPersonId,
                                Collectors.toCollection(LinkedList::new)));
        for (Map.Entry<Long, LinkedList<AttBillTimeBucket>> personTimeBucketEntries : groupedTimeBuckets.entrySet()) {
            LinkedList<AttBillTimeBucket> personTimeBuckets = personTimeBucketEntries.getValue();
            // Orders by roster date and then by start time. On the same date, buckets without
            // times are pushed behind the timed ones.
            personTimeBuckets.sort((o1, o2) -> {
                if (o1.getRosterDate().equals(o2.getRosterDate())) {
                    if (o1.isNonTime()) {
                        return 1;
                    }
                    if (o2.isNonTime()) {
                        return -1;
                    }
                    return o1.getStartTime().compareTo(o2.getStartTime());
                }

                return o1.getRosterDate().compareTo(o2.getRosterDate());
            });

            // Slots replaced during overlap handling are left as null and are skipped here.
            for (AttBillTimeBucket attBillTimeBucket : dealAttBillTimeBucket(personTimeBuckets)) {
                if (attBillTimeBucket != null) {
                    result.add(attBillTimeBucket);
                }
            }
        }

        return result;
    }

    /**
     * Compares each bucket with every later one. Whenever a lactation bucket overlaps another
     * bucket, the lactation slot is set to null and its remaining pieces are appended to the end.
     * Because size() is read on every pass, the appended pieces are compared against the later
     * buckets too, so a piece can be cut again.
     */
    private List<AttBillTimeBucket> dealAttBillTimeBucket(List<AttBillTimeBucket> personTimeBuckets) {
        for (int prefix = 0; prefix < personTimeBuckets.size(); prefix++) {
            for (int postfix = prefix + 1; postfix < personTimeBuckets.size(); postfix++) {
                // The outer bucket is fetched inside the inner loop because an earlier step may
                // have nulled it. Once that happens there is nothing left to compare, so the inner
                // loop stops.
                AttBillTimeBucket preTimeBucket = personTimeBuckets.get(prefix);
                if (preTimeBucket == null) {
                    break;
                }

                AttBillTimeBucket postTimeBucket = personTimeBuckets.get(postfix);
                if (postTimeBucket == null) {
                    continue;
                }

                // A null tuple means that neither bucket is lactation or that they do not overlap,
                // so both stay as they are.
                Tuple<List<AttBillTimeBucket>, Boolean> tuple =
                        doDealAttBillTimeBucket(preTimeBucket, postTimeBucket);
                if (tuple == null) {
                    continue;
                }

                List<AttBillTimeBucket> timeBuckets = tuple.getKey();

                // The flag tells which slot held the lactation bucket: TRUE means the outer one,
                // otherwise the inner one. That slot is what gets replaced.
                if (Boolean.TRUE.equals(tuple.getValue())) {
                    personTimeBuckets.set(prefix, null);
                } else {
                    personTimeBuckets.set(postfix, null);
                }

                // Pieces go to the end of the list. An empty piece list, from an all-day overlap,
                // just removes the lactation bucket.
                personTimeBuckets.addAll(timeBuckets);
            }

        }

        return personTimeBuckets;
    }

    /**
     * Cuts the lactation bucket around the other one and returns the surviving pieces, plus a flag
     * marking whether the lactation bucket was the first argument. Example: lactation from 9:00 to
     * 11:00 against other leave from 10:00 to 10:30 gives 9:00–10:00 and 10:30–11:00.
     */
    private Tuple<List<AttBillTimeBucket>, Boolean>
    doDealAttBillTimeBucket(AttBillTimeBucket preTimeBucket,
                            AttBillTimeBucket postTimeBucket) {
        // At least one of the two rows must be of lactation type, or nothing is done.
        if (!(WTCStringUtils.equals(preTimeBucket.getEntryRowDy().getString("specialvatype"), SpecialVaTypeEnum.LACTATION_TYPE.vaType) ||
                SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(postTimeBucket.getEntryRowDy().getString("specialvatype")))) {
            return null;
        }

        //先判断是否重叠
        boolean hasIntersection = hasIntersection(preTimeBucket, postTimeBucket);
        if (!hasIntersection) {
            return null;
        }

        // Empty unless timed pieces survive below.
        List<AttBillTimeBucket> timeBuckets = WTCCollections.modifiableEmptyList();
        //因为重叠，则需要扣减哺乳休假
        Boolean flag = Boolean.FALSE;
        //如果是哺乳休假，则将其和普通休假的时段断开
        if (SpecialVaTypeEnum.LACTATION_TYPE.vaType
                .equals(preTimeBucket.getEntryRowDy().getString("specialvatype"))) {
            flag = Boolean.TRUE;
        } else {
            // After the swap, preTimeBucket always names a lactation bucket and postTimeBucket the
            // one it yields to. When both are lactation, the first one is the one cut.
            AttBillTimeBucket temp = preTimeBucket;
            preTimeBucket = postTimeBucket;
            postTimeBucket = temp;
        }

        // When either bucket has no times, the overlap covers the whole day, so the lactation
        // bucket is dropped with no pieces.
        if (postTimeBucket.isNonTime() || preTimeBucket.isNonTime()) {
            //全天的，则不拆捆绑时间段了，直接剔除
        } else {//如果是有时间段的话，则先判断是否需要断开，不需要的话
            // Leading piece: from the lactation start to the earlier of its own end and the other
            // bucket's start. It is kept only if it has positive length.
            LocalDateTime end = WTCLocalDateTimeUtils.getMin(preTimeBucket.getEndTime(), postTimeBucket.getStartTime());

            if (end.isAfter(preTimeBucket.getStartTime())) {
                AttBillTimeBucket timeBucket = preTimeBucket.buildWith().endTime(end).build();
                timeBuckets.add(timeBucket);
            }

            // Trailing piece: from the later of the lactation start and the other bucket's end to
            // the lactation end. It is kept only if it is non-empty. With 9:00–11:00 against
            // 10:00–10:30 this yields 10:30–11:00.
            LocalDateTime start = WTCLocalDateTimeUtils.getMax(preTimeBucket.getStartTime(), postTimeBucket.getEndTime());
            if (start.isBefore(preTimeBucket.getEndTime())) {
                AttBillTimeBucket timeBucket = preTimeBucket.buildWith().startTime(start).build();
                timeBuckets.add(timeBucket);
            }
        }

        return new Tuple<>(timeBuckets, flag);
    }


    /**
     * Null buckets never overlap.
     */
    private boolean hasIntersection(AttBillTimeBucket left, AttBillTimeBucket right) {
        if (left == null || right == null) {
            return false;
        }

        // A bucket without times counts as the whole roster day, so it overlaps any bucket on the
        // same roster date. A null roster date is logged and treated as no overlap.
        if (left.isNonTime() || right.isNonTime()) {
            LocalDate lftRoster = left.getRosterDate();
            LocalDate rightRoster = right.getRosterDate();
            if (lftRoster == null || rightRoster == null) {
                LOGGER.warn("\u62c6\u51fa\u65f6\u95f4rosterDate\u5b58\u5728null\u503c\u3002left:{}, right:{}",
                        JSON.toJSONString(left), JSON.toJSONString(right));
                return false;
            }
            return lftRoster.equals(rightRoster);
        }

        // Timed buckets with a missing bound are logged and treated as not overlapping.
        if (left.getStartTime() == null || left.getEndTime() == null
                || right.getStartTime() == null || right.getEndTime() == null) {
            LOGGER.warn("\u62c6\u51fa\u65f6\u95f4\u5bf9\u4e3a\u6709\u65f6\u6bb5\u65f6\u95f4\u5bf9\uff0c\u4f46\u662f\u53d6\u5230\u5f00\u59cb\u65e5\u671f\u6216\u8005\u7ed3\u675f\u65e5\u671f\u5b58\u5728null\u3002left:{}, right :{}",
                    JSON.toJSONString(left), JSON.toJSONString(right));
            return false;
        }
        // Strict overlap test. Buckets that only touch, one ending at 10:00 and the next starting
        // at 10:00, do not intersect.
        return right.getStartTime().isBefore(left.getEndTime()) &&
                right.getEndTime().isAfter(left.getStartTime());
    }


    /**
     * 单据拆开时间段 主方法,入口函数
     *
     * @param shiftTable          排班表
     * @param dynamic                 单据
     * @param entryRow                单据行
     * @param timeBuckSplitEnum       单据类型
     * @return 拆开后时间段列表
     */
    private List<AttBillTimeBucket> splitOneRow(ShiftTable shiftTable, DynamicObject dynamic, DynamicObject entryRow,
                                                BillTimeBuckSplitEnum timeBuckSplitEnum) {
        // Without a shift table no buckets can be placed.
        if (shiftTable == null) {
            return Collections.emptyList();
        }

        // Resets all per-row fields. This must come first, because every handler below reads them.
        doInit(shiftTable, dynamic, entryRow, timeBuckSplitEnum);

        // A person with no schedule, or a schedule without roster specs, produces no buckets.
        if (null == shiftTableSingle || null == shiftTableSingle.getRosterSpecMap()) {
            return Collections.emptyList();
        }

        String unitType = entryRow.getString(timeBuckSplitEnum.startUnitType);
        // Lactation VA rows ignore the unit type and use their own generation path.
        if (BillTimeBuckSplitEnum.VA_BILL_PRAM == timeBuckSplitEnum
                && isLactationType(entryRow)) {
            getVaLactationBill(dynamic, entryRow, timeBuckSplitEnum);
        }
        /* 是否跨按班次*/
        else if ("3".equals(unitType)) {
            switch (timeBuckSplitEnum) {
                case VA_BILL_PRAM:
                    // By-shift VA rows are clipped against each candidate day's shift through
                    // getVaOptionalBill. TL rows become one unsplit bucket, and any other enum
                    // adds nothing.
                    LocalDateTime realStartDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.startDate));
                    LocalDateTime realEndDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.endDate));
                    // 需要考虑按班次单据跨天，需要区分实际归属日期，这里通过起点-1天、终点+1天的方式，来获取可能的归属日期，根据源头的时间再次分析
                    LocalDate start = realStartDate.toLocalDate().plusDays(-1);
                    LocalDate end = realEndDate.toLocalDate().plusDays(1);
                    // Example: a bill from 22:00 on day D to 06:00 on day D+1 tries days D-1
                    // through D+2. Each of those four days keeps only the part that falls in its
                    // own shift, so a night shift that started on D-1 can claim time on D.
                    while (start.compareTo(end) <= 0) {
                        getVaOptionalBill(dynamic, entryRow, null, timeBuckSplitEnum, realStartDate, realEndDate, start);
                        start = start.plusDays(1);
                    }
                    break;
                case TL_BILL_PRAM:
                    getTlOptionalBill(dynamic, entryRow, timeBuckSplitEnum);
                    break;
                default:
                    break;
            }
            //0:上班点是否小于班次中间点 1：下班点是否大于班次中间点 2：整天 3：按单日（班次）
        } else {
            // Ranges measured in days: the first and last days may be half days, and the days
            // between are always full days.
            LOGGER.debug("startDate{},endDate{}", startDate, endDate);
            /*同一日的单据*/
            if (startDate.isEqual(endDate)) {
                splitProcess(dynamic, entryRow, timeBuckSplitEnum, this.correctUnitType(timeBuckSplitEnum, entryRow, true),
                        startDate);
            }
            /*不同一日的单据，需要拆开*/
            else {
                // Example: start on day D with type "1" and end on day D+2 with type "0". D gets
                // the half after the middle point, D+1 a full day, and D+2 the half before the
                // middle point.
                splitProcess(dynamic, entryRow, timeBuckSplitEnum, this.correctUnitType(timeBuckSplitEnum, entryRow, true),
                        startDate);
                // Runs zero times when the end day directly follows the start day.
                for (LocalDate temp = startDate.plusDays(1); temp.isBefore(endDate); temp = temp.plusDays(1)) {
                    LOGGER.debug("nowtemp is {}", temp);
                    getAllDayBill(dynamic, entryRow, timeBuckSplitEnum, temp);
                }
                // The end day uses the end unit type, corrected with isStart set to false.
                splitProcess(dynamic, entryRow, timeBuckSplitEnum, this.correctUnitType(timeBuckSplitEnum, entryRow, false),
                        endDate);
            }

        }

        // The fresh list created by doInit for this row.
        return rowSplitResult;
    }

    private static boolean isLactationType(DynamicObject entryRow) {
        String spVaType = entryRow.getString("specialvatype");
        return SpecialVaTypeEnum.LACTATION_TYPE.vaType.equals(spVaType);
    }

    /**
     * Maps the row's start and end unit types to the code used for one day. On a same-day bill,
     * differing types fall back to "2", the whole day. On a multi-day bill, a start of "0" or an
     * end of "1" would cover the wrong half for a day that is only partly taken, so it widens to
     * "2".
     */
    private String correctUnitType(BillTimeBuckSplitEnum timeBuckSplitEnum, DynamicObject entryRow, boolean isStart) {
        String startType = entryRow.getString(timeBuckSplitEnum.startUnitType);
        String endType = entryRow.getString(timeBuckSplitEnum.endUnitType);
        String result;
        // startDate and endDate come from doInit, so this relies on doInit having run for the same
        // row.
        if (startDate.isEqual(endDate)) {
            /*unitType开始结束不一，默认取全天*/
            if (!startType.equals(endType)) {
                result = "2";
            } else {
                result = startType;
            }
        } else if (isStart) {
            /*开始时，上班点不能小于中间点*/
            if ("0".equals(startType)) {
                result = "2";
            } else {
                result = startType;
            }
        } else {
            /*结束时，下班点不能大于中间点*/
            if ("1".equals(endType)) {
                result = "2";
            } else {
                result = endType;
            }

        }
        return result;

    }

    /**
     * Sends one day to its handler by unit type. Any code other than "0", "1" or "2" adds no
     * bucket for that day.
     */
    private void splitProcess(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum,
                              String unitType, LocalDate targetDate) {
        switch (unitType) {
            /*半天上班 前班次*/
            case "0": {
                getHalfUpDayBill(dynamic, entryRow, timeBuckSplitEnum, targetDate);
                break;
            }
            /*半天上班 后班次*/
            case "1": {
                getHalfDownDayBill(dynamic, entryRow, timeBuckSplitEnum, targetDate);
                break;
            }
            case "2": {
                getAllDayBill(dynamic, entryRow, timeBuckSplitEnum, targetDate);
                break;
            }
            default:
                break;
        }


    }

    /**
     * 获取排班 单据下半天时间段
     *
     * @param dynamic
     * @param entryRow
     * @param timeBuckSplitEnum
     * @param targetDate
     */
    private void getHalfDownDayBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum,
                             LocalDate targetDate) {
        // A day with no roster or shift spec adds nothing.
        Roster roster = shiftTableSingle.getRoster(targetDate);
        if (Objects.nonNull(roster)) {
            ShiftSpec shiftSpec = roster.getShiftSpec();
            if (shiftSpec == null) {
                return;
            }

            // A non-planned (off) day gets a single HALF_DAY marker bucket without start or end
            // times.
            if (shiftSpec.getOffNonPlan()) {
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);

                Long id = (Long) entryRow.getPkValue();
                this.builder.rosterDate(targetDate).id(id);
                this.builder.billNonPlanEnum(BillNonPlanEnum.HALF_DAY);
                rowSplitResult.add(this.builder.build());
                return;
            }
            if (timeBuckSplitEnum == BillTimeBuckSplitEnum.VA_BILL_PRAM) {
                // The afternoon half runs from the shift middle point to the last shift time,
                // moved to the next day when the middle rule says NEXTDAY. The middle point is in
                // seconds of the day, so 45000 means 12:30. VA bills drop rest sessions in
                // splitWithOutRest.
                splitWithOutRest(dynamic, entryRow, timeBuckSplitEnum, targetDate,
                        LocalDateTime.of((shiftSpec.getShiftMiddleRule().getMiddleRefDate()==RefDateType.NEXTDAY?targetDate.plusDays(1): targetDate), LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint())),
                        shiftSpec.getRealLastShiftTime(targetDate),(Long) entryRow.getPkValue());
            }else if (timeBuckSplitEnum == BillTimeBuckSplitEnum.TL_BILL_PRAM) {
                // TL bills keep the half as one bucket and do not cut out breaks.
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);

                Long id = (Long) entryRow.getPkValue();
                this.builder.rosterDate(targetDate).id(id);
                LocalDateTime startTime = LocalDateTime.of((shiftSpec.getShiftMiddleRule().getMiddleRefDate()==RefDateType.NEXTDAY?targetDate.plusDays(1): targetDate),
                        LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint()));
                this.builder.startTime(startTime).endTime(shiftSpec.getRealLastShiftTime(targetDate));
                rowSplitResult.add(this.builder.build());
            }
        }
    }


    /**
     * 获取排班 单据上半天时间段
     *
     * @param dynamic
     * @param entryRow
     * @param timeBuckSplitEnum
     * @param targetDate
     */
    private void getHalfUpDayBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum,
                            LocalDate targetDate) {
        // Mirror of getHalfDownDayBill, covering the earliest shift time up to the middle point.
        Roster roster = shiftTableSingle.getRoster(targetDate);
        if (Objects.nonNull(roster)) {
            ShiftSpec shiftSpec = roster.getShiftSpec();
            if (shiftSpec == null) {
                return;
            }

            if (shiftSpec.getOffNonPlan()) {
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);

                Long id = (Long) entryRow.getPkValue();
                this.builder.rosterDate(targetDate).id(id);
                this.builder.billNonPlanEnum(BillNonPlanEnum.HALF_DAY);
                rowSplitResult.add(this.builder.build());
                return;
            }
            // For VA, the morning half is cut into work sessions between the earliest shift time
            // and the middle point.
            if (timeBuckSplitEnum == BillTimeBuckSplitEnum.VA_BILL_PRAM) {
                splitWithOutRest(dynamic, entryRow, timeBuckSplitEnum, targetDate,
                        shiftSpec.getRealEarliestShiftTime(targetDate),
                        LocalDateTime.of((shiftSpec.getShiftMiddleRule().getMiddleRefDate()==RefDateType.NEXTDAY?targetDate.plusDays(1): targetDate), LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint())),
                        (Long) entryRow.getPkValue());
            }else if (timeBuckSplitEnum == BillTimeBuckSplitEnum.TL_BILL_PRAM) {
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);

                Long id = (Long) entryRow.getPkValue();
                this.builder.rosterDate(targetDate).id(id);
                this.builder.endTime(LocalDateTime.of((shiftSpec.getShiftMiddleRule().getMiddleRefDate()==RefDateType.NEXTDAY?targetDate.plusDays(1): targetDate),
                        LocalTime.ofSecondOfDay(shiftSpec.getShiftMiddleRule().getMiddlepoint()))).startTime(shiftSpec.getRealEarliestShiftTime(targetDate));
                rowSplitResult.add(this.builder.build());
            }
        }
    }


    /**
     * 获取排班 单据整天时间段
     *
     * @param dynamic
     * @param entryRow
     * @param timeBuckSplitEnum
     * @param targetDate
     */
    private void getAllDayBill(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum,
                               LocalDate targetDate) {
        // Whole-day counterpart of the half-day handlers, using the full span from the earliest to
        // the last shift time.
        Roster roster = shiftTableSingle.getRoster(targetDate);
        if (Objects.nonNull(roster)) {
            ShiftSpec shiftSpec = roster.getShiftSpec();
            if (shiftSpec == null) {
                return;
            }

            // Off days become one ALL_DAY marker bucket without times.
            if (shiftSpec.getOffNonPlan()) {
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
                this.builder.billNonPlanEnum(BillNonPlanEnum.ALL_DAY);
                Long id = (Long) entryRow.getPkValue();
                this.builder.rosterDate(targetDate).id(id).vaBillDyn(dynamic);

                rowSplitResult.add(this.builder.build());

                return;
            }
            // VA bills get one bucket per work session inside the shift span. TL bills get one
            // bucket for the whole span.
            if (timeBuckSplitEnum == BillTimeBuckSplitEnum.VA_BILL_PRAM) {
                splitWithOutRest(dynamic, entryRow, timeBuckSplitEnum, targetDate,
                        shiftSpec.getRealEarliestShiftTime(targetDate),
                        shiftSpec.getRealLastShiftTime(targetDate),(Long) entryRow.getPkValue());
            }else if (timeBuckSplitEnum == BillTimeBuckSplitEnum.TL_BILL_PRAM) {
                this.builder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);

                Long id = (Long) entryRow.getPkValue();
                this.builder.rosterDate(targetDate).id(id);
                LocalDateTime startTime = shiftSpec.getRealEarliestShiftTime(targetDate);
                this.builder.startTime(startTime).endTime(shiftSpec.getRealLastShiftTime(targetDate));
                rowSplitResult.add(this.builder.build());
            }
        }
    }


    /**
     * 拆剔除休息段时间段
     *
     * @param dynamic
     * @param entryRow
     * @param timeBuckSplitEnum
     * @param targetDate
     * @param start
     * @param end
     * @param id
     */
    private void splitWithOutRest(DynamicObject dynamic, DynamicObject entryRow, BillTimeBuckSplitEnum timeBuckSplitEnum,
                                  LocalDate targetDate, LocalDateTime start, LocalDateTime end, Long id) {
        // Callers must already have confirmed a roster and shift spec for targetDate, because
        // neither is null-checked here.
        Roster roster = shiftTableSingle.getRoster(targetDate);
        ShiftSpec shiftSpec = roster.getShiftSpec();

        // A shift without sessions yields no buckets and only a debug log.
        LinkedList<ShiftSession> shiftSessions = new LinkedList<>(shiftSpec.getShiftSessions());
        if (CollectionUtils.isEmpty(shiftSessions)) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("shiftSessions is empty,\u5355\u636e\u4e0d\u62c6\u5bf9\uff0c entryRow:{}", SerializationUtils.toJsonString(entryRow));
            }
            return;
        }

        for (int index = 0; index < shiftSessions.size(); index++) {
            ShiftSession shiftSession = shiftSessions.get(index);

            LocalDateTime absoluteShiftStartDate = shiftSession.getAbsoluteShiftStartDate(targetDate);
            LocalDateTime absoluteShiftEndDate = shiftSession.getAbsoluteShiftEndDate(targetDate);

            // BREAK sessions are skipped, which is how rest periods are left out of the split.
            if (shiftSession.getOutWorkType() == OutWorkType.BREAK) {
                continue;
            }

            // Sessions ending at or before the window start lie wholly before it.
            if (!absoluteShiftEndDate.isAfter(start)) {
                continue;
            }

            // The first session starting at or after the window end stops the scan, treating the
            // sessions as ordered by start.
            if (!absoluteShiftStartDate.isBefore(end)) {
                return;
            }

            // Clips the session to the window. Example: window 08:00–17:00 with sessions
            // 09:00–12:00 work, 12:00–13:00 break and 13:00–18:00 work gives buckets 09:00–12:00
            // and 13:00–17:00.
            LocalDateTime startTime = (absoluteShiftStartDate.isBefore(start) ? start : absoluteShiftStartDate);
            LocalDateTime endTime = (absoluteShiftEndDate.isAfter(end) ? end : absoluteShiftEndDate);

            AttBillTimeBucket.Builder billTimeBucketBuilder = buildBaseInfo(dynamic, entryRow, timeBuckSplitEnum);
            billTimeBucketBuilder.rosterDate(targetDate).id(id)
                    .startTime(startTime).endTime(endTime);

            rowSplitResult.add(billTimeBucketBuilder.build());
        }
    }


    /**
     * 拆开前 基础数据准备
     *
     * @param shiftTable
     * @param dynamic
     * @param entryRow
     * @param timeBuckSplitEnum
     */
    private void doInit(ShiftTable shiftTable, DynamicObject dynamic, DynamicObject entryRow,
                        BillTimeBuckSplitEnum timeBuckSplitEnum) {
        // A new list per row keeps buckets from one row out of the next row's result.
        this.rowSplitResult = new ArrayList<>(16);

        this.personId = dynamic.getLong(timeBuckSplitEnum.personId);

        // The own date is optional and is only converted when present.
        Object date = entryRow.get(timeBuckSplitEnum.ownDate);
        if (date != null) {
            this.ascription = WTCDateUtils.toLocalDate((Date) date);
        }

        this.startDate = WTCDateUtils.toLocalDate(entryRow.getDate(timeBuckSplitEnum.startDate));
        this.endDate = WTCDateUtils.toLocalDate(entryRow.getDate(timeBuckSplitEnum.endDate));

        // Looks up the schedule of the bill's person. A null result makes splitOneRow return
        // empty.
        this.shiftTableSingle = shiftTable.getByAttPersonId(this.personId);
    }


    /**
     * 休假单据排班拆单
     *
     * @param dynamic
     * @param entryRow
     * @param subEntryRow
     * @param timeBuckSplitEnum
     * @param realStartDate
     * @param realEndDate
     * @param ascription
     */
    private void getVaOptionalBill(DynamicObject dynamic, DynamicObject entryRow, DynamicObject subEntryRow,
                                   BillTimeBuckSplitEnum timeBuckSplitEnum,
                                   LocalDateTime realStartDate, LocalDateTime realEndDate, LocalDate ascription) {
        // The ascription parameter is the candidate roster day and hides the field of the same
        // name. The day before it is needed to find where an overnight shift ends.
        LocalDate prevAscription = ascription.plusDays(-1);

        Roster roster = shiftTableSingle.getRoster(ascription);
        if (null == roster) {
            return;
        }
        ShiftSpec shiftSpec = roster.getShiftSpec();
        if (shiftSpec == null) {
            return;
        }

        Long pkValue = (Long) entryRow.getPkValue();

        // Every bucket made here covers part of one shift of the candidate day and is typed
        // BILL_ONE_SHIFT.
        AttBillTimeBucket.Builder builder = AttBillTimeBucket.with().attPersonId(personId)
                .vaBillDyn(dynamic)
                .entryRowDy(entryRow)
                .billId((Long) dynamic.getPkValue()).billTypeBig("VA")
                .id(pkValue)
                .number(dynamic.getString("billno")).rosterDate(ascription)
                .billType(entryRow.getLong(timeBuckSplitEnum.billType))
                .type(BillTimeBucketType.BILL_ONE_SHIFT);

        // On an off day the bill is clipped to that calendar day instead of to work sessions.
        if (shiftSpec.getOffNonPlan()) {
            LocalDateTime realEarliestShiftTime = ascription.atStartOfDay();
            // If the day before is a worked shift ending on the next day, the off day only starts
            // once that shift ends. Example: the previous shift ends at 02:00, so the window opens
            // at 02:00.
            Roster prevRoster = shiftTableSingle.getRoster(prevAscription);
            if (prevRoster != null) {
                ShiftSpec prevShiftSpec = prevRoster.getShiftSpec();
                if (prevShiftSpec != null && !prevShiftSpec.getOffNonPlan()) {
                    if (kd.wtc.wtes.common.enums.RefDateType.NEXTDAY == prevShiftSpec.getLastRefDateType()) {
                        realEarliestShiftTime = ascription.atTime(prevShiftSpec.getLastShiftTime());
                    }
                }
            }
            // The window ends at midnight that starts the following day.
            LocalDateTime realLastShiftTime = ascription.plusDays(1).atStartOfDay();
            // A bill that misses this day's window adds nothing, which is what filters out the
            // extra candidate days scanned by the callers.
            if (!TimeBucketUtil.hasIntersection(realStartDate, realEndDate, realEarliestShiftTime, realLastShiftTime)) {
                return;
            }

            // Clips the bill to the window. Example: a bill from 00:00 to 18:00 with the window
            // opening at 02:00 gives 02:00–18:00.
            LocalDateTime realStart = realStartDate;
            LocalDateTime realEnd = realEndDate;
            if (realStartDate.isBefore(realEarliestShiftTime)) {
                realStart = realEarliestShiftTime;
            }
            if (realEndDate.isAfter(realLastShiftTime)) {
                realEnd = realLastShiftTime;
            }

            rowSplitResult.add(builder.endTime(realEnd).startTime(realStart).build());
            return;
        }

        // On a worked day, the full bill range is cut to that day's work sessions.
        splitWithOutRest(dynamic, entryRow, timeBuckSplitEnum, ascription, realStartDate, realEndDate, pkValue);
    }


    /**
     * Lactation rows follow one of two paths. COME_LATE and GO_EARLY methods regenerate daily
     * periods from the shift after a stored cut-off date. Other methods split each stored detail
     * sub-entry by its own times.
     */
    private void getVaLactationBill(DynamicObject dynamic, DynamicObject entryRow,
                                    BillTimeBuckSplitEnum timeBuckSplitEnum) {
        DynamicObjectCollection dynamicObjectCollection = entryRow.getDynamicObjectCollection("vadetailentry");
        long specialVaMethodId = entryRow.getLong("specialvamethod.id");
        // storageto may be null, and generateSubEntry then regenerates from the entry start date.
        if (specialVaMethodId == BaseSetTimeBreastDayTypeEnum.COME_LATE.id
                || specialVaMethodId == BaseSetTimeBreastDayTypeEnum.GO_EARLY.id) {
            LocalDate storageToLocalDate = WTCDateUtils.toLocalDate(entryRow.getDate("storageto"));
            generateSubEntry(dynamic, entryRow, dynamicObjectCollection, storageToLocalDate);
        } else if (!CollectionUtils.isEmpty(dynamicObjectCollection)) {
            // Each sub-entry is split like a by-shift bill, scanning from the day before its start
            // to the day after its end.
            for (DynamicObject subEntryRow : dynamicObjectCollection) {
                LocalDateTime realStartDate = WTCDateUtils.toLocalDateTime(subEntryRow.getDate("vaentrystarttime"));
                LocalDateTime realEndDate = WTCDateUtils.toLocalDateTime(subEntryRow.getDate("vaentryendtime"));
                LocalDate start = realStartDate.toLocalDate().plusDays(-1);
                LocalDate end = realEndDate.toLocalDate().plusDays(1);
                while (start.compareTo(end) <= 0) {
                    getVaOptionalBill(dynamic, entryRow, subEntryRow,
                            timeBuckSplitEnum, realStartDate, realEndDate, start);
                    start = start.plusDays(1);
                }
            }
        }
    }

    /**
     * Builds lactation buckets in two parts. Sub-entries dated before the generation start date
     * are split from their stored times, and every day from that start date to the entry end is
     * rebuilt from the shift and the daily allowance.
     */
    private void generateSubEntry(DynamicObject dynamic, DynamicObject entryRow,
                                  DynamicObjectCollection subEntryRows, LocalDate storageTo) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("\u91cd\u65b0\u62c6\u5f00\u59cb\uff0centryRow.pkvalue:{}, storageTo:{}, GENERATE_WAY:{}",
                    entryRow.getPkValue(), storageTo, GENERATE_WAY);
        }
        long specialVaMethodId = entryRow.getLong("specialvamethod.id");
        String specialExtJson = entryRow.getString("specialextjson");
        Date entryStartDate = entryRow.getDate("entrystartdate");
        Date entryEndDate = entryRow.getDate("entryenddate");
        VaLactationTimeStorage timeStorage = JSON.parseObject(specialExtJson, VaLactationTimeStorage.class);
        BigDecimal offTimePerDay = timeStorage.getOffTimePerDay();
        // Converts the hours-per-day allowance into whole seconds. 1.5 hours gives 5400, and any
        // fraction of a second is dropped.
        long offTimeSecondPerDay = offTimePerDay.multiply(BigDecimal.valueOf(3600)).longValue();

        // The chosen start date decides how much comes from stored sub-entries and how much is
        // regenerated from the shift.
        LocalDate generateBeginDate;
        // Way "0" starts after the entry end date. Every sub-entry up to the end is then taken as
        // stored, and the regeneration loop does not run.
        if (WTCStringUtils.equals(GENERATE_WAY, "0")) {
            generateBeginDate = WTCDateUtils.toLocalDate(WTCDateUtils.addDays(entryEndDate, 1));
        } else if (WTCStringUtils.equals(GENERATE_WAY, "2")
                || storageTo == null) {
            generateBeginDate = WTCDateUtils.toLocalDate(entryStartDate);
        } else {
            // 结存日期晚于分录开始日期时从结存日期后一天重新生成，否则从分录开始日期生成
            generateBeginDate = storageTo.isAfter(WTCDateUtils.toLocalDate(entryStartDate))
                    ? storageTo.plusDays(1) : WTCDateUtils.toLocalDate(entryStartDate);
        }

        // Sub-entries dated on or after the start date are ignored, because those days are
        // regenerated below.
        for (DynamicObject subEntryRow : subEntryRows) {
            LocalDate rosterDate = WTCDateUtils.toLocalDate(subEntryRow.getDate("vaentrydate"));
            // Example: storageto is day D+9 and the entry starts on day D. Generation starts on
            // D+10, and sub-entries dated up to D+9 are split as stored.
            if (generateBeginDate.isAfter(rosterDate)) {
                LocalDateTime realStartDate = WTCDateUtils.toLocalDateTime(subEntryRow.getDate("vaentrystarttime"));
                LocalDateTime realEndDate = WTCDateUtils.toLocalDateTime(subEntryRow.getDate("vaentryendtime"));
                LocalDate start = realStartDate.toLocalDate().plusDays(-1);
                LocalDate end = realEndDate.toLocalDate().plusDays(1);
                while (start.compareTo(end) <= 0) {
                    getVaOptionalBill(dynamic, entryRow, subEntryRow,
                            BillTimeBuckSplitEnum.VA_BILL_PRAM, realStartDate, realEndDate, start);
                    start = start.plusDays(1);
                }
            }
        }
        // Walks each day from the start date through the entry end date. Days without a shift spec
        // are skipped.
        LocalDate rosterDate = generateBeginDate;
        while (!rosterDate.isAfter(WTCDateUtils.toLocalDate(entryEndDate))) {
            ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(rosterDate);
            if (shiftSpec != null) {
                // An off day gets a SELF_DURATION bucket carrying only the allowance in seconds,
                // without times.
                if (shiftSpec.getOffNonPlan()) {
                    AttBillTimeBucket.Builder builder = buildBaseInfo(dynamic, entryRow, BillTimeBuckSplitEnum.VA_BILL_PRAM);
                    Long id = (Long) entryRow.getPkValue();
                    builder.rosterDate(rosterDate).id(id);
                    builder.billNonPlanEnum(BillNonPlanEnum.SELF_DURATION);
                    builder.duration(offTimeSecondPerDay);
                    rowSplitResult.add(builder.build());
                } else {
                    LocalDateTime earliestShiftTime = shiftSpec.getRealEarliestShiftTime(rosterDate);
                    LocalDateTime lastShiftTime = shiftSpec.getRealLastShiftTime(rosterDate);
                    LocalDateTime startDateTime = earliestShiftTime;
                    LocalDateTime endDateTime = lastShiftTime;
                    // GO_EARLY takes the allowance from the end of the shift, never starting
                    // before the earliest shift time. With a 09:00–18:00 shift and 5400 seconds
                    // this gives 16:30–18:00.
                    if (specialVaMethodId == BaseSetTimeBreastDayTypeEnum.GO_EARLY.id) {
                        startDateTime = lastShiftTime.plusSeconds(-offTimeSecondPerDay);
                        if (earliestShiftTime.isAfter(startDateTime)) {
                            startDateTime = earliestShiftTime;
                        }
                    } else {
                        // Otherwise (COME_LATE) the allowance is taken from the start of the
                        // shift, never past the last shift time. The same example gives
                        // 09:00–10:30.
                        endDateTime = startDateTime.plusSeconds(offTimeSecondPerDay);
                        if (endDateTime.isAfter(lastShiftTime)) {
                            endDateTime = lastShiftTime;
                        }
                    }
                    // The generated period is then cut to work sessions through getVaOptionalBill,
                    // with that day as the roster day.
                    getVaOptionalBill(dynamic, entryRow, null,
                            BillTimeBuckSplitEnum.VA_BILL_PRAM, startDateTime, endDateTime, rosterDate);
                }
            }
            rosterDate = rosterDate.plusDays(1);
        }
    }

    /**
     * 加班单据拆单
     *
     * @param dynamic
     * @param entryRow
     * @param timeBuckSplitEnum
     */
    private void getTlOptionalBill(DynamicObject dynamic, DynamicObject entryRow,
                                   BillTimeBuckSplitEnum timeBuckSplitEnum) {

        // Makes exactly one bucket from the row's raw start and end, neither clipped to the shift
        // nor split around breaks. Its roster date is the ascription field set by doInit.
        LocalDateTime realStartDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.startDate));
        LocalDateTime realEndDate = WTCDateUtils.toLocalDateTime(entryRow.getDate(timeBuckSplitEnum.endDate));
        /*只拆成一段就OK*/
        rowSplitResult.add(AttBillTimeBucket.with().attPersonId(personId)
                .billId((Long) dynamic.getPkValue()).billTypeBig("BT").endTime(realEndDate)
                .id((Long) entryRow.getPkValue())
                .number(dynamic.getString("billno")).rosterDate(ascription).startTime(realStartDate)
                .billType(entryRow.getLong(timeBuckSplitEnum.billType))
                .type(BillTimeBucketType.BILL_ONE_SHIFT)
                .entryRowDy(entryRow)
                .build());
    }


    /**
     * 预建拆单基础信息
     *
     * @param dynamic
     * @param entryRow
     * @param timeBuckSplitEnum
     * @return
     */
    private AttBillTimeBucket.Builder buildBaseInfo(DynamicObject dynamic, DynamicObject entryRow,
                                                    BillTimeBuckSplitEnum timeBuckSplitEnum) {

        // Shared starting builder. The person comes from the bill header, the big type is "BT"
        // only for TL_BILL_PRAM and "VA" otherwise, and the type is BILL_ONE_SHIFT. Callers add
        // the roster date, the times or a non-plan marker.
        AttBillTimeBucket.Builder builder = AttBillTimeBucket.with().attPersonId(dynamic.getLong(timeBuckSplitEnum.personId))
                .billId((Long) dynamic.getPkValue())
                .billTypeBig((BillTimeBuckSplitEnum.TL_BILL_PRAM == timeBuckSplitEnum ? "BT" : "VA"))
                .id((Long) entryRow.getPkValue()).number(dynamic.getString("billno"))
                .billType(entryRow.getLong(timeBuckSplitEnum.billType))
                .type(BillTimeBucketType.BILL_ONE_SHIFT)
                .entryRowDy(entryRow)
                .vaBillDyn(dynamic);
        return builder;
    }


}
