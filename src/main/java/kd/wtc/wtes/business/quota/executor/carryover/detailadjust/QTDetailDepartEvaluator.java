/*
 * Applies a departure conversion to quota entitlement details. Leaf nodes of the
 * duration-enjoyment item type are matched to their line detail in the context. Each detail
 * flagged for departure conversion has its value multiplied by a factor, and the result is written
 * back to the detail and emitted as a new child node. Conversion factors are cached per
 * calculation rule in two maps that live only for one evaluation call, so nodes sharing a rule
 * look the factor up once.
 */
package kd.wtc.wtes.business.quota.executor.carryover.detailadjust;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTTurnOverConvert;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTDepartUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * @description: 额度明细 离职折算
 */
public class QTDetailDepartEvaluator implements QuotaEvaluatorStd {

    //折算系数缓存键前缀
    private static final String OUT_PRE_KEY = "out_";
    private static final Log LOG = LogFactory.getLog(QTDetailDepartEvaluator.class);

    /**
     * Evaluates every data node in the context by delegating to the list-based overload.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // An empty or missing node list is reported as an exclusion with a warning, not as a
        // failure.
        if (WTCCollections.isEmpty(dataNodes)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDetailDepartEvaluator not found dataNodes"));
        }
        //获取时长享有明细
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
        // Every node must be a QuotaAttItemValueStd, or the cast just above throws. Only leaf
        // nodes of the duration-enjoyment type are converted.
        List<QuotaAttItemValueStd> enjoyAttStds = quotaAttStds.stream().filter(dt -> dt.isLeaf()).filter(dt -> QuotaAttItemType.DURATION_ENJOYMENT == dt.getAttItemInstance().getQuotaAttItemType()).collect(Collectors.toList());

        List<QuotaDataNode> quotaDataNodeList = new ArrayList<>();
        // 折算系数，是否有折算规则
        Map<String, BigDecimal> convertMap = new HashMap<>();
        // Both maps are keyed by "out_" plus the rule id and are shared across all nodes of this
        // call.
        Map<String, Boolean> isConvertMap = new HashMap<>();
        for (QuotaAttItemValueStd enjoyAttStd : enjoyAttStds) {
            doDpConvert(enjoyAttStd, quotaDataNodeList, context, convertMap, isConvertMap);
        }
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    /**
     * Converts one enjoyment node. It adds a node to quotaDataNodeList only when a detail is
     * found, flagged, and a conversion factor applies.
     */
    private void doDpConvert(QuotaAttItemValueStd enjoyAttStd, List<QuotaDataNode> quotaDataNodeList, QuotaContextStd context, Map<String, BigDecimal> convertMap, Map<String, Boolean> isConvertMap) {
        QTCalRule qtCalRule = (QTCalRule) enjoyAttStd.getMatchedRule();
        QuotaAttItemInstance attItemInstance = enjoyAttStd.getAttItemInstance();
        // A node without a matched rule aborts the whole evaluation with a business exception.
        if (qtCalRule == null) {
            throw new KDBizException(ResManager.loadKDString("没有规则。", "QTOnAndOffDutyEvaluator_1", "wtc-wtes-business", new Object[0]));
        }
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(),
                enjoyAttStd.getAttItemInstance().getQttypeId(),
                enjoyAttStd.getAttItemInstance().getPeriodcircleId(), enjoyAttStd.getAttItemInstance().getPeriodNum());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
        // Takes the first line detail whose bid matches the instance's detail id.
        QTLineDetail qtLineDetail = qtDetails.stream().filter(qt -> qt.getBid() == attItemInstance.getQtDetailId()).findFirst().orElse(null);
        if (qtLineDetail == null) {
            LOG.warn("QTDetailDepartEvaluator qtLineDetail not found {}", attItemInstance.getQtDetailId());
            // A missing detail is only logged. The node is skipped without any output.
            return;
        }
        // Details not flagged for departure conversion keep their value and produce no node.
        if(!qtLineDetail.isDpConvert()){
            return;
        }

        BigDecimal itemValue = attItemInstance.getItemValue();

        // 离职折算规则
        QTTurnOverConvert qtTurnOverConvet = qtCalRule.getTurnOverConversion();
        String outKey = OUT_PRE_KEY + qtCalRule.getId();
        // The utility runs only the first time a rule id is seen in this call. Later nodes with
        // the same rule reuse whatever it stored in the two maps.
        if (!isConvertMap.containsKey(outKey)) {
            // 获取折算系数
            QTDepartUtils.getQTThurnOverConvert(qtCalRule, context, qtTurnOverConvet, convertMap, isConvertMap);
        }
        BigDecimal thurnFactor = convertMap.get(outKey);
        // Conversion happens only when the rule is marked as converting and a factor exists.
        // Otherwise the node is skipped.
        if (isConvertMap.get(outKey) && thurnFactor != null) {
            itemValue = itemValue.multiply(thurnFactor);
            // A second multiplier is applied only when it is strictly positive and the method is
            // not CONVERT_LEAVE_DAY. For example, a value of 10 with a factor of 0.5 and a
            // multiplier of 2 gives 10 × 0.5 = 5, then 5 × 2 = 10.
            if (BigDecimal.ZERO.compareTo(qtTurnOverConvet.getSafActor()) < 0 && QTConvertMethodEnum.CONVERT_LEAVE_DAY != qtTurnOverConvet.getConvertMethod()) {
                itemValue = itemValue.multiply(qtTurnOverConvet.getSafActor());
            }
            // 更新明细的享有值
            qtLineDetail.setOwnValue(itemValue);
        } else {
            return;
        }
        // The emitted node records the turnover conversion's id as its evaluation rule.
        buildItem(enjoyAttStd, itemValue, quotaDataNodeList, qtTurnOverConvet.getId());
    }


    /**
     * Builds a copy of the source instance that carries the converted value, with every other
     * constructor argument taken from the source.
     */
    private void buildItem(QuotaAttItemValueStd enjoyAttStd, BigDecimal value, List<QuotaDataNode> quotaDataNodeList, Long evaluationRuleId) {
        QuotaAttItemInstance attItemInstance = enjoyAttStd.getAttItemInstance();
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(),
                attItemInstance.getAttItemSpec(),
                value,
                attItemInstance.getUntil(),
                attItemInstance.getQuotaAttItemType(),
                attItemInstance.getSource(),
                attItemInstance.getQttypeId(),
                attItemInstance.getPeriodcircleId(),
                attItemInstance.getPeriodNum(),
                attItemInstance.getPeriodAttribtion(),
                attItemInstance.getGenStartDate(),
                attItemInstance.getGenEndDate(),
                attItemInstance.getUseStartDate(),
                attItemInstance.getUseEndDate(),
                attItemInstance.getChangeSatrt(),
                attItemInstance.getChangeEnd());
        // Status, org end day and attendance file ids are not constructor arguments, so they are
        // copied separately.
        quotaAttItemInstance.setStatus(attItemInstance.getStatus());
        quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
        quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        // The new node links the enjoyment node as its parent and keeps the same matched rule.
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder()
                .attItemInstance(quotaAttItemInstance).appendParentDataNode(enjoyAttStd).matchedRule(enjoyAttStd.getMatchedRule()).build();
        // Tags the node with the conversion rule id under the "wtp_qtturnoverconver" entity.
        attItemValue.setEvaluationRule(EvaluationRuleModel.of(evaluationRuleId, "wtp_qtturnoverconver"));
        quotaDataNodeList.add(attItemValue);
    }

}
