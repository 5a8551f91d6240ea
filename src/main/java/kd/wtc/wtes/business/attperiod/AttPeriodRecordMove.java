/*
 * Moves quantities between attendance items for the same person and period. Each applicable "move"
 * adjustment subtracts its amount from the source item's detail value and adds it to the item it
 * names as the move target. saveAttTotal gathers detail and main records from the split models and
 * lets AttRecordTrimUtil prepare the adjustment nodes. setData then walks each detail, keeping a
 * running value per item-person-period key and recording one result per applied adjustment.
 * Changed details go into the output at once, and untouched ones wait in case a later move targets
 * them. dealDetail finally writes the accumulated values back, or creates details for targets that
 * had none.
 */
package kd.wtc.wtes.business.attperiod;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.PeriodContextUtil;

/**
 * 考勤记录平移
 *
 *
 **/
public class AttPeriodRecordMove extends AbstractAttPeriodSummary implements AttPeriodSummaryService {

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
        // The request list is not used; the result comes only from the split models and the
        // adjustment data held in the context.
        return saveAttTotal(tieAttPeriodContext, attPeriodSpliteModelList);
    }

    private AttPeriodSpliteModel saveAttTotal(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSpliteModel> attPeriodSpliteModelList) {
        // Later steps read and write records reached through this list, so they work on what
        // copyAttPeriodSpliteModelList returns rather than on the caller's list.
        attPeriodSpliteModelList = PeriodContextUtil.copyAttPeriodSpliteModelList(attPeriodSpliteModelList);
        AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
        AttRecordTrimData attRecordTrimData = tieAttPeriodContext.getAttRecordTrimData();
        // Both the adjustment data and the item spec data are needed, the latter to type newly
        // created target details, so missing either gives a model with empty main and detail
        // collections.
        if (attRecordTrimData == null || attItemSpecData == null) {
            return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
        }
        List<DynamicObject> deailDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        PeriodContextUtil.dealDetailDynamicObjectList(attPeriodSpliteModelList, deailDynamicObjects);
        List<DynamicObject> mainDynamicObjects = PeriodContextUtil.getMainDysByDetail(deailDynamicObjects, attPeriodSpliteModelList);
        // Runs before setData, which reads the "move" adjustments per person from the same trim
        // data.
        AttRecordTrimUtil.geneAdjustNode(tieAttPeriodContext, deailDynamicObjects, attRecordTrimData, mainDynamicObjects, "move");
        DynamicObjectCollection mainDynamicObjectList = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjectList = new DynamicObjectCollection();
        // setData fills the two empty collections in place with the records that end up in the
        // returned model.
        List<AttRecordTrimResult> attRecordTrimResultList = setData(deailDynamicObjects, mainDynamicObjects, detailDynamicObjectList, mainDynamicObjectList, tieAttPeriodContext);
        return AttRecordTrimUtil.getAttPeriodSpliteModel(mainDynamicObjectList, detailDynamicObjectList, attRecordTrimResultList);
    }

    /**
     * Returns one result per applied move, and fills the two output collections with the main and
     * detail records that were changed or created.
     */
    private List<AttRecordTrimResult> setData(List<DynamicObject> deailDynamicObjects, List<DynamicObject> mainDynamicObjects,
                                              DynamicObjectCollection detailDynamicObjectList, DynamicObjectCollection mainDynamicObjectList, TieAttPeriodContext tieAttPeriodContext) {
        AttRecordTrimData attRecordTrimData = tieAttPeriodContext.getAttRecordTrimData();
        List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
        // attitemMap maps a move-target key to the output main id under which a new detail would
        // be created; attmainMap is filled by builtTotalTrim per source main id; itemValueMap
        // holds the running value per key.
        Map<String, Long> attitemMap = Maps.newHashMapWithExpectedSize(16);
        Map<Long, Long> attmainMap = Maps.newHashMapWithExpectedSize(mainDynamicObjects.size());
        Map<String, BigDecimal> itemValueMap = Maps.newHashMapWithExpectedSize(deailDynamicObjects.size());
        // Starts with the source details so a move can find a target whose own turn has not yet
        // come; each turn of the loop replaces its entry with the working copy.
        Map<String, DynamicObject> detailMap = geneDetailMap(deailDynamicObjects, mainDynamicObjects);
        Map<String, DynamicObject> pendingMap = Maps.newHashMapWithExpectedSize(16);
        for (DynamicObject detailDynamicObject : deailDynamicObjects) {
            Long attitemId = detailDynamicObject.getLong("attitemid");
            Long attmainId = detailDynamicObject.getLong("attmain");
            // All changes go to this new record; the source detail is only read for its starting
            // value.
            DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
            HRDynamicObjectUtils.copy(detailDynamicObject, deatilAttTotalDy);
            Long personId = AttRecordTrimUtil.getPersionId(mainDynamicObjects, attmainId);
            // Details whose main record yields no person are skipped, as in geneDetailMap, so they
            // never get a key or a value.
            if (personId == null) {
                continue;
            }
            List<AttRecordAdjust> attRecordAdjustList = attRecordTrimData.getPeriodAdjustRecords(personId, "move");
            Long perAttPeriodid = detailDynamicObject.getLong("perattperiodid");
            // Key is item id, person id and period id joined with "&&", e.g. item 101, person 7,
            // period 3 gives "101&&7&&3"; builtDeatilMoveToAttTotalDy splits it back to read the
            // item id.
            String key = new StringBuilder(attitemId.toString()).append("&&").append(personId).append("&&").append(perAttPeriodid).toString();
            detailMap.put(key, deatilAttTotalDy);
            String moveKey = null;
            List<String> moveKeys = Lists.newArrayListWithExpectedSize(4);
            for (AttRecordAdjust attRecordAdjust : attRecordAdjustList) {
                // Only adjustments that isAdjust accepts for this item, person and period move
                // anything.
                if (!AttRecordTrimUtil.isAdjust(attRecordAdjust, attitemId, personId, tieAttPeriodContext.getAttPeriodTable(), perAttPeriodid)) {
                    continue;
                }
                // The value already cached for this key, or null if none, is passed along with the
                // source detail.
                BigDecimal orginValue = AttRecordTrimUtil.getOrginValue(detailDynamicObject, itemValueMap.get(key));
                BigDecimal valueUpdate = attRecordAdjust.getValueUpdate();
                // Example: a source value of 8 and a move of 2 leave 6 here, and a target at 3
                // becomes 5 below, so the sum stays 11.
                BigDecimal valueAfter = orginValue.subtract(valueUpdate);
                deatilAttTotalDy.set("valuelong", valueAfter);
                itemValueMap.put(key, valueAfter);
                Long trimMoveItemId = attRecordAdjust.getBemoveItemId();
                moveKey = new StringBuilder(trimMoveItemId.toString()).append("&&").append(personId).append("&&").append(perAttPeriodid).toString();
                moveKeys.add(moveKey);
                // The target may have no detail at all, or may still be the source record if its
                // own turn comes later; in that case the value written here is overwritten in
                // dealDetail.
                DynamicObject detail = detailMap.get(moveKey);
                BigDecimal valueToBefore = AttRecordTrimUtil.getOrginValue(detail, itemValueMap.get(moveKey));
                // A target with neither a detail nor a cached value starts from zero.
                if(valueToBefore == null){
                    valueToBefore = BigDecimal.ZERO;
                }
                BigDecimal valueToAfter = valueToBefore.add(valueUpdate);
                if (detail != null) {
                    detail.set("valuelong", valueToAfter);
                }
                // Caching the target value even when it has no detail lets dealDetail create that
                // detail afterwards.
                itemValueMap.put(moveKey, valueToAfter);
                AttRecordTrimResult attRecordTrimResult = AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust)
                        .valueAfter(valueAfter).valueBefore(orginValue).valueToAfter(valueToAfter).valueToBefore(valueToBefore)
                        .attperiodId(perAttPeriodid).build();
                attRecordTrimResultList.add(attRecordTrimResult);
            }

            // The key is cached when an adjustment was applied here, or when this item was the
            // target of an earlier move.
            if (itemValueMap.containsKey(key)) {
                AttRecordTrimUtil.builtTotalTrim(attmainId, mainDynamicObjectList, detailDynamicObjectList, mainDynamicObjects, attmainMap, deatilAttTotalDy);
                for (String mk : moveKeys) {
                    // Each target of this source is tied to the output main record built for the
                    // source's main, used only if the target needs a new detail.
                    attitemMap.put(mk, attmainMap.get(attmainId));
                }
            } else {
                // A detail untouched so far may still become the target of a later detail's move,
                // so it waits here instead of being dropped.
                pendingMap.put(key, deatilAttTotalDy);
            }
        }
        // Pending details that were targeted after their own turn are now added to the output
        // under their own main record; the rest are left out.
        pendingMap.forEach((pendingKey, pendingDy) -> {
            if (itemValueMap.containsKey(pendingKey)) {
                AttRecordTrimUtil.builtTotalTrim(pendingDy.getLong("attmain"), mainDynamicObjectList, detailDynamicObjectList, mainDynamicObjects, attmainMap, pendingDy);
            }
        });
        // Runs last so every written detail gets the final accumulated value, whatever order
        // sources and targets were visited in.
        dealDetail(itemValueMap, attitemMap, detailMap, detailDynamicObjectList, mainDynamicObjectList, tieAttPeriodContext);
        return attRecordTrimResultList;
    }

    /**
     * For each cached key, writes the final value into the record in detailMap, which is the
     * working copy by now; a key with no detail gets a new one under the main id in attitemMap,
     * and a key with neither is dropped.
     */
    private void dealDetail(Map<String, BigDecimal> itemValueMap, Map<String, Long> attitemMap, Map<String, DynamicObject> detailMap,
                            DynamicObjectCollection detailDynamicObjectList, DynamicObjectCollection mainDynamicObjectList, TieAttPeriodContext tieAttPeriodContext) {
        itemValueMap.forEach((key, value) -> {
            DynamicObject detail = detailMap.get(key);
            if (detail == null) {
                Long mainId = attitemMap.get(key);
                if (mainId != null) {
                    builtDeatilMoveToAttTotalDy(tieAttPeriodContext, mainId, key, value, detailDynamicObjectList, mainDynamicObjectList);
                }
            } else {
                detail.set("valuelong", value);
            }
        });
    }

    /**
     * Creates a detail for a move target that had none, attached to the output main whose id
     * equals attmainNewId and taking its period from that main record.
     */
    private void builtDeatilMoveToAttTotalDy(TieAttPeriodContext tieAttPeriodContext, Long attmainNewId, String key, BigDecimal valueToAfter,
                                             DynamicObjectCollection detailDynamicObjectList, DynamicObjectCollection mainDynamicObjectList) {
        // Only main records already in the output are searched, so a new detail always belongs to
        // a returned main; if none matches, nothing is added.
        DynamicObject mainDynamicObject = mainDynamicObjectList.stream().filter(ob -> ob.getLong("id") == attmainNewId.longValue()).findFirst().orElse(null);
        if (mainDynamicObject == null) {
            return;
        }
        String[] keyArray = key.split("&&");
        if (keyArray == null || keyArray.length == 0) {
            return;
        }

        // The first key segment is the target item id.
        Long trimMoveItemId = Long.parseLong(keyArray[0]);
        AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
        DynamicObject deatilMoveToAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
        deatilMoveToAttTotalDy.set("attmain", attmainNewId);
        deatilMoveToAttTotalDy.set("perattperiodid", mainDynamicObject.get("perattperiodid"));
        AttItemSpec attItemSpec = (AttItemSpec) attItemSpecData.getByBid(trimMoveItemId).getBoVersion();
        // Item type comes from the spec's version, or null when there is none.
        deatilMoveToAttTotalDy.set("attitemtype", attItemSpec == null ? null : attItemSpec.getItemType());
        deatilMoveToAttTotalDy.set("attitemid", trimMoveItemId);
        // Both the item id and the version id fields receive the item id.
        deatilMoveToAttTotalDy.set("attitemvid", trimMoveItemId);
        deatilMoveToAttTotalDy.set("valuelong", valueToAfter);
        detailDynamicObjectList.add(deatilMoveToAttTotalDy);
    }

    /**
     * Builds the initial key-to-detail map with the same key and person lookup as setData; a later
     * detail with the same key overwrites an earlier one.
     */
    private Map<String, DynamicObject> geneDetailMap(List<DynamicObject> deailDynamicObjects, List<DynamicObject> mainDynamicObjects) {
        Map<String, DynamicObject> detailMap = Maps.newHashMapWithExpectedSize(deailDynamicObjects.size());
        for (DynamicObject detailDynamicObject : deailDynamicObjects) {
            Long attitemId = detailDynamicObject.getLong("attitemid");
            Long attmainId = detailDynamicObject.getLong("attmain");
            Long personId = AttRecordTrimUtil.getPersionId(mainDynamicObjects, attmainId);
            if (personId == null) {
                continue;
            }
            Long perAttPeriodid = detailDynamicObject.getLong("perattperiodid");
            String key = new StringBuilder(attitemId.toString()).append("&&").append(personId).append("&&").append(perAttPeriodid).toString();
            detailMap.put(key, detailDynamicObject);
        }
        return detailMap;
    }
}
