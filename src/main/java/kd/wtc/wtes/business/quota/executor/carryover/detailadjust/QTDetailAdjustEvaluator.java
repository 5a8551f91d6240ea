/*
 * Applies manual detail adjustments to leaf duration-enjoyment quota values for one attendance
 * file and period, then lets a negative result eat into that line's own overdraft. The evaluator
 * splits the incoming nodes into enjoyment and standard items, reads the period's QTLineDetail
 * list from the LINE-scope context variable, and has QuotaDetailAdjustUtils match the file's
 * adjustment records to detail ids. doAdjustDetail then works through each enjoyment node, updates
 * the shared QTLineDetail objects in place and creates replacement nodes through buildItem. An
 * exclusion warning is returned whenever nodes, enjoyment items, adjustments or matches are empty.
 */
package kd.wtc.wtes.business.quota.executor.carryover.detailadjust;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjust;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTMdfyMethodEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaDetailAdjustUtils;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * @description: 额度明细调整规则 ：时长享有进行变更，时长可透支量进行变更
 */
public class QTDetailAdjustEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTDetailAdjustEvaluator.class);

    /**
     * Uses every data node in the context as the input set.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // With no nodes there is nothing to adjust, so the result is an exclusion with a warning
        // rather than an empty success.
        if (WTCCollections.isEmpty(dataNodes)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDetailAdjustEvaluator not found dataNodes"));
        }
        // Every node is cast to QuotaAttItemValueStd, so a node of another type raises
        // ClassCastException here.
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
        List<QuotaAttItemValueStd> enjoyAttStds = quotaAttStds.stream().filter(dt -> isEnjoy(dt)).collect(Collectors.toList());
        // Leaf STANDARD items are not adjusted themselves; they are only handed to the matching
        // step with the enjoyment items.
        List<QuotaAttItemValueStd> starAttStds = quotaAttStds.stream().filter(dt -> QuotaAttItemType.STANDARD == dt.getAttItemInstance().getQuotaAttItemType() && dt.isLeaf()).collect(Collectors.toList());
        if (WTCCollections.isEmpty(enjoyAttStds)) {
            LOG.warn("QTDetailAdjustEvaluator not found enjoy dataNodes");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDetailAdjustEvaluator not found enjoy dataNodes"));
        }
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // The key is built from the file bid, quota type, cycle set id and period index of the
        // current cycle. doAdjustDetail rebuilds a key the same way from each item's own type,
        // circle and period number.
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), context.getQuotaTypeId(), context.getCircleRestVo().getCycSetId(), context.getCircleRestVo().getIndex());
        // The LINE-scope variable holds the detail lines of this period; the cast is unchecked.
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
        QTDetailAdjustTable qtDetailAdjustTable = context.getInitParamMust("QT_DETAIL_ADJUST", QTDetailAdjustTable.class);
        // Only adjustment records belonging to this attendance file's bid are considered.
        List<QTDetailAdjust> qtDetailAdjusts = qtDetailAdjustTable.getQtDetailAdjustByBid(attFileModel.getBid());
        if (WTCCollections.isEmpty(qtDetailAdjusts)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTDetailAdjustEvaluator not found QTDetailAdjust");
            }
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDetailAdjustEvaluator not found enjoy QTDetailAdjust"));
        }
        // The utility fills this map, keyed by quota detail id, with the adjustments matched to
        // each detail line.
        Map<Long, List<QTDetailAdjust>> matchQTDetailAdjusts = new HashMap<>();
        QuotaDetailAdjustUtils.matchQtDetailAdjust(matchQTDetailAdjusts, qtDetailAdjusts, enjoyAttStds, starAttStds, qtDetails);
        if (WTCCollections.isEmpty(matchQTDetailAdjusts)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTDetailAdjustEvaluator not found QTDetailAdjust");
            }
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDetailAdjustEvaluator not found enjoy QTDetailAdjust"));
        }
        // Collects every node produced by all enjoyment items and is returned as the success
        // payload.
        List<QuotaDataNode> quotaDataNodeList = new ArrayList<>();
        // An enjoyment item whose detail id has no matched adjustments adds nothing to the list.
        for (QuotaAttItemValueStd enjoyAttStd : enjoyAttStds) {
            doAdjustDetail(matchQTDetailAdjusts, quotaDataNodeList, enjoyAttStd, context, quotaAttStds);
        }
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    /**
     * @description: 按创建时间依次应用调整，结果为负时先抵扣享有透支量
     */
    private void doAdjustDetail(Map<Long, List<QTDetailAdjust>> matchQTDetailAdjusts, List<QuotaDataNode> quotaDataNodeList,
                                QuotaAttItemValueStd enjoyAttStd, QuotaContextStd context, List<QuotaAttItemValueStd> quotaAttStds) {
        Long qtLineDetailId = enjoyAttStd.getAttItemInstance().getQtDetailId();
        List<QTDetailAdjust> qtDetailAdjusts = matchQTDetailAdjusts.get(qtLineDetailId);
        if (WTCCollections.isEmpty(qtDetailAdjusts)) {
            return;
        }
        // Sorting by create time ascending makes the adjustments apply in the order they were
        // created, and it leaves the matched list in the map untouched.
        qtDetailAdjusts = qtDetailAdjusts.stream().sorted(Comparator.comparing(QTDetailAdjust::getCreateTime)).collect(Collectors.toList());
        // Adjustments are applied one after another, starting from the item's current value.
        BigDecimal value = enjoyAttStd.getAttItemInstance().getItemValue();
        for (QTDetailAdjust qtDetailAdjust : qtDetailAdjusts) {
            BigDecimal beforeValue = value;
            BigDecimal afterValue = BigDecimal.ZERO;
            BigDecimal mdfyValue = qtDetailAdjust.getMdfyValue();
            // Any method other than add or reduce leaves afterValue at zero, so the running value
            // resets to zero. For example, 10 followed by add 5 and then reduce 20 gives -5.
            if (QTMdfyMethodEnum.MDFY_METHOD_ADD.type.equals(qtDetailAdjust.getMdfyMethod())) {
                afterValue = value.add(mdfyValue);
            } else if (QTMdfyMethodEnum.MDFY_METHOD_REDUCE.type.equals(qtDetailAdjust.getMdfyMethod())) {
                afterValue = value.subtract(mdfyValue);
            }
            value = afterValue;
        }
        // The ids of all applied adjustments are recorded on every node this item produces,
        // including the overdraft nodes.
        Set<Long> evaluationRuleIds = qtDetailAdjusts.stream().map(QTDetailAdjust::getId).collect(Collectors.toSet());

        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(),
                enjoyAttStd.getAttItemInstance().getQttypeId(),
                enjoyAttStd.getAttItemInstance().getPeriodcircleId(), enjoyAttStd.getAttItemInstance().getPeriodNum());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
        // 先处理享有纠正量，再处理可透支量
        for (QTLineDetail qt : qtDetails) {
            // Only the detail line that belongs to this enjoyment item is changed.
            if (qt.getBid() == enjoyAttStd.getAttItemInstance().getQtDetailId()) {
                // The draw-down happens only when the adjusted value is below zero and the line
                // still has a nonzero own overdraft.
                if (CheckUtils.isNegative(value) && CheckUtils.isNonZero(qt.getOwnOdValue())) {
                    // flowValue is the shortfall expressed as a positive amount.
                    BigDecimal flowValue = BigDecimal.ZERO.subtract(value);
                    // If the overdraft covers the shortfall, the value becomes zero and both
                    // overdraft fields keep the remainder. For example, a value of -5 with an
                    // overdraft of 8 leaves an overdraft of 3.
                    if (CheckUtils.isLargeEqual(qt.getOwnOdValue(), flowValue)) {
                        value = BigDecimal.ZERO;
                        qt.setOwnOdValue(qt.getOwnOdValue().subtract(flowValue));
                        qt.setCanBeOdValue(qt.getOwnOdValue());
                    } else {
                        // Otherwise the overdraft is used up and only the uncovered part stays
                        // negative. For example, a value of -10 with an overdraft of 4 gives a
                        // value of -6, and both overdraft fields become zero.
                        flowValue = flowValue.subtract(qt.getOwnOdValue());
                        value = BigDecimal.ZERO.subtract(flowValue);
                        qt.setOwnOdValue(BigDecimal.ZERO);
                        qt.setCanBeOdValue(BigDecimal.ZERO);
                    }
                    // These are all the input nodes on the same detail line, so the overdraft
                    // items that go with this enjoyment item can be reissued.
                    List<QuotaAttItemValueStd> linePreDtList = quotaAttStds.stream().filter(dt -> dt.getAttItemInstance().getQtDetailId() == qt.getBid()).collect(Collectors.toList());
                    // New own-overdraft and can-be-overdrawn nodes carry the reduced amounts. Both
                    // are set to the same number above.
                    linePreDtList.stream().filter(this::isOwnOd).forEach(dt -> buildItem(dt, qt.getOwnOdValue(), quotaDataNodeList, evaluationRuleIds));
                    linePreDtList.stream().filter(this::isCanBeOd).forEach(dt -> buildItem(dt, qt.getCanBeOdValue(), quotaDataNodeList, evaluationRuleIds));
                }
                // This write changes the shared LINE-scope detail object in place, so the stored
                // line reflects the final enjoyment value.
                qt.setOwnValue(value);
            }
        }
        // The enjoyment node is always emitted with the final value, which can stay negative when
        // the overdraft was too small.
        buildItem(enjoyAttStd, value, quotaDataNodeList, evaluationRuleIds);
    }


    /**
     * @description: 时长享有 内部、系统，手工导入, 单据自动结算
     */
    private boolean isEnjoy(QuotaAttItemValueStd dt) {
        // An item counts only if it is an enjoyment item from current-period generation, manual
        // grant or business-object settlement, and it must be a leaf node.
        boolean enjoyItem = QuotaAttItemType.DURATION_ENJOYMENT == dt.getAttItemInstance().getQuotaAttItemType();
        boolean sysAndManualItem = QuotaDetailType.CUR_PERIOD_GEN == dt.getAttItemInstance().getSource() || QuotaDetailType.MANUAL_GIVE == dt.getAttItemInstance().getSource() || QuotaDetailType.BO_SETTLEMENT == dt.getAttItemInstance().getSource();
        return enjoyItem && sysAndManualItem && dt.isLeaf();
    }

    /**
     * @description: 享有透支 内部、系统，手工导入, 单据自动结算
     */
    private boolean isOwnOd(QuotaAttItemValueStd dt) {
        // Uses the same source and leaf rules as isEnjoy, but applies them to enjoy-overdraft
        // items.
        boolean enjoyItem = QuotaAttItemType.ENJOY_OVERDRAFT == dt.getAttItemInstance().getQuotaAttItemType();
        boolean sysAndManualItem = QuotaDetailType.CUR_PERIOD_GEN == dt.getAttItemInstance().getSource() || QuotaDetailType.MANUAL_GIVE == dt.getAttItemInstance().getSource() || QuotaDetailType.BO_SETTLEMENT == dt.getAttItemInstance().getSource();
        return enjoyItem && sysAndManualItem && dt.isLeaf();
    }

    /**
     * @description: 可透支 内部、系统，手工导入, 单据自动结算
     */
    private boolean isCanBeOd(QuotaAttItemValueStd dt) {
        // Uses the same source and leaf rules as isEnjoy, but applies them to overdraw-available
        // items.
        boolean enjoyItem = QuotaAttItemType.OVERDRAW_AVAILABLE == dt.getAttItemInstance().getQuotaAttItemType();
        boolean sysAndManualItem = QuotaDetailType.CUR_PERIOD_GEN == dt.getAttItemInstance().getSource() || QuotaDetailType.MANUAL_GIVE == dt.getAttItemInstance().getSource() || QuotaDetailType.BO_SETTLEMENT == dt.getAttItemInstance().getSource();
        return enjoyItem && sysAndManualItem && dt.isLeaf();
    }



    /**
     * Builds a new node that copies every field of the source instance except the value, which is
     * replaced. The source node becomes its parent and keeps its matched rule.
     */
    private void buildItem(QuotaAttItemValueStd enjoyAttStd, BigDecimal value, List<QuotaDataNode> quotaDataNodeList, Set<Long> evaluationRuleIds) {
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
        quotaAttItemInstance.setStatus(attItemInstance.getStatus());
        quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
        quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder()
                .attItemInstance(quotaAttItemInstance).appendParentDataNode(enjoyAttStd).matchedRule(enjoyAttStd.getMatchedRule()).build();
        // setEvaluationRule is called once per adjustment id, with the rule type fixed to
        // wtte_quotadetailmdfy. The ids come from a HashSet, so the calls follow no particular
        // order.
        for (Long id : evaluationRuleIds) {
            attItemValue.setEvaluationRule(EvaluationRuleModel.of(id, "wtte_quotadetailmdfy"));
        }
        // The node is only added to the shared output list; nothing here replaces or removes the
        // input node.
        quotaDataNodeList.add(attItemValue);
    }

}
