/*
 * Loads what an attendance-period summary needs: the summary and detail-summary attendance record
 * lines for the requested attendance files and periods, and the attendance person data for the
 * requested persons. prepareQueryParams must run first, because it fills the file, person and
 * period sets and the date ranges that every query reads. getSumAttRecords and getPersonData each
 * query once, on first call, and cache the result in a field, so later calls return the same data.
 * queryAttRecord reads the record headers and their detail lines in two separate queries, joins
 * them by header id and keeps only the lines whose header belongs to one of the requested person
 * attendance periods.
 */
package kd.wtc.wtes.business.attperiod;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.xdb.temptable.pk.PKTempTableHint;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.service.IAttPersonInfoService;
import kd.wtc.wtes.business.service.impl.AttPersonInfoServiceImpl;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.lang.WtesBizException;

public class SummaryDataProvider {
    private static final Log LOGGER = LogFactory.getLog(SummaryDataProvider.class);
    private static final String ATTITEM_TYPE_DETAIL = "1"; //明细项目
    private static final String ATTITEM_TYPE_DETAIL_SUM = "2"; //明细汇总项目
    private static final String ATTITEM_TYPE_SUM = "3"; //汇总项目

    /**
     * Fields prefixed with "attmain." belong to the record header (wtdtd_attrecordbase) and the
     * rest belong to the detail line (wtdtd_attrecorddetail); the two derived lists below split
     * this array on that prefix.
     */
    private static final String[] SELECTS = {
            "attmain.id", "attmain.personid", "attmain.attperattperiodid", "attmain.attperattperiodpk", "attmain.perattperiodid",
            "attmain.orgid", "attitemtype", "attitemid", "valuelong",
            "attmain.perperiodbegindate", "attmain.perperiodenddate", "attitemvid", "owndate",
            "attmain.jobvid", "attmain.companyvid", "attmain.departmentvid", "attmain.positionvid",
            "attmain.managescopevid", "attmain.affiliateadminorgvid", "attmain.reckoner",
            "attmain.attfileid", "attmain.attfilevid"
    };
    /**
     * Header field names with the "attmain." prefix removed, so they can be queried directly
     * against the header entity.
     */
    private static final String MAIN_SEL_PROPS = Arrays.stream(SELECTS)
            .filter(field -> field.startsWith("attmain."))
            .map(field -> field.replaceFirst("attmain.", ""))
            .collect(Collectors.joining(","));
    /**
     * Detail field names plus the "attmain" reference, which queryAttRecord needs in order to join
     * each detail line back to its header.
     */
    private static final String DETAIL_SEL_PROPS = "attmain," + Arrays.stream(SELECTS)
            .filter(field -> !field.startsWith("attmain."))
            .collect(Collectors.joining(","));
    /**
     * The two service helpers are built through WtesHRBaseTimeWatchUtil with a name made of this
     * class and the entity, so queries on each entity are created under that name.
     */
    private final HRBaseServiceHelper attDetailRecordService = WtesHRBaseTimeWatchUtil.create(
            SummaryDataProvider.class.getName() + "." + "wtdtd_attrecorddetail", "wtdtd_attrecorddetail");
    private final HRBaseServiceHelper attRecordService = WtesHRBaseTimeWatchUtil.create(
            SummaryDataProvider.class.getName() + "." + "wtdtd_attrecordbase", "wtdtd_attrecordbase");
    /**
     * Each of these fields stays null until prepareQueryParams, getSumAttRecords or getPersonData
     * fills it; the query methods read them without checking.
     */
    private List<DynamicObject> sumAttRecords;
    private AttendPersonData attendPersonData;
    private Set<String> personAttPeriods;
    private Set<Long> fileBoids;
    private Set<Long> personIds;
    private Date attRecordStartDate;
    private Date attRecordEndDate;
    private LocalDate personStartDate;
    private LocalDate personEndDate;

