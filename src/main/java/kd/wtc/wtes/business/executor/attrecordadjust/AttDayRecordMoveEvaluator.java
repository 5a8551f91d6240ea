/*
 * Applies the day's "move" adjustment records for one attendance person. A record is used when
 * both its item and its getBemoveItemId item have specs on the chain date and the record's unit
 * matches the item's unit. For such a record it builds a value for the getBemoveItemId item, then
 * a value for the adjusted item linked to it, and each value builds on values already produced in
 * this call. The values are then grouped by item bid, and only the last value of each bid is
 * returned, carrying its group's trim results.
 */
package kd.wtc.wtes.business.executor.attrecordadjust;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.chain.TieDataResultStd;
import kd.wtc.wtes.business.std.chain.TieEvaluatorStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 移动考勤记录
 **/
public class AttDayRecordMoveEvaluator implements TieEvaluatorStd {

    /**
     * Shift spec for the chain date. doEvaluate must set it before the two builder methods run,
     * because both pass it to AttRecordTrimUtil.
     */
    private ShiftSpec shiftSpec = null;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        // A non-null result from the validation is returned as is, and no adjustment is applied.
        TieDataResultStd tieDataResultStd = AttRecordTrimUtil.vailte(context);
        if(tieDataResultStd != null){
            return tieDataResultStd;
        }

