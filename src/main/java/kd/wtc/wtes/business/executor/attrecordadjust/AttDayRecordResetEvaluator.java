/*
 * Applies the day's "reset" adjustment records for one attendance person. A record is used when
 * its item has a spec on the chain date, the spec's unit matches the record's unit, and the item
 * has a current value. It produces a new value set to the record's valueUpdate, plus a trim result
 * holding the before and after values in the record's unit. A record is skipped when
 * contianAttItemSpec finds its bid among the values already produced. Values are grouped by item
 * bid, and the last value of each group is returned with the group's trim results.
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
import kd.wtc.wtes.business.model.AttItemInstance;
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

/**
 * 重置考勤记录
 **/
public class AttDayRecordResetEvaluator implements TieEvaluatorStd {

    /**
     * Set by doEvaluate for the chain date before builtAttItemInstance uses it to convert between
     * seconds and days.
     */
    private ShiftSpec shiftSpec = null;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        TieDataResultStd tieDataResultStd = AttRecordTrimUtil.vailte(context);
        if(tieDataResultStd != null){
            return tieDataResultStd;
        }

        AttRecordTrimData attRecordTrimData = ContextUtil.getAttRecordTrimtData(context);
        LocalDate chainDate = context.getChainDate();
        shiftSpec = ContextUtil.getCurrentShiftTable(context).getShiftSpec(chainDate);
        long attPersonId = context.getAttPersonId();

        // Only records of the "reset" kind for this person and chain date are read.
        List<AttRecordAdjust> trimRecordList = attRecordTrimData.getDayAdjustRecords(attPersonId,chainDate,"reset");
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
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
            if(attItemSpec != null && StringUtils.equals(attItemSpec.getUnit(),attRecordAdjust.getItemUnit())){
                AttItemValue pointAttItemValue = AttRecordTrimUtil.getCurAttItemInstance(dataNodesInCurPhase,attItemValueMap,attItemSpec,false);
                // Resets do not chain: once contianAttItemSpec reports an item's bid as present,
                // later records for that item are ignored.
                if(pointAttItemValue!= null && !contianAttItemSpec(attItemValueList,attItemSpec)){
                    attItemValueList.add(builtAttItemInstance(pointAttItemValue,attRecordAdjust,attItemSpec));
                }
            }
        });

        // Each group collects the values produced for one bid. The last value is returned, with
        // all of the group's trim results appended to its own list.
        Map<Long, List<AttItemValue>> map = attItemValueList.stream().collect(Collectors.groupingBy(ob -> ob.getAttItemInstance().getAttItemSpec().getBid()));

        List<AttItemValue> returnAttItemValue= Lists.newArrayListWithExpectedSize(16);
        map.forEach((k,v) ->{
            AttItemValue lastAttItemValue = v.get(v.size() -1);
            List<AttRecordTrimResult> attRecordTrimResultList = v.stream().map(ob -> ob.getAttItemInstance().getAttRecordTrimResult()).collect(Collectors.toList());
            lastAttItemValue.getAttItemInstance().getAttRecordTrimResultList().addAll(attRecordTrimResultList);
            returnAttItemValue.add(lastAttItemValue);
        });
        return returnAttItemValue;
    }

    private boolean contianAttItemSpec(List<AttItemValue> attItemValueList,AttItemSpec attItemSpec){
       // Returns true at the first value whose spec bid matches. An empty list yields false.
       for(AttItemValue attItemValue : attItemValueList){
           if(attItemValue.getAttItemInstance().getAttItemSpec().getBid() == attItemSpec.getBid()){
               return true;
           }
       }
       return false;
    }

    private AttItemValue builtAttItemInstance(AttItemValue curAttItemValue,AttRecordAdjust attRecordAdjust,AttItemSpec attItemSpec) {
        AttItemValue newAttItemValue;
        // valueAfter is in the record's unit. valueBefore starts as the raw current value (the
        // item value for "time", the seconds decimal otherwise), and the branches below convert it
        // to the record's unit so both sides of the trim result match.
        BigDecimal valueAfter = attRecordAdjust.getValueUpdate();
        String itemUnit = attRecordAdjust.getItemUnit();
        BigDecimal valueBefore = HRStringUtils.equals("time", itemUnit)
                ? curAttItemValue.getAttItemInstance().getItemValue()
                : curAttItemValue.getAttItemInstance().getSecondDecimal();

        // Data accuracy and the precision tail are used only by the hour and minute conversions of
        // the before value.
        int dataAccuracy = attItemSpec.getDataAccuracy();
        int precisionTail = AttRecordTrimUtil.getPrecisionTail(attItemSpec.getPrecisionTail());
        BigDecimal second;
        AttItemInstance attItemInstance;
        // Each new instance gets its own empty trim result list, which matchAttRecordAdjust fills
        // afterwards.
        List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
        switch (itemUnit) {
            // A time value is kept as is. The fourth constructor argument, which the other
            // branches fill with seconds, is set to zero.
            case "time":
                attItemInstance = new AttItemInstance(attItemSpec, valueAfter, null,
                        BigDecimal.ZERO, null, AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust).valueAfter(valueAfter).valueBefore(valueBefore).build(),attRecordTrimResultList);
                break;
            // The before value is converted from seconds to days through the shift spec. The new
            // seconds come from the days in valueAfter through the same shift spec.
            case "day":
                // 秒转换成天 更新原值
                valueBefore = shiftSpec.secondsToDays(valueBefore);
                attItemInstance = new AttItemInstance(attItemSpec, null, valueAfter,
                        shiftSpec.daysToSecondDecimal(valueAfter), null, AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust).valueAfter(valueAfter).valueBefore(valueBefore).build(),attRecordTrimResultList);
                break;
            // The before value is converted to hours using the spec's accuracy and tail.
            // valueAfter, given in hours, becomes seconds, and the day value is derived from those
            // seconds through the shift spec.
            case "hour":
                valueBefore = AttRecordTrimUtil.secondToHour(valueBefore, dataAccuracy, precisionTail);
                second =  AttRecordTrimUtil.hourToSecond(valueAfter);
                attItemInstance = new AttItemInstance(attItemSpec, null, shiftSpec.secondsToDays(second),
                        second, null, AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust).valueAfter(valueAfter).valueBefore(valueBefore).build(),attRecordTrimResultList);

                break;
            // Works like the hour branch, but in minutes.
            case "minute":
                valueBefore = AttRecordTrimUtil.secondToMinute(valueBefore, dataAccuracy, precisionTail);
                second =   AttRecordTrimUtil.minuteToSecond(valueAfter);
                attItemInstance = new AttItemInstance(attItemSpec, null, shiftSpec.secondsToDays(second),
                        second, null, AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust).valueAfter(valueAfter).valueBefore(valueBefore).build(),attRecordTrimResultList);

                break;
            // Any other unit treats valueAfter as seconds already and leaves valueBefore as the
            // raw seconds decimal.
            default:
                second =  valueAfter;
                attItemInstance = new AttItemInstance(attItemSpec, null, shiftSpec.secondsToDays(second),
                        second, null,AttRecordTrimResult.with().attRecordAdjust(attRecordAdjust).valueAfter(valueAfter).valueBefore(valueBefore).build(), attRecordTrimResultList);
                break;
        }

        // The new value keeps the current value's parent data nodes, so it stays tied to the nodes
        // the original came from.
        newAttItemValue = AttItemValue.builder().attItemInstance((attItemInstance)).parentDataNodes(curAttItemValue.parentDataNodes()).build();

        return newAttItemValue;
    }
}