    //取汇总起始日期，用于查询考勤数据
    private Tuple<Date, Date> getStartAndEndDate(Set<String> periodSets) {
        LOGGER.debug("getStartAndEndDate periodSets.size={}", periodSets.size());
        // Gets the whole span to query by splitting each id on "_" and taking parts 2 and 3 as
        // yyyy-MM-dd start and end dates. For example, ids covering D1..D2 and D3..D4 give the
        // earliest and the latest of those four dates. Ids with fewer than four parts are skipped,
        // so if no id has four parts, or any date fails to parse, a WtesBizException is thrown.
        Set<String> dateSet = new HashSet<>(2);
        for (String attPeriodId : periodSets) {
            String[] periodArr = attPeriodId.split("_");
            if (periodArr.length >= 4) {
                String startDateStr = periodArr[2];
                String endDateStr = periodArr[3];
                dateSet.add(startDateStr);
                dateSet.add(endDateStr);
            }
        }
        if (dateSet.size() == 0) {
            throw new WtesBizException("personattperiod is empty or data format bad.");
        } else {
            List<String> dateStrList = new ArrayList<>(dateSet);
            List<Date> dates = dateStrList.stream().map(s -> {
                Date date = WTCDateUtils.str2Date(s, "yyyy-MM-dd");
                if (date == null) {
                    throw new WtesBizException("personattperiod bad date format: " + s);
                }
                return date;
            }).sorted(Comparator.comparingLong(Date::getTime)).collect(Collectors.toList());
            // The dates are sorted by epoch millis, so the first is the earliest and the last is
            // the latest; when only one date is present, start and end are equal.
            return new Tuple<>(dates.get(0), dates.get(dates.size() - 1));
        }
    }

    /**
     * Gathers the file ids, person ids and person attendance period ids from every request into
     * sets, which also removes duplicates. The record date range comes from the period ids, while
     * the person date range comes from attPeriodTable. If every request has empty period ids,
     * getStartAndEndDate throws.
     */
    public void prepareQueryParams(AttPeriodTable attPeriodTable, List<AttPeriodSummaryRequest> attPeriodList) {
        LOGGER.debug("prepareQueryParams start, attPeriodList.size: {}", attPeriodList.size());
        fileBoids = new HashSet<>(attPeriodList.size());
        personIds = new HashSet<>(attPeriodList.size());
        personAttPeriods = new HashSet<>(attPeriodList.size());
        for (AttPeriodSummaryRequest attPeriodSummaryRequest : attPeriodList) {
            List<String> attPeriodIds = attPeriodSummaryRequest.getAttPeriodIds();
            //考勤周期可能为空
            if(WTCCollections.isNotEmpty(attPeriodIds)){
                personAttPeriods.addAll(attPeriodIds);
            }
            fileBoids.addAll(attPeriodSummaryRequest.getAttFileBoId());
            personIds.add(attPeriodSummaryRequest.getAttPersonId());
        }
        Tuple<Date, Date> startAndEndDate = getStartAndEndDate(personAttPeriods);
        attRecordStartDate = startAndEndDate.getKey();
        attRecordEndDate = startAndEndDate.getValue();
        personStartDate = attPeriodTable.getMinAttPeriodBeginDate();
        personEndDate = attPeriodTable.getMaxAttPeriodEndDate();
        LOGGER.debug("prepareQueryParams attRecordStartDate: {}, attRecordEndDate: {}, personStartDate: {}, personEndDate:{}",
                attRecordStartDate, attRecordEndDate, personStartDate, personEndDate);
    }