        AttRecordTrimData attRecordTrimData = ContextUtil.getAttRecordTrimtData(context);
        LocalDate chainDate = context.getChainDate();
        shiftSpec = ContextUtil.getCurrentShiftTable(context).getShiftSpec(chainDate);
        long attPersonId = context.getAttPersonId();

        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);

        // Only records of the "move" kind for this person and chain date are processed.
        List<AttRecordAdjust> trimRecordList = attRecordTrimData.getDayAdjustRecords(attPersonId,chainDate,"move");
        List<AttItemValue> attItemValueList = matchAttRecordAdjust(trimRecordList,chainDate,attItemSpecData,context,dataNodes);

        return TieDataResultStd.success(attItemValueList);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    private List<AttItemValue> matchAttRecordAdjust(List<AttRecordAdjust> attRecordAdjustList,LocalDate chainDate,AttItemSpecData attItemSpecData,TieContextStd context, List<TieDataNodeStd> dataNodes){
        List<AttItemValue> attItemValueList= Lists.newArrayListWithExpectedSize(16);

        Map<Long, AttItemValue> attItemValueMap = context.getAllHandleResultAttItemValueMap(dataNodes);
        List<TieDataNodeStd> dataNodesInCurPhase = context.getDataNodesInCurPhase();

        attRecordAdjustList.forEach(attRecordAdjust -> {
            AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attRecordAdjust.getItemId(),chainDate);
            AttItemSpec attItemMoveSpec = attItemSpecData.getByBidAndDate(attRecordAdjust.getBemoveItemId(),chainDate);

            // 定点考勤项不为空，转移单位和定点考勤单位一致才移动
            if(attItemSpec != null && attItemMoveSpec != null && StringUtils.equals(attItemSpec.getUnit(),attRecordAdjust.getItemUnit())){
                // 需要移动的考勤项当前值
                AttItemValue pointAttItemValue = AttRecordTrimUtil.getCurAttItemInstance(dataNodesInCurPhase,attItemValueMap,attItemSpec,false);
                // 被移动的考勤项当前值
                AttItemValue pointMoveAttItemValue = AttRecordTrimUtil.getCurAttItemInstance(dataNodesInCurPhase,attItemValueMap,attItemMoveSpec,true);
                // If the adjusted item has no current value, the record is skipped, so neither
                // item gets a new value from it.
                if(pointAttItemValue!= null){
                    // Finds a value for the getBemoveItemId item that an earlier record in this
                    // loop produced, so a second record touching that item starts from the first
                    // one's result.
                    AttItemValue moveAttItemValue = AttRecordTrimUtil.getAttItemSpecAttItemValue(attItemMoveSpec,attItemValueList);
                    AttItemValue resultMoveAttItemValue = builtMoveAttItemValue(moveAttItemValue,pointMoveAttItemValue,attRecordAdjust,attItemMoveSpec);
                    // 加入被移动考勤项的值
                    attItemValueList.add(resultMoveAttItemValue);

                    AttItemValue attItemValue = AttRecordTrimUtil.getAttItemSpecAttItemValue(attItemSpec,attItemValueList);
                    // 加入值
                    attItemValueList.add(builtAttItemInstance(attItemValue,pointAttItemValue,attRecordAdjust,attItemSpec,resultMoveAttItemValue));
                }
            }
        });

        // Example: records r1 (item X, getBemoveItemId M) and r2 (item Y, getBemoveItemId M) fill
        // the list as M1, X1, M2, Y1, and M2 is built from M1's after-value. Grouping gives M:
        // [M1, M2], X: [X1] and Y: [Y1], with each group in insertion order.
        Map<Long, List<AttItemValue>> map = attItemValueList.stream().collect(Collectors.groupingBy(ob -> ob.getAttItemInstance().getAttItemSpec().getBid()));

        List<AttItemValue> returnAttItemValue= Lists.newArrayListWithExpectedSize(16);
        map.forEach((key,value) ->{
            // The last value of a group is the end of its chain, so it is the one returned, and it
            // receives the group's trim results.
            AttItemValue lastAttItemValue = value.get(value.size() -1);
            List<AttRecordTrimResult> attRecordTrimResultList = value.stream().filter(entry -> entry.getAttItemInstance().getAttRecordTrimResult().getValueToBefore() != null).map(ob -> ob.getAttItemInstance().getAttRecordTrimResult()).collect(Collectors.toList());

            // 被移动考勤项过滤valueToBefore为空的数据
            if(CollectionUtils.isEmpty(attRecordTrimResultList)){
                // When no trim result in the group has a valueToBefore, every trim result of the
                // group is also added to the move trim result list.
                List<AttRecordTrimResult> attRecordMoveTrimResultList = value.stream().map(ob -> ob.getAttItemInstance().getAttRecordTrimResult()).collect(Collectors.toList());
                lastAttItemValue.getAttItemInstance().getAttRecordMoveTrimResultList().addAll(attRecordMoveTrimResultList);
            }

            // Only trim results that have a valueToBefore go into the regular list, so for groups
            // that took the branch above this adds nothing.
            lastAttItemValue.getAttItemInstance().getAttRecordTrimResultList().addAll(attRecordTrimResultList);
            returnAttItemValue.add(lastAttItemValue);
        });

        return returnAttItemValue;
    }

    private AttItemValue builtAttItemInstance(AttItemValue attItemValue,AttItemValue curAttItemValue,AttRecordAdjust attRecordAdjust,AttItemSpec attItemSpec, AttItemValue resultMoveAttItemValue) {
        AttItemValue newAttItemValue;
        String itemUnit = attRecordAdjust.getItemUnit();

        // Starts from the current value in the form that matches the record's unit: the item value
        // for "time", otherwise the seconds decimal. curAttItemValue must be non-null, which the
        // caller's null check ensures.
        BigDecimal valueBefore = HRStringUtils.equals("time", itemUnit)
                ? curAttItemValue.getAttItemInstance().getItemValue()
                : curAttItemValue.getAttItemInstance().getSecondDecimal();
        boolean isUpNode = false;
        // If an earlier record in this call already produced a value for this item, its
        // after-value replaces the current one and isUpNode marks the chain. Two records adjusting
        // the same item are therefore applied one after the other.
        if (attItemValue != null) {
            AttRecordTrimResult attRecordTrimResult = attItemValue.getAttItemInstance().getAttRecordTrimResult();
            if (attRecordTrimResult != null) {
                valueBefore = attRecordTrimResult.getValueAfter();
                isUpNode = true;
            }
        }

        // The move value built just before this is passed as the parent trim result, which links
        // the adjusted item to the move that came with it.
        AttRecordTrimResult resultAttRecordTrimResult = resultMoveAttItemValue.getAttItemInstance().getAttRecordTrimResult();
        newAttItemValue = AttRecordTrimUtil.builtAttitemValueWithParent(attItemSpec,attRecordAdjust,valueBefore,curAttItemValue,shiftSpec,false,isUpNode,resultAttRecordTrimResult);

        return newAttItemValue;
    }

    public AttItemValue builtMoveAttItemValue(AttItemValue attItemValue,AttItemValue curAttItemValue,AttRecordAdjust attRecordAdjust,AttItemSpec attItemSpec) {
        BigDecimal valueBefore = null;
        String itemUnit = attRecordAdjust.getItemUnit();

        // The getBemoveItemId item may have no current value. valueBefore then stays null unless
        // an earlier value from this call supplies an after-value.
        if(curAttItemValue != null){
            valueBefore = HRStringUtils.equals("time", itemUnit)
                    ? curAttItemValue.getAttItemInstance().getItemValue()
                    : curAttItemValue.getAttItemInstance().getSecondDecimal();
        }

        boolean isUpNode = false;
        if (attItemValue != null) {
            AttRecordTrimResult attRecordTrimResult = attItemValue.getAttItemInstance().getAttRecordTrimResult();
            if (attRecordTrimResult != null) {
                valueBefore = attRecordTrimResult.getValueAfter();
                isUpNode = true;
            }
        }

        return AttRecordTrimUtil.builtAttitemValueWithParent(attItemSpec,attRecordAdjust,valueBefore,curAttItemValue,shiftSpec,true,isUpNode,null);
    }

}
