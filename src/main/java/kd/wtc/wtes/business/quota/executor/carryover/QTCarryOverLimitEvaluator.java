/*
 * Caps the carry-down duration that quota calculation produced for one person, using the
 * carry-over qualification in each value's matched calculation rule. doEvaluate picks the leaf
 * carry-down values from the data nodes. processCarryOverLimit runs once for each of them. It
 * writes the raw carry-down figures onto the matching line-scope detail records, checks the
 * qualification's condition and, when the condition holds, builds a new capped carry-down value.
 * The capped value is then written back onto the same detail records. The new nodes are returned
 * together as a success result.
 */
package kd.wtc.wtes.business.quota.executor.carryover;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.executor.generate.QTQualificationsEvaluator;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 结转限制评估器.
 */
public class QTCarryOverLimitEvaluator implements QuotaEvaluatorStd {
    /**
     * 日志.
     */
    private static final Log LOG = LogFactory.getLog(QTCarryOverLimitEvaluator.class);

    /**
     * Evaluates every data node held by the context.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    /**
     * Returns an exclusion warning when there are no nodes or no leaf carry-down node. Otherwise
     * it returns success with the capped nodes, which may be an empty list when no rule,
     * qualification or condition applies.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd, List<QuotaDataNodeStd> dataNodes) {

        if (CollectionUtils.isEmpty(dataNodes)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTCarryOverLimitEvaluator not found dataNodes"));
        }
        List<QuotaDataNode> quotaDataNodeList = new LinkedList<>();
        // The cast assumes every node is a QuotaAttItemValueStd; any other node type fails here
        // with a ClassCastException.
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());

        List<QuotaAttItemValueStd> carryStds = new ArrayList(4);
        for (QuotaAttItemValueStd node : quotaAttStds) {
            QuotaAttItemInstance instance = node.getAttItemInstance();
            // Only leaf nodes typed CARRYDOWN_DURATION are capped, so aggregate parent nodes are
            // skipped.
            if (null != instance && null != instance.getQuotaAttItemType() && QuotaAttItemType.CARRYDOWN_DURATION == instance.getQuotaAttItemType()) {
                if(node.isLeaf()) {
                    carryStds.add(node);
                }
            }
        }

        if (CollectionUtils.isEmpty(carryStds)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTCarryOverLimitEvaluator not found carrydown AttItemInstance");
            }
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTCarryOverLimitEvaluator not found carrydown AttItemInstance"));
        }
        // Each carry-down node adds at most one node to quotaDataNodeList.
        for (QuotaAttItemValueStd carryDown : carryStds) {
            processCarryOverLimit(carryDown, quotaDataNodeList, contextStd);
        }

        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    /**
     * Adds one capped node to quotaDataNodeList when the rule, the qualification version and its
     * condition all apply; otherwise it returns without adding anything.
     */
    private void processCarryOverLimit(QuotaAttItemValueStd carryDown, List<QuotaDataNode> quotaDataNodeList, QuotaContextStd contextStd) {

        QuotaAttItemInstance carryInstance = carryDown.getAttItemInstance();
        if (carryInstance == null) {
            return;
        }
        java.util.Date endDate = contextStd.getCircleRestVo().getEndDate();
        LocalDate claDate = contextStd.getChainDate();


        AttFileCabinet attFileCabinet = contextStd.getInitParamMust("ATT_FILE", AttFileCabinet.class);

        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);

        List<QTLineDetail> curQtDetails = new ArrayList(16);

