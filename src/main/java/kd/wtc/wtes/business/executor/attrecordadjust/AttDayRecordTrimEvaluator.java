/*
 * Applies a person's day-level "trim" adjustment records for the chain date to the calculated
 * detail attendance items and returns the adjusted item values. doEvaluate first asks
 * AttRecordTrimUtil whether to run at all. It then loads the shift spec, the records and the item
 * specs, and hands them to matchAttRecordAdjust. That method turns each record into a new item
 * value and keeps only the final value per item. builtAttItemValue works out the value each record
 * starts from. The shiftSpec field is written in doEvaluate and read in builtAttItemValue, so it
 * must be set before matching starts.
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

/**
 * 日明细项目修改执行器
 */
public class AttDayRecordTrimEvaluator implements TieEvaluatorStd {

    /**
     * Shift spec of the current chain date; assigned on every doEvaluate call and passed on when
     * each adjusted value is built.
     */
    private ShiftSpec shiftSpec = null;

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context, List<TieDataNodeStd> dataNodes) {
        //判断是否需要执行
        TieDataResultStd tieDataResultStd = AttRecordTrimUtil.vailte(context);
        // A non-null result from AttRecordTrimUtil.vailte means the step should not run, and that
        // result is returned as is.
        if (tieDataResultStd != null)
            return tieDataResultStd;

        //获取数据
        AttRecordTrimData attRecordTrimData = ContextUtil.getAttRecordTrimtData(context);
        LocalDate chainDate = context.getChainDate();
        shiftSpec = ContextUtil.getCurrentShiftTable(context).getShiftSpec(chainDate);

        long attPersonId = context.getAttPersonId();
        // Only records of type "trim" for this person and chain date are fetched; their list order
        // is the order in which they are applied.
        List<AttRecordAdjust> trimRecordList = attRecordTrimData.getDayAdjustRecords(attPersonId, chainDate, "trim");

        //获取明细项目数据
        AttItemSpecData attItemSpecData = ContextUtil.getAttItemSpecData(context);
        //任务日修改：按照集合中的顺序处理,处理结果直接返回
        List<AttItemValue> attItemValueList = matchAttRecordAdjust(trimRecordList, chainDate, attItemSpecData, context, dataNodes);

        // The list may be empty when no record matched an item, and success is still returned.
        return TieDataResultStd.success(attItemValueList);
    }

    @Override
    public TieDataResultStd doEvaluate(TieContextStd context) {
        // Without explicit nodes, every data node of the context is used.
        return doEvaluate(context, context.getAllDataNodes());
    }

    /**
     * 按任务日修改记录构造修改结果，同一明细项目只返回最后一个节点
     */
    private List<AttItemValue> matchAttRecordAdjust(List<AttRecordAdjust> attRecordAdjustList, LocalDate chainDate,
                                                    AttItemSpecData attItemSpecData, TieContextStd context,
                                                    List<TieDataNodeStd> dataNodes) {
        // Collects one value per applied record, so the same item can appear several times here
        // before the grouping below.
        List<AttItemValue> attItemValueList = Lists.newArrayListWithExpectedSize(16);

        //获取处理结果 <id,AttItemValue>
        Map<Long, AttItemValue> attItemValueMap = context.getAllHandleResultAttItemValueMap(dataNodes);

        //获取当前执行阶段的节点
        List<TieDataNodeStd> dataNodesInCurPhase = context.getDataNodesInCurPhase();

        //遍历任务日修改来处理项目
        attRecordAdjustList.forEach(attRecordAdjust -> {
            //获取当前明细项目
            AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attRecordAdjust.getItemId(), chainDate);
            // A record is skipped when its item has no spec valid on the chain date.
            if (attItemSpec == null)
                return;
            //核对明细项目单位
            if (!StringUtils.equals(attItemSpec.getUnit(), attRecordAdjust.getItemUnit()))
                return;

            //获取当前明细项目原值
            AttItemValue pointAttItemValue = AttRecordTrimUtil.getCurAttItemInstance(dataNodesInCurPhase, attItemValueMap, attItemSpec, false);
            // A record is also skipped when its unit differs from the spec's unit or when no
            // current value of the item exists in this phase.
            if (pointAttItemValue == null)
                return;

            //获取父明细
            AttItemValue attItemValue = AttRecordTrimUtil.getAttItemSpecAttItemValue(attItemSpec, attItemValueList);

            //构造修改结果
            AttItemValue updateAttItemValue = builtAttItemValue(attItemValue, pointAttItemValue, attRecordAdjust, attItemSpec);
            attItemValueList.add(updateAttItemValue);
        });

        //过滤掉中间数据
        Map<Long, List<AttItemValue>> map = attItemValueList.stream()
                .collect(Collectors.groupingBy(ob ->
                        ob.getAttItemInstance().getAttItemSpec().getBid()));

        // Grouping is by item bid in a hash map, so the order of items in the result is not the
        // record order; within a group the list order is kept.
        List<AttItemValue> returnAttItemValue = Lists.newArrayListWithExpectedSize(16);
        map.forEach((key, value) -> {
            // The last value of a group is the final state of that item. For two records on item
            // 1001 taking 3600 to 1800 and then 1800 to 900, the second value is returned and
            // carries both trim results.
            AttItemValue lastAttItemValue = value.get(value.size() - 1);
            List<AttRecordTrimResult> attRecordTrimResultList = value.stream().map(ob -> ob.getAttItemInstance().getAttRecordTrimResult()).collect(Collectors.toList());
            // Every trim result in the group, including the last value's own, is appended to the
            // returned value's result list.
            lastAttItemValue.getAttItemInstance().getAttRecordTrimResultList().addAll(attRecordTrimResultList);

            returnAttItemValue.add(lastAttItemValue);
        });

        return returnAttItemValue;
    }

    /**
     * 构造包含父明细的明细项目
     */
    private AttItemValue builtAttItemValue(AttItemValue attItemValue, AttItemValue curAttItemValue, AttRecordAdjust attRecordAdjust, AttItemSpec attItemSpec) {
        //判断是哪个字段修改
        String itemUnit = attRecordAdjust.getItemUnit();
        // For unit "time" the starting value is the item value; for any other unit it is the
        // second decimal.
        BigDecimal valueBefore = HRStringUtils.equals("time", itemUnit) ? curAttItemValue.getAttItemInstance().getItemValue() : curAttItemValue.getAttItemInstance().getSecondDecimal();
        // Marks that the starting value came from an earlier adjustment rather than from the
        // original item.
        boolean isUpNode = false;

        //如果父明细修改过，那么改之后的值应该基于父明细改之后的值
        if (attItemValue != null) {
            // If the value found in the list already holds a trim result, its value after replaces
            // the original value as the starting point. For example, with an earlier trim from
            // 3600 to 1800, the next record starts from 1800.
            AttRecordTrimResult attRecordTrimResult = attItemValue.getAttItemInstance().getAttRecordTrimResult();
            if (attRecordTrimResult != null) {
                valueBefore = attRecordTrimResult.getValueAfter();
                isUpNode = true;
            }
        }

        //构造修改结果节点
        return AttRecordTrimUtil.builtAttitemValueWithParent(attItemSpec, attRecordAdjust, valueBefore, curAttItemValue, shiftSpec, true, isUpNode, null);
    }

}
