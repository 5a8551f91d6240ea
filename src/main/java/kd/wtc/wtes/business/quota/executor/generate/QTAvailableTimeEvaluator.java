/*
 * Builds usage-period nodes for standard quota items and writes those periods back onto the
 * matching line details. It takes the nodes from the previous executor step and keeps only
 * STANDARD items. For each item, the use period comes from one of two places: the existing line
 * detail when the item's source is BO_SETTLEMENT, or QTUseDateGenUtils computing it from the
 * generation period and the matched QTCalRule. Line details are read from the context's LINE-scope
 * variable under a key built from the attendance file bid, quota type, period circle and period
 * number, and are changed in place. An item with a missing or reversed period aborts the
 * evaluation after the loop; otherwise the extension hook runs with buildQuotaDetail and the new
 * nodes are returned as success.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.util.ArrayList;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailUse;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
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
import kd.wtc.wtes.business.quota.util.QTUseDateGenUtils;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 定额可用时长评估器。
 * <p>
 * 校验项： 1.规则是否有效，
 */
public class QTAvailableTimeEvaluator implements QuotaEvaluatorStd {

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd) {
        // Passes only the nodes produced by the previous executor, not every node in the context.
        return doEvaluate(contextStd, contextStd.getDataNodesOfPrevStepExecutor());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd, List<QuotaDataNodeStd> dataNodes) {
        // 检查必要数据是否存在（有标准取标准）
        if (CollectionUtils.isEmpty(dataNodes)) {
            // Null or empty input returns an exclusion with an info message instead of throwing.
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString("没有生成数据节点。", "QTAvailableTimeEvaluator_0", "wtc-wtes-business", new Object[0])
            ));
        }

        // Every node must be a QuotaAttItemValueStd; any other node type makes the cast throw
        // ClassCastException.
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());

        // 过滤条件：定额类型为标准可用时长
        quotaAttStds = quotaAttStds.stream()
                .filter(qt -> QuotaAttItemType.STANDARD == qt.getAttItemInstance().getQuotaAttItemType())
                .collect(Collectors.toList());
        // If no STANDARD item survives the filter, the result is an exclusion, so non-standard
        // input never reaches the loop.
        if (CollectionUtils.isEmpty(quotaAttStds)) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString("没有标准数据节点。", "QTAvailableTimeEvaluator_1", "wtc-wtes-business", new Object[0])
            ));
        }

        //当前链路处理日期
        LocalDate chainDate = contextStd.getChainDate();
        AttFileCabinet attFileCabinet = contextStd.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        // 当前考勤档案
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);

        // Holds one output node per standard item that ends up with a valid use period; its
        // capacity is sized to the filtered input.
        List<QuotaAttItemValue> avAttItemValues = new ArrayList<>(quotaAttStds.size());

        // A flag object is used because the lambda cannot assign a local variable. The early
        // return below only skips the current item, so every item is still processed before the
        // single error is raised after the loop.
        AtomicBoolean useDateCheck = new AtomicBoolean(false);
        // 遍历生成
        quotaAttStds.forEach(dt -> {
            QTCalRule qtCalRule = (QTCalRule) dt.getMatchedRule();
            // A missing calc rule or use config throws at once, which stops evaluation for every
            // remaining item.
            if (qtCalRule == null || qtCalRule.getUseConfig() == null) {
                throw new KDBizException(ResManager.loadKDString("没有配置使用规则。", "QTAvailableTimeEvaluator_2", "wtc-wtes-business", new Object[0]));
            }
            // 根据组织任职结束时间获取对应的qtUseConfig
            QTUseConfig qtUseConfig = qtCalRule.getUseConfig().getVersionByDate(dt.getAttItemInstance().getOrgEndDay());

            //  -------生成数据
            QuotaAttItemInstance attItemInstance = dt.getAttItemInstance();
            //  -------使用周期
            Date useStartDate = null;
            Date useEndDate = null;
            // -------生成周期
            Date genStartDate = attItemInstance.getGenStartDate();
            Date genEndDate = attItemInstance.getGenEndDate();

            // 获取当前定额类型、周期下的明细行
            String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(),
                    attItemInstance.getPeriodNum());
            List<QTLineDetail> qtDetails = contextStd.getVariable(key, VScope.LINE);
            // Settlement-sourced items reuse the period stored on the line detail whose bid equals
            // the item's detail id. The loop does not break, so when several details match, the
            // last one wins. When none match, both dates stay null and the check below flags the
            // item.
            if (QuotaDetailType.BO_SETTLEMENT == attItemInstance.getSource()) { // 使用明细中已有的使用周期
                if (!CollectionUtils.isEmpty(qtDetails)) {
                    for (QTLineDetail qtLineDetail : qtDetails) {
                        if (qtLineDetail.getBid() == attItemInstance.getQtDetailId()) {
                            useStartDate = qtLineDetail.getUseStartDate();
                            useEndDate = qtLineDetail.getUseEndDate();
                        }
                    }
                }
            } else {
                // 工具类获取本次使用周期，kd.wtc.wtes.business.quota.util.QTUseDateGenUtils.getUseDate
                Map<String, Date> map = QTUseDateGenUtils.getUseDate(genStartDate, genEndDate, contextStd, qtCalRule);
                // The utility returns its dates under the keys "startDate" and "endDate"; an
                // absent key yields null, which the check below catches.
                useStartDate = map.get("startDate");
                useEndDate = map.get("endDate");
            }


            // A period passes when both ends are present and the start is not after the end. Equal
            // dates pass because after() is false for them, while a start one day past the end
            // sets the flag and produces no output node.
            if (null == useStartDate || null == useEndDate || useStartDate.after(useEndDate)) {
                useDateCheck.set(true);
                return;
            }

            // A fresh instance is built so the input node is left unchanged. Identity fields and
            // the item value are copied, the generation dates are carried over, and the newly
            // resolved use dates are added.
            QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(),
                    attItemInstance.getAttItemSpec(), attItemInstance.getItemValue(), attItemInstance.getUntil(), attItemInstance.getQuotaAttItemType(),
                    attItemInstance.getSource(), attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion());
            quotaAttItemInstance.setGenEndDate(genEndDate);
            quotaAttItemInstance.setGenStartDate(genStartDate);
            quotaAttItemInstance.setUseEndDate(useEndDate);
            quotaAttItemInstance.setUseStartDate(useStartDate);
            quotaAttItemInstance.setChangeEnd(attItemInstance.getChangeEnd());
            quotaAttItemInstance.setChangeSatrt(attItemInstance.getChangeSatrt());
            quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
            quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
            quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());

            // The output node is chained to its input as parent, keeps the input's matched rule,
            // and records the use config version id under "wtp_qtuseconfig" as its evaluation
            // rule.
            QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().appendParentDataNode(dt).attItemInstance(quotaAttItemInstance).build();
            attItemValue.setEvaluationRule(EvaluationRuleModel.of(qtUseConfig.getId(), "wtp_qtuseconfig"));
            attItemValue.setMatchedRule(dt.getMatchedRule());
            avAttItemValues.add(attItemValue);

            // 设置上述use时间开始时间、结束时间到quotaDetail
            if (!CollectionUtils.isEmpty(qtDetails)) {
                Date finalUseEndDate = useEndDate;
                Date finalUseStartDate = useStartDate;
                qtDetails.forEach(qtLineDetail -> {
                    if (qtLineDetail.getBid() == attItemInstance.getQtDetailId()) {
                        qtLineDetail.setUseStartDate(finalUseStartDate);
                        qtLineDetail.setUseEndDate(finalUseEndDate);
                    }
                });
            }
        });

        // The check runs before the extension hook, so the hook is never handed a partial result.
        // The message is formatted with the attendance file number.
        if (useDateCheck.get()) {
            // 定额使用配置中开始时间应早于结束日期，请检查“考勤档案”下“定额方案”内的“定额使用配置”。
            // 异常标记，停止计算
            throw new KDBizException(String.format(ResManager.loadKDString(
                    "%1$s定额使用配置中开始时间应早于结束日期，请检查“考勤档案”下“定额方案”内的“定额使用配置”。", "QTAvailableTimeEvaluator_3",
                    "wtc-wtes-business", new Object[0]), attFileModel.getNumber()));
        }

        // 生账明细表最后处理
        QteGenExtPluginUtils.afterDoEvalua(contextStd, avAttItemValues, "usegen", QTAvailableTimeEvaluator::buildQuotaDetail);

        QuotaDataResultStd result = QuotaDataResultStd.success(avAttItemValues);
        return result;
    }

    /**
     * 构建时长使用明细 包装可用时长
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
        // Copies the line detail's fields positionally into a QuotaDetailUse together with
        // changeDate. The argument order has to follow the QuotaDetailUse constructor, and the
        // method is supplied to the extension hook as the "usegen" detail factory.
        QuotaDetailUse detailStandardGen = new QuotaDetailUse(qtLineDetail.getBid(),           // bid --明细中维护唯一标识
                qtLineDetail.getAttFileVid(), qtLineDetail.getOrgId(), qtLineDetail.getQtTypeId(),
                qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(), qtLineDetail.getSource(),
                qtLineDetail.getGenValue(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(),
                qtLineDetail.getUseEndDate(), qtLineDetail.getOwnValue(), qtLineDetail.getOwnOdValue(), qtLineDetail.getUsableValue(), qtLineDetail.getCanBeOdValue(),
                changeDate
        );

        return detailStandardGen;
    }

}
