/*
 * Turns one attendance person's bill time buckets into flat field maps that formula providers
 * read: overtime, leave and business-trip requests, plus data-source access conditions per
 * business type. Each public method takes the TieContextStd stored under "context" in paramMap and
 * reads the person's buckets from it. Each qualifying bucket's entry row becomes a map with the
 * request code and ID, a type name in the given language, start and end times and a length in
 * seconds. The billCommonInfo overloads fill those shared keys. Leave and trip results are merged
 * to one map per entry row, and every result list is returned as an array of unmodifiable maps.
 */
package kd.wtc.wtes.business.executor.formula.provider.service;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.daterange.access.AccessDto;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttendAttr;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.model.DasoConf;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtp.utils.FlxTimeBucketUtils;

/**
 * Holds no per-call state, so one instance can serve every provider call; each method works only
 * on the map built from its own paramMap.
 */
public class TieProviderBillService {
    private static final Log LOG = LogFactory.getLog(TieProviderBillService.class);

    /**
     * Returns OT buckets as maps holding the type name, the request type, and shiftDate and
     * assignmentDate as Date values; only one map per requestBillID survives.
     */
    public Object[] getOTBillObjectArray(Map<String, Object> paramMap, String lang) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        List<AttBillTimeBucket> billTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(context.getAttPersonId());
        List<Map<String, Object>> res = Lists.newArrayListWithCapacity(attBillTimeBucketData.getBtbId2Btb().size());
        for (AttBillTimeBucket attBillTimeBucket : billTimeBuckets) {
            Map<String, Object> map = new HashMap<>();
            // A new map is created before this check, but only OT buckets are filled and added.
            if (!"OT".equals(attBillTimeBucket.getBillTypeBig())) {
                continue;
            }

            DynamicObject billDyn = attBillTimeBucket.getOtpBillDyn();
            DynamicObject rowDy = attBillTimeBucket.getEntryRowDy();
            // The log argument is true when the bill header is missing and false when only the
            // entry row is missing.
            if (billDyn == null || rowDy == null) {
                LOG.warn("billDyn is null or rowDy is null,{}",billDyn == null);
                continue;
            }
            // Must run before the keys below, because it also sets lengthOfTime, startTime and
            // endTime from the row fields that match the OT apply type.
            billCommonInfo(map, attBillTimeBucket, rowDy);
            String otApplyType = billDyn.getString("otapplytype");
            // Apply type "1" takes the name from sdottype; any other value, null included, takes
            // it from scottype.
            String billBizType = "1".equals(otApplyType) ? rowDy.getLocaleString("sdottype.name").get(lang) : rowDy.getLocaleString("scottype.name").get(lang);
            map.put("billBizType",billBizType);
            // shiftDate is added only when the bucket has a start time, and it is that start's
            // calendar day.
            if (attBillTimeBucket.getStartTime() != null) {
                map.put("shiftDate", WTCDateUtils.toDate(attBillTimeBucket.getStartTime().toLocalDate()));
            } else {
                map.put("assignmentDate", WTCDateUtils.toDate(attBillTimeBucket.getRosterDate()));
            }

            // The key is written again here, so assignmentDate is the roster date in both branches
            // above.
            map.put("assignmentDate",WTCDateUtils.toDate(attBillTimeBucket.getRosterDate()));
            map.put("requestType",otApplyType);
            res.add(map);

        }
        // When several buckets point to the same entry row, the map added last wins, and the
        // resulting order follows the hash map, not the bucket order.
        res = removeDuplicates(res, "requestBillID");
        return res.stream().map(hashMap -> Collections.unmodifiableMap(hashMap)).collect(Collectors.toList()).toArray();
    }

    // 移除重复的map list
    private static List<Map<String, Object>> removeDuplicates(List<Map<String, Object>> list, String keyField) {
        // A null key is kept as one entry like any other value, so maps without the field collapse
        // to a single map.
        Map<Object, Map<String, Object>> uniqueMap = Maps.newHashMapWithExpectedSize(list.size());
        for (Map<String, Object> map : list) {
            Object keyValue = map.get(keyField);
            // 相同键值只保留最后遇到的map
            uniqueMap.put(keyValue, map);
        }
        return new ArrayList<>(uniqueMap.values());
    }

    /**
     * Builds leave maps straight from the VP bills stored in the init params under
     * "BILL_DYNAMICOBJECT", for entry rows whose start method is "3"; getVaBillObjectArray skips
     * those rows in its bucket loop and adds these maps instead.
     */
    private List<Map<String,Object>> getVaBillOption(TieContextStd context,String lang) {
        // The cast assumes the init param holds a map from plan sign to bill list; a missing VP
        // list makes the loop below fail.
        Map<String, List<DynamicObject>> listMap = (Map<String, List<DynamicObject>>)context.getInitParams().get("BILL_DYNAMICOBJECT");
        List<DynamicObject> vaDyList = listMap.get(AttFilePlanEnum.VP.getSign());
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        List<Map<String, Object>> res = Lists.newArrayListWithCapacity(attBillTimeBucketData.getBtbId2Btb().size());
        for (DynamicObject vaDy : vaDyList) {
            DynamicObjectCollection rowDys = vaDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject rowDy : rowDys) {
                if (!"3".equals(rowDy.getString("entrystartmethod"))){
                    continue;
                }
                Map<String, Object> map = new HashMap<>();
                billCommonInfo(map,"VA",rowDy,vaDy);
                map.put("billBizType", rowDy.getLocaleString("entryvacationtype.name").get(lang));
                ResManager.loadKDString("\u4f11\u5047", "AttStatusEnum_0", "wtc-wtes-business", new Object[0]);
                map.put("bizTypeCode", "VA");
                // entryvatimehour is in hours and becomes minutes, so 1.5 gives 90.
                map.put("validLengthOfTime", rowDy.getBigDecimal("entryvatimehour").multiply(BigDecimal.valueOf(60)));
                map.put("startTimeType", rowDy.getString("entrystartmethod"));
                map.put("endTimeType", rowDy.getString("entryendmethod"));
                map.put("specialvatype", rowDy.getString("specialvatype"));
                map.put("specialvamethod", rowDy.getString("specialvamethod.number"));
                // A copy of owndate is stored, so later changes to the map value do not touch the
                // row.
                map.put("assignmentDate",new Date(rowDy.getDate("owndate").getTime()));

                res.add(map);
            }
        }
        return res;
    }
    /**
     * Collects leave maps from VA buckets whose rows do not use start method "3", adds the
     * method-"3" rows from getVaBillOption, then merges each requestBillID group into one map.
     */
    public Object[] getVaBillObjectArray(Map<String, Object> paramMap, String lang) {

        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        List<AttBillTimeBucket> billTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(context.getAttPersonId());
        List<Map<String, Object>> res = Lists.newArrayListWithCapacity(attBillTimeBucketData.getBtbId2Btb().size());
        for (AttBillTimeBucket attBillTimeBucket : billTimeBuckets) {
            Map<String, Object> map = new HashMap<>();
            if (!"VA".equals(attBillTimeBucket.getBillTypeBig())) {
                continue;
            }
            DynamicObject rowDy = attBillTimeBucket.getEntryRowDy();
            // rowDy is read without a null check, unlike the OT path.
            if ("3".equals(rowDy.getString("entrystartmethod"))){
                // 剔除时间排班的
                continue;
            }

            billCommonInfo(map, attBillTimeBucket, rowDy);
            map.put("billBizType", rowDy.getLocaleString("entryvacationtype.name").get(lang));
            map.put("bizTypeCode", attBillTimeBucket.getBillTypeBig());
            // Here validLengthOfTime is the bucket duration, while getVaBillOption gives hours
            // times 60 for its rows.
            map.put("validLengthOfTime", attBillTimeBucket.getDuration());
            map.put("startTimeType", rowDy.getString("entrystartmethod"));
            map.put("endTimeType", rowDy.getString("entryendmethod"));
            map.put("specialvatype", rowDy.getString("specialvatype"));
            map.put("specialvamethod", rowDy.getString("specialvamethod.number"));
            res.add(map);
        }
        res.addAll(getVaBillOption(context, lang));
        // Grouping uses the string form of requestBillID, so bucket maps and bill-option maps of
        // the same entry row fall into one group.
        Map<String, List<Map<String, Object>>> collect = res.stream().collect(Collectors.groupingBy(map -> String.valueOf(map.get("requestBillID"))));
        List<Map<String, Object>> allBill = Lists.newArrayListWithCapacity(res.size());
        for (Map.Entry<String, List<Map<String, Object>>> entry : collect.entrySet()) {
            List<Map<String, Object>> maps = entry.getValue();
            // Only maps with both startTime and endTime take part; a group whose maps all miss one
            // of them is dropped from the result.
            List<Map<String, Object>> timeNotNull = maps.stream().filter(map -> {
                Date startTime = (Date) FlxTimeBucketUtils.getValue(map, "startTime", Date.class);
                Date endTime = (Date) FlxTimeBucketUtils.getValue(map, "endTime", Date.class);
                boolean bool = startTime != null && endTime != null;
                return bool;
            }).collect(Collectors.toList());
            if (WTCCollections.isNotEmpty(timeNotNull)) {
                //请假最早上班时间
                List<Map<String, Object>> sorted = timeNotNull.stream().sorted(Comparator.comparingLong(m -> ((Date) FlxTimeBucketUtils.getValue(m, "startTime", Date.class)).getTime())).collect(Collectors.toList());
                //最晚下班时间
                Date latestDate = (Date) FlxTimeBucketUtils.getValue(sorted.get(sorted.size() - 1), "endTime", Date.class);
                // The earliest-starting map is kept and gets the end time of the map that starts
                // last; for buckets 09:00–12:00 and 13:00–18:00 of one row the result spans
                // 09:00–18:00, and its other fields, lengthOfTime included, come from the 09:00
                // map.
                Map<String, Object> map = sorted.get(0);
                map.put("endTime", latestDate);
                allBill.add(map);
            }
        }
        // Only the merged maps reach the output, one per requestBillID.
        return allBill.stream().map(hashMap -> Collections.unmodifiableMap(hashMap)).collect(Collectors.toList()).toArray();
    }

    /**
     * Same flow as the leave method for BT buckets, without an extra bill-option source: maps are
     * grouped by requestBillID, and each group with complete times is merged into its
     * earliest-starting map.
     */
    public Object[] getTLBillObjectArray(Map<String, Object> paramMap, String lang) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        AttBillTimeBucketData attBillTimeBucketData = ContextUtil.getAttBillTimeBucketData(context);
        List<AttBillTimeBucket> billTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(context.getAttPersonId());
        List<Map<String, Object>> res = Lists.newArrayListWithCapacity(attBillTimeBucketData.getBtbId2Btb().size());
        List<Map<String, Object>> result = Lists.newArrayListWithCapacity(attBillTimeBucketData.getBtbId2Btb().size());
        for (AttBillTimeBucket attBillTimeBucket : billTimeBuckets) {
            Map<String, Object> map = new HashMap<>();
            if (!"BT".equals(attBillTimeBucket.getBillTypeBig())) {
                continue;
            }
            DynamicObject rowDy = attBillTimeBucket.getEntryRowDy();
            billCommonInfo(map, attBillTimeBucket, rowDy);
            map.put("billBizType", rowDy.getLocaleString("busitriptype.name").get(lang));
            map.put("startTimeType", rowDy.getString("startmethod"));
            map.put("endTimeType", rowDy.getString("endmethod"));
            // Unlike the OT and leave paths, assignmentDate here is the string value of owndate,
            // not a Date.
            map.put("assignmentDate", rowDy.getString("owndate"));
            res.add(map);
        }
        // requestBillID is always set by billCommonInfo as String.valueOf, so no group key is null
        // here.
        Map<Object, List<Map<String,Object>>> listMap = res.stream().collect(Collectors.groupingBy(obj ->obj.get("requestBillID")));
        for (Map.Entry<Object,List<Map<String,Object>>> entry : listMap.entrySet()){
            List<Map<String,Object>> maps = entry.getValue();
            List<Map<String,Object>> timeNotNull = maps.stream().filter(map -> {
                Date startTime = (Date) FlxTimeBucketUtils.getValue(map, "startTime", Date.class);
                Date endTime = (Date) FlxTimeBucketUtils.getValue(map, "endTime", Date.class);
                boolean bool= startTime != null && endTime != null;
                return bool;
            }).collect(Collectors.toList());
            if (WTCCollections.isNotEmpty(timeNotNull)){
                List<Map<String,Object>> collect = timeNotNull.stream().sorted(Comparator.comparingLong(m -> ((Date)FlxTimeBucketUtils.getValue(m,"startTime",Date.class)).getTime())).collect(Collectors.toList());
                // The earliest map takes the endTime of the last map in start order, for example
                // 08:00–12:00 plus 14:00–20:00 giving 08:00–20:00.
                collect.get(0).put("endTime", collect.get(collect.size() - 1).get("endTime"));
                result.add(collect.get(0));
            }
        }

        // Grouping already leaves one map per requestBillID, so this call keeps the same maps, in
        // hash order.
        result = removeDuplicates(result, "requestBillID");
        return result.stream().map(hashMap -> Collections.unmodifiableMap(hashMap)).collect(Collectors.toList()).toArray();
    }
    /**
     * Fills the shared keys for a leave row read straight from its bill: request code from the
     * parent bill number and times from entrystartdate and entryenddate.
     */
    private void billCommonInfo(Map<String, Object> map,String billTypeBig ,DynamicObject rowDy, DynamicObject parentDy) {
        String entrystart = "entrystartdate";
        String entryend = "entryenddate";
        map.put("requestCode", parentDy.getString("billno"));
        map.put("requestBillID", String.valueOf(rowDy.getLong("ID")));
        // lengthOfTime is whole seconds with integer division; 08:00 to 17:30 gives 34200.
        if (rowDy.getDate(entrystart) != null && rowDy.getDate(entryend) != null) {
            map.put("lengthOfTime", (rowDy.getDate(entryend).getTime() - rowDy.getDate(entrystart).getTime()) / 1000);
        }
        map.put("units", "second");
        // Stores copies of the row dates; unlike the other overload, there is no null guard here.
        map.put("startTime", new Date(rowDy.getDate(entrystart).getTime()));
        map.put("endTime", new Date(rowDy.getDate(entryend).getTime()));
    }
    /**
     * Picks the row's start and end field names by bill type, sets request code, ID and
     * bizTypeCode, and then derives lengthOfTime and the times from the chosen fields.
     */
    private void billCommonInfo(Map<String, Object> map, AttBillTimeBucket attBillTimeBucket, DynamicObject rowDy) {
        String entrystart = "entrystartdate";
        String entryend = "entryenddate";
        // The defaults fit VA rows, so the VA branch below sets the same names again; any other
        // type also keeps them.
        if("BT".equals(attBillTimeBucket.getBillTypeBig())){
            entrystart = "startdate";
            entryend = "enddate";
        }
        if("VA".equals(attBillTimeBucket.getBillTypeBig())){
            entrystart = "entrystartdate";
            entryend = "entryenddate";
        }
        // OT apply type "1" reads otstartdate and otenddate, and type "2" reads otdstarttime and
        // otdendtime.
        if("OT".equals(attBillTimeBucket.getBillTypeBig()) && "1".equals(attBillTimeBucket.getOtpBillDyn().getString("otapplytype"))){
            entrystart = "otstartdate";
            entryend = "otenddate";
        }
        if("OT".equals(attBillTimeBucket.getBillTypeBig()) && "2".equals(attBillTimeBucket.getOtpBillDyn().getString("otapplytype"))){
            entrystart = "otdstarttime";
            entryend = "otdendtime";
            // This otdtime value stays only if one of the chosen dates is null; otherwise the next
            // check replaces it with the computed seconds.
            map.put("lengthOfTime",rowDy.get("otdtime"));
        }
        map.put("requestCode", attBillTimeBucket.getNumber());
        map.put("requestBillID", String.valueOf(rowDy.getLong("ID")));
        map.put("bizTypeCode", attBillTimeBucket.getBillTypeBig());
        if(rowDy.getDate(entrystart) != null && rowDy.getDate(entryend) != null){
            map.put("lengthOfTime", (rowDy.getDate(entryend).getTime() - rowDy.getDate(entrystart).getTime())/1000);
        }
        map.put("units", "second");
        // Missing row dates become null values, which the merge steps later filter out.
        map.put("startTime", rowDy.getDate(entrystart) != null ? new Date(rowDy.getDate(entrystart).getTime()) : null);
        map.put("endTime", rowDy.getDate(entryend) != null ? new Date(rowDy.getDate(entryend).getTime()) : null);
        // For trips and leave not using start method "3", the bucket's own start and end replace
        // the row's, while lengthOfTime above still comes from the row fields.
        if((("BT".equals(attBillTimeBucket.getBillTypeBig())) && !"3".equals(rowDy.getString("startmethod")))
                || ("VA".equals(attBillTimeBucket.getBillTypeBig()) && !"3".equals(rowDy.getString("entrystartmethod")))){
            // 非时间排班取时段的起止时间
            map.put("startTime", WTCDateUtils.toDate(attBillTimeBucket.getStartTime()));
            map.put("endTime", WTCDateUtils.toDate(attBillTimeBucket.getEndTime()));
        }
    }


    /**
     * Returns the Map.Entry objects of a map from fixed keys (OT, VA, BT, LATE, EARLY, absent,
     * supple, ATT_ORI) to the access condition in force on the context's chain date; a value is
     * null when no such condition exists, and the entry order follows the hash map.
     */
    public Object[] getDasoconfMap(Map<String, Object> paramMap) {

        Map<String,AccessDto> res = new HashMap<>();
        TieContextStd context = (TieContextStd) paramMap.get("context");
        ConfigMix configMix = ContextUtil.getConfigMix(context);
        LocalDate chainDate = context.getChainDate();
        res.put("OT",accessDto(configMix.getDataSource(BizTypeEnum.OT),chainDate));
        res.put("VA",accessDto(configMix.getDataSource(BizTypeEnum.VA),chainDate));
        res.put("BT",accessDto(configMix.getDataSource(BizTypeEnum.BUSINESS),chainDate));
        res.put("LATE",accessDto(configMix.getDataSource(BizTypeEnum.EX, PreDataExAttribute.PD_1010_S),chainDate));
        res.put("EARLY",accessDto(configMix.getDataSource(BizTypeEnum.EX,PreDataExAttribute.PD_1020_S),chainDate));
        res.put("absent",accessDto(configMix.getDataSource(BizTypeEnum.EX,PreDataExAttribute.PD_1030_S),chainDate));
        res.put("supple",accessDto(configMix.getDataSource(BizTypeEnum.EX,PreDataExAttribute.PD_1040_S),chainDate));
        res.put("ATT_ORI",accessDto(configMix.getDataSource(BizTypeEnum.ATT,PreDataAttendAttr.PD_1020_S),chainDate));
        return res.entrySet().toArray();
    }

    /**
     * Null at any step gives null: no data source, no time sequence, no chain date, or no version
     * on that date.
     */
    private AccessDto accessDto(BizDataSource bizDataSource, LocalDate localDate){

        TimeSeqBo<DasoConf> dasoConfTimeSeqBo = bizDataSource !=null?bizDataSource.getDasoConfTimeSeqBo() :null;
        // 这里时间序列可能为空
        DasoConf versionByDate = dasoConfTimeSeqBo !=null && localDate !=null?dasoConfTimeSeqBo.getVersionByDate(localDate):null;
        return versionByDate !=null?versionByDate.getConditionWtbs():null;
    }
}
