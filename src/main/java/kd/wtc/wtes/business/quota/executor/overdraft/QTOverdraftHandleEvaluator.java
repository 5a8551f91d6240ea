/*
 * Turns quota line details into overdraft attendance item values, in one of two modes picked by
 * the request's account mode. In deduct-chain mode it reads every line detail of the current
 * attendance file from the DeductEnv init param. For each line it builds a new OVERDRAW_AVAILABLE
 * item and a new OVERDRAWN item through the two gen helpers. Otherwise it reads the line details
 * cached for the current file, quota type and cycle, and copies existing OVERDRAW_AVAILABLE leaf
 * nodes into fresh available and overdrawn items. Both modes return the collected items as a
 * success result.
 */
package kd.wtc.wtes.business.quota.executor.overdraft;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.DeductEnv;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Quota evaluator with no instance state, so every call works only from the context and nodes it
 * is given.
 */
public class QTOverdraftHandleEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTOverdraftHandleEvaluator.class);

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Runs the evaluation over every data node held by the context.
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // Chain mode ignores the dataNodes argument and works from the DeductEnv line details
        // instead.
        if (QTAccountModeHelper.isDeductChain(context.getRequest().getAccountMode())){
            //抵扣链
            //输出透支额度可用、透支额度已用项目
            AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
            long attFileBoId = attFileModel.getBid();
            AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
            // Cast without a type check; the QT_DEDUCT_CHAIN_EVN init param must hold a DeductEnv
            // in chain mode.
            DeductEnv deductEnv = (DeductEnv) context.getInitParam("QT_DEDUCT_CHAIN_EVN");
            //当前档案的全部额度明细
            List<QTLineDetail> allLine = deductEnv.getLineDetailByFileBoId(attFileBoId);
            // Keyed by line bid, giving each line the calculation rule it was handed over with;
            // each line looked up below needs an entry here.
            Map<Long, QTCalRule> line2CalRuleMap = deductEnv.handOverLineRuleMap(attFileBoId);
            List<QuotaAttItemValue> res = WTCCollections.modifiableEmptyList();
            for (QTLineDetail line : allLine) {
                if (!CheckUtils.isNonZeroNullAble(line.getOwnOdValue())) {
                    //无透支额度的明细不参与透支统计
                    continue;
                }
                // The line's generation end date selects both the overdraft config version and the
                // item spec version, so both follow that date rather than the chain date.
                LocalDate lineEndDate = WTCDateUtils.toLocalDate(line.getGenEndDate());
                QTCalRule matchedRule = line2CalRuleMap.get(line.getBid());
                //透支设置
                QTOverDraw overConfig = (QTOverDraw) matchedRule.getOverDraw().getVersionByDate(lineEndDate);
                // Available is added before used, so a line with both values gives a consecutive
                // pair, e.g. canBeOd 5 then useOd 3.
                genCanBeOdItem(attItemSpecData, res, line, lineEndDate, matchedRule, overConfig);
                genUsedOdItem(attItemSpecData, res, line, lineEndDate, matchedRule, overConfig);
            }
            return QuotaDataResultStd.success(res);
        }else {
            // Without input nodes there is no OVERDRAW_AVAILABLE node to copy, so the result is an
            // exclusion warning rather than an error.
            if (CollectionUtils.isEmpty(dataNodes)) {
                return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                        "QTDurationDeductionEvaluator not found dataNodes"));
            }
            // Each node must be a QuotaAttItemValueStd, or the cast fails.
            List<QuotaAttItemValueStd> allAttStd = dataNodes.stream()
                    .map(QuotaAttItemValueStd.class::cast)
                    .collect(Collectors.toList());

            CircleRestVo circleRestVo = context.getCircleRestVo();
            LocalDate chainDate = context.getChainDate();

            AttFileCabinet attFileCabinet = (AttFileCabinet) context.getInitParam("ATT_FILE");
            AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
            long attFileBoId = attFileModel.getBid();
            Long qtTypeId = context.getQuotaTypeId();
            // The line details are read from the LINE-scope variable keyed by file bid, quota type
            // and the cycle set id and index of the current cycle, so they must be stored under
            // that same key beforehand.
            List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) context.getVariable(
                    DetailLogicKey.getIndexKey(attFileBoId,qtTypeId, circleRestVo.getCycSetId(),
                            circleRestVo.getIndex()), VScope.LINE);
            if (WTCCollections.isEmpty(qtLineDetails)) {
                LOG.warn("QTOverdraftHandleEvaluator not found qtLineDetails");
                return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,
                        "QTDurationDeductionEvaluator not found qtLineDetails"));
            }
            // Only leaf nodes already typed OVERDRAW_AVAILABLE can act as parents of the items
            // built below.
            List<QuotaAttItemValueStd> overDraftAvailableStd =  allAttStd.stream()
                    .filter(dataNode ->
                            dataNode.isLeaf()
                                    && QuotaAttItemType.OVERDRAW_AVAILABLE == dataNode.getAttItemInstance().getQuotaAttItemType())
                    .collect(Collectors.toList());

            AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
            // Each line with a nonzero use value adds exactly two entries, so the list ends with
            // twice that many lines.
            List<QuotaAttItemValue> resItemValue = Lists.newArrayListWithCapacity(10);
            for (QTLineDetail applyRe : qtLineDetails) {
                // A null use value counts as zero here through isZero, so such lines are skipped
                // too.
                if (!isZero(applyRe.getUseOdValue())) {
                    //本次使用为0，不发生已透与扣减。
                    List<QuotaAttItemValueStd> overDraftAvailableParent = overDraftAvailableStd.stream()
                            .filter(std -> applyRe.getBid() == std.getAttItemInstance().getQtDetailId())
                            .collect(Collectors.toList());
                    if (CollectionUtils.isEmpty(overDraftAvailableParent)) {
                        // A line that used overdraft but has no matching available node cannot be
                        // booked, so the whole evaluation stops with this business exception.
                        throw new KDBizException(ResManager.loadKDString("没有透支项目，不能发生已透。", "QTOverdraftHandleEvaluator_0", "wtc-wtes-business", new Object[0]));
                    }
                    // Works on a copy so the parent node in dataNodes is left as it was.
                    QuotaAttItemValue canOdAttItemValue = overDraftAvailableParent.get(0).unwrapAndCopy();
                    QuotaAttItemInstance attItemInstance = canOdAttItemValue.getAttItemInstance();
                    QTCalRule qtCalRule = (QTCalRule) canOdAttItemValue.getMatchedRule();
                    // The config version is chosen by the parent instance's org end day, while the
                    // item specs below are chosen by the chain date.
                    QTOverDraw overDraw = (QTOverDraw) qtCalRule.getOverDraw().getVersionByDate(attItemInstance.getOrgEndDay());

                    long canOdValue = overDraw.getCanOdValue();
                    AttItemSpec canOdItemSpec = attItemSpecData.getByBidAndDate(canOdValue, chainDate);
                    // The copy keeps the parent's other instance data but takes the line's
                    // can-be-overdrawn value, and its spec and unit from the config's canOd item.
                    attItemInstance.setItemValue(applyRe.getCanBeOdValue());
                    attItemInstance.setAttItemSpec(canOdItemSpec);
                    attItemInstance.setUntil(AttitemUnitEnum.of(canOdItemSpec.getUnit()));
                    attItemInstance.setQuotaAttItemType(QuotaAttItemType.OVERDRAW_AVAILABLE);
                    // All matching nodes become parents of the available item, not just the first
                    // one used as the template.
                    canOdAttItemValue.setParentDataNodes(overDraftAvailableParent.stream()
                            .map(QuotaDataNodeStd.class::cast)
                            .collect(Collectors.toList()));
                    resItemValue.add(canOdAttItemValue);

                    long overOdValue = overDraw.getOverTimeAttItem();
                    // A second copy of the same first parent becomes the overdrawn item; for a
                    // line with canBeOd 5 and useOd 3 this pass adds an available item of 5 and
                    // then an overdrawn item of 3.
                    QuotaAttItemValue overOdAttItemValue = overDraftAvailableParent.get(0).unwrapAndCopy();

                    QuotaAttItemInstance overAttItemInstance = overOdAttItemValue.getAttItemInstance();
                    AttItemSpec overItemSpec = attItemSpecData.getByBidAndDate(overOdValue, chainDate);
                    overAttItemInstance.setItemValue(applyRe.getUseOdValue());
                    overAttItemInstance.setAttItemSpec(overItemSpec);
                    overAttItemInstance.setUntil(AttitemUnitEnum.of(overItemSpec.getUnit()));
                    // Set last, so the overdrawn type replaces the OVERDRAW_AVAILABLE type taken
                    // from the copied template.
                    overAttItemInstance.setQuotaAttItemType(QuotaAttItemType.OVERDRAWN);
                    resItemValue.add(overOdAttItemValue);
                }
            }
            return QuotaDataResultStd.success(resItemValue);
        }
    }

    /**
     * Builds the OVERDRAWN item for a chain-mode line, only when CheckUtils.isNonZeroNullAble
     * accepts its use value. The spec comes from the config's overtime item at the line end date.
     * The period, generation, use and cross dates come from the line. Status and file ids are set
     * after construction.
     */
    private void genUsedOdItem(AttItemSpecData attItemSpecData, List<QuotaAttItemValue> res, QTLineDetail line, LocalDate lineEndDate, QTCalRule matchedRule, QTOverDraw overConfig) {
        if (CheckUtils.isNonZeroNullAble(line.getUseOdValue())) {
            AttItemSpec useOdItemSpec = attItemSpecData.getByBidAndDate(overConfig.getOverTimeAttItem(), lineEndDate);
            QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), useOdItemSpec,
                    line.getUseOdValue(),
                    AttitemUnitEnum.of(useOdItemSpec.getUnit()),
                    QuotaAttItemType.OVERDRAWN,
                    QuotaDetailType.of(line.getSource()), line.getQtTypeId(),
                    line.getpCycleId(), line.getPeriodNum(), " ",
                    line.getGenStartDate(), line.getGenEndDate(),
                    line.getUseStartDate(), line.getUseEndDate(),
                    line.getCrossStartdate(), line.getCrossEnddate());
            attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
            attItemInstance.setAttFileVId(line.getAttFileVid());
            attItemInstance.setAttFileBoId(line.getAttFileBoId());

            // The evaluation rule points at the overdraft config id in wtp_qtoverdraw, tying the
            // item to the exact config version used for its spec.
            QuotaAttItemValue useOdDataNode = QuotaAttItemValue.builder()
                    .attItemInstance(attItemInstance)
                    .matchedRule(matchedRule)
                    .evaluationRule(EvaluationRuleModel.of(overConfig.getId(),
                            "wtp_qtoverdraw"))
                    .build();
            res.add(useOdDataNode);
        }
    }

    /**
     * Builds the OVERDRAW_AVAILABLE item in the same way, gated on the can-be-overdrawn value and
     * using the config's canOd item spec.
     */
    private void genCanBeOdItem(AttItemSpecData attItemSpecData, List<QuotaAttItemValue> res, QTLineDetail line, LocalDate lineEndDate, QTCalRule matchedRule, QTOverDraw overConfig) {
        if (CheckUtils.isNonZeroNullAble(line.getCanBeOdValue())) {
            AttItemSpec canOdItemSpec = attItemSpecData.getByBidAndDate(overConfig.getCanOdValue(), lineEndDate);
            QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), canOdItemSpec,
                    line.getCanBeOdValue(),
                    AttitemUnitEnum.of(canOdItemSpec.getUnit()),
                    QuotaAttItemType.OVERDRAW_AVAILABLE,
                    QuotaDetailType.of(line.getSource()), line.getQtTypeId(),
                    line.getpCycleId(), line.getPeriodNum(), " ",
                    line.getGenStartDate(), line.getGenEndDate(),
                    line.getUseStartDate(), line.getUseEndDate(),
                    line.getCrossStartdate(), line.getCrossEnddate());
            attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
            attItemInstance.setAttFileVId(line.getAttFileVid());
            attItemInstance.setAttFileBoId(line.getAttFileBoId());

            QuotaAttItemValue canOdDataNode = QuotaAttItemValue.builder()
                    .attItemInstance(attItemInstance)
                    .matchedRule(matchedRule)
                    .evaluationRule(EvaluationRuleModel.of(overConfig.getId(),
                            "wtp_qtoverdraw"))
                    .build();
            res.add(canOdDataNode);
        }
    }


    /**
     * Treats null as zero, and uses compareTo rather than equals so values of any scale, such as
     * 0.00, also count as zero.
     */
    public boolean isZero(BigDecimal value){
        return (null == value || BigDecimal.ZERO.compareTo(value) == 0);
    }

}
