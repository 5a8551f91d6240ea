/*
 * Loads the quota detail modification records for the files and quota types in an initialization
 * request and turns each into an adjustment object. It then packs them into a table with three
 * lookups: records grouped by file boid, and the newest conversion flag per detail id and per rule
 * key. The query filters on file boid, quota type and a status of "C". In deduct chain account
 * mode the query is skipped and an empty table is returned.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTAdjustDetailInfo;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjust;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;

/**
 * 假勤初始化明细调休/假修改单数据
 *
 */
public class TieInitializerMdfyDetailForQuota implements QuotaParamInitializer {

    /**
     * These names are joined with commas into the field list of the query, so any property that
     * buildQTDetailAdjust reads must also be listed here.
     */
    private static final String[] SELECTS = {"attfileid.boid", "crossday", "mdfymethod", "mdfyvalue",
            "periodcircleid.id", "periodnum", "qtdetailid", "qttypeid.id", "source",
            "createtime", "id", "isdpconvert", "modifytime"};

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest)
            throws QuotaParamInitException {
        // In deduct chain mode no records are loaded and the caller gets an empty adjustment
        // table.
        if(QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())){
            return QuotaInitParamResult.success(new QTDetailAdjustTable());
        }

        //基于基础信息表
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        // Either type list may be null or empty and is then skipped. The merged list feeds the
        // quota type filter below.
        List<Long> qtTypes = Lists.newArrayListWithExpectedSize(16);
        if(WTCCollections.isNotEmpty(regQtTypeIds)){
            qtTypes.addAll(regQtTypeIds);
        }
        if(WTCCollections.isNotEmpty(dyQtTypeIds)){
            qtTypes.addAll(dyQtTypeIds);
        }

        List<AttPersonRange> attPersonRanges = initRequest.getAttSubjects();
        Set<Long> attFileBoIds = new HashSet<>();
        // Several subject ranges can share file boids, so the set keeps each boid once in the
        // filter.
        for(AttPersonRange attPersonRange : attPersonRanges){
            attFileBoIds.addAll(attPersonRange.getAllFileBoIdList());
        }

        // All three conditions must hold, so only records whose status equals "C" are loaded.
        QFilter[] qFilters = new QFilter[]{
                new QFilter("attfileid.boid", "in", attFileBoIds),
                new QFilter("qttypeid", "in", qtTypes),
                new QFilter("status", "=", "C")
        };
        HRBaseServiceHelper baseHelper = new HRBaseServiceHelper("wtte_quotadetailmdfy");
        DynamicObject[] baseDys = baseHelper.query(String.join(",", SELECTS), qFilters);
        List<QTDetailAdjust> qtDetailAdjusts = new ArrayList<>();
        // A null or empty query result leaves the list empty, so every map below is empty but a
        // table is still returned.
        if(baseDys != null && baseDys.length > 0){
            for(DynamicObject dy : baseDys){
                QTDetailAdjust qtDetailAdjust = buildQTDetailAdjust(dy);
                qtDetailAdjusts.add(qtDetailAdjust);
            }
        }

        Map<Long, List<QTDetailAdjust>> map = qtDetailAdjusts.stream().collect(Collectors.groupingBy(QTAdjustDetailInfo::getAttFileBoId));

        // Only records whose source equals the CUR_PERIOD_GEN code get a rule key. The others
        // appear only in the by-file and by-detail-id maps.
        Map<String, List<QTDetailAdjust>> sysMap = qtDetailAdjusts.stream()
                .filter(adjust -> QuotaDetailType.CUR_PERIOD_GEN.getCode().equals(adjust.getSource()))
                .collect(Collectors.groupingBy(adjust -> getRuleKey(adjust)));

        Map<Long, List<QTDetailAdjust>> detailIdMap = qtDetailAdjusts.stream().collect(Collectors.groupingBy(QTAdjustDetailInfo::getQtDetailId));

        Map<Long, Boolean> detailConvertById = Maps.newHashMapWithExpectedSize(16);
        Map<String, Boolean> detailConvertByRule = Maps.newHashMapWithExpectedSize(16);
        // groupingBy never yields an empty list, so index size - 1 is always valid. Sorting by
        // modify time ascending makes the last record the newest, and its flag is kept. For
        // example, a record modified at 09:00 with true and one at 10:00 with false store false.
        for (Map.Entry<String, List<QTDetailAdjust>> entry : sysMap.entrySet()) {
            List<QTDetailAdjust> adjusts = entry.getValue();
            adjusts = adjusts.stream().sorted(Comparator.comparing(QTDetailAdjust::getModfyTime)).collect(Collectors.toList());
            int size = adjusts.size();
            detailConvertByRule.put(entry.getKey(), adjusts.get(size - 1).isDpConvert());
        }
        // The same newest-wins rule, applied per detail id over all records whatever their source.
        for (Map.Entry<Long, List<QTDetailAdjust>> entry : detailIdMap.entrySet()) {
            List<QTDetailAdjust> adjusts = entry.getValue();
            adjusts = adjusts.stream().sorted(Comparator.comparing(QTDetailAdjust::getModfyTime)).collect(Collectors.toList());
            int size = adjusts.size();
            detailConvertById.put(entry.getKey(), adjusts.get(size - 1).isDpConvert());
        }

        // Callers look up adjustments by file boid and conversion flags by detail id or by rule
        // key through this one table.
        QTDetailAdjustTable qtDetailAdjustTable = new QTDetailAdjustTable();
        qtDetailAdjustTable.setQtDetailAdjustMap(map);
        qtDetailAdjustTable.setDetailConvertById(detailConvertById);
        qtDetailAdjustTable.setDetailConvertByRule(detailConvertByRule);
        return QuotaInitParamResult.success(qtDetailAdjustTable);
    }

    @Override
    public String category() {
        return "QT_DETAIL_ADJUST";
    }

    /**
     * Copies one queried row into an adjustment object, one setter per property. The detail id is
     * read through its id property.
     */
    private QTDetailAdjust buildQTDetailAdjust(DynamicObject dynamicObject) {
        QTDetailAdjust qtDetailAdjust = new QTDetailAdjust();
        qtDetailAdjust.setId(dynamicObject.getLong("id"));
        qtDetailAdjust.setAttFileBoId(dynamicObject.getLong("attfileid.boid"));
        qtDetailAdjust.setCrossDay(dynamicObject.getDate("crossday"));
        qtDetailAdjust.setMdfyMethod(dynamicObject.getString("mdfymethod"));
        qtDetailAdjust.setMdfyValue(dynamicObject.getBigDecimal("mdfyvalue"));
        qtDetailAdjust.setPeriodCircle(dynamicObject.getLong("periodcircleid.id"));
        qtDetailAdjust.setPeriodNum(dynamicObject.getLong("periodnum"));
        qtDetailAdjust.setQtDetailId(dynamicObject.getLong("qtdetailid.id"));
        qtDetailAdjust.setQttype(dynamicObject.getLong("qttypeid.id"));
        qtDetailAdjust.setSource(dynamicObject.getString("source"));
        qtDetailAdjust.setCreateTime(dynamicObject.getDate("createtime"));
        qtDetailAdjust.setModfyTime(dynamicObject.getDate("modifytime"));
        qtDetailAdjust.setDpConvert(dynamicObject.getBoolean("isdpconvert"));
        return qtDetailAdjust;
    }

    /**
     * Builds the key as boid_type_circle_num. For example, boid 1001, type 5, circle 7 and period
     * 3 give "1001_5_7_3". A present cross day is appended after another underscore in yyyy.MM.dd
     * form, so the same period on different cross days gets separate keys.
     */
    private String getRuleKey(QTDetailAdjust adjust){
        String crossDayStr = "";
        if(adjust.getCrossDay() != null){
            crossDayStr = WTCDateUtils.date2Str(adjust.getCrossDay(), "yyyy.MM.dd");
        }
        String key = adjust.getAttFileBoId() + "_" + adjust.getQttype() + "_" + adjust.getPeriodCircle()
                + "_" + adjust.getPeriodNum();
        // Without a cross day the key ends at the period number.
        key = StringUtils.isEmpty(crossDayStr) ? key : key + "_" + crossDayStr;
        return key;
    }
}
