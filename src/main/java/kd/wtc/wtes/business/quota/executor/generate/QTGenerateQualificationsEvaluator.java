/*
 * Recomputes the enjoyed value of duration-enjoyment quota items whose qualification conditions
 * hold. It keeps leaf DURATION_ENJOYMENT nodes from all context nodes. For each one it resolves a
 * qualification, preferring the calc rule's own qualification version and otherwise the version on
 * the generation config entry for the item's detail id, both dated by the item's org end day.
 * checkCondition and convertedValue from QTQualificationsEvaluator decide eligibility and compute
 * the new value. Qualifying items become child nodes carrying that value, and matching LINE-scope
 * line details get their ownValue set to it, before the "standardql" extension hook runs with
 * buildQuotaDetail.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailQualification;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 享有时长资格评估器：按资格规则换算享有时长。
 * <p>
 * 校验项： 1.规则是否有效，
 */
public class QTGenerateQualificationsEvaluator  extends QTQualificationsEvaluator
        implements QuotaEvaluatorStd {

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd) {
        // Passes every node in the context rather than only the previous step's output; the leaf
        // filter below narrows this down to the current generation.
        return doEvaluate(contextStd, contextStd.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        if (CollectionUtils.isEmpty(dataNodes)) {
            // Returns the same exclusion message as the empty-after-filter case below, so the two
            // cases cannot be told apart from the result.
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO, ResManager.loadKDString("没有享有时长生成。", "QTQualificationsEvaluator_0", "wtc-wtes-business", new Object[0])));
        }
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream()
                .map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());

        // 过滤出当次生成数据节点
        quotaAttStds = quotaAttStds.stream()
                .filter(dataNode -> dataNode.isLeaf() && QuotaAttItemType.DURATION_ENJOYMENT ==
                        dataNode.getAttItemInstance().getQuotaAttItemType()).collect(Collectors.toList());

        if (CollectionUtils.isEmpty(quotaAttStds)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO, ResManager.loadKDString("没有享有时长生成。", "QTQualificationsEvaluator_0", "wtc-wtes-business", new Object[0])));
        }
        // buidAttItem fills this list in place. Items without a qualification or failing its
        // condition are dropped silently, so the list may be shorter than the input, or even
        // empty, and the result is still success.
        List<QuotaAttItemValue> avAttItemValues = new ArrayList<>(quotaAttStds.size());
        buidAttItem(quotaAttStds, context, avAttItemValues);

        // 生账明细表最后处理
        QteGenExtPluginUtils.afterDoEvalua(context, avAttItemValues, "standardql", QTGenerateQualificationsEvaluator::buildQuotaDetail);

        QuotaDataResultStd result = QuotaDataResultStd.success(avAttItemValues);
        return result;
    }

    /**
     * 根据明细获取--资格时长数据
     */
    private void buidAttItem(List<QuotaAttItemValueStd> quotaAttStds, QuotaContextStd context, List<QuotaAttItemValue> avAttItemValues) {
        //当前链路处理日期
        LocalDate chainDate = context.getChainDate();
        // Both the line-detail key and the update of line details rely on the current attendance
        // file from the context.
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        // 当前考勤档案
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // 遍历生成
        quotaAttStds.forEach(quotaAttItemValueStd -> {
            QTCalRule qtCalRule = (QTCalRule) quotaAttItemValueStd.getMatchedRule();
            // A missing calc rule throws and stops the remaining items; the generation config is
            // then read without a null check.
            if (qtCalRule == null) {
                throw new KDBizException(ResManager.loadKDString("没有配置规则。", "QTQualificationsEvaluator_1", "wtc-wtes-business", new Object[0]));
            }
            QTGenConfig qtGenConfig = qtCalRule.getGenConfig().getVersionByDate(quotaAttItemValueStd.getAttItemInstance().getOrgEndDay());

            //获取主单上的资格规则
            QTQualification qtQualification = null;
            // The calc rule's own qualification is optional; when it is absent, the lookup below
            // falls back to the generation config entry.
            if (qtCalRule.getGenQualification() != null) {
                qtQualification = qtCalRule.getGenQualification().getVersionByDate(quotaAttItemValueStd.getAttItemInstance().getOrgEndDay());
            }
            QuotaAttItemInstance attItemInstance = quotaAttItemValueStd.getAttItemInstance();
            //如果都为null则没有规则配置就返回。
            Long qtDetailId = attItemInstance.getQtDetailId();
            QTQualification qualification = getQTQualification(qtQualification, qtGenConfig, qtDetailId, quotaAttItemValueStd.getAttItemInstance().getOrgEndDay());
            // With no qualification from either source, the item produces no node and its line
            // detail is left unchanged.
            if (qualification == null) {
                return;
            }
            //检查资格条件
            boolean isLq = this.checkCondition(qualification, context);
            // A failed condition has the same effect as a missing qualification: no node is added
            // and ownValue is not touched.
            if (isLq) {
                //追加转换运算
                BigDecimal value = this.convertedValue(context, qtDetailId, qtGenConfig, qualification, quotaAttItemValueStd.getAttItemInstance().getItemValue());
                // 沿用原有的生成周期和使用周期
                Date genStartDate = attItemInstance.getGenStartDate();
                Date genEndDate = attItemInstance.getGenEndDate();
                Date useEndDate = attItemInstance.getUseEndDate();
                Date useStartDate = attItemInstance.getUseStartDate();
                QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(),
                        attItemInstance.getAttItemSpec(), value, attItemInstance.getUntil(), attItemInstance.getQuotaAttItemType(),
                        attItemInstance.getSource(), attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion());

                quotaAttItemInstance.setGenEndDate(genEndDate);
                quotaAttItemInstance.setGenStartDate(genStartDate);
                quotaAttItemInstance.setUseEndDate(useEndDate);
                quotaAttItemInstance.setUseStartDate(useStartDate);
                quotaAttItemInstance.setChangeSatrt(attItemInstance.getChangeSatrt());
                quotaAttItemInstance.setChangeEnd(attItemInstance.getChangeEnd());
                quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
                quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
                quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
                QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().appendParentDataNode(quotaAttItemValueStd).attItemInstance(quotaAttItemInstance).build();
                // The evaluation rule points at the resolved qualification version under
                // "wtp_qtqualification", not at the generation config.
                attItemValue.setEvaluationRule(EvaluationRuleModel.of(qualification.getId(), "wtp_qtqualification"));
                attItemValue.setMatchedRule(quotaAttItemValueStd.getMatchedRule());
                avAttItemValues.add(attItemValue);

                //获取QTLineDetail中这条对应的数据的享有值更新为value
                String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(),
                        attItemInstance.getPeriodNum());
                List<QTLineDetail> qtDetails = context.getVariable(key, VScope.LINE);
                // Only ownValue is overwritten, on each line detail whose bid matches the item's
                // detail id; the other amounts stay as they were.
                if (!CollectionUtils.isEmpty(qtDetails)) {
                    BigDecimal finalItemValue = value;
                    qtDetails.forEach(qtLineDetail -> {
                        if (qtLineDetail.getBid() == attItemInstance.getQtDetailId()) {
                            qtLineDetail.setOwnValue(finalItemValue);
                        }
                    });

                }

            }
        });
    }

    /**
     * 获取资格规则：优先主单规则，否则取明细对应分录上的规则
     */
    private QTQualification getQTQualification(QTQualification qtQualification, QTGenConfig qtGenConfig, Long qtDetailId, LocalDate localDate) {

        boolean isHaveRuleQ = qtQualification != null;
        // The calc rule's qualification takes precedence even when the generation config entry
        // also has one.
        if (isHaveRuleQ) {
            return qtQualification;
        }
        // The fallback returns null when the entry has no qualification sequence or when no
        // version covers the given date.
        QTGenConfigEntry qtGenConfigEntry = qtGenConfig.getQtGenCfEntryByDetail(qtDetailId);

        TimeSeqAvailableBo<QTQualification> tiemQTQualifications = qtGenConfigEntry.getQtQualification();
        QTQualification qualification = null;
        if (tiemQTQualifications != null) {
            qualification = tiemQTQualifications.getVersionByDate(localDate);
        }
        return qualification;
    }

    /**
     * 构建资格时长明细
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
        // Mirrors the use-period builder but produces a QuotaDetailQualification; it is supplied
        // to the extension hook as the "standardql" detail factory.
        QuotaDetailQualification detailStandardGen = new QuotaDetailQualification(qtLineDetail.getBid(),           // bid --明细中维护唯一标识
                qtLineDetail.getAttFileVid(), qtLineDetail.getOrgId(), qtLineDetail.getQtTypeId(),
                qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), qtLineDetail.getSource(),
                qtLineDetail.getGenValue(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(),
                qtLineDetail.getUseEndDate(), qtLineDetail.getOwnValue(), qtLineDetail.getOwnOdValue(), qtLineDetail.getUsableValue(), qtLineDetail.getCanBeOdValue(),
                changeDate
        );

        return detailStandardGen;
    }
}
