/*
 * Builds the quota period table: it reuses the general attendance-period initializer for the base
 * table, then takes the latest end date of each attendance file BO in the request's subjects. For
 * each BO it finds the person's period that covers that date. It then loads the entries of those
 * periods that overlap the request's start-to-end range and stores them in the table, keyed by
 * file BO. The two maps filled in the first loop share keys, so the second loop can look up each
 * BO's person.
 */
package kd.wtc.wtes.business.quota.init;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.init.TieInitializerAttPeriod;
import kd.wtc.wtes.business.model.AttPeriodModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description: 加载考勤期间信息
 */
public class TieInitializerAttPeriodForQuota implements QuotaParamInitializer {

    /**
     * Delegate that supplies the base period table and this initializer's category.
     */
    private final TieInitializerAttPeriod attPeriod = new TieInitializerAttPeriod();

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // The cast assumes the delegate's init data is an AttPeriodTable.
        InitParamResult init = attPeriod.init(initRequest);
        AttPeriodTable attPeriodTable = (AttPeriodTable) init.getInitData();
        LocalDate endDate = initRequest.getEndDate();

        LocalDate startDate = initRequest.getStartDate();
        List<Long> personIds = initRequest.getAttPersonIds();

        // 每个档案BO取最晚的结束日期
        Map<Long,Date> map = new HashMap<>();
        // map keeps the latest end date per file BO, and personMap keeps the person id of the last
        // file seen for that BO; for example, BO 7 with files ending Mar 31 and then Jan 31 keeps
        // Mar 31, because the stored date is after the new one.
        Map<Long,Long> personMap = new HashMap<>();
        for(AttPersonRange attPersonRange : initRequest.getAttSubjects()){
            for(AttFileInfo attFileInfo : attPersonRange.getAttFileInfoList()){
                Date fileEndDate = attFileInfo.getEndDate();
                if(map.containsKey(attFileInfo.getAttFileBaseBoId())){
                    Date chainDate = map.get(attFileInfo.getAttFileBaseBoId());
                    if(chainDate.after(fileEndDate)){
                        fileEndDate =chainDate ;
                    }
                }
                map.put(attFileInfo.getAttFileBaseBoId(),fileEndDate);
                personMap.put(attFileInfo.getAttFileBaseBoId(),attFileInfo.getPersonId());
            }
        }

        // Sized by the person count only as a capacity hint; the keys are file BO ids.
        Map<Long, Long> attPeriod = new HashMap<>(personIds.size());
        Set<Long> periodIds = new HashSet<>(personIds.size());
        for (Map.Entry<Long, Date> entry : map.entrySet()){
            Long attFileBoId = entry.getKey();
            Long personId = personMap.get(attFileBoId);
            // BOs whose person has no period on that date get no entry, so they are missing from
            // the final map.
            Optional<PerAttPeriod> perAttPeriodOp = attPeriodTable.getPerAttPeriodByAttPersonIdAndDate(personId, entry.getValue());
            if(perAttPeriodOp.isPresent()){
                PerAttPeriod perAttPeriod  = perAttPeriodOp.get();
                attPeriod.put(attFileBoId,perAttPeriod.getPeriodId());
                periodIds.add(perAttPeriod.getPeriodId());
            }
        }


        Map<Long, List<AttPeriodModel>> periodAttFileMap = new HashMap<>(attPeriod.size());
        // With no period ids the query is skipped and an empty map is stored.
        if(!CollectionUtils.isEmpty(periodIds)){
            HRBaseServiceHelper periodHelper = new HRBaseServiceHelper("wtp_attperiodentry");
            QFilter periodIdQFilter = new QFilter("masterid", "in", periodIds);
            // Together with the next filter this keeps entries overlapping the request range: for
            // a range of Mar 1 to Mar 31, an entry from Feb 15 to Mar 14 passes, but one from Apr
            // 1 to Apr 30 fails.
            QFilter startfilter = new QFilter("begindate", "<=", WTCDateUtils.toDate(endDate));
            QFilter endfilter = new QFilter("enddate", ">=", WTCDateUtils.toDate(startDate));
            DynamicObject[] arr = periodHelper.loadDynamicObjectArray(new QFilter[]{periodIdQFilter,startfilter,endfilter});
            if(arr != null && arr.length > 0){
                // Grouped by period master id, so BOs that share a period reuse the same loaded
                // entries.
                Map<Long, List<DynamicObject>> periodMap = Arrays.stream(arr).collect(Collectors.groupingBy(dy -> dy.getLong("masterid.id")));
                attPeriod.forEach((key, value) -> {
                    List<DynamicObject> dys = periodMap.get(value);
                    if(!WTCCollections.isEmpty(dys)){
                        List<AttPeriodModel> attPeriodModels = dys.stream().map(dy -> {
                            AttPeriodModel attPeriodModel = new AttPeriodModel();
                            attPeriodModel.setEndDate(dy.getDate("enddate"));
                            attPeriodModel.setStartDate(dy.getDate("begindate"));
                            attPeriodModel.setId(dy.getLong("id"));
                            return attPeriodModel;
                        }).collect(Collectors.toList());
                        // Each BO gets its own list of new AttPeriodModel objects.
                        periodAttFileMap.put(key,attPeriodModels);
                    }
                });
            }
        }
        // Replaces the table's period map with the per-BO entry lists.
        attPeriodTable.setAttPeriodMap(periodAttFileMap);
        return QuotaInitParamResult.success(attPeriodTable);
    }

    @Override
    public String category() {
        return attPeriod.category();
    }
}
