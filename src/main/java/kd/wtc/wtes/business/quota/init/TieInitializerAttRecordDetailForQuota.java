/*
 * Loads attendance calculation detail values for quota initialization, limited to the requested
 * attendance items and the cycle date range. doInit takes the date bounds from the holder, falling
 * back to the request, then queries base records for the file BOs of the request's subjects. It
 * passes their ids to selectBatchData, which splits them into batches for getDetails, and
 * rowToSingle turns each detail row into an AttRecordDetailSingle. The results are indexed twice,
 * by person and by file BO, each down to date and item, and each guard case in doInit returns an
 * empty table instead.
 */
package kd.wtc.wtes.business.quota.init;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailSingle;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;

/**
 * description: 加载考勤计算结果（明细）数据，按考勤项目加载
 */
public class TieInitializerAttRecordDetailForQuota {

    private static final Log log = LogFactory.getLog(TieInitializerAttRecordDetailForQuota.class);
    /**
     * Largest number of base ids passed to one detail query; selectBatchData splits longer id
     * lists into chunks of this size.
     */
    private static final int QUERY_MAX = 450000;
    private Set<Long> attItems;
    private AttRecordDetailHolder holder;
    private QuotaInitParamRequest initRequest;

    /**
     * initRequest is read before any check in doInit, so it must not be null; a null holder is
     * handled there.
     */
    public static TieInitializerAttRecordDetailForQuota of(Set<Long> attItems, AttRecordDetailHolder holder,
                                                           QuotaInitParamRequest initRequest) {
        TieInitializerAttRecordDetailForQuota init = new TieInitializerAttRecordDetailForQuota();
        init.attItems = attItems;
        init.holder = holder;
        init.initRequest = initRequest;
        return init;
    }

    /**
     * Columns read from each detail row; rowToSingle reads values by these same names, so a column
     * renamed here must be renamed there too.
     */
    private static final String[] SELECTS = {"attmain.id", "attitemid.id", "owndate", "attitemvid.id", "value",
            "valuesecond", "valuelong", "valuestring", "attitemvid.unit", "attitemvid.datatype"};


