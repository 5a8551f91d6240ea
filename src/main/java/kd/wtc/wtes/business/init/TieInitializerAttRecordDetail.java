/*
 * Loads attendance increase/decrease detail rows from wtdtd_attincrdecr and arranges them by
 * person ID, then owning date, then attendance item ID. For each attendance subject, the query
 * date is the day before the subject starts. Each attendance file starting later than its subject
 * is queried on the day before its own start. One query runs per date, matching that date's file
 * IDs and an exact owndate. Requests that are not InitParamRequest, or that find no rows, get an
 * empty table.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamRequest;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailSingle;
import kd.wtc.wtes.business.model.attrecord.AttRecordDetailTable;

/**
 * 考勤数据明细（考勤数据加减项）初始化器
 */
public class TieInitializerAttRecordDetail implements TieParamInitializer {
    //region Field
    private static final Log LOG = LogFactory.getLog(TieInitializerAttRecordDetail.class);
    /**
     * 加减值查询字段
     */
    private static final String[] INCR_SELECTS = {"attitemid.id", "owndate", "attitemvid.id",
            "value", "valuesecond", "valuelong", "attitemvid.unit", "attitemvid.datatype",
            "personid.id"};
    //endregion

    @Override
    public InitParamResult init(InitParam initRequest) {
        LOG.debug("TieInitializerAttRecordDetail initRequest,startDate{},endDate{}", initRequest.getStartDate(), initRequest.getEndDate());
        // Only InitParamRequest carries attendance subjects, so any other request type gets an
        // empty table instead of failing.
        if (!(initRequest instanceof InitParamRequest)) {
            return InitParamResult.success(new AttRecordDetailTable(Collections.emptyMap()));
        }
        InitParamRequest initParamRequest = (InitParamRequest) initRequest;
        List<AttSubject> attSubjects = initParamRequest.getAttSubjects();
        Map<Date, Set<Long>> dateAttFileMap = getDateAttFileMap(attSubjects);

        List<DynamicObject> resultList = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<Date, Set<Long>> entry : dateAttFileMap.entrySet()) {
            // getDateAttFileMap can store an empty set for a subject whose files all start on
            // other days. Such dates are skipped so no query runs with an empty "in" list.
            if (CollectionUtils.isEmpty(entry.getValue())) {
                continue;
            }
            QFilter[] qFilters = new QFilter[1];
            // Rows must belong to one of that date's files and have an owndate exactly equal to
            // that date, which is a midnight Date in the system time zone.
            qFilters[0] = new QFilter("attfileid", "in", entry.getValue()).and(new QFilter("owndate", "=", entry.getKey()));
            HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtdtd_attincrdecr");
            DynamicObject[] details = queryAttIncrDecr(baseHelper, qFilters);
            // A date with no rows adds nothing, but the loop keeps going over the remaining dates.
            if (null == details || details.length <= 0) {
                continue;
            }
            resultList.addAll(Arrays.asList(details));
        }
        // An empty table is returned directly when every date found nothing, so the grouping step
        // is skipped.
        if (WTCCollections.isEmpty(resultList)){
            return InitParamResult.success(new AttRecordDetailTable(Collections.emptyMap()));
        }

        Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attRecordDetailTableMap = getAttIncrDecrDetail(resultList);
        return InitParamResult.success(new AttRecordDetailTable(attRecordDetailTableMap));
    }

    /**
     * 获取 每天需要取数的 员工考勤档案
     *
     * @param attSubjects 人员在区间内涉及到的所有 员工考勤档案
     * @return 时间和 对应有效的员工考勤档案
     */
    private Map<Date, Set<Long>> getDateAttFileMap(List<AttSubject> attSubjects) {
        // For each subject, the key is midnight, in the system zone, of the day before its start.
        // Files starting on the subject's start day go under that key, and every other file goes
        // under the day before its own start. Example: a subject starting on day D with files
        // starting on D and D+5 puts the first ID under D-1 and the second under D+4. Sets already
        // stored for a date are reused, so subjects sharing a date merge their IDs.
        Map<Date, Set<Long>> dateAttFileMap = new HashMap<>(attSubjects.size());
        for (AttSubject attSubject : attSubjects) {
            //有效员工考勤档案的生效日期的前一天取数
            Date preDate = Date.from(attSubject.getStartDate().minusDays(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
            //跟上一个同一天的，需要放入到同一个
            Set<Long> set = dateAttFileMap.get(preDate);
            // A non-empty set already stored for this date is extended in place. A missing or
            // empty one is replaced with a new set, which the put after the file loop stores.
            if (CollectionUtils.isEmpty(set)) {
                set = new HashSet<>(attSubjects.size());
            }
            List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
            for (AttSubject.AttFileBo attFileBo : attFileBos) {
                // isEqual compares calendar dates only, so any file starting on the subject's
                // start day counts as the subject's own date.
                if (attFileBo.getStartDate().isEqual(attSubject.getStartDate())) {
                    set.add(attFileBo.getAttFileBoid());
                } else {
                    Date otherPreDate = Date.from(attFileBo.getStartDate().minusDays(1).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
                    Set<Long> otherSet = dateAttFileMap.get(otherPreDate);
                    if (CollectionUtils.isEmpty(otherSet)) {
                        otherSet = new HashSet<>(attFileBos.size());
                    }
                    otherSet.add(attFileBo.getAttFileBoid());
                    // The put is needed for a newly created set; for a set that already existed,
                    // it just stores the same object again.
                    dateAttFileMap.put(otherPreDate, otherSet);
                }
            }
            // Stored even when empty, which is why the caller skips empty sets.
            dateAttFileMap.put(preDate, set);
        }
        return dateAttFileMap;
    }

    /**
     * 考勤数据加减项结果封装
     *
     * @param attIncrDecrList 考勤数据加减项结果集
     * @return 封装后的考勤数据加减项map
     */
    private Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> getAttIncrDecrDetail(List<DynamicObject> attIncrDecrList) {
        // Each row fills one slot of the nested map through coverData; the returned object from
        // coverData is not needed here.
        Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attIncrDecrMap = Maps.newHashMapWithExpectedSize(attIncrDecrList.size());
        for (DynamicObject dyn : attIncrDecrList) {
            //每个人每天每个项目创建一个对象
            coverData(dyn, attIncrDecrMap);
        }
        return attIncrDecrMap;
    }

    /**
     * 转换数据
     *
     * @param row 考勤数据加减项结果集里面的一行
     */
    private AttRecordDetailSingle coverData(DynamicObject row, Map<Long, Map<LocalDate, Map<Long, AttRecordDetailSingle>>> attIncrDecrMap) {
        // The inner maps are created on first use. The person-level map is stored before it is
        // filled, so later rows for the same person find it.
        Long attPersonId = row.getLong("personid.id");
        //日期下所有的项目信息
        Map<LocalDate, Map<Long, AttRecordDetailSingle>> personDataMap = attIncrDecrMap.get(attPersonId);
        if (WTCCollections.isEmpty(personDataMap)) {
            personDataMap = Maps.newHashMapWithExpectedSize(16);
            attIncrDecrMap.put(attPersonId, personDataMap);
        }
        Date ownDate = row.getDate("owndate");
        // The day-level map is keyed by LocalDate, while the stored entry keeps the original Date
        // from the row.
        LocalDate ownDateLocal = WTCDateUtils.toLocalDate(ownDate);
        Map<Long, AttRecordDetailSingle> itemDataMap = personDataMap.get(ownDateLocal);
        if (WTCCollections.isEmpty(itemDataMap)) {
            itemDataMap = Maps.newHashMapWithExpectedSize(16);
            personDataMap.put(ownDateLocal, itemDataMap);
        }

        // The item ID read here is both stored on the entry and used as its key in the day map.
        long attItemId = row.getLong("attitemid.id");
        AttRecordDetailSingle single = new AttRecordDetailSingle();
        single.setAttItemId(attItemId);
        single.setOwnDate(ownDate);
        single.setAttItemFid(row.getLong("attitemvid.id"));
        single.setValue(row.getBigDecimal("value"));
        single.setValueSecond(row.getBigDecimal("valuesecond"));
        single.setValueLong(row.getBigDecimal("valuelong"));
        single.setDateType(row.getString("attitemvid.datatype"));

        // Key is the item ID. If two rows share the same person, day and item, the later row
        // replaces the earlier one.
        itemDataMap.put(attItemId, single);
        return single;
    }

    @Override
    public String category() {
        return "ATT_RECORD_DETAIL";
    }

    /**
     * 查询考勤数据加减项明细表
     */
    private DynamicObject[] queryAttIncrDecr(HRBaseServiceHelper baseHelper, QFilter... qFilters) {
        // The field names are joined with commas into the select list for the query.
        return baseHelper.query(String.join(",", INCR_SELECTS), qFilters);
    }
}
