/*
 * Runs quota deduction, or only evacuation, for one attendance file in the current cycle period,
 * and turns the line details that come back into quota item values. Both public entry points go
 * through doDeduct. doDeduct finds the matched calculation rule, either from the first data node
 * or, when there are no nodes, from a LINE-scope context variable. evaluate then reads cached line
 * details and bill data from the context's init params and hands them to QTBillOuterService.
 * dealItemValue maps each returned detail back to its available leaf node and emits typed copies.
 * The context must supply a circle rest period and the init params read in evaluate.
 */
package kd.wtc.wtes.business.quota.executor.deduction;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaBillCalInfo;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtp.business.cumulate.trading.QTBillOuterService;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTDeductEvaluatorHelper {
    private final static Log LOG = LogFactory.getLog(QTDeductEvaluatorHelper.class);

    /**
     * Evacuation mode only gives QTBillOuterService.evacuation the bill deals and the old database
     * line detail ids. It never reads the bill calculation results.
     */
    public static QuotaDataResultStd evacuation(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        return doDeduct(context, dataNodes, true);
    }

    /**
     * Full mode: combines calculated bills with frozen ones, runs handleReqSemiAtom and then amend
     * before building item values.
     */
    public static QuotaDataResultStd deduct(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        return doDeduct(context, dataNodes, false);
    }

    private static QuotaDataResultStd doDeduct(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes, boolean justEvacuation) {

        // A missing cycle period is an error, not an exclusion, because every later lookup key
        // needs its cycle set id and index.
        CircleRestVo circleRestVo = context.getCircleRestVo();
        if (circleRestVo == null) {
            throw new KDBizException(
                    ResManager.loadKDString("没有期间循环。", "QTDurationDeductionEvaluator_3", "wtc-wtes-business"));
        }
        // Becomes true only when there are no data nodes but a rule was stored under the variable
        // key. evaluate then still runs with an empty detail list and marks the detail key for
        // deletion.
        boolean isDyNoDetails = false;
        QTCalRule matchedRule;
        if (CollectionUtils.isEmpty(dataNodes)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTDeductEvaluatorHelper not found dataNodes");
            }
            // The key is "rule" followed by the index key built from the attendance file bid,
            // quota type id, cycle set id and cycle index. It is read in LINE scope.
            String rule = "rule" + DetailLogicKey.getIndexKey(
                    QuotaContextUtil.getAttFileModle(context).getBid(), context.getQuotaTypeId(),
                    circleRestVo.getCycSetId(),
                    circleRestVo.getIndex());
            matchedRule = (QTCalRule) context.getVariable(rule, VScope.LINE);

            isDyNoDetails = matchedRule != null;
        } else {
            // Only the first node's rule is taken here; dealItemValue later prefers each node's
            // own rule when it has one.
            matchedRule = (QTCalRule) dataNodes.get(0).getMatchedRule();
        }

        // With no rule the result is an exclusion carrying an INFO message, so the caller does not
        // treat it as a failure.
        if (matchedRule == null) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString("没有规则。", "QTDurationDeductionEvaluator_1", "wtc-wtes-business")));
        }


        List<QTLineDetail> applyRes = evaluate(context, matchedRule, isDyNoDetails, justEvacuation);
        List<QuotaAttItemValue> resItemValue = Lists.newArrayListWithCapacity(10);

        // When there are no nodes, evaluate's side effects, such as deleting the detail key, have
        // already happened, but no item values are produced.
        if (WTCCollections.isEmpty(applyRes) || WTCCollections.isEmpty(dataNodes)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTDeductEvaluatorHelper 没有要处理的明细");
            }
            return QuotaDataResultStd.success(resItemValue);
        }

        // Every node is cast to QuotaAttItemValueStd; a node of any other type throws
        // ClassCastException.
        List<QuotaAttItemValueStd> allAttStd = dataNodes.stream()
                .map(QuotaAttItemValueStd.class::cast)
                .collect(Collectors.toList());
        resItemValue.addAll(dealItemValue(context, allAttStd, matchedRule, applyRes));

        return QuotaDataResultStd.success(resItemValue);
    }

    private static List<QTLineDetail> evaluate(QuotaContextStd context, QTCalRule qtCalRule,
                                               boolean isDyNoDetails, boolean justEvacuation) {
        TimeSeqAvailableBo<QTGenConfig> genConfigSeqBo = qtCalRule.getGenConfig();
        CircleRestVo circleRestVo = context.getCircleRestVo();
        LocalDate chainDate = context.getChainDate();

        // The generation config version in force on the context chain date supplies the quota type
        // and cycle set used in the detail and bill keys.
        QTGenConfig genConfigVersion = genConfigSeqBo.getVersionByDate(chainDate);
        QTType qtType = genConfigVersion.getQtType();
        long cycSetId = genConfigVersion.getCycSet();

        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache) context.getInitParam("QT_RUN_TIME_CACHE");
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        long attFileBoId = attFileModel.getBid();
        AttRecordDetailHolder attRecordDetailHolder = (AttRecordDetailHolder) context.getInitParam("QT_ATT_RECORD_DETAIL");
        Integer index = circleRestVo.getIndex();
        // A null cycle index is treated as 0 in every key built below.
        long cycSetIndex = 0L;
        if (index != null) {
            cycSetIndex = index;
        }
        List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) context.getVariable(
                DetailLogicKey.getIndexKey(attFileBoId, qtType.getId(), cycSetId, cycSetIndex),
                VScope.LINE);
        // If the rule came from a data node and there are no details, nothing is sent to
        // QTBillOuterService and an empty list is returned.
        if (WTCCollections.isEmpty(qtLineDetails) && !isDyNoDetails) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTDurationDeductionEvaluator_qtLineDetails is emp");
            }
            return Collections.emptyList();
        }
        QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileBoId);
        // Only the isDyNoDetails case can reach this with null details, and it continues with an
        // empty list.
        qtLineDetails = qtLineDetails == null ? Collections.emptyList() : qtLineDetails;

        // 规则来自变量且无明细时，记录需要删除的明细逻辑键
        Set<DetailLogicKey> needDelDetailLK = Sets.newHashSetWithExpectedSize(1);
        // The key of the empty detail set is recorded so that QTBillOuterService can remove it.
        if (isDyNoDetails) {
            index = index == null ? 0 : index;
            DetailLogicKey detailLogicKey =
                    new DetailLogicKey(attFileBoId, qtType.getId(), cycSetId, index);
            needDelDetailLK.add(detailLogicKey);
        }

        if (justEvacuation) {
            QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
            Set<Long> oldDBLineDetailId = qtPoolHolder.getOldDBLineDetailId(new DetailLogicKey(attFileBoId,
                    qtType.getId(), cycSetId, (int) cycSetIndex));
            List<QTBillDeal> allBillDeal = attRecordDetailHolder.getBillInfo(attFileBoId, qtType.getId(), cycSetId, cycSetIndex);
            QTBillOuterService.evacuation(allBillDeal, qtLineDetails, oldDBLineDetailId, needDelDetailLK, qtRuntime);
            return qtLineDetails;
        }



        // Deduct path: the bills calculated for this attendance file form the main input.
        QuotaBillCalInfo quotaBillCalInfo = (QuotaBillCalInfo) context.getInitParam("QT_BILL_CAL");
        List<BillApply> calcResult = quotaBillCalInfo.billCalListByAttFileBoId(attFileBoId);

        Set<Long> calResIds = calcResult.stream().map(BillApply::getId).collect(Collectors.toSet());
        List<QTBillDeal> billInfoOptional = attRecordDetailHolder.getBillInfo(attFileBoId, qtType.getId(), cycSetId, cycSetIndex);

        // Bill deals that were not recalculated and are flagged frozen are resolved to their
        // BillApply. The deal's apply time overrides the bill's when present. Each entry gets the
        // deduction rule id of the entry deal with the same entry id. Deals whose bill cannot be
        // found are dropped, and duplicate entry ids in one deal make toMap throw
        // IllegalStateException.
        List<BillApply> frozenBill = billInfoOptional.stream()
                .filter(qtBill -> !calResIds.contains(qtBill.getBillId()))
                .filter(QTBillDeal::isFrozen)
                .map(qtBillDeal -> {
                    Date applyTime = qtBillDeal.getApplyTime();
                    BillApply applyBill = attRecordDetailHolder.getBillApplyById(qtBillDeal.getBillId());
                    if (applyBill != null) {
                        if (applyTime != null) {
                            applyBill.setApplyTime(applyTime);
                        }
                        Map<Long, QTBillEntryDeal> entryDealMap = qtBillDeal.getEntryDealList().stream()
                                .collect(Collectors.toMap(QTBillEntryDeal::getBillEntryId, Function.identity()));
                        for (BillApplyEntry entry : applyBill.getEntryEntities()) {
                            QTBillEntryDeal qtBillEntryDeal = entryDealMap.get(entry.getEntryId());
                            if (null != qtBillEntryDeal) {
                                entry.setDeductionRuleId(qtBillEntryDeal.getDeductRuleId());
                            }
                        }
                    }
                    return applyBill;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // A calculated bill supersedes the frozen bill named as its parent. For example,
        // calculated bill 20 with parent 10 removes frozen bill 10.
        Set<Long> alteredSuccessBillId = calcResult.stream().map(BillApply::getParentId).collect(Collectors.toSet());
        frozenBill.removeIf(ele -> alteredSuccessBillId.contains(ele.getId()));

        // A deal whose bill is neither calculated nor still frozen goes into notExistBillId. This
        // includes a frozen bill removed just above, unless its own id was also calculated. These
        // deals are logged and still passed on.
        Set<Long> existBillId = new HashSet<>(calResIds);
        existBillId.addAll(frozenBill.stream().map(BillApply::getId).collect(Collectors.toSet()));
        Set<QTBillDeal> notExistBillId = billInfoOptional.stream()
                .filter(billDeal -> !existBillId.contains(billDeal.getBillId())).collect(Collectors.toSet());
        if (!notExistBillId.isEmpty()) {
            LOG.warn(
                    "handleReqSemiAtom before: lack deduct info.detected some bill has billDeal, but can't obtain billInfo from BillCal or BillQuery. " +
                            "those bill Id is:{}",
                    notExistBillId.stream().map(QTBillDeal::getBillId).collect(Collectors.toList()));
            LOG.warn("handleReqSemiAtom before: lack deduct info. billInfoOptional;{}", billInfoOptional);
            LOG.warn("handleReqSemiAtom before: lack deduct info. calcResult;{}", calcResult);
            LOG.warn("handleReqSemiAtom before: lack deduct info. frozenBill;{}", frozenBill);
        }
        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug("before handleReqSemiAtom. useBill:{}",
                        calcResult.stream().map(BillApply::getBillNo).collect(Collectors.toList()));
            }
            // amend must follow handleReqSemiAtom; it works on the same runtime using the holder's
            // detail logic key map for this file.
            QTBillOuterService.handleReqSemiAtom(calcResult, frozenBill, notExistBillId, qtLineDetails, needDelDetailLK, qtRuntime);

            QTBillOuterService.amend(qtRuntime, attRecordDetailHolder.getDetailLogicKeyListMap(attFileBoId));
            return qtLineDetails;
        } catch (KDBizException exp) {
            String errCode = exp.getErrorCode() == null ? "" : exp.getErrorCode().getCode();
            if ("bill_deduct_fail".equals(errCode)) {
                throw new WtesBizException(exp.getMessage());
            } else {
                throw exp;
            }
        }
    }

    private static List<QuotaAttItemValue> dealItemValue(QuotaContextStd context,
                                                         List<QuotaAttItemValueStd> allAttStd,
                                                         QTCalRule matchedRule,
                                                         List<QTLineDetail> applyRes) {
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        CircleRestVo circleRestVo = context.getCircleRestVo();
        // Item specs here are looked up on the cycle end date, not on the context chain date used
        // in evaluate.
        LocalDate chainDate = WTCDateUtils.toLocalDate(circleRestVo.getEndDate());

        List<QuotaAttItemValue> resItemValue = Lists.newArrayListWithCapacity(10);
        // Only leaf nodes of type AVAILABLE can be parents of the values produced below.
        List<QuotaAttItemValueStd> availableStd = allAttStd.stream()
                .filter(dataNode -> dataNode.isLeaf()
                        && QuotaAttItemType.AVAILABLE == dataNode.getAttItemInstance().getQuotaAttItemType())
                .collect(Collectors.toList());
        for (QTLineDetail applyRe : applyRes) {
            // A detail matches a node when its bid equals the node instance's qtDetailId. Each
            // returned detail must have such a node, otherwise get(0) throws.
            List<QuotaAttItemValueStd> availableParentNode = availableStd.stream()
                    .filter(std -> applyRe.getBid() == std.getAttItemInstance().getQtDetailId())
                    .collect(Collectors.toList());
            QuotaAttItemValueStd attItemValue = availableParentNode.get(0);
            // A node's own rule replaces matchedRule, and because the variable is reassigned, that
            // rule stays in use for later details whose node has none.
            matchedRule = attItemValue.getMatchedRule() != null
                    ? (QTCalRule) attItemValue.getMatchedRule()
                    : matchedRule;

            // The available value is emitted only when something moved: freeze, used or invalid is
            // nonzero. Its value is the detail's usable value, and its spec comes from the usable
            // item of the generation config entry for this detail, in the version in force on the
            // node's org end day. For example, used 2 with freeze and invalid at 0 yields an
            // AVAILABLE value and a USING value of 2.
            if (isNonZero(applyRe.getFreezeValue()) || isNonZero(applyRe.getUsedValue()) || isNonZero(applyRe.getInvalidValue()
            )) {
                QuotaAttItemValue quotaAttItemValue = availableParentNode.get(0).unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
                // 从生成配置中取该明细对应的可用考勤项目
                QTGenConfig genConfig = matchedRule.getGenConfig().getVersionByDate(quotaAttItemValue.getAttItemInstance().getOrgEndDay());
                QTGenConfigEntry configEntry = genConfig.getQtGenCfEntryByDetail(applyRe.getBid());
                long usableAttItem = configEntry.getUsableAttItem();
                AttItemSpec itemSpec = attItemSpecData.getByBidAndDate(usableAttItem, chainDate);

                attItemInstance.setItemValue(applyRe.getUsableValue());
                attItemInstance.setAttItemSpec(itemSpec);
                attItemInstance.setUntil(AttitemUnitEnum.of(itemSpec.getUnit()));
                attItemInstance.setQuotaAttItemType(QuotaAttItemType.AVAILABLE);
                quotaAttItemValue.setParentDataNodes(availableParentNode.stream().map(QuotaDataNodeStd.class::cast).collect(Collectors.toList()));
                resItemValue.add(quotaAttItemValue);
            }

            // The using value takes its spec from the use config's use duration item, in the
            // version in force on the node's org end day.
            if (isNonZero(applyRe.getUsedValue())) {
                QuotaAttItemValue useItemValue = availableParentNode.get(0).unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = useItemValue.getAttItemInstance();

                QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(attItemInstance.getOrgEndDay());
                long useDuration = useConfig.getUseDuration();
                AttItemSpec useItemSpec = attItemSpecData.getByBidAndDate(useDuration, chainDate);
                attItemInstance.setItemValue(applyRe.getUsedValue());
                attItemInstance.setAttItemSpec(useItemSpec);
                attItemInstance.setUntil(AttitemUnitEnum.of(useItemSpec.getUnit()));
                attItemInstance.setQuotaAttItemType(QuotaAttItemType.USING);
                useItemValue.setAttItemInstance(attItemInstance);
                resItemValue.add(useItemValue);
            }

            // The invalid value also takes its spec from the use config's use duration item; only
            // its type differs from the using value.
            if (isNonZero(applyRe.getInvalidValue())) {
                QuotaAttItemValue ininValidV = availableParentNode.get(0).unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = ininValidV.getAttItemInstance();

                QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(attItemInstance.getOrgEndDay());
                long invalidItemId = useConfig.getUseDuration();
                AttItemSpec useItemSpec = attItemSpecData.getByBidAndDate(invalidItemId, chainDate);
                attItemInstance.setItemValue(applyRe.getInvalidValue());
                attItemInstance.setAttItemSpec(useItemSpec);
                attItemInstance.setUntil(AttitemUnitEnum.of(useItemSpec.getUnit()));
                attItemInstance.setQuotaAttItemType(QuotaAttItemType.INVALID_VALUE_ITEM);
                ininValidV.setAttItemInstance(attItemInstance);
                resItemValue.add(ininValidV);
            }

            // The frozen amount uses the use config's freeze item as its spec. Each of these
            // blocks starts from its own unwrapAndCopy of the first matched node.
            if (isNonZero(applyRe.getFreezeValue())) {
                QuotaAttItemValue freezeItemValue = availableParentNode.get(0).unwrapAndCopy();
                QuotaAttItemInstance attItemInstance = freezeItemValue.getAttItemInstance();

                QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(attItemInstance.getOrgEndDay());
                long freeze = useConfig.getFreeze();
                AttItemSpec itemSpec = attItemSpecData.getByBidAndDate(freeze, chainDate);

                attItemInstance.setItemValue(applyRe.getFreezeValue());
                attItemInstance.setAttItemSpec(itemSpec);
                attItemInstance.setUntil(AttitemUnitEnum.of(itemSpec.getUnit()));
                attItemInstance.setQuotaAttItemType(QuotaAttItemType.FREEZE);
                freezeItemValue.setAttItemInstance(attItemInstance);
                resItemValue.add(freezeItemValue);
            }

        }
        return resItemValue;
    }

    /**
     * A null value counts as zero. compareTo ignores scale, so 0.00 also counts as zero.
     */
    private static boolean isNonZero(BigDecimal value) {
        return null != value && BigDecimal.ZERO.compareTo(value) != 0;
    }




}
