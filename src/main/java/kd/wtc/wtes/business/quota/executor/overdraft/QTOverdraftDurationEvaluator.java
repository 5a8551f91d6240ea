/*
 * Derives overdraft quota for leaf nodes of the duration-enjoyment type and writes the results
 * back as new quota item values. Each enjoyment node is processed on its own: the overdraw config
 * version effective on the node's org end day is found. An available value is then either taken
 * from the line details held in the line-scoped context (settlement source) or generated as a
 * fixed or percentage amount and rounded. Every node found appends to one shared result list and
 * updates matching line details with the can-overdraw and own-overdraw values. The list then
 * passes through the extension hook with buildQuotaDetail as mapper before being returned as a
 * success result.
 */
package kd.wtc.wtes.business.quota.executor.overdraft;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailOverdraw;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Stateless apart from the logger, so one instance can serve any number of contexts; all working
 * state lives in the context and the per-call result list.
 */
public class QTOverdraftDurationEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTOverdraftDurationEvaluator.class);
    /**
     * Convenience entry that evaluates every data node the context holds by delegating to the
     * two-argument overload.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd, List<QuotaDataNodeStd> dataNodes) {
        LOG.debug("QTOverdraftDurationEvaluator doEvaluate start");
        // An empty or null node list is reported as an exclusion with a warning rather than a
        // failure, so the chain can go on without overdraft results.
        if (CollectionUtils.isEmpty(dataNodes)) {
            LOG.debug("QTOverdraftDurationEvaluator not found dataNodes");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTOverdraftDurationEvaluator not found dataNodes"));
        }
        // Shared accumulator: every processOverdraftDuration call below appends to this same list,
        // so its contents grow across enjoyment nodes.
        List<QuotaAttItemValue> quotaDataNodeList = new LinkedList<>();

        // Every node must be a QuotaAttItemValueStd; any other node type makes this cast throw
        // ClassCastException.
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
        List<QuotaAttItemValueStd> enjoyStds = new ArrayList<>(4);
        for (QuotaAttItemValueStd node : quotaAttStds) {
            QuotaAttItemInstance instance = node.getAttItemInstance();
            // Keeps only leaf nodes with an instance whose item type code matches the
            // duration-enjoyment code; the codes are compared by string value, not by enum
            // identity.
            if (null != instance && instance.getQuotaAttItemType().code.equals(QuotaAttItemType.DURATION_ENJOYMENT.code) && node.isLeaf()) {
                enjoyStds.add(node);
            }
        }

        // With no enjoyment nodes there is nothing to derive an overdraft from, so this is also an
        // exclusion, not an error.
        if (CollectionUtils.isEmpty(enjoyStds)) {
            LOG.debug("QTOverdraftDurationEvaluator not found enjoy QuotaAttItemInstance");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTOverdraftDurationEvaluator not found enjoy QuotaAttItemInstance"));
        }

        // Processed in node order; because the result list is shared, a node that produces nothing
        // still leaves earlier nodes' results in place.
        for (QuotaAttItemValueStd enjoy : enjoyStds) {
            processOverdraftDuration(enjoy, quotaDataNodeList, contextStd);
        }

        // Runs the extension hook on the finished list under the "over" tag, handing it
        // buildQuotaDetail to turn line details into overdraw quota details.
        QteGenExtPluginUtils.afterDoEvalua(contextStd, quotaDataNodeList, "over", QTOverdraftDurationEvaluator::buildQuotaDetail);

        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    /**
     * Produces up to two result nodes for one enjoyment node: an overdraw-available value (from
     * inherit or curGeng) and an overdraw-standard value with the same amount. It also mutates the
     * matching line details in the context.
     */
    private void processOverdraftDuration(QuotaAttItemValueStd enjoy, List<QuotaAttItemValue> quotaDataNodeList, QuotaContextStd contextStd) {
        QuotaAttItemInstance enjoyInstance = enjoy.getAttItemInstance();
        QTCalRule qtCalRule = (QTCalRule) enjoy.getMatchedRule();
        AttFileCabinet attFileCabinet = contextStd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        //取到标准可抵消
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), enjoyInstance.getQttypeId(),
                enjoyInstance.getPeriodcircleId(), enjoyInstance.getPeriodNum());
        // Line details are looked up under a key built from the att file bid, quota type, period
        // circle and period number, in LINE scope; the result may be null when nothing was stored
        // under that key.
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(key, VScope.LINE);

        // Without a calc rule or overdraw setting nothing is added and no line detail is touched.
        if (qtCalRule == null || qtCalRule.getOverDraw() == null) {
            LOG.debug("QTOverdraftDurationEvaluator not found qtCalRule");
            return;
        }
        // Picks the overdraw config version effective on the enjoyment's org end day, so a later
        // config change does not affect an earlier period.
        QTOverDraw qtOverConfig = (QTOverDraw) qtCalRule.getOverDraw().getVersionByDate(enjoyInstance.getOrgEndDay());
        if (qtOverConfig == null) {
            LOG.debug("QTOverdraftDurationEvaluator not found OverDraw");
            return;
        }
        qtOverConfig.getRoundRule();
        // Both item specs are resolved at the context's chain date: the first from the config's
        // can-overdraw item, the second from its original overdraw item, which types the standard
        // result built further down.
        AttItemSpecData attItemSpecData = contextStd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        //可抵消项目
        AttItemSpec availableAttItemSpec = attItemSpecData.getByBidAndDate(qtOverConfig.getCanOdValue(), contextStd.getChainDate());
        //标准结果
        AttItemSpec stdAttItemSpec = attItemSpecData.getByBidAndDate(qtOverConfig.getOriOverAttItem(), contextStd.getChainDate());
        BigDecimal roundResult;
        long qtDetailId = enjoyInstance.getQtDetailId();
        //赋可抵消可抵消值
        if (QuotaDetailType.BO_SETTLEMENT == enjoyInstance.getSource()) {
            roundResult = inherit(qtOverConfig, enjoyInstance, qtDetails, qtCalRule, availableAttItemSpec, quotaDataNodeList);
        } else {
            roundResult = curGeng(qtOverConfig, enjoyInstance, contextStd, qtCalRule, availableAttItemSpec, quotaDataNodeList);
        }
        // Null means the branch added no node (no positive inherited value, or a non-positive
        // percentage), so no standard node is built either.
        if (roundResult == null) {
            return;
        }
        // Copied into an effectively final variable so the forEach lambdas below can capture it.
        BigDecimal finalItemValue = roundResult;
        // Reached only with a value in hand; if the details are empty here, the available node
        // already added stays in the result list but no standard node follows.
        if (CollectionUtils.isEmpty(qtDetails)) {
            LOG.warn("QTOverdraftDurationEvaluator qtlineDetail is Null");
            return;
        }
        // Every line detail whose bid equals this enjoyment's detail id gets the new can-overdraw
        // value; these objects live in the context, so later readers of the same key see the
        // change.
        qtDetails.forEach(qtLineDetail -> {
            if (qtLineDetail.getBid() == enjoyInstance.getQtDetailId()) {
                qtLineDetail.setCanBeOdValue(finalItemValue);
            }
        });
        // When the flow reaches this point, inherit or curGeng has just appended a node, so the
        // list is not empty and the code goes on.
        if (WTCCollections.isEmpty(quotaDataNodeList)) {
            return;
        }
        //最终抵消过的额度
        QuotaAttItemInstance stdInstance = new QuotaAttItemInstance(qtDetailId,
                stdAttItemSpec, roundResult,
                AttitemUnitEnum.of(stdAttItemSpec.getUnit()),
                QuotaAttItemType.OVERDRAW_STANDARD, enjoyInstance.getSource(),
                enjoyInstance.getQttypeId(), enjoyInstance.getPeriodcircleId(),
                enjoyInstance.getPeriodNum(), enjoyInstance.getPeriodAttribtion());
        stdInstance.setGenStartDate(enjoyInstance.getGenStartDate());
        stdInstance.setGenEndDate(enjoyInstance.getGenEndDate());
        stdInstance.setUseStartDate(enjoyInstance.getUseStartDate());
        stdInstance.setUseEndDate(enjoyInstance.getUseEndDate());
        stdInstance.setChangeSatrt(enjoyInstance.getChangeSatrt());
        stdInstance.setChangeEnd(enjoyInstance.getChangeEnd());
        stdInstance.setOrgEndDay(enjoyInstance.getOrgEndDay());
        stdInstance.setAttFileVId(enjoyInstance.getAttFileVId());
        stdInstance.setAttFileBoId(enjoyInstance.getAttFileBoId());
        // Unlike the available node, which takes the cast calc rule, this node takes the
        // enjoyment's own matched rule object; both point their evaluation rule at the overdraw
        // config id.
        QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder()
                .attItemInstance(stdInstance)
                .matchedRule(enjoy.getMatchedRule())
                .evaluationRule(EvaluationRuleModel.of(qtOverConfig.getId(),
                        "wtp_qtoverdraw")
                ).build();
        // Marks the matching line details' own-overdraw value with the same amount, then appends
        // the standard node after the available one.
        if (!WTCCollections.isEmpty(quotaDataNodeList)) {
            qtDetails.forEach(qtLineDetail -> {
                if (qtLineDetail.getBid() == enjoyInstance.getQtDetailId()) {
                    qtLineDetail.setOwnOdValue(finalItemValue);
                }
            });
            quotaDataNodeList.add(quotaSdtAttItemValue);
        }

    }

    /**
     * Returns the last positive can-overdraw value among line details whose bid equals the
     * enjoyment's detail id. For example, details with bid 7 holding 0 and 3.5 give 3.5. If every
     * match holds zero or less, or no detail matches, it returns null and adds nothing.
     */
    private BigDecimal inherit(QTOverDraw qtOverConfig, QuotaAttItemInstance enjoyInstance, List<QTLineDetail> qtDetails, QTCalRule qtCalRule, AttItemSpec availableAttItemSpec, List<QuotaAttItemValue> quotaDataNodeList) {
        BigDecimal roundResult = null;
        long qtDetailId = enjoyInstance.getQtDetailId();
        if (qtDetails == null) {
            return roundResult;
        }
        for (QTLineDetail qtLineDetail : qtDetails) {
            if ((qtLineDetail.getBid() == qtDetailId) && (BigDecimal.ZERO.compareTo(qtLineDetail.getCanBeOdValue()) < 0)) {
                roundResult = qtLineDetail.getCanBeOdValue();
            }
        }
        if (roundResult == null) {
            return roundResult;
        }
        // Builds the available node from the inherited value, typed OVERDRAW_AVAILABLE with the
        // can-overdraw item's unit, and copies the enjoyment's period and att file fields.
        QuotaAttItemInstance instance = new QuotaAttItemInstance(qtDetailId,
                availableAttItemSpec, roundResult,
                AttitemUnitEnum.of(availableAttItemSpec.getUnit()),
                QuotaAttItemType.OVERDRAW_AVAILABLE,
                enjoyInstance.getSource(),
                enjoyInstance.getQttypeId(), enjoyInstance.getPeriodcircleId(),
                enjoyInstance.getPeriodNum(), enjoyInstance.getPeriodAttribtion());
        instance.setChangeSatrt(enjoyInstance.getChangeSatrt());
        instance.setChangeEnd(enjoyInstance.getChangeEnd());
        instance.setOrgEndDay(enjoyInstance.getOrgEndDay());
        instance.setAttFileBoId(enjoyInstance.getAttFileBoId());
        instance.setAttFileVId(enjoyInstance.getAttFileVId());
        QuotaAttItemValue quotaAttItemValue = QuotaAttItemValue.builder()
                .attItemInstance(instance)
                .matchedRule(qtCalRule)
                .evaluationRule(EvaluationRuleModel.of(qtOverConfig.getId(),
                        "wtp_qtoverdraw"))
                .build();
        // Generation and use dates are copied from the enjoyment before the node joins the shared
        // result list.
        if (null != quotaAttItemValue) {
            quotaAttItemValue.getAttItemInstance().setGenStartDate(enjoyInstance.getGenStartDate());
            quotaAttItemValue.getAttItemInstance().setGenEndDate(enjoyInstance.getGenEndDate());
            quotaAttItemValue.getAttItemInstance().setUseStartDate(enjoyInstance.getUseStartDate());
            quotaAttItemValue.getAttItemInstance().setUseEndDate(enjoyInstance.getUseEndDate());
            quotaDataNodeList.add(quotaAttItemValue);
        }
        return roundResult;
    }

    //源头是生成过来的抵消额度
    private BigDecimal curGeng(QTOverDraw qtOverConfig, QuotaAttItemInstance enjoyInstance, QuotaContextStd contextStd,
                               QTCalRule qtCalRule, AttItemSpec availableAttItemSpec, List<QuotaAttItemValue> quotaDataNodeList) {
        // Always builds a node when it returns a value: the fixed branch never returns null, and
        // the percentage branch returns null only for a non-positive percentage.
        long qtDetailId = enjoyInstance.getQtDetailId();
        long roundRuleId = qtOverConfig.getRoundRule();
        QuotaAttItemValue quotaAttItemValue = null;
        BigDecimal roundResult;
        // Fixed mode ignores the enjoyment amount and rounds the configured fixed value with the
        // config's rounding rule.
        if (QTOverDrawTypeEnum.OVER_FIX == qtOverConfig.getOverDrawType()) {
            roundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId, qtOverConfig.getFixValue());

            QuotaAttItemInstance instance = new QuotaAttItemInstance(qtDetailId,
                    availableAttItemSpec, roundResult,
                    AttitemUnitEnum.of(availableAttItemSpec.getUnit()),
                    QuotaAttItemType.OVERDRAW_AVAILABLE,
                    enjoyInstance.getSource(),
                    enjoyInstance.getQttypeId(), enjoyInstance.getPeriodcircleId(),
                    enjoyInstance.getPeriodNum(), enjoyInstance.getPeriodAttribtion());
            instance.setChangeSatrt(enjoyInstance.getChangeSatrt());
            instance.setChangeEnd(enjoyInstance.getChangeEnd());
            instance.setOrgEndDay(enjoyInstance.getOrgEndDay());
            instance.setAttFileVId(enjoyInstance.getAttFileVId());
            instance.setAttFileBoId(enjoyInstance.getAttFileBoId());
            quotaAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(instance)
                    .matchedRule(qtCalRule)
                    .evaluationRule(EvaluationRuleModel.of(qtOverConfig.getId(),
                            "wtp_qtoverdraw"))
                    .build();
        } else {
            // A zero or negative percentage yields no overdraft; null tells the caller to skip the
            // standard node and the line detail updates.
            if (qtOverConfig.getPercentValue().compareTo(BigDecimal.ZERO) <= 0) {
                LOG.debug("QTOverdraftDurationEvaluator illegal overdraw value");
                return null;
            }
            //此次生成额度
            BigDecimal amount = enjoyInstance.getItemValue()
                    .multiply(qtOverConfig.getPercentValue())
                    .multiply(BigDecimal.valueOf(0.01));

            // The amount is the enjoyment value times the percentage over 100, then rounded. For
            // example, 10 × 50 × 0.01 gives 5.00 before the rounding rule is applied.
            roundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId, amount);
            QuotaAttItemInstance instance = new QuotaAttItemInstance(qtDetailId,
                    availableAttItemSpec, roundResult,
                    AttitemUnitEnum.of(availableAttItemSpec.getUnit()),
                    QuotaAttItemType.OVERDRAW_AVAILABLE,
                    enjoyInstance.getSource(), enjoyInstance.getQttypeId(),
                    enjoyInstance.getPeriodcircleId(), enjoyInstance.getPeriodNum(),
                    enjoyInstance.getPeriodAttribtion());
            instance.setChangeSatrt(enjoyInstance.getChangeSatrt());
            instance.setChangeEnd(enjoyInstance.getChangeEnd());
            instance.setOrgEndDay(enjoyInstance.getOrgEndDay());
            instance.setAttFileBoId(enjoyInstance.getAttFileBoId());
            instance.setAttFileVId(enjoyInstance.getAttFileVId());
            quotaAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(instance)
                    .matchedRule(qtCalRule)
                    .evaluationRule(EvaluationRuleModel.of(qtOverConfig.getId(),
                            "wtp_qtoverdraw"))
                    .build();
        }
        // Both branches share this date copying and append step, so the available node always
        // carries the enjoyment's generation and use windows.
        if (null != quotaAttItemValue) {
            quotaAttItemValue.getAttItemInstance().setGenStartDate(enjoyInstance.getGenStartDate());
            quotaAttItemValue.getAttItemInstance().setGenEndDate(enjoyInstance.getGenEndDate());
            quotaAttItemValue.getAttItemInstance().setUseStartDate(enjoyInstance.getUseStartDate());
            quotaAttItemValue.getAttItemInstance().setUseEndDate(enjoyInstance.getUseEndDate());
            quotaDataNodeList.add(quotaAttItemValue);
        }
        return roundResult;
    }

    /**
     * Maps one line detail onto a QuotaDetailOverdraw, carrying its generated, own, own-overdraw,
     * usable and can-overdraw values plus the change date; it is the mapper handed to the
     * extension hook.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail,
                                               Date changeDate) {
        QuotaDetailOverdraw detailStandardGen = new QuotaDetailOverdraw(
                qtLineDetail.getBid(),
                qtLineDetail.getAttFileVid(),
                qtLineDetail.getOrgId(),
                qtLineDetail.getQtTypeId(),
                qtLineDetail.getpCycleId(),
                qtLineDetail.getPeriodNum(),
                qtLineDetail.getSource(),
                qtLineDetail.getGenValue(),
                qtLineDetail.getGenStartDate(),
                qtLineDetail.getGenEndDate(),
                qtLineDetail.getUseStartDate(),
                qtLineDetail.getUseEndDate(),
                qtLineDetail.getOwnValue(),
                qtLineDetail.getOwnOdValue(),
                qtLineDetail.getUsableValue(),
                qtLineDetail.getCanBeOdValue(),
                changeDate);
        return detailStandardGen;
    }

}