    /**
     * Returns both indexes in one AttRecordDetailTable. Detail rows whose base record is not found
     * are skipped. When a person or file BO has two rows for the same date and item, the row
     * processed last wins.
     */
    public AttRecordDetailTable doInit() {
        String callBy = (String) initRequest.getExtAttribute("KEY_CALL_BY");
        if ("CALL_BY_MS_FOR_INSERT_QT_DETAIL".equals(callBy)) {
            // 此调用方不加载明细数据
            return new AttRecordDetailTable(Collections.emptyMap(), Collections.emptyMap());
        }
        if(null == holder || WTCCollections.isEmpty(holder.getCycSetMap()) || WTCCollections.isEmpty(attItems)){
            return new AttRecordDetailTable(Collections.emptyMap(), Collections.emptyMap());
        }
        // A set holding only id 0 is handled like an empty set, and no query is made.
        if (null != attItems && attItems.size()==1 && attItems.contains(0L)){
            return new AttRecordDetailTable(Collections.emptyMap(), Collections.emptyMap());
        }
        //获取周期段最大最小日期
        Date cycMinDate = holder.getCycMinDate();
        // Request dates fill only a missing bound: a holder with only a minimum date keeps it and
        // takes the request's end date.
        if(null == cycMinDate){
            cycMinDate = WTCDateUtils.toDate(initRequest.getStartDate());
        }
        Date cycMaxDate = holder.getCycMaxDate();
        if(null == cycMaxDate){
            cycMaxDate = WTCDateUtils.toDate(initRequest.getEndDate());
        }

        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        Set<Long> attFileBoIds = new HashSet<>();
        // Base records are matched by file BO id, so the file BOs of every subject are gathered;
        // the set drops ids shared between subjects.
        for(AttPersonRange attPersonRange : attPersonRanges){
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtdtd_attrecordbase");
        QFilter[] qFilters = new QFilter[3];
        qFilters[0] = new QFilter("attfileid", "in", attFileBoIds);
        qFilters[1] = new QFilter("owndate", ">=", cycMinDate);
        qFilters[2] = new QFilter("owndate", "<=", cycMaxDate);
        String selectStr = "id,personid.id,perattperiodid.id,attfileid";
        DynamicObject[] baseDys = baseHelper.query(selectStr, qFilters);
        // With no base record there are no ids to load details for, so the detail query is
        // skipped.
        if(baseDys.length < 1){
            return new AttRecordDetailTable(Collections.emptyMap(), Collections.emptyMap());
        }

        // Indexes base rows by id so each detail row can find its person, file BO and period; the
        // merge function keeps the later row when an id repeats, rather than throwing.
        Map<Long, DynamicObject> baseMap = Arrays.stream(baseDys).collect(Collectors.toMap(base -> base.getLong("id"), Function.identity(), (key1, key2) -> key2));

        List<Long> baseIds = Arrays.stream(baseDys).map(base -> base.getLong("id")).collect(Collectors.toList());
        log.warn("TieInitializerAttRecordDetailForQuota_version_{}_attitem.size_{}_baseIds_{}", initRequest.getRequest().getVersion(), attItems.size(), baseIds.size());
        // baseIds is a fresh list built only for this call, so the entries selectBatchData removes
        // from it affect nothing else here.
        List<AttRecordDetailSingle> singleList = selectBatchData(baseIds, cycMinDate,cycMaxDate);


        log.warn("TieInitializerAttRecordDetailForQuota_version_{}_singleList_{}", initRequest.getRequest().getVersion(), singleList.size());
        // Both maps are sized for one entry per detail row, which is an upper bound on the number
        // of people and file BOs.
        Map<Long, Map<LocalDate,Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMap = Maps.newHashMapWithExpectedSize(singleList.size());
        Map<Long, Map<LocalDate,Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMapByBid = Maps.newHashMapWithExpectedSize(singleList.size());
        for(AttRecordDetailSingle detailSingle : singleList){
            Long baseId = detailSingle.getAttMainId();
            Long attItemId = detailSingle.getAttItemId();
            DynamicObject baseDy = baseMap.get(baseId);
            if(null !=  baseDy){
                Long bid = baseDy.getLong("attfileid");
                Long attPersonId = baseDy.getLong("personid.id");
                LocalDate ownDate = WTCDateUtils.toLocalDate(detailSingle.getOwnDate());
                Map<LocalDate,Map<Long, AttRecordDetailSingle>> dateMap = attRecordDetailTableMap.get(attPersonId);
                Map<LocalDate,Map<Long, AttRecordDetailSingle>> dateByBoIdMap = attRecordDetailTableMapByBid.get(bid);
                // A missing inner map is created here and is always put back below, so a person or
                // file BO seen again reuses its earlier map.
                if (MapUtils.isEmpty(dateMap)) {
                    dateMap = new HashMap<LocalDate,Map<Long, AttRecordDetailSingle>>(4);
                }
                Map<Long, AttRecordDetailSingle> map = dateMap.get(ownDate);
                if (MapUtils.isEmpty(map)) {
                    map = new HashMap<Long, AttRecordDetailSingle>(4);
                }

                if (MapUtils.isEmpty(dateByBoIdMap)) {
                    dateByBoIdMap = new HashMap<LocalDate,Map<Long, AttRecordDetailSingle>>(4);
                }
                Map<Long, AttRecordDetailSingle> mapByBoId = dateByBoIdMap.get(ownDate);
                if (MapUtils.isEmpty(mapByBoId)) {
                    mapByBoId = new HashMap<Long, AttRecordDetailSingle>(4);
                }
                // A new object is built rather than storing the row, so that it carries the person
                // id and period from the base record. The same object goes into both indexes, so a
                // change made through one is seen through the other.
                AttRecordDetailSingle single = new AttRecordDetailSingle();
                single.setAttPersonId(attPersonId);
                single.setAttItemId(detailSingle.getAttItemId());
                single.setAttItemFid(detailSingle.getAttItemFid());
                single.setValue(detailSingle.getValue());
                single.setValueSecond(detailSingle.getValueSecond());
                single.setValueLong(detailSingle.getValueLong());
                single.setValueString(detailSingle.getValueString());
                single.setPerAttPeriodId(baseDy.getLong("perattperiodid.id"));
                single.setDateType(detailSingle.getDateType());
                map.put(attItemId,single);
                dateMap.put(ownDate,map);

                mapByBoId.put(attItemId,single);
                dateByBoIdMap.put(ownDate,mapByBoId);

                //按人员和档案BO分别建立索引
                attRecordDetailTableMap.put(attPersonId,dateMap);
                attRecordDetailTableMapByBid.put(bid,dateByBoIdMap);
            }
        }
        return new AttRecordDetailTable(attRecordDetailTableMap, attRecordDetailTableMapByBid);
    }

    /**
     * Runs one detail query for a batch of base ids, again limited to the date range and to
     * attItems, and converts each row with rowToSingle. Presizing the list at four rows per base
     * id only affects allocation.
     */
    private List<AttRecordDetailSingle> getDetails(List<Long> baseIds, Date startDate, Date endDate) {
        List<AttRecordDetailSingle> detailDys = Lists.newArrayListWithExpectedSize(baseIds.size() * 4);
        HRBaseServiceHelper detailHelper = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        QFilter[] qFilters = new QFilter[4];
        qFilters[0] = new QFilter("attmain.id", "in", baseIds);
        qFilters[1] = new QFilter("owndate", ">=", startDate);
        qFilters[2] = new QFilter("owndate", "<=", endDate);
        qFilters[3] = new QFilter("attitemid", "in", attItems);

        // The query time and then the conversion time are written to the log.
        long start = System.currentTimeMillis();
        DynamicObject[] dynamicObjects = detailHelper.query(String.join(",", SELECTS), qFilters);
        long end = System.currentTimeMillis();
        log.warn("TieInitCycleSetForQuota_init_version＿queryTime{}", initRequest.getRequest().getVersion(), (end - start));
        for (DynamicObject dyn : dynamicObjects) {
            AttRecordDetailSingle single = rowToSingle(dyn);
            detailDys.add(single);
        }
        long buildEnd = System.currentTimeMillis();
        log.warn("TieInitCycleSetForQuota_init_version＿queryTime{}", initRequest.getRequest().getVersion(), (buildEnd - end));
        return  detailDys;
    }

    /**
     * Copies one detail row into a new AttRecordDetailSingle; the item version id becomes the item
     * fid, and its data type becomes the date type.
     */
    private AttRecordDetailSingle rowToSingle(DynamicObject dyn) {
        AttRecordDetailSingle single = new AttRecordDetailSingle();
        single.setAttMainId(dyn.getLong("attmain.id"));
        single.setAttItemId(dyn.getLong("attitemid.id"));
        single.setOwnDate(dyn.getDate("owndate"));
        single.setAttItemFid(dyn.getLong("attitemvid.id"));
        single.setValue(dyn.getBigDecimal("value"));
        single.setValueSecond(dyn.getBigDecimal("valuesecond"));
        single.setValueLong(dyn.getBigDecimal("valuelong"));
        single.setValueString(dyn.getString("valuestring"));
        single.setDateType(dyn.getString("attitemvid.datatype"));
        return single;
    }

    // 分批查询明细，会清空传入列表中已处理的部分
    public List<AttRecordDetailSingle> selectBatchData(List<Long> dataList, Date startDate, Date endDate) {
        // delCount is the ceiling of size over QUERY_MAX. For 1,000,000 ids it is 2 plus 1 for the
        // remainder, giving batches of 450000, 450000 and 100000. An empty list gives 0 batches
        // and an empty result.
        Integer size = dataList.size();
        int delCount = size / QUERY_MAX;
        if (size % QUERY_MAX != 0) {
            delCount++;
        }

        List<AttRecordDetailSingle> detailDys = Lists.newArrayListWithExpectedSize(dataList.size() * 4);

        // Every pass reads from index 0. Earlier passes copy the first QUERY_MAX ids and then
        // clear that range from dataList, so the next pass starts at the following ids. The last
        // pass takes whatever remains. The copy comes before the clear because the query still
        // needs the ids being removed.
        for (int i = 0; i < delCount; i++) {
            List<Long> copyList = Lists.newArrayListWithExpectedSize(QUERY_MAX);
            if(i == (delCount - 1)){
                copyList.addAll(WTCCollections.subList(dataList, 0, dataList.size()));
            }else {
                copyList.addAll(WTCCollections.subList(dataList, 0, QUERY_MAX));
                WTCCollections.subList(dataList, 0, QUERY_MAX).clear();
            }
            detailDys.addAll(getDetails(copyList, startDate, endDate));
        }

        return  detailDys;
    }

}
