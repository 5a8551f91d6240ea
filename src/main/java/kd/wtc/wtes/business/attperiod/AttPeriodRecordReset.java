/*
 * Applies "reset" adjustments to attendance period totals. sumBatch works from the split models
 * only. It first takes a copy of the split list and gathers the detail rows and their main rows
 * from it. It then marks adjust nodes in the context, and checks each detail row against the
 * person's reset adjustments. A matched row is copied with its valuelong replaced, a before/after
 * record is kept, and the row is collected into the returned model. Without trim data in the
 * context, it returns an empty model.
 */
package kd.wtc.wtes.business.attperiod;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.PeriodContextUtil;

/**
 * 考勤记录重置
 *
 *
 **/
public class AttPeriodRecordReset extends AbstractAttPeriodSummary implements AttPeriodSummaryService {

    /**
     * 按配置方案汇总考勤期间的结果
     *
     * @param tieAttPeriodContext          上下文
     * @param attPeriodSummaryRequestList  输入的人员聚合明细
     * @param attPeriodSpliteModelList     拆分关系
     * @return 返回汇总后的对象
     */
    @Override
    public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, List<AttPeriodSpliteModel> attPeriodSpliteModelList) {
        // The request list is not used here. The split models alone drive the reset.
        return saveAttTotal(tieAttPeriodContext,attPeriodSpliteModelList);
    }

    private AttPeriodSpliteModel saveAttTotal(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSpliteModel> attPeriodSpliteModelList) {
        // The parameter is reassigned to the copy, and every later step reads that copy.
        attPeriodSpliteModelList = PeriodContextUtil.copyAttPeriodSpliteModelList(attPeriodSpliteModelList);
        AttRecordTrimData attRecordTrimData = tieAttPeriodContext.getAttRecordTrimData();
        // There are no adjustments to apply, so the method returns an empty model before any rows
        // are gathered.
        if (attRecordTrimData == null) {
            return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
        }
        List<DynamicObject> deailDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        // Fills deailDynamicObjects from the split models. The main rows are then looked up from
        // those detail rows.
        PeriodContextUtil.dealDetailDynamicObjectList(attPeriodSpliteModelList, deailDynamicObjects);
        List<DynamicObject> mainDynamicObjects = PeriodContextUtil.getMainDysByDetail(deailDynamicObjects, attPeriodSpliteModelList);
        AttRecordTrimUtil.geneAdjustNode(tieAttPeriodContext, deailDynamicObjects, attRecordTrimData, mainDynamicObjects, "reset");
        DynamicObjectCollection mainDynamicObjectList = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjectList = new DynamicObjectCollection();
        // One map is passed to every builtTotalTrim call, so its contents build up across all
        // detail rows.
        Map<Long, Long> attmainMap = Maps.newHashMapWithExpectedSize(mainDynamicObjects.size());
        // Keys added here stay for the rest of the loop and are not cleared per row.
        Set<String> attitemSet = Sets.newHashSetWithExpectedSize(16);
        List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
        for (DynamicObject detailDynamicObject : deailDynamicObjects) {
            Long attitemId = detailDynamicObject.getLong("attitemid");
            // The adjusted value goes on a new wtctd_atttotaldetail copy, so the source row keeps
            // its original valuelong.
            DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
            HRDynamicObjectUtils.copy(detailDynamicObject, deatilAttTotalDy);
            Long attmainId = detailDynamicObject.getLong("attmain");
            Long personId = AttRecordTrimUtil.getPersionId(mainDynamicObjects, attmainId);
            // Rows whose main record gives no person are skipped, so they never reach the result.
            if (personId == null) {
                continue;
            }
            List<AttRecordAdjust> attRecordAdjustList = attRecordTrimData.getPeriodAdjustRecords(personId, "reset");
            Long perAttPeriodid = detailDynamicObject.getLong("perattperiodid");
            // The key joins item, person and period. For example, item 5, person 7 and period 9
            // give "5&&7&&9".
            String key = new StringBuilder(attitemId.toString()).append("&&").append(personId).append("&&").append(perAttPeriodid).toString();
            // Adjustments are checked in list order. Only the first one that isAdjust accepts is
            // applied, then the loop breaks.
            for (AttRecordAdjust attRecordAdjust : attRecordAdjustList) {
                if (!AttRecordTrimUtil.isAdjust(attRecordAdjust, attitemId, personId, tieAttPeriodContext.getAttPeriodTable(), perAttPeriodid)) {
                    continue;
                }
                BigDecimal valueUpdate = attRecordAdjust.getValueUpdate();
                deatilAttTotalDy.set("valuelong", valueUpdate);

                // The before value is read from the source row, because the copy's valuelong was
                // already overwritten above.
                BigDecimal orginValue = detailDynamicObject.getBigDecimal("valuelong");
                AttRecordTrimResult attRecordTrimResult = AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust)
                        .valueAfter(valueUpdate).valueBefore(orginValue).attperiodId(perAttPeriodid).build();
                attRecordTrimResultList.add(attRecordTrimResult);
                attitemSet.add(key);
                break;
            }

            // Only rows whose key is in attitemSet are handed to builtTotalTrim, together with the
            // output collections and attmainMap.
            if (attitemSet.contains(key)) {
                AttRecordTrimUtil.builtTotalTrim(attmainId, mainDynamicObjectList, detailDynamicObjectList, mainDynamicObjects, attmainMap, deatilAttTotalDy);
            }
        }
        // Combines the collected main rows, detail rows and before/after records into the returned
        // model.
        return AttRecordTrimUtil.getAttPeriodSpliteModel(mainDynamicObjectList, detailDynamicObjectList, attRecordTrimResultList);
    }
}
