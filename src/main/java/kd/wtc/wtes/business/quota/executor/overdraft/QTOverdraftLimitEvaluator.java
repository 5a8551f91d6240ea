/*
 * Builds overdraft limit nodes for a quota calculation from the context's data nodes. It takes
 * each leaf node of the overdraw-available type whose calculation rule has an overdraw setting and
 * a dated overdraw qualification, and whose qualification condition holds. For each, it creates a
 * new overdraw-available node worth either the qualification's fixed limit quantity or a rounded
 * percentage of the source node's value. When an overdraw-standard node with the same detail id
 * exists, it also emits a standard node with that amount. The amount is written onto matching line
 * details kept in a line-scoped context variable. The collected nodes then go through an extension
 * hook and are returned as a success result.
 */
package kd.wtc.wtes.business.quota.executor.overdraft;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailOverdrawQl;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.executor.generate.QTQualificationsEvaluator;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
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
 * @Description 超标上限
 */
public class QTOverdraftLimitEvaluator extends QTQualificationsEvaluator implements QuotaEvaluatorStd {
    private static final Log LOG = LogFactory.getLog(QTOverdraftDurationEvaluator.class);

    /**
     * Runs over every data node in the context by delegating to the two-argument overload.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd) {
        return doEvaluate(contextStd, contextStd.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd, List<QuotaDataNodeStd> dataNodes) {
        // A null or empty node list gives an exclusion result carrying a warning, not an empty
        // success.
        if (CollectionUtils.isEmpty(dataNodes)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTOverdraftLimitEvaluator not found dataNodes"));
        }
        // Shared output list: processOverdraftLimit appends zero, one or two nodes to it per
        // overdraw node.
        List<QuotaAttItemValue> quotaDataNodeList = new LinkedList<>();
        // Every node is cast to QuotaAttItemValueStd, so a node of another type throws
        // ClassCastException here.
        List<QuotaAttItemValueStd> allAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
        List<QuotaAttItemValueStd> overdrawStds = new ArrayList<>(4);
        for (QuotaAttItemValueStd node : allAttStds) {
            QuotaAttItemInstance instance = node.getAttItemInstance();
            // Only leaf nodes whose item type code equals the overdraw-available code are kept,
            // and nodes without an instance are skipped.
            if (null != instance && instance.getQuotaAttItemType().code.equals(QuotaAttItemType.OVERDRAW_AVAILABLE.code) && node.isLeaf()) {
                overdrawStds.add(node);
            }
        }
        // With no overdraw-available leaf there is nothing to limit, so the result is an exclusion
        // with a warning.
        if (CollectionUtils.isEmpty(overdrawStds)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTOverdraftLimitEvaluator not found overdraw AttItemInstance");
            }
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTOverdraftLimitEvaluator not found overdraw AttItemInstance"));
        }
        for (QuotaAttItemValueStd overdraw : overdrawStds) {
            processOverdraftLimit(overdraw, quotaDataNodeList, contextStd, allAttStds);
        }
        // Runs after all overdraw nodes are processed, so the hook receives the full output list
        // under the "overql" name, with buildQuotaDetail as the factory from line detail to quota
        // detail.
        QteGenExtPluginUtils.afterDoEvalua(contextStd, quotaDataNodeList, "overql", QTOverdraftLimitEvaluator::buildQuotaDetail);

        return QuotaDataResultStd.success(quotaDataNodeList);
    }


    /**
     * Handles one overdraw-available node and appends output nodes to quotaDataNodeList. It adds
     * nothing when the rule, its overdraw setting, its qualification or the dated qualification
     * version is missing, when the qualification condition fails, or when proportional mode meets
     * a source value that is zero or negative.
     */
    private void processOverdraftLimit(QuotaAttItemValueStd overdraw, List<QuotaAttItemValue> quotaDataNodeList,
                                       QuotaContextStd contextStd, List<QuotaAttItemValueStd> allAttStds) {
        QuotaAttItemInstance overInstance = overdraw.getAttItemInstance();
        // The node's matched rule is cast to QTCalRule, which supplies both the overdraw setting
        // and the overdraw qualification.
        QTCalRule qtCalRule = (QTCalRule) overdraw.getMatchedRule();
        if (qtCalRule == null || qtCalRule.getOverDraw() == null) {
            LOG.info("QTOverdraftDurationEvaluator not found qtCalRule");
            return;
        }
        if (null == qtCalRule.getOverQualification()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTOverdraftDurationEvaluator not found OverDraw Qualification");
            }
            return;
        }
        // The qualification version is chosen by the source instance's org end day. The overdraw
        // setting in proportional mode is chosen by the context chain date instead.
        QTQualification qtQualification = (QTQualification) qtCalRule.getOverQualification().getVersionByDate(overInstance.getOrgEndDay());
        if (qtQualification == null) {
            LOG.warn("QTOverdraftDurationEvaluator not found OverDraw Qualification version");
            return;
        }
        // Evaluated up front, but the context lookups below run even when the condition is false.
        boolean parseCondition = checkCondition(qtQualification, contextStd);
        long qtDetailId = overdraw.getAttItemInstance().getQtDetailId();
        AttFileCabinet attFileCabinet = contextStd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        // Key combines the attendance file bid, quota type id, period circle id and period number,
        // so qtDetails are the line details for this file, type and period. The lookup may yield
        // null, which the isEmpty checks below tolerate.
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(),overInstance.getQttypeId().longValue(),overInstance.getPeriodcircleId().longValue(), overInstance.getPeriodNum().intValue());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(key, VScope.LINE);
        QuotaAttItemInstance instance;
        BigDecimal stdAmount = null;
        // If the condition is false, this overdraw node produces no output.
        if (parseCondition) {
            // Limit method "A" uses a fixed quantity, and any other value, including null, takes
            // the proportional branch.
            if (HRStringUtils.equals(qtQualification.getLimitMethod(), "A")) {
                //固定额度
                instance = new QuotaAttItemInstance(qtDetailId, overInstance.getAttItemSpec(),
                        qtQualification.getLimitQuatity(), AttitemUnitEnum.of(overInstance.getAttItemSpec().getUnit()),
                        QuotaAttItemType.OVERDRAW_AVAILABLE, overInstance.getSource(), overInstance.getQttypeId(),
                        overInstance.getPeriodcircleId(), overInstance.getPeriodNum(), overInstance.getPeriodAttribtion());
                // Change window, org end day and attendance file ids are copied from the source
                // instance, so the new node stays in the same file version and window.
                instance.setChangeSatrt(overInstance.getChangeSatrt());
                instance.setChangeEnd(overInstance.getChangeEnd());
                instance.setOrgEndDay(overInstance.getOrgEndDay());
                instance.setAttFileBoId(overInstance.getAttFileBoId());
                instance.setAttFileVId(overInstance.getAttFileVId());
                stdAmount = qtQualification.getLimitQuatity();

            } else {
                //按比例折算
                if (overdraw.getAttItemInstance().getItemValue().compareTo(BigDecimal.ZERO) <= 0) {
                    LOG.info("QTOverdraftDurationEvaluator illegal overdraw value");
                    return;
                }
                // Example: a source value of 10 with a limit percent of 50 gives 10 × 50 × 0.01 =
                // 5.00 before rounding.
                BigDecimal amount = overdraw.getAttItemInstance().getItemValue().multiply(qtQualification.getLimitPercent()).multiply(BigDecimal.valueOf(0.01));
                // The overdraw setting version valid on the chain date supplies the round rule id.
                // QuotaContextUtil.roundValue applies that rule to the raw amount.
                QTOverDraw qtOverConfig = (QTOverDraw) qtCalRule.getOverDraw().getVersionByDate(contextStd.getChainDate());
                long roundRuleId = qtOverConfig.getRoundRule();
                BigDecimal roundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId, amount);

                instance = new QuotaAttItemInstance(qtDetailId, overInstance
                        .getAttItemSpec(), roundResult, AttitemUnitEnum.of(overInstance.getAttItemSpec().getUnit()), QuotaAttItemType.OVERDRAW_AVAILABLE,
                        overInstance.getSource(), overInstance.getQttypeId(), overInstance.getPeriodcircleId(),
                        overInstance.getPeriodNum(), overInstance.getPeriodAttribtion());
                instance.setChangeSatrt(overInstance.getChangeSatrt());
                instance.setChangeEnd(overInstance.getChangeEnd());
                instance.setOrgEndDay(overInstance.getOrgEndDay());
                instance.setAttFileBoId(overInstance.getAttFileBoId());
                instance.setAttFileVId(overInstance.getAttFileVId());
                stdAmount = roundResult;
            }

            // 计算可用超标时长
            BigDecimal finalItemValue = stdAmount;
            if (!CollectionUtils.isEmpty(qtDetails)) {
                qtDetails.forEach(qtLineDetail -> {
                    // Line details match on bid equal to the source instance's detail id, compared
                    // as primitive longs after unboxing.
                    if (qtLineDetail.getBid() == overInstance.getQtDetailId().longValue()) {
                        // The can-be-overdrawn value is set on every matching line detail in the
                        // shared context list, so later readers of that variable, such as
                        // buildQuotaDetail, see the limit amount.
                        qtLineDetail.setCanBeOdValue(finalItemValue);
                    }
                });
            }
            // 构建超标上限数据节点
            QuotaAttItemValue quotaAttItemValue = QuotaAttItemValue.builder().attItemInstance(instance).matchedRule(overdraw.getMatchedRule())
                    .parentDataNodes(Collections.singletonList(overdraw)).evaluationRule(EvaluationRuleModel.of(qtQualification.getId(),
                            "wtp_qtqualification"))
                    .build();
            // 来源于超标可用实例
            quotaAttItemValue.getAttItemInstance().setGenStartDate(overdraw.getAttItemInstance().getGenStartDate());
            // Generation and use dates come from the overdraw source node, so the limit node
            // covers the same periods.
            quotaAttItemValue.getAttItemInstance().setGenEndDate(overdraw.getAttItemInstance().getGenEndDate());
            quotaAttItemValue.getAttItemInstance().setUseStartDate(overdraw.getAttItemInstance().getUseStartDate());
            quotaAttItemValue.getAttItemInstance().setUseEndDate(overdraw.getAttItemInstance().getUseEndDate());
            // Change window and org end day are reassigned from the same source instance already
            // used above.
            instance.setChangeSatrt(overdraw.getAttItemInstance().getChangeSatrt());
            instance.setChangeEnd(overdraw.getAttItemInstance().getChangeEnd());
            instance.setOrgEndDay(overdraw.getAttItemInstance().getOrgEndDay());
            quotaDataNodeList.add(quotaAttItemValue);

            // 构建超标额度数据节点
            List<QuotaAttItemValueStd> attItemValueStds = allAttStds.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
            QuotaAttItemValueStd overStd = null;
            for (QuotaAttItemValueStd node : attItemValueStds) {
                if (QuotaAttItemType.OVERDRAW_STANDARD == node.getAttItemInstance().getQuotaAttItemType() && qtDetailId == node.getAttItemInstance().getQtDetailId().longValue()) {
                    overStd = node;
                    break;
                }
            }
            // A standard node is emitted only when a matching overdraw-standard node exists. Its
            // value equals the limit amount.
            if (null != overStd && null != stdAmount) {
                // Spec, unit, source, type, period, dates and file ids come from the existing
                // standard node, and only the value is replaced by stdAmount.
                QuotaAttItemInstance stdInstance = new QuotaAttItemInstance(qtDetailId, overStd.getAttItemInstance().getAttItemSpec(),
                        stdAmount, AttitemUnitEnum.of(overStd.getAttItemInstance().getAttItemSpec().getUnit()),
                        QuotaAttItemType.OVERDRAW_STANDARD, overStd.getAttItemInstance().getSource(), overStd.getAttItemInstance().getQttypeId(),
                        overStd.getAttItemInstance().getPeriodcircleId(), overStd.getAttItemInstance().getPeriodNum(), overStd.getAttItemInstance().getPeriodAttribtion());
                stdInstance.setGenStartDate(overStd.getAttItemInstance().getGenStartDate());
                stdInstance.setGenEndDate(overStd.getAttItemInstance().getGenEndDate());
                stdInstance.setUseStartDate(overStd.getAttItemInstance().getUseStartDate());
                stdInstance.setUseEndDate(overStd.getAttItemInstance().getUseEndDate());
                stdInstance.setChangeSatrt(overStd.getAttItemInstance().getChangeSatrt());
                stdInstance.setChangeEnd(overStd.getAttItemInstance().getChangeEnd());
                stdInstance.setOrgEndDay(overStd.getAttItemInstance().getOrgEndDay());
                stdInstance.setAttFileBoId(overStd.getAttItemInstance().getAttFileBoId());
                stdInstance.setAttFileVId(overStd.getAttItemInstance().getAttFileVId());
                // The new standard node keeps the existing standard node's rule and has it as sole
                // parent. Its evaluation rule points at the same qualification as the limit node.
                QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder().attItemInstance(stdInstance).matchedRule(overStd.getMatchedRule())
                        .parentDataNodes(Collections.singletonList(overStd)).evaluationRule(EvaluationRuleModel.of(qtQualification.getId(),
                                "wtp_qtqualification"))
                        .build();
                // 计算拥有超标时长
                if (!CollectionUtils.isEmpty(qtDetails)) {
                    // The owned overdraw value is set to the same amount on the matching line
                    // details, only in the case where a standard node is produced.
                    qtDetails.forEach(qtLineDetail -> {
                        if (qtLineDetail.getBid() == overInstance.getQtDetailId().longValue()) {
                            qtLineDetail.setOwnOdValue(finalItemValue);
                        }
                    });
                }
                // 构建超标额度实例
                quotaDataNodeList.add(quotaSdtAttItemValue);
            }
        }
    }

    /**
     * Maps a line detail and a change date to a QuotaDetailOverdrawQl. It carries ids, period,
     * source, generated value, generation and use dates, and the own, owned-overdraw, usable and
     * can-be-overdrawn values, including those written by processOverdraftLimit. It is static so
     * it can be passed as a method reference to the extension hook.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
        QuotaDetailOverdrawQl detailStandardGen = new QuotaDetailOverdrawQl(qtLineDetail.getBid(), qtLineDetail.getAttFileVid(), qtLineDetail.getOrgId(),
                qtLineDetail.getQtTypeId(), qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), qtLineDetail.getSource(), qtLineDetail.getGenValue(),
                qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(), qtLineDetail.getOwnValue(),
                qtLineDetail.getOwnOdValue(), qtLineDetail.getUsableValue(), qtLineDetail.getCanBeOdValue(), changeDate);
        return detailStandardGen;
    }
}
