/*
 * Turns summed attendance records into attendance-period total records: it gathers the requested
 * person ids, takes the summary records from the context's data provider, and groups them by
 * person period and attendance item. Each person period that resolves to a period, file and person
 * yields one main record, and each period-item pair yields one detail record linked to it. Main
 * and detail records are returned together, and the result then goes on to the bury-point step.
 * When no main record can be built, null is returned and that step is skipped.
 */
package kd.wtc.wtes.business.attperiod;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.util.PeriodContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttPeriodSummaryServiceImpl extends AbstractAttPeriodSummary implements AttPeriodSummaryService {
    private static final Log LOGGER = LogFactory.getLog(AttPeriodSummaryServiceImpl.class);
    private static final String VALUELONG = "valuelong";
    private static final String STR_VERSION = "versionid";
    /**
     * Separator for the composite key "personPeriodId&&attItemId"; the period id is read back by
     * splitting on it.
     */
    private static final String APPEND = "&&";

    @Override
    public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, List<AttPeriodSpliteModel> attPeriodSpliteModelList) {
        // Delegates to saveAttTotal; only the context and the requests affect the result.
        return saveAttTotal(tieAttPeriodContext, attPeriodSummaryRequestList);
    }

    private AttPeriodSpliteModel saveAttTotal(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList) {
        LOGGER.debug("AttPeriodSummaryServiceImpl_beigin_version_{}", tieAttPeriodContext.getVersion());
        Map<Long, List<PerAttPeriod>> periodMap = tieAttPeriodContext.getPerAttPeriodMap();

        // An empty period map is only logged, and processing carries on.
        if (CollectionUtils.isEmpty(periodMap)) {
            LOGGER.debug("AttPeriodSummaryServiceImpl_not_find_PerattPeroid_version_{}", tieAttPeriodContext.getVersion());
        }
        // These sizes are only capacity hints taken from the period map; the sets grow as needed.
        List<Long> personIds = Lists.newArrayListWithExpectedSize(periodMap.size());
        Set<String> periodSets = Sets.newHashSetWithExpectedSize(periodMap.size());
        Set<Long> attfileBoids = Sets.newHashSetWithExpectedSize(periodMap.size());

        for (AttPeriodSummaryRequest request : attPeriodSummaryRequestList) {
            personIds.add(request.getAttPersonId());
            // The collected period ids appear only in the warning log below.
            periodSets.addAll(request.getAttPeriodIds());
            attfileBoids.addAll(request.getAttFileBoId());
        }
        // Several requests can name the same person, so duplicates are dropped, keeping first-seen
        // order.
        personIds = personIds.stream().distinct().collect(Collectors.toList());
        SummaryDataProvider summaryDataProvider = tieAttPeriodContext.getSummaryDataProvider();
        // These records come straight from the provider; the person ids are not used to filter
        // them here.
        List<DynamicObject> recordList = summaryDataProvider.getSumAttRecords();

        AttPeriodSpliteModel attPeriodSpliteModel = groupAndTransToDy(tieAttPeriodContext, recordList, personIds);
        if (attPeriodSpliteModel == null) {
            LOGGER.warn("AttPeriodSummaryServiceImpl_not_find_date_periodSet_{};personIds_{}", periodSets, personIds);
        } else {
            // Runs only when at least one main record was built.
            PeriodBuryPointService.getInstance().dealPeriodBuryPoint(tieAttPeriodContext, attPeriodSpliteModel);
        }
        return attPeriodSpliteModel;
    }

    /**
     * Sums valuelong per key and keeps the record with the highest attitemvid per key. For
     * example, two records for period "101" and item "7" with values 2.5 and 1.5 form key
     * "101&&7", summed to 4.0, and the higher item version supplies the item fields.
     */
    private AttPeriodSpliteModel groupAndTransToDy(TieAttPeriodContext tieAttPeriodContext, List<DynamicObject> recordList, List<Long> personIds) {
        // Sum values per person period and attendance item
        Map<String, Double> sumMap = recordList.stream().collect(Collectors.groupingBy(
                        dy -> dy.getString("attmain.attperattperiodid") + APPEND + dy.getString("attitemid"),
                        Collectors.summingDouble(dy -> dy.getBigDecimal(VALUELONG).doubleValue())));

        // Keep the record with the latest attendance item version per key
        Map<String, Optional<DynamicObject>> attItemMap = recordList.stream().collect(Collectors.groupingBy(
                dy -> dy.getString("attmain.attperattperiodid") + APPEND + dy.getString("attitemid"),
                Collectors.maxBy(Comparator.comparingLong(dy -> dy.getLong("attitemvid")))));

        AttPeriodTable attPeriodTable = tieAttPeriodContext.getAttPeriodTable();
        // Looks up each key's period by id, across all persons in the table.
        Map<String, PerAttPeriod> perPeriodMap = getPerAttPeriodMap(attPeriodTable);

        // Person period id -> generated main record id
        Map<String, Long> mainPerattperiodIdMap = Maps.newHashMapWithExpectedSize(16);
        DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();

        // One id is reserved per period-item key. Distinct periods never outnumber keys, so num
        // stays inside the array. Ids of skipped periods are simply left unused.
        long[] genLongIds = DB.genLongIds("wtctd_atttotalbase", sumMap.size());

        PerAttPeriod perAttPeriod;
        AttFileModel attFileModel;
        AttendPersonModel personModel;
        LocalDate endDate;
        int num = 0;
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtctd_atttotalbase");
        for (Map.Entry<String, Double> entry : sumMap.entrySet()) {
            // String.split takes a regex, but "&" has no special meaning, so this is a literal
            // split; element 0 is the person period id.
            String perPeriodId = entry.getKey().split(APPEND)[0];

            perAttPeriod = perPeriodMap.get(perPeriodId);

            // A key whose period, file or person model cannot be resolved produces neither a main
            // nor a detail record.
            if (perAttPeriod == null) {
                LOGGER.warn("AttPeriodSummaryServiceImpl_not_find_perAttPeriod_{}", perPeriodId);
                continue;
            }

            attFileModel = tieAttPeriodContext.getAttFileModelById(perAttPeriod.getPersonId(), perAttPeriod.getFileId());

            if (attFileModel == null) {
                LOGGER.warn("AttPeriodSummaryServiceImpl_not_find_attFileId={},attFileMap={}", perAttPeriod.getFileId(), perAttPeriod.getPersonId());
                continue;
            }

            // The date taken from the period and file decides which version of the person model is
            // used.
            endDate = tieAttPeriodContext.getPeriodData(perAttPeriod, attFileModel);
            personModel = tieAttPeriodContext.getAttendPersonModel(attFileModel, endDate);

            if (personModel == null) {
                LOGGER.warn("AttPeriodSummaryServiceImpl_not_find_personModel_personId={},endDate={}", perAttPeriod.getPersonId(), endDate);
                continue;
            }

            // One main record per person period
            if (null == mainPerattperiodIdMap.get(perPeriodId)) {
                DynamicObject baseAttTotalDy = PeriodContextUtil.getBaseAttTotalData(tieAttPeriodContext, perAttPeriod, personModel, attFileModel, mainEntityType);

                long id = genLongIds[num];
                baseAttTotalDy.set("id", id);
                mainDynamicObjects.add(baseAttTotalDy);
                mainPerattperiodIdMap.put(perPeriodId, id);
                num++;
            }

            // The detail points to its period's main record through that id.
            DynamicObject deatilAttTotalDy = getDeatilAttTotalData(mainPerattperiodIdMap.get(perPeriodId), entry, perAttPeriod, attItemMap);
            detailDynamicObjects.add(deatilAttTotalDy);
        }

        if (mainDynamicObjects.isEmpty()) {
            LOGGER.warn("AttPeriodSummaryServiceImpl_not_find_data_version={},personIds={},recordList.size={}", tieAttPeriodContext.getVersion(), personIds, recordList.size());
            // Null tells saveAttTotal that nothing was built, even if records existed but none
            // resolved.
            return null;
        }
        return new AttPeriodSpliteModel(mainDynamicObjects, detailDynamicObjects);
    }

    /**
     * Flattens the per-person period lists into one map keyed by period id. If an id appears
     * twice, the last one read wins.
     */
    public Map<String, PerAttPeriod> getPerAttPeriodMap(AttPeriodTable attPeriodTable) {
        Map<Long, List<PerAttPeriod>> periodMap = attPeriodTable.getPerAttPeriodMap();

        Map<String, PerAttPeriod> perPeriodMap = Maps.newHashMapWithExpectedSize(periodMap.size());
        for (Map.Entry<Long, List<PerAttPeriod>> entry : periodMap.entrySet()) {
            for (PerAttPeriod perAttPeriod : entry.getValue()) {
                perPeriodMap.put(perAttPeriod.getId(), perAttPeriod);
            }
        }
        return perPeriodMap;
    }

    private DynamicObject getDeatilAttTotalData(Object attMainId, Map.Entry<String, Double> entry, PerAttPeriod perAttPeriod, Map<String, Optional<DynamicObject>> attItemMap) {

        DynamicObject resDyn = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
        resDyn.set("attmain", attMainId);
        resDyn.set(VALUELONG, entry.getValue());
        // This stores the period's attendance-period id, not the person-period id used in the
        // grouping key.
        resDyn.set("perattperiodid", perAttPeriod.getAttPeriodId());

        // attItemMap was grouped from the same records with the same key as sumMap. maxBy gives a
        // present value for every non-empty group, so each key in sumMap finds its item record
        // here.
        Optional<DynamicObject> optional = attItemMap.get(entry.getKey());
        DynamicObject attItem = optional.isPresent() ? optional.get() : null;
        if (attItem != null) {
            resDyn.set("attitemtype", attItem.get("attitemtype"));
            resDyn.set("attitemid", attItem.getLong("attitemid"));
            resDyn.set("attitemvid", attItem.getLong("attitemvid"));
        }
        return resDyn;
    }
}
