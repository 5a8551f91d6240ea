/*
 * Loads attendance revision records for a set of persons over a date range and splits them into
 * period-level adjustments and per-day adjustments, then supplies the helpers used to apply those
 * adjustments. Applying an adjustment converts an item's stored value, usually seconds, into the
 * adjustment's unit, adds or subtracts the adjustment, and wraps the result and its before and
 * after values in a new AttItemValue. Other helpers copy trim results onto data objects and build
 * or reuse period total main records and their detail records. builtTotalTrim keeps a caller-owned
 * map from original main ids to copied ids across calls, so each original main record is copied at
 * most once. The static revisionHisHelper is the only shared state, and only the revision query
 * uses it.
 */
package kd.wtc.wtes.business.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrim;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * Static helpers only; apart from the revision helper and logger, nothing is kept between calls,
 * so each caller owns the lists and maps it passes in.
 */
public class AttRecordTrimUtil {
    private static final Log LOGGER = LogFactory.getLog(AttRecordTrimUtil.class);
    /**
     * Bound to the revision history entity and shared by all threads calling
     * listByAttPersonIdAndRangeDate.
     */
    private static HRBaseServiceHelper revisionHisHelper = new HRBaseServiceHelper("wtte_revisionhis");

    /**
     * Every field read in ListAttRecordAdjustEntity and getAttRecordAdjustEntity must be listed
     * here, or the query will not load it.
     */
    private static final String SELECT_FIELDS =
            "startdate,enddate,revisiontype,attfilebase.attperson.id,attitem.id,attitem.name,attitem.unit," +
                    "attitemto.id,attfilebase.id,id,revisionentryid,adjusttype,value,datastatus,modifier.id";