    //查询考勤数据
    private List<DynamicObject> queryAttRecordbak() {
        LOGGER.debug("queryAttRecord start, fileBoids.size: {}", fileBoids.size());
        // 如果fileBoids没有记录，返回一个空列表
        if (fileBoids.size() == 0) {
            return new ArrayList<>(16);
        }
        // Both the header owndate and the detail owndate are bounded to the same range, and only
        // item types "2" and "3" are read; type "1" (detail items) is excluded.
        QFilter[] qFilters = {
                new QFilter("attmain.attfileid", QCP.in, fileBoids),
                new QFilter("attmain.owndate", QCP.large_equals, attRecordStartDate),
                new QFilter("attmain.owndate", QCP.less_equals, attRecordEndDate),
                new QFilter("attitemid.itemtype", QCP.in, Arrays.asList(ATTITEM_TYPE_DETAIL_SUM, ATTITEM_TYPE_SUM)),
                new QFilter("owndate", QCP.large_equals, attRecordStartDate),
                new QFilter("owndate", QCP.less_equals, attRecordEndDate),
        };
        DataSet dataSet = attDetailRecordService.queryDataSet(getClass().getName() + ".wtcPeriodDataRefresh", String.join(",", SELECTS), qFilters);
        List<DynamicObject> dynamicObjectList = Lists.newArrayListWithExpectedSize(16);
        Field[] fields = dataSet.getRowMeta().getFields();
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            DynamicObject deatilAttTotalDy = rowToDeatilAttTotal(row, fields);
            String personAttPeriod = deatilAttTotalDy.getString("attmain.attperattperiodid");
            if (personAttPeriod != null && personAttPeriods.contains(personAttPeriod)) {
                dynamicObjectList.add(deatilAttTotalDy);
            }
        }
        LOGGER.debug("queryAttRecord end, dynamicObjectList.size: {}", dynamicObjectList.size());
        return dynamicObjectList;
    }

    /**
     * 查询考勤数据
     */
    public List<DynamicObject> queryAttRecord() {
        LOGGER.debug("queryAttRecord.start.fileBoids.size:{}", fileBoids.size());
        // query attRecord
        QFilter[] mainQFilters = {
                new QFilter("attfileid", QCP.in, fileBoids),
                new QFilter("owndate", QCP.large_equals, attRecordStartDate),
                new QFilter("owndate", QCP.less_equals, attRecordEndDate),
        };
        // The "id" ordering here and the "attmain" ordering of the detail query are what allow the
        // single-pass match below; if either ordering is removed, details would be paired with the
        // wrong header or skipped.
        DynamicObject[] attMainDys = attRecordService.queryOriginalArray(MAIN_SEL_PROPS, mainQFilters, "id");

        // query detail
        List<Object> mainIdColl = Arrays.stream(attMainDys)
                .map(dy -> dy.getLong("id")).collect(Collectors.toList());
        QFilter[] detailQFilters = {
                new QFilter("attmain", QCP.in, mainIdColl),
                new QFilter("attitemid.itemtype", QCP.in, Arrays.asList(ATTITEM_TYPE_DETAIL_SUM, ATTITEM_TYPE_SUM)),
                new QFilter("owndate", QCP.large_equals, attRecordStartDate),
                new QFilter("owndate", QCP.less_equals, attRecordEndDate),
        };
        DynamicObject[] attDetailDys = attDetailRecordService.queryOriginalArray(DETAIL_SEL_PROPS, detailQFilters, "attmain");

        List<DynamicObject> attRecordDetailDys = Lists.newArrayListWithExpectedSize(attDetailDys.length);
        if (attDetailDys.length == 0) {
            return attRecordDetailDys;
        }
        // filter: 主表按id排序、明细按attmain排序，顺序匹配
        DataEntityPropertyCollection properties = attDetailDys[0].getDataEntityType().getProperties();
        int index = 0;
        for (DynamicObject attDetailDy : attDetailDys) {
            // The index never moves backward, so detail lines that share a header all reuse it. If
            // a detail's attmain matches no header at or after the index, the index reaches the
            // end and every remaining detail is left out.
            while (index < attMainDys.length && attMainDys[index].getLong("id") != attDetailDy.getLong("attmain"))
                index++;
            if (index >= attMainDys.length)
                break;
            String personAttPeriod = attMainDys[index].getString("attperattperiodid");
            if (personAttPeriods.contains(personAttPeriod)) {
                // Copies each property into a fresh detail entity and then replaces "attmain" with
                // the full header object, so callers can read header fields such as personid
                // through the detail.
                DynamicObject attRecordDetailDy = attDetailRecordService.generateEmptyDynamicObject();
                for (IDataEntityProperty property : properties) {
                    attRecordDetailDy.set(property.getName(), property.getValue(attDetailDy));
                }
                attRecordDetailDy.set("attmain", attMainDys[index]);
                attRecordDetailDys.add(attRecordDetailDy);
            }
        }
        LOGGER.debug("queryAttRecord.result.size: {}", attRecordDetailDys.size());
        return attRecordDetailDys;
    }

    /**
     * 结果集的一行数据到动态实体对象的映射
     *
     * @param row    结果集里的一行数据
     * @param fields 字段数据对象
     * @return 自定义动态实体
     */
    private DynamicObject rowToDeatilAttTotal(Row row, Field[] fields) {
        // Fields whose name contains a dot, such as "attmain.personid", are stored on a new header
        // object under the part after the first dot ("personid"). Fields without a dot go on the
        // detail object, and the header is then attached as "attmain". With null or empty fields,
        // the detail is returned with no header attached.
        DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtdtd_attrecorddetail");
        if (fields == null || fields.length == 0) {
            return deatilAttTotalDy;
        }
        DynamicObject mainAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtdtd_attrecordbase");
        for (Field field : fields) {
            String name = field.getName();
            String[] nameSplit = name.split("\\.");
            if (nameSplit != null && nameSplit.length > 1) {
                mainAttTotalDy.set(nameSplit[1], row.get(name));
            } else {
                deatilAttTotalDy.set(name, row.get(name));
            }
        }
        deatilAttTotalDy.set("attmain", mainAttTotalDy);
        return deatilAttTotalDy;
    }

    /**
     * 查询考勤数据
     */
    private void prepareSumAttRecord() {
        // Runs queryAttRecord with a primary-key temp-table threshold of 200 set. The finally
        // block closes the current hint even if the query throws, so it does not stay in effect
        // after this call. The result is wrapped as unmodifiable because the same list is handed
        // to every caller of getSumAttRecords.
        try {
            PKTempTableHint.threshold(200);
            sumAttRecords = Collections.unmodifiableList(this.queryAttRecord());
        } finally {
            PKTempTableHint tmpHint = PKTempTableHint.get();
            if (tmpHint != null) {
                tmpHint.close();
            }
        }
        LOGGER.debug("prepareSumAttRecord , sumAttRecords size:{} ", sumAttRecords.size());
    }

    /**
     * Queries on the first call only; once loaded, the same list is returned, even if
     * prepareQueryParams is called again later.
     */
    public List<DynamicObject> getSumAttRecords() {
        if (null == sumAttRecords) {
            prepareSumAttRecord();
        }
        return sumAttRecords;
    }

    /**
     * Looks up person history for all the collected person ids over the min-begin to max-end range
     * of the attendance period table, then caches the result. Like getSumAttRecords, it queries
     * only once.
     */
    public AttendPersonData getPersonData() {
        if (null == attendPersonData) {
            LOGGER.debug("getPersonData start query, personStartDate: {}, personEndDate: {}, personIds.size: {}",
                    personStartDate, personEndDate, personIds.size());
            IAttPersonInfoService attPersonInfoService = WTCAppContextHelper.getBean(AttPersonInfoServiceImpl.class);
            AttendPersonHisResult attendPersonHisResult = attPersonInfoService.getAttendPersonModelResult(
                    Lists.newArrayList(personIds), personStartDate, personEndDate);
            attendPersonData = AttendPersonData.of(attendPersonHisResult);
            LOGGER.debug("getPersonData end query");
        }
        return attendPersonData;
    }

}