        // The key combines the attendance file bid, quota type, period circle and the current
        // circle index, so each circle has its own list of detail records.
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(),
                carryInstance.getQttypeId(),
                carryInstance.getPeriodcircleId(),
                contextStd.getCircleRestVo().getIndex());
        curQtDetails = (List) contextStd.getVariable(key, VScope.LINE);

        // The raw carry-down value, usage dates and vest type are written before any of the early
        // returns below. Details whose rule or qualification is missing therefore keep the
        // uncapped value.
        curQtDetails.forEach(qtLineDetail -> {
            if (qtLineDetail.getBid() == carryInstance.getQtDetailId()) {
                qtLineDetail.setCarryDownedValue(carryInstance.getItemValue());
                qtLineDetail.setCarryDownedStart(carryInstance.getUseStartDate());
                qtLineDetail.setCarryDownedend(carryInstance.getUseEndDate());
                qtLineDetail.setVestType(carryInstance.getVestType());
            }
        });
        // A missing rule or a missing carry qualification ends processing quietly, with no output
        // node.
        QTCalRule qtCalRule = (QTCalRule) carryDown.getMatchedRule();
        if (qtCalRule == null) {
            LOG.info("QTCarryOverLimitEvaluator not found qtCalRule");
            return;
        }
        if (qtCalRule.getCarryQualification() == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTCarryOverLimitEvaluator not found qtQualification");
            }
            return;
        }

        // The qualification version is taken at the original end day and falls back to the chain
        // date when that day is absent.
        LocalDate date = (carryInstance.getOrgEndDay() == null) ? contextStd.getChainDate() : carryInstance.getOrgEndDay();

        QTQualification qtQualification = (QTQualification) qtCalRule.getCarryQualification().getVersionByDate(date);
        if (qtQualification == null) {
            LOG.info("QTCarryOverLimitEvaluator not found qtQualification version");
            return;
        }


        QTQualificationsEvaluator evaluator = new QTQualificationsEvaluator();
        // When the qualification's condition fails for this context, no capped node is produced.
        boolean paserCondition = evaluator.checkCondition(qtQualification, contextStd);

        if (paserCondition) {

            long qtDetailId = carryDown.getAttItemInstance().getQtDetailId();

            QuotaAttItemInstance instance = null;

            // Method "A" is a fixed cap. Any other method is treated as a percentage of the
            // carried value.
            if (HRStringUtils.equals(qtQualification.getLimitMethod(), "A")) {

                if (null != carryInstance && null != carryInstance.getItemValue() && null != carryInstance.getAttItemSpec()) {
                    // The amount is the smaller of the value and the limit. For example, a value
                    // of 12 with a limit of 10 gives 10, and a value of 8 gives 8.
                    BigDecimal amount = (carryInstance.getItemValue().compareTo(qtQualification.getLimitQuatity()) > 0) ? qtQualification.getLimitQuatity() : carryInstance.getItemValue();

                    instance = new QuotaAttItemInstance(qtDetailId,
                            carryInstance.getAttItemSpec(),
                            amount,
                            AttitemUnitEnum.of(carryInstance.getAttItemSpec().getUnit()),
                            QuotaAttItemType.CARRYDOWN_DURATION,
                            carryInstance.getSource(),
                            carryInstance.getQttypeId(),
                            carryInstance.getPeriodcircleId(),
                            carryInstance.getPeriodNum(),
                            carryInstance.getPeriodAttribtion());
                    instance.setVestType(carryInstance.getVestType());
                    instance.setVestDay(carryInstance.getVestDay());
                    instance.setOrgEndDay(carryInstance.getOrgEndDay());
                    instance.setAttFileVId(carryInstance.getAttFileVId());
                    instance.setAttFileBoId(carryInstance.getAttFileBoId());
                }
            } else if (null != carryInstance.getItemValue()) {

                // The percentage is applied as value × percent × 0.01. For example, 12 × 50 × 0.01
                // = 6.
                BigDecimal amount = carryDown.getAttItemInstance().getItemValue().multiply(qtQualification.getLimitPercent()).multiply(BigDecimal.valueOf(0.01));
                //按原结束日取生成配置版本，获取该明细的舍入规则

                QTGenConfig qtGenConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(carryInstance.getOrgEndDay());
                // The round rule comes from the generation-config entry for this detail. When the
                // detail has no entry, 0 is passed.
                long roundRuleId = null != qtGenConfig.getQtGenCfEntryByDetail(qtDetailId) ? qtGenConfig.getQtGenCfEntryByDetail(qtDetailId).getRoundRule() : 0;

                BigDecimal roundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId, amount);
                // After the configured rounding, the result is fixed at 6 decimal places using
                // HALF_UP, so 5.1234565 becomes 5.123457.
                roundResult = roundResult.setScale(6, RoundingMode.HALF_UP);
                // When the item spec is missing, instance stays null. fillQtDetails then skips,
                // and the built node carries a null instance.
                if (null != carryInstance && null != carryInstance.getAttItemSpec()) {
                    instance = new QuotaAttItemInstance(qtDetailId,
                            carryInstance.getAttItemSpec(),
                            roundResult,
                            AttitemUnitEnum.of(carryInstance.getAttItemSpec().getUnit()),
                            QuotaAttItemType.CARRYDOWN_DURATION,
                            carryInstance.getSource(),
                            carryInstance.getQttypeId(),
                            carryInstance.getPeriodcircleId(),
                            carryInstance.getPeriodNum(),
                            carryInstance.getPeriodAttribtion());
                    instance.setVestType(carryInstance.getVestType());
                    instance.setVestDay(carryInstance.getVestDay());
                    instance.setOrgEndDay(carryInstance.getOrgEndDay());
                    instance.setAttFileVId(carryInstance.getAttFileVId());
                    instance.setAttFileBoId(carryInstance.getAttFileBoId());
                }
            }

            // Overwrites the raw value written above with the capped amount on the matching detail
            // records.
            fillQtDetails(instance, curQtDetails, qtDetailId);


            // Links the new node to its source carry-down node and records the qualification as
            // the rule that produced it.
            QuotaAttItemValue quotaAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(instance)
                    .matchedRule(carryDown.getMatchedRule())
                    .parentDataNodes(Collections.singletonList(carryDown))
                    .evaluationRule(EvaluationRuleModel.of(qtQualification.getId(), "wtp_qtqualification")).build();

            // Copies the generation and usage periods and the file ids from the source, so the
            // capped value covers the same dates as the uncapped one.
            if (null != carryInstance && null != instance) {
                quotaAttItemValue.getAttItemInstance().setGenStartDate(carryInstance.getGenStartDate());
                quotaAttItemValue.getAttItemInstance().setGenEndDate(carryInstance.getGenEndDate());
                quotaAttItemValue.getAttItemInstance().setUseStartDate(carryInstance.getUseStartDate());
                quotaAttItemValue.getAttItemInstance().setUseEndDate(carryInstance.getUseEndDate());
                quotaAttItemValue.getAttItemInstance().setOrgEndDay(carryInstance.getOrgEndDay());
                quotaAttItemValue.getAttItemInstance().setAttFileBoId(carryInstance.getAttFileBoId());
                quotaAttItemValue.getAttItemInstance().setAttFileVId(carryInstance.getAttFileVId());
            }
            quotaDataNodeList.add(quotaAttItemValue);

        }
    }


    /**
     * Sets the carry-down value on every detail record whose bid equals qtDetailId; it does
     * nothing when instance is null.
     */
    private void fillQtDetails(QuotaAttItemInstance instance, List<QTLineDetail> curQtDetails, long qtDetailId) {

        if (instance != null) {
            QuotaAttItemInstance finalInstance = instance;
            curQtDetails.forEach(qtLineDetail -> {
                // Every matching record is updated, so duplicate bids in the list all receive the
                // same value.
                if (qtLineDetail.getBid() == qtDetailId && finalInstance != null) {
                    qtLineDetail.setCarryDownedValue(finalInstance.getItemValue());
                }
            });
        }
    }


}