    /**
     * The database query may cover a wider range than fromDate..toDate, because it uses the
     * account's period bounds when they exist. Only day entries are then clipped back to
     * fromDate..toDate; period entries are kept whole.
     */
    public static AttRecordTrim listByAttPersonIdAndRangeDate(Collection<Long> attPersonIds, LocalDate fromDate, LocalDate toDate,
                                                              AttPeriodTable attPeriodTable) {
        Date periodStartDate;
        Optional<PerAttPeriod> optionalMin = attPeriodTable.getAccountMinAttPeriodBeginDate();
        // Example: fromDate is the 10th and the earliest period begins on the 1st, so the query
        // starts on the 1st and finds period records that start before the requested range.
        periodStartDate = optionalMin.isPresent() ? optionalMin.get().getPerAttBeginDate() : WTCDateUtils.toDate(fromDate);
        Date periodEndDate;
        Optional<PerAttPeriod> optionalMax = attPeriodTable.getAccountMaxAttPeriodEndDate();
        periodEndDate = optionalMax.isPresent() ? optionalMax.get().getPerAttEndDate() : WTCDateUtils.toDate(toDate);

        DynamicObject[] dynamicObjects = revisionHisHelper.queryOriginalArray(SELECT_FIELDS,
                getQueryCondition(attPersonIds, periodStartDate, periodEndDate));
        List<AttRecordAdjust> attDayRecordAdjustList = new ArrayList<>(16);
        List<AttRecordAdjust> attPeriodRecordAdjustList = new ArrayList<>(16);
        // A null or empty query result still yields an AttRecordTrim holding two empty lists,
        // never null.
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            for (DynamicObject dynamicObject : dynamicObjects) {
              ListAttRecordAdjustEntity(dynamicObject,fromDate,toDate,
                      attDayRecordAdjustList, attPeriodRecordAdjustList);
            }
        }
        return AttRecordTrim.with().attDayRecordAdjustList(attDayRecordAdjustList)
                .attPeriodRecordAdjustList(attPeriodRecordAdjustList).build();
    }

    /**
     * Routes one revision row either to the period list or to the day list. Rows missing either
     * date are dropped without any message.
     */
    private static void  ListAttRecordAdjustEntity(DynamicObject dynamicObject,LocalDate fromDate,LocalDate toDate,
                                                     List<AttRecordAdjust> attDayRecordAdjustList
            , List<AttRecordAdjust> attPeriodRecordAdjustList){

        LocalDate endDate =  WTCDateUtils.toLocalDate(dynamicObject.getDate("enddate"));
        LocalDate startDate =  WTCDateUtils.toLocalDate(dynamicObject.getDate("startdate"));

        if (endDate == null || startDate == null) {
            return;
        }
        // Only the exact value "period" takes this path; any other revision type, including null,
        // is treated as a day adjustment. Period entries carry a null calculateDate.
        if (HRStringUtils.equals(dynamicObject.getString("revisiontype"), "period")) {
            attPeriodRecordAdjustList.add(getAttRecordAdjustEntity(dynamicObject, null));
        } else {
            // Day adjustments are expanded to one entry per day within the requested range
            for (LocalDate calculateDate = startDate; endDate.compareTo(calculateDate) >= 0; calculateDate = calculateDate.plusDays(1)) {
                // Example: a record spanning the 1st to the 5th, queried for the 3rd to the 10th,
                // adds three entries, for the 3rd, 4th and 5th. If endDate is before startDate the
                // loop adds nothing.
                if (calculateDate.compareTo(fromDate) >= 0 && calculateDate.compareTo(toDate) <= 0) {
                    attDayRecordAdjustList.add(getAttRecordAdjustEntity(dynamicObject, calculateDate));
                }
            }
        }

    }

    /**
     * Builds one adjustment entity from a revision row. Each expanded day entry still carries the
     * whole record's start and end dates, and createTime and modifyTime both come from today's
     * LocalDate rather than from the row.
     */
    private static AttRecordAdjust getAttRecordAdjustEntity(DynamicObject dynamicObject, LocalDate calculateDate) {
        long attPersonId = dynamicObject.getLong("attfilebase.attperson.id");
        Date now = WTCDateUtils.toDate(LocalDate.now());

        return AttRecordAdjust.with()
                .attPersonId(attPersonId)
                .attfileId(dynamicObject.getLong("attfilebase.id"))
                .calculateDate(calculateDate)
                .bemoveItemId(dynamicObject.getLong("attitemto.id"))
                .revisionType(dynamicObject.getString("revisiontype"))
                .itemId(dynamicObject.getLong("attitem.id"))
                .itemName(dynamicObject.getString("attitem.name"))
                .adjustTrimId(dynamicObject.getLong("id"))
                .adjustDetailId(dynamicObject.getLong("revisionentryid"))
                .trimType(dynamicObject.getString("adjusttype"))
                .itemUnit(dynamicObject.getString("attitem.unit"))
                .valueUpdate(dynamicObject.getBigDecimal("value"))
                .datastatus(dynamicObject.getString("datastatus"))
                .createTime(now)
                .modifier(dynamicObject.getLong("modifier.id"))
                .modifyTime(now)
                .startDate( WTCDateUtils.toLocalDate(dynamicObject.getDate("startdate")))
                .endDate( WTCDateUtils.toLocalDate(dynamicObject.getDate("enddate")))
                .build();
    }

    /**
     * Overlap test: a record matches when it starts on or before toDate and ends on or after
     * fromDate. Example: a record from the 1st to the 5th matches the range 5th to 10th, since 1st
     * <= 10th and 5th >= 5th.
     */
    private static QFilter[] getQueryCondition(Collection<Long> attPersonIds, Date fromDate, Date toDate) {
        // Active adjustments of the given persons overlapping the date range
        QFilter attPersonIdsFilter = new QFilter("attfilebase.attperson", "in", attPersonIds);
        QFilter fromDateFilter = new QFilter("startdate", "<=", toDate);
        QFilter toDateDateFilter = new QFilter("enddate", ">=", fromDate);
        QFilter statusFilter = new QFilter("datastatus", "=", "1");
        return new QFilter[]{
                attPersonIdsFilter, fromDateFilter, toDateDateFilter, statusFilter
        };

    }


    /**
     * Checks the chain prerequisites in order: shift table, shift spec for the chain date, item
     * spec data, then trim data. It returns an exclusion with a warning for the first one missing,
     * and null when all are present, so callers must read null as "continue".
     */
    public static TieDataResultStd vailte(TieContextStd context){
        LocalDate chainDate = context.getChainDate();
        long attPersonId = context.getAttPersonId();
        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        if (shiftTableSingle == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, String.format(Locale.ROOT,
                    "There is no attDayRecordTrimEvaluator shiftTableSingle exists for attPersonId=%s", attPersonId)));
        }

        ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(chainDate);
        if (shiftSpec == null) {
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, String.format(Locale.ROOT,
                    "There is no attDayRecordTrimEvaluator shiftSpec exists for attPersonId=%s, chainDate=%s", attPersonId, chainDate)));
        }
        AttItemSpecData attItemSpecData=ContextUtil.getAttItemSpecData(context);
        if(null==attItemSpecData){
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, "There is no attDayRecordTrimEvaluator AttItemSpecData exists"));
        }
        AttRecordTrimData attRecordTrimData = ContextUtil.getAttRecordTrimtData(context);
        if(null==attRecordTrimData){
            return TieDataResultStd.exclusion(new TieMessageStd(TieMsgLevel.WARNING, "There is no attDayRecordTrimEvaluator attRecordAdjustData exists"));
        }
        return null;
    }

    public static int getPrecisionTail(String oldPrecisionTail) {
        // Maps the precision tail code to a BigDecimal rounding mode: half-up by default, down for "2", up for "3"
        int precisionTail = 4;
        if(HRStringUtils.equals("2",oldPrecisionTail)){
            precisionTail = 1;
        }else if(StringUtils.equals("3",oldPrecisionTail)){
            precisionTail = 0;
        }
        return precisionTail;
    }

    /**
     * Null seconds give zero instead of failing. Example: 5400 seconds with scale 2 and mode 4
     * gives 1.50 hours.
     */
    public static BigDecimal secondToHour(BigDecimal seconds, int scale, int roundingModeInt) {
        if (seconds == null) {
            return BigDecimal.ZERO;
        }
        return seconds.divide(BigDecimal.valueOf(3600), scale, roundingModeInt);
    }

    /**
     * Example: 90 seconds with scale 1 and mode 4 gives 1.5 minutes; a null input gives zero.
     */
    public static BigDecimal secondToMinute(BigDecimal seconds, int scale, int roundingModeInt) {
        if (seconds == null) {
            return BigDecimal.ZERO;
        }
        return seconds.divide(BigDecimal.valueOf(60), scale, roundingModeInt);
    }

    /**
     * No rounding is applied here; 1.5 minutes gives 90.0 seconds, and null gives zero.
     */
    public static BigDecimal minuteToSecond(BigDecimal minute){
        if (minute == null) {
            return BigDecimal.ZERO;
        }
        return minute.multiply(BigDecimal.valueOf(60));
    }

    /**
     * Example: 1.5 hours gives 5400.0 seconds; null gives zero.
     */
    public static BigDecimal hourToSecond(BigDecimal hour){
        if (hour == null) {
            return BigDecimal.ZERO;
        }
        return hour.multiply(BigDecimal.valueOf(3600));
    }

    /**
     * Both values must be non-null; when isAdd is false the adjustment is subtracted from
     * valueBefore.
     */
    private static BigDecimal calculateValue(boolean isAdd, BigDecimal valueBefore, BigDecimal adjustValue) {
        return isAdd ? valueBefore.add(adjustValue) : valueBefore.subtract(adjustValue);
    }

    /**
     * Applies one adjustment to an item's current value and returns a new AttItemValue;
     * curAttItemValue itself is not changed. When isUpNode is true, valueBefore is taken as
     * already in the adjustment's unit. Otherwise it is taken as seconds and converted first. The
     * before and after values of a move target are copied from resultAttRecordTrimResult when one
     * is given.
     */
    public static AttItemValue builtAttitemValueWithParent(AttItemSpec attItemSpec, AttRecordAdjust attRecordAdjust,
                                             BigDecimal valueBefore, AttItemValue curAttItemValue, ShiftSpec shiftSpec, boolean isAdd,boolean isUpNode,
                                                           AttRecordTrimResult resultAttRecordTrimResult) {
       List<TieDataNodeStd> parentDataNodes = null;
        if (curAttItemValue == null) {
            // With no current value there are no parent nodes, so the new value starts with an
            // empty parent list.
            parentDataNodes =Collections.EMPTY_LIST;
        }
        else {
            parentDataNodes = curAttItemValue.parentDataNodes();
        }
        // A missing prior value counts as zero, so an adjustment on an item with no value yields
        // the adjustment itself, or its negation when subtracting.
        if(valueBefore==null) valueBefore=BigDecimal.ZERO;
        int dataAccuracy=attItemSpec.getDataAccuracy();
        // Scale and rounding mode come from the item spec and only affect the seconds-to-hour and
        // seconds-to-minute conversions below.
        int precisionTail=getPrecisionTail(attItemSpec.getPrecisionTail());
        // The switch uses the unit stored on the adjustment, not the item spec's own unit.
        String itemUnit = attRecordAdjust.getItemUnit();
        AttItemInstance attItemInstance;
        BigDecimal valueAfter;
        BigDecimal second;
        BigDecimal valueToAfter=null;

        BigDecimal valueToBefore=null;
        if(resultAttRecordTrimResult!=null) {
             valueToAfter = resultAttRecordTrimResult.getValueAfter();
             valueToBefore = resultAttRecordTrimResult.getValueBefore();
        }
        // Both lists are handed to the instance empty and are not filled here.
        List<AttRecordTrimResult> attRecordMoveTrimResultList=Lists.newArrayListWithExpectedSize(16);
        List<AttRecordTrimResult> attRecordTrimResultList=Lists.newArrayListWithExpectedSize(16);
        // Unless isUpNode, valueBefore is in seconds and is converted to the item unit first
        switch (itemUnit) {
            // "time" values are not converted: the result goes into the instance's second
            // argument, and the day and seconds arguments are null and zero.
            case "time":
                valueAfter = calculateValue(isAdd, valueBefore, attRecordAdjust.getValueUpdate());
                attItemInstance=new AttItemInstance(attItemSpec,valueAfter,null,
                        BigDecimal.ZERO,attRecordMoveTrimResultList,AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust)
                        .valueAfter(valueAfter).valueBefore(valueBefore)
                        .valueToBefore(valueToBefore).valueToAfter(valueToAfter).build(),attRecordTrimResultList);
                break;
            // For days, the shift spec converts seconds to days, and the adjusted day value is
            // converted back to seconds with the same shift spec for the instance.
            case "day":
                valueBefore=isUpNode?valueBefore:shiftSpec.secondsToDays(valueBefore);
                valueAfter = calculateValue(isAdd, valueBefore, attRecordAdjust.getValueUpdate());
                attItemInstance=new AttItemInstance(attItemSpec,null,valueAfter,
                   shiftSpec.daysToSecondDecimal(valueAfter),attRecordMoveTrimResultList,AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust)
                   .valueAfter(valueAfter).valueBefore(valueBefore)
                    .valueToBefore(valueToBefore).valueToAfter(valueToAfter).build(),attRecordTrimResultList);
                break;
            case "hour":
                // Example: valueBefore 5400 seconds, scale 2, mode 4 gives 1.50 hours; adding 0.5
                // gives 2.00 hours, which is stored as 7200.00 seconds plus the shift spec's day
                // equivalent.
                valueBefore=isUpNode?valueBefore:secondToHour(valueBefore,dataAccuracy,precisionTail);
                valueAfter = calculateValue(isAdd, valueBefore, attRecordAdjust.getValueUpdate());
                second=hourToSecond(valueAfter);
                attItemInstance=new AttItemInstance(attItemSpec,null,
                        shiftSpec.secondsToDays(second),second,attRecordMoveTrimResultList,AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust)
                        .valueAfter(valueAfter).valueBefore(valueBefore)
                        .valueToBefore(valueToBefore).valueToAfter(valueToAfter).build(),attRecordTrimResultList);
                break;
            case "minute":
                // Example: 90 seconds becomes 1.5 minutes; adding 2 gives 3.5 minutes, which is
                // stored as 210.0 seconds.
                valueBefore=isUpNode?valueBefore:secondToMinute(valueBefore,dataAccuracy,precisionTail);
                valueAfter = calculateValue(isAdd, valueBefore, attRecordAdjust.getValueUpdate());
                second=minuteToSecond(valueAfter);
                attItemInstance = new AttItemInstance(attItemSpec,null,shiftSpec.secondsToDays(second),
                        second,attRecordMoveTrimResultList,AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust)
                        .valueAfter(valueAfter).valueBefore(valueBefore)
                        .valueToBefore(valueToBefore).valueToAfter(valueToAfter).build(),attRecordTrimResultList);
                break;
            // Any other unit is treated as seconds, and valueBefore is used unconverted even when
            // isUpNode is false.
            default:
                valueAfter = calculateValue(isAdd, valueBefore, attRecordAdjust.getValueUpdate());
                second=valueAfter;
                attItemInstance =new AttItemInstance(attItemSpec,null,shiftSpec.secondsToDays(second),
                        second,attRecordMoveTrimResultList,AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust)
                        .valueAfter(valueAfter).valueBefore(valueBefore)
                        .valueToBefore(valueToBefore).valueToAfter(valueToAfter).build(),attRecordTrimResultList);
        }
        // Extra labels from the previous instance are carried onto the new one so that adjusting
        // an item does not lose them.
        if(curAttItemValue!=null) {
            attItemInstance.getExtraLabels().addAll(curAttItemValue.getAttItemInstance().getExtraLabels());
        }

        // The new value refers to the same parent node list as the current value rather than a
        // copy made here.
        AttItemValue newAttItemValue = AttItemValue.builder().attItemInstance(attItemInstance).parentDataNodes(parentDataNodes).build();
        return  newAttItemValue;
    }

    /**
     * Builds a zero value for an item with no data and no parents. "time" items use the
     * two-argument constructor; all other units set both the day and seconds arguments to zero.
     */
    public static AttItemValue builtNewAttitemValueWithOutParent(AttItemSpec attItemSpec) {
        List<TieDataNodeStd> parentDataNodes = Collections.EMPTY_LIST;
        BigDecimal valueBefore = BigDecimal.ZERO;
        String itemUnit = attItemSpec.getUnit();
        AttItemInstance attItemInstance;
        switch (itemUnit) {
            case "time":
                attItemInstance = new AttItemInstance(attItemSpec, valueBefore);
                break;
            default:
                attItemInstance = new AttItemInstance(attItemSpec, valueBefore, valueBefore);
                break;
        }
        AttItemValue newAttItemValue = AttItemValue.builder().attItemInstance(attItemInstance).parentDataNodes(parentDataNodes).build();
        return newAttItemValue;
    }

    /**
     * Matches by AttItemSpec.equals and returns the last match, so later entries win; an empty
     * list or no match gives null.
     */
    public static AttItemValue getAttItemSpecAttItemValue(AttItemSpec attItemSpec,List<AttItemValue> attItemValueList) {
        List<AttItemValue> filterList = attItemValueList.stream().filter(attItemValue -> attItemValue.getAttItemInstance().getAttItemSpec().equals(attItemSpec)).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(filterList)) {
            return filterList.get(filterList.size()-1);
        }
        return null;
    }

    /**
     * Looks up the item's current value in this order: the last node of the current phase that
     * contains the item, then attItemValueMap by bid, then a new zero value. When isbeMove is true
     * and nothing is found, it returns null instead of a zero value.
     */
    public static AttItemValue getCurAttItemInstance(List<TieDataNodeStd> dataNodesInCurPhase,
                                                     Map<Long, AttItemValue> attItemValueMap, AttItemSpec attItemSpec,boolean isbeMove) {
        List<TieDataNodeStd> curPhasecollect = dataNodesInCurPhase.stream().filter(dataNode -> dataNode.containsAttItem(attItemSpec)).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(curPhasecollect)){
            if (!CollectionUtils.isEmpty(attItemValueMap) &&attItemValueMap.containsKey(attItemSpec.getBid())){
                return  attItemValueMap.get(attItemSpec.getBid());
            }
            return isbeMove?null:builtNewAttitemValueWithOutParent(attItemSpec);
        }
      // Take the item instance from the last node of the current phase that contains the item
      TieDataNodeStd nextStepLastNode=curPhasecollect.get(curPhasecollect.size()-1);
       List<AttItemInstance> attItemInstanceList= nextStepLastNode.getAttItemInstances();
      for(AttItemInstance attItemInstance:attItemInstanceList)
      {
         if(attItemInstance.getAttItemSpec().getBid()==attItemSpec.getBid()){
        // When a phase node matches, attItemValueMap must already hold an entry for the item's
        // bid, because that entry's parent nodes are reused here.
        return AttItemValue.builder().attItemInstance(attItemInstance).parentDataNodes(attItemValueMap.get(attItemSpec.getBid()).parentDataNodes()).build();
        }
      }
      // Reached only when the last matching node holds no instance with the same bid.
      return null;
    }

    /**
     * Copies one trim result onto an adjustment data object. The adjustment's modifier is written
     * as both creator and modifier, and the times are those set when the adjustment was built.
     */
    public static void  builtTrimDy(DynamicObject adjustDyn, AttRecordTrimResult attRecordTrimResult){
        AttRecordAdjust attRecordAdjust=attRecordTrimResult.getAttRecordAdjust();
        adjustDyn.set("attitemto", attRecordAdjust.getBemoveItemId());
        adjustDyn.set("attitem", attRecordAdjust.getItemId());
        adjustDyn.set("value", attRecordAdjust.getValueUpdate());
        adjustDyn.set("revisionhisid", attRecordAdjust.getAdjustTrimId());
        adjustDyn.set("creator", attRecordAdjust.getModifier());
        adjustDyn.set("modifier", attRecordAdjust.getModifier());
        adjustDyn.set("createtime", attRecordAdjust.getCreateTime());
        adjustDyn.set("modifytime", attRecordAdjust.getModifyTime());
        adjustDyn.set("attfilebase", attRecordAdjust.getAttfileId());
        adjustDyn.set("valuebefore",attRecordTrimResult.getValueBefore());
        adjustDyn.set("valueafter", attRecordTrimResult.getValueAfter());
        adjustDyn.set("valuebeforeto", attRecordTrimResult.getValueToBefore());
        adjustDyn.set("valueafterto", attRecordTrimResult.getValueToAfter());
    }

    /**
     * Attaches a detail record to a main record, copying the main record on first use. attmainMap
     * must be kept by the caller across calls so that later details of the same original main
     * reuse the copied id.
     */
    public static void  builtTotalTrim(Long attmainId, DynamicObjectCollection mainDynamicObjectList,
                                       DynamicObjectCollection detailDynamicObjectList, List<DynamicObject> mainDynamicObjects,
                                       Map<Long, Long> attmainMap, DynamicObject deatilAttTotalDy) {
        Long newAttmainId = attmainMap.get(attmainId);
        if (newAttmainId == null) {
            // First detail for this main record: copy the main record under a new id
            DynamicObject mainDy = builtMainDynamicObject(attmainId, mainDynamicObjects);
            // If the original main is not in mainDynamicObjects, the detail is not added and
            // nothing is stored in the map, so each later call for that id tries again.
            if (mainDy != null) {
                newAttmainId = mainDy.getLong("id");
                attmainMap.put(attmainId, newAttmainId);
                deatilAttTotalDy.set("attmain", newAttmainId);
                detailDynamicObjectList.add(deatilAttTotalDy);
                mainDynamicObjectList.add(mainDy);
            }
        } else {
            deatilAttTotalDy.set("attmain", newAttmainId);
            detailDynamicObjectList.add(deatilAttTotalDy);
        }
    }


    /**
     * Wraps the collected main and detail records together with the trim results for the caller.
     */
    public static AttPeriodSpliteModel getAttPeriodSpliteModel(DynamicObjectCollection mainDynamicObjectList, DynamicObjectCollection detailDynamicObjectList, List<AttRecordTrimResult> attRecordTrimResultList) {

        AttPeriodSpliteModel attPeriodSpliteModel = new AttPeriodSpliteModel(mainDynamicObjectList, detailDynamicObjectList);
        attPeriodSpliteModel.setAttRecordTrimResultList(attRecordTrimResultList);
        return attPeriodSpliteModel;
    }

    /**
     * Finds the first main record with the given id and copies it into a new total-base object.
     * The copy gets a fresh generated id, so the original record is left as it was.
     */
    private static DynamicObject  builtMainDynamicObject (Long attmainId, List<DynamicObject> mainDynamicObjects) {

        DynamicObject mainDy = mainDynamicObjects.stream().filter(ob -> attmainId.equals(ob.getLong("id"))).findFirst().orElse(null);
        if (mainDy != null) {
            DynamicObject baseAttTotalDy = BusinessDataServiceHelper
                    .newDynamicObject("wtctd_atttotalbase");
            HRDynamicObjectUtils.copy(mainDy, baseAttTotalDy);
            baseAttTotalDy.set("id", DB.genLongId("wtctd_atttotalbase"));
            return baseAttTotalDy;
        }
        return null;
    }

    /**
     * True only when the adjustment matches both the item and the person, has both dates, and the
     * period table finds a period for that person, date span and period id. attitemId and personId
     * must be non-null because they are unboxed.
     */
    public static boolean isAdjust(AttRecordAdjust attRecordAdjust, Long attitemId, Long personId
            , AttPeriodTable attPeriodTable, Long perAttPeriodid) {
        if (attitemId.longValue() != attRecordAdjust.getItemId()
                ||personId.longValue() != attRecordAdjust.getAttPersonId()) {
            return  false;
        }

        LocalDate startDate = attRecordAdjust.getStartDate();
        LocalDate endDate = attRecordAdjust.getEndDate();
        if (startDate == null || endDate == null) {
           return  false;
        }
        Optional<PerAttPeriod> optional = attPeriodTable.getPerAttPeriod(personId, startDate, endDate, perAttPeriodid);
        if (! optional.isPresent()) {
            return  false;
        }
        return true;
    }

    /**
     * Prefers the given item value and falls back to the detail's "valuelong"; returns null when
     * neither is available.
     */
    public static BigDecimal getOrginValue(DynamicObject detailDynamicObject, BigDecimal itemValue) {
        if (itemValue != null) {
            return itemValue;
        }
        if (detailDynamicObject != null) {
            return detailDynamicObject.getBigDecimal("valuelong");
        }
        return null;
    }

    /**
     * The comparison unboxes attmainId and compares numerically. The method returns the "personid"
     * of the first matching main record, or null when none matches.
     */
    public static Long getPersionId(List<DynamicObject> mainDynamicObjects, Long attmainId) {
        DynamicObject main = mainDynamicObjects.stream().filter(ob -> ob.getLong("id") == attmainId).findFirst().orElse(null);
        if (main == null) {
            return null;
        }
        return main.getLong("personid");
    }

    /**
     * For each period adjustment of the given trim type, makes sure the person's period has a
     * total main record and a zero-valued detail record for the adjusted item. New records are
     * appended to the passed main and detail lists, which are changed in place. The period-to-item
     * map is built once before the loop.
     */
    public static void geneAdjustNode(TieAttPeriodContext tieAttPeriodContext, List<DynamicObject> deailDynamicObjects,
                                      AttRecordTrimData attRecordTrimData, List<DynamicObject> mainDynamicObjects, String trimType) {

        Map<Long, List<PerAttPeriod>> periodMap = tieAttPeriodContext.getPerAttPeriodMap();
        Map<String, List<AttRecordAdjust>> adjustmap = attRecordTrimData.getPeriodAdjustRecordMap(trimType);
        Map<String, Map<Long, Long>> map = getPerattPeriodMap(mainDynamicObjects, deailDynamicObjects);
        for (Map.Entry<String, List<AttRecordAdjust>> entry : adjustmap.entrySet()) {
            String key = entry.getKey();
            List<AttRecordAdjust> attRecordAdjustList = entry.getValue();

            for (AttRecordAdjust attRecordAdjust : attRecordAdjustList) {
                // The key starts with the person id
                Long personId = Long.valueOf(key.split("_")[0]);
                // periodMap must hold a list for every person found in the keys. An adjustment
                // whose key matches none of that person's period ids is skipped.
                List<PerAttPeriod> perAttPeriodList = periodMap.get(personId);
                Optional<PerAttPeriod> optional = perAttPeriodList.stream().filter(ob -> HRStringUtils.equals(ob.getId(), key)).findFirst();
                if (!optional.isPresent()) {
                    continue;
                }
                Map<Long, Long> tupelMap = map.get(key);
                if (!CollectionUtils.isEmpty(tupelMap)) {
                    // Main record exists but has no detail for the item: add a detail to an existing main record
                    Long attMainId = tupelMap.get(attRecordAdjust.getItemId());
                    // If the item already has a detail under this period, nothing is added.
                    // Otherwise the new detail is attached to whichever main id the map's iterator
                    // returns first.
                    if(attMainId==null){
                         attMainId=tupelMap.entrySet().iterator().next().getValue();
                        builtWithOutParentNode(tieAttPeriodContext, attRecordAdjust, mainDynamicObjects, deailDynamicObjects,
                                attMainId, optional.get());
                    }
                } else {
                    // No main record for the period yet: create main and detail
                    builtWithOutParentNode(tieAttPeriodContext, attRecordAdjust, mainDynamicObjects, deailDynamicObjects,
                            null, optional.get());
                }
            }
        }
    }

    /**
     * With a null attMainId, a new main record is built from the period, the attendance file and
     * the organisation data valid at the period end date, and then a zero-valued detail is added.
     * If no person model is found, a warning is logged and neither record is added.
     */
    private static void builtWithOutParentNode(TieAttPeriodContext tieAttPeriodContext, AttRecordAdjust attRecordAdjust,
                                               List<DynamicObject> mainDynamicObjectList, List<DynamicObject> deailDynamicObjectList
            , Long attMainId, PerAttPeriod perAttPeriod) {
        if (attMainId == null) {
            // The id is generated from the history sequence although the object is created as the
            // base entity.
            attMainId = DB.genLongId("wtctd_atttotalbasehis");
            AttFileModel attFile = tieAttPeriodContext.getAttFileModelById(perAttPeriod.getPersonId(), perAttPeriod.getFileId());
            DynamicObject mainAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotalbase");
            mainAttTotalDy.set("versionid", tieAttPeriodContext.getVersion());
            mainAttTotalDy.set("id", attMainId);
            mainAttTotalDy.set("personid", perAttPeriod.getPersonId());
            mainAttTotalDy.set("attperattperiodid", perAttPeriod.getId());
            mainAttTotalDy.set("attperattperiodpk", perAttPeriod.getPrimaryId());
            mainAttTotalDy.set("perattperiodid", perAttPeriod.getAttPeriodId());
            LocalDate endDate = tieAttPeriodContext.getPeriodData(perAttPeriod, attFile);
            AttFileCabinet attFileCabinet = tieAttPeriodContext.getAttFileCabinet();
            AttendPersonModel personModel = tieAttPeriodContext.getAttendPersonModel(attFile, endDate);
            if (personModel == null) {
                LOGGER.warn("periodrecord_not_find_personModel_personId={},endDate={}", perAttPeriod.getPersonId(), endDate);
                return;
            }
            CmpEmp cmpEmp = personModel.getCmpEmp();
            // A missing managing scope, company, department, position or job is stored as 0 rather
            // than null.
            mainAttTotalDy.set("managescopevid", cmpEmp != null ? cmpEmp.getId() : 0L);
            // Organisation versions valid at the period end date
            AdminOrg adminOrgByDate = attFileCabinet.getAdminOrgByDate(attFile.getAdminOrgId(), endDate);
            Company companyByDate = attFileCabinet.getCompanyByDate(attFile.getCompanyId(), endDate);
            Position positionByDate = attFileCabinet.getPositionByDate(attFile.getPositionId(), endDate);
            Job jobByDate = attFileCabinet.getJobByDate(attFile.getJobId(), endDate);
            mainAttTotalDy.set("companyvid", companyByDate == null ? 0L : companyByDate.getId());
            mainAttTotalDy.set("departmentvid", adminOrgByDate == null ? 0L : adminOrgByDate.getId());
            mainAttTotalDy.set("positionvid", positionByDate == null ? 0L : positionByDate.getId());
            mainAttTotalDy.set("jobvid", jobByDate == null ? 0L : jobByDate.getId());
            mainAttTotalDy.set("orgid", attFile.getOrgId());
            mainAttTotalDy.set("affiliateadminorgvid", attFile.getAffiliateAdminOrgVid(endDate));
            // Creation time and reckoner come from the request that started the calculation, so
            // all records from one request share them.
            mainAttTotalDy.set("createtime", WTCDateUtils.toDate(tieAttPeriodContext.getRequest().getCreateTime()));
            mainAttTotalDy.set("reckoner", tieAttPeriodContext.getRequest().getCreateUserId());
            mainAttTotalDy.set("perperiodbegindate", perAttPeriod.getPerAttBeginDate());
            mainAttTotalDy.set("perperiodenddate", perAttPeriod.getPerAttEndDate());
            mainAttTotalDy.set("attfileid", attFile.getTimeSeqInfo().getBid());
            mainAttTotalDy.set("attfilevid", attFile.getTimeSeqInfo().getVid());

            // The main record is added only after every field is set, and only on the branch that
            // created it.
            mainDynamicObjectList.add(mainAttTotalDy);
        }

        // Detail record with a zero value for the adjusted item
        Long trimItemId = attRecordAdjust.getItemId();
        AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
        DynamicObject deatilMoveToAttTotalDy = BusinessDataServiceHelper
                .newDynamicObject("wtctd_atttotaldetail");
        deatilMoveToAttTotalDy.set("attmain", attMainId);
        deatilMoveToAttTotalDy.set("perattperiodid", perAttPeriod.getAttPeriodId());
        // The bid must resolve in the item spec data; the null checks below only cover a missing
        // business-object version.
        AttItemSpec attItemSpec = attItemSpecData.getByBid(trimItemId).getBoVersion();
        deatilMoveToAttTotalDy.set("attitemtype", attItemSpec == null ? null : attItemSpec.getItemType());
        deatilMoveToAttTotalDy.set("attitemid", trimItemId);
        deatilMoveToAttTotalDy.set("attitemvid", attItemSpec == null ? null : attItemSpec.getId());
        // Zero starting value, so later adjustments on this detail start from nothing.
        deatilMoveToAttTotalDy.set("valuelong", BigDecimal.ZERO);
        deailDynamicObjectList.add(deatilMoveToAttTotalDy);

    }

    /**
     * Example: a detail with item 7 under main 100, whose "attperattperiodid" is "P1", yields
     * {"P1": {7: 100}}. Details whose main is not in the list are ignored, and when several
     * details share a period and item, the last one read wins.
     */
    private static Map<String, Map<Long, Long>> getPerattPeriodMap(List<DynamicObject> mainDynamicObjects, List<DynamicObject> deailDynamicObjects) {
        Map<Long, List<DynamicObject>> dyMap = mainDynamicObjects.stream().collect(Collectors.groupingBy(ob -> ob.getLong("id")));
        // attperattperiodid -> (attitemid -> attmain id)
        Map<String, Map<Long, Long>> map = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject deailDynamicObject : deailDynamicObjects) {
            Long attitemId = deailDynamicObject.getLong("attitemid");
            Long attMainId = deailDynamicObject.getLong("attmain");
            List<DynamicObject> mainObjectList = dyMap.get(attMainId);
            if (!CollectionUtils.isEmpty(mainObjectList)) {
                Map<Long, Long> attitemMap = map.computeIfAbsent(mainObjectList.get(0).getString("attperattperiodid"), key -> new HashMap<>(16));
                attitemMap.put(attitemId, attMainId);
            }
        }
        return map;
    }
}
