/*
 * Turns the quota line details of one attendance file into account item values for the
 * duration-type quota deduction step. In deduct-chain account mode, doEvaluate takes that file's
 * bills, line details and bill deal records from the deduct environment in the context and loads
 * them into the file's QTRuntime. It then prunes duplicate deal records and replays
 * refund-and-deduct over the bills in apply-time order. Next it matches each line to a calculation
 * rule and emits available, frozen, used and invalid values. Any failure discards the runtime
 * before rethrowing, and other account modes are handed to QTDeductEvaluatorHelper.
 */
package kd.wtc.wtes.business.quota.executor.deduction;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.DeductEnv;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaRuleConfigUtils;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.calculate.util.CheckUtils;
import kd.wtc.wtp.business.cumulate.trading.QTBillOuterService;
import kd.wtc.wtp.business.cumulate.trading.QTDeductService;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;
import kd.wtc.wtp.business.quota.QTLineDetailNumHelper;

/**
 * <h1> 定额 时长类型 扣减规则</h1>
 * 生成--使用--冻结--可用
 */
public class QTDurationDeductionEvaluator implements QuotaEvaluatorStd {
    private static final Log LOG = LogFactory.getLog(QTDurationDeductionEvaluator.class);

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Passes every data node held by the context, so a caller without its own node list
        // evaluates the whole set.
        return this.doEvaluate(context, context.getAllDataNodes());
    }

    /**
     * Maps each line's bid to the calculation rule whose generation configuration, at the line's
     * generation end date, carries the line's quota type. Throws KDBizException with a localized
     * message when the scheme, the rule, a matching calculation rule or its use configuration is
     * missing, and when the overdraw configuration is missing for a line with own overdraw. An
     * empty line list yields an empty map.
     */
    private Map<Long, QTCalRule> matchQTCalRule(List<QTLineDetail> lineList, QuotaContextStd context) {
        Map<Long, QTCalRule> line2QTCalRuleMap = WTCCollections.modifiableEmptyMap();
        for (QTLineDetail line : lineList) {
            LocalDate endDate = WTCDateUtils.toLocalDate(line.getGenEndDate());
            AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context, endDate);
            // No file version covers the generation end date, so the main chain's file is used,
            // and the scheme and rules below are then looked up at that chain's end date instead
            // of the line's own date.
            if (attFileModel == null) {
                //try find from main chain
                attFileModel = QuotaContextUtil.getAttFileModle(context);
                endDate = WTCDateUtils.toLocalDate(context.getAttSubjectEntry().getCurrentChainAttFileInfo().getEndDate());
            }
            QTScheme qtScheme = attFileModel.getAttQtPackage(endDate);
            if (qtScheme == null) {
                throw new KDBizException(ResManager.loadKDString("无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额方案。",
                        "QTDurationDeductionEvaluator_4", "wtc-wtes-business",
                        QTLineDetailNumHelper.convertNum(line.getBid()), WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(endDate)));
            }

            QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig(context, qtScheme, endDate);
            if (qtRule == null) {
                throw new KDBizException(ResManager.loadKDString("无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额规则。",
                        "QTDurationDeductionEvaluator_5", "wtc-wtes-business",
                        QTLineDetailNumHelper.convertNum(line.getBid()), WTCInteDateUtil.formatLocalDateBySysTzAndUserFmt(endDate)));
            }

            boolean notFindRuleEntry = true;
            for (QTCalRule rule : qtRule.getQtRules()) {
                // A calculation rule with no generation configuration version at this date cannot
                // be compared by quota type, so it is skipped rather than treated as an error.
                if (rule.getGenConfig() == null || rule.getGenConfig().getVersionByDate(endDate) == null) {
                    continue;
                }
                QTGenConfig qtGenConfig = rule.getGenConfig().getVersionByDate(endDate);
                // More than one calculation rule may carry the same quota type; each match
                // overwrites the map entry, so the last one in getQtRules order is kept, and every
                // match must still pass the checks below.
                if (qtGenConfig.getQtType().getId() == line.getQtTypeId()) {
                    notFindRuleEntry = false;
                    if (rule.getUseConfig() == null || rule.getUseConfig().getVersionByDate(endDate) == null) {
                        throw new KDBizException(ResManager.loadKDString("无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额规则-计算规则-定额使用配置。",
                                "QTDurationDeductionEvaluator_7", "wtc-wtes-business",
                                QTLineDetailNumHelper.convertNum(line.getBid()), endDate));
                    }
                    // The overdraw configuration is required only when the line's own overdraw
                    // value is non-null and nonzero; lines without overdraw pass without it.
                    if (CheckUtils.isNonZeroNullAble(line.getOwnOdValue())) {
                        if (rule.getOverDraw() == null || rule.getOverDraw().getVersionByDate(endDate) == null) {
                            throw new KDBizException(ResManager.loadKDString("无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额规则-计算规则-定额透支配置。",
                                    "QTDurationDeductionEvaluator_8", "wtc-wtes-business",
                                    QTLineDetailNumHelper.convertNum(line.getBid()), endDate));
                        }
                    }
                    line2QTCalRuleMap.put(line.getBid(), rule);
                }
            }

            // Still true only when no calculation rule's generation configuration at this date has
            // the line's quota type.
            if (notFindRuleEntry) {
                throw new KDBizException(ResManager.loadKDString("无法根据定额明细[编码=%1$s]的生成结束日期[%2$s]找到定额规则-计算规则。",
                        "QTDurationDeductionEvaluator_9", "wtc-wtes-business",
                        QTLineDetailNumHelper.convertNum(line.getBid()), endDate));
            }
        }
        return line2QTCalRuleMap;
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // Deduct-chain mode replays all bills of one attendance file against its quota lines; the
        // given dataNodes are not used on this path.
        if (QTAccountModeHelper.isDeductChain(context.getRequest().getAccountMode())) {
            AttFileModel attFileModle = QuotaContextUtil.getAttFileModle(context);
            long attFileBoId = attFileModle.getBid();

            // The runtime cache and the deduct environment are read from init params, and both are
            // keyed by the attendance file bo id, so each file works on its own runtime.
            QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache) context.getInitParam("QT_RUN_TIME_CACHE");
            QTRuntime runtime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileBoId);


            try {
                DeductEnv deductEnv = (DeductEnv) context.getInitParam("QT_DEDUCT_CHAIN_EVN");

                // allLine and allBillDeal are the same list objects later changed by
                // repairRepeatBillDeal, which zeroes lines and removes deal records in place.
                List<BillApply> useBillList = deductEnv.handOverBillsByFileBoId(attFileBoId);
                List<QTLineDetail> allLine = deductEnv.getLineDetailByFileBoId(attFileBoId);
                List<QTBillDeal> allBillDeal = deductEnv.handOverBillDealListByFileBoId(attFileBoId);

                // Lines and deduct rules are loaded into the runtime before the repair step and
                // the replay, both of which work through this runtime.
                runtime.plusPoolAndMarkDirty(allLine);
                runtime.plusDeductRuleMap(deductEnv.getDeductRuleMap());
                // 剔除不一致的单据扣减链
                this.repairRepeatBillDeal(runtime, deductEnv, allLine, allBillDeal);
                // 注入缓存
                runtime.setPreQueryBD(allBillDeal);
                // 填充申请单真实时间
                QTDeductService.coverApplyDate(useBillList, runtime.getPreQueryBDMap());
                // 按照申请时间升序
                useBillList.sort(Comparator.comparing(BillApply::getApplyTime));
                // Returns null when every bill was refunded and deducted; otherwise an MBApplyRes
                // with the failing bill id and an error code. A failure stops the whole file, and
                // no values are produced.
                MBApplyRes errRes = QTDeductService.batchRefundAndDeductWithQTRuntime(runtime, useBillList);
                if (errRes != null) {
                    String errCode = errRes.getErrCode();
                    // 获取报错的单据
                    BillApply errorBill = this.getErrorBill(errRes.getId(), useBillList);
                    // Default message is the bill number and raw code joined by a colon, for
                    // example "B001:SOME_CODE"; the two known codes below replace it with
                    // localized text.
                    String humanErrMsg = errorBill.getBillNo() + ":" + errCode;
                    // UN_COVER carries the first date without available quota under the
                    // "unCoverDate" key of its entry data, which is formatted into the message.
                    if ("UN_COVER".equals(errCode)) {
                        Map<String, Object> errEntryRetData = errRes.getErrEntryRetData();
                        humanErrMsg = ResManager.loadKDString("单据[编码=%1$s]所申请的日期[%2$s]无可用额度。",
                                "QTDurationDeductionEvaluator_11", "wtc-wtes-business", errorBill.getBillNo(),
                                WTCInteDateUtil.formatDateBySysTzAndUserFmt(((Date) errEntryRetData.get("unCoverDate"))));
                    } else if ("ENTRY_APPLY_NEGATIVE".equals(errCode)) {
                        // ENTRY_APPLY_NEGATIVE means the bill's applied duration is negative, so
                        // no deduction can be made from it.
                        humanErrMsg = ResManager.loadKDString("%1$s时长为负值，无法进行时长扣减。",
                                "QTDurationDeductionEvaluator_12", "wtc-wtes-business", errorBill.getBillNo());
                    }
                    throw new KDBizException(humanErrMsg);
                }

                // 扣减成功的单据才进行跟新
                runtime.addDirtyBillApplyPackage(useBillList);
                // 匹配定额计算规则
                Map<Long, QTCalRule> line2CalRuleMap = this.matchQTCalRule(allLine, context);
                // The line-to-rule map is shared through the deduct environment under this file's
                // bo id.
                deductEnv.putLineRuleMap(attFileBoId, line2CalRuleMap);
                // 更新 账户数据
                AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
                // Collects values from all lines of the file; it is returned as the success
                // result.
                List<QuotaAttItemValue> res = WTCCollections.modifiableEmptyList();

                // Each line always yields an available value, and frozen, used and invalid values
                // only when nonzero; a line with usable 8, used 2 and the rest zero gives two
                // values.
                for (QTLineDetail line : allLine) {// 本次计算所有扣减
                    LocalDate lineEndDate = WTCDateUtils.toLocalDate(line.getGenEndDate());
                    // Not null here, because matchQTCalRule either maps every line's bid or
                    // throws.
                    QTCalRule matchedRule = line2CalRuleMap.get(line.getBid());

                    //生成 可用  明细更新
                    this.genUsableItem(deductEnv, attItemSpecData, line, lineEndDate, matchedRule, res);
                    // 生成 【冻结】 明细更新
                    this.genFreezeItem(attItemSpecData, line, lineEndDate, matchedRule, res);
                    // 使用  明细
                    this.genUseDataNode(attItemSpecData, line, lineEndDate, matchedRule, res);
                    // 还余  明细
                    this.genInvalidItem(attItemSpecData, line, lineEndDate, matchedRule, res);
                }


                return QuotaDataResultStd.success(res);

            } catch (Exception exp) {
                // 出错时丢弃运行时
                runtime.discard();
                // The runtime has already been discarded, and the same exception is rethrown so
                // the caller sees the original failure.
                throw exp;
            }

        } else {
            // Outside deduct-chain mode: when bills are not computed in real time, the evacuation
            // helper runs; otherwise the deduct helper runs. Both receive the given nodes.
            if (!context.getRequest().isRealTimeComputingBills()) {
                return QTDeductEvaluatorHelper.evacuation(context, dataNodes);
            }
            return QTDeductEvaluatorHelper.deduct(context, dataNodes);
        }
    }

    /**
     * 还余    还余/转固
     */
    private void genInvalidItem(AttItemSpecData attItemSpecData, QTLineDetail line, LocalDate lineEndDate, QTCalRule matchedRule, List<QuotaAttItemValue> res) {
        // Emits an INVALID_VALUE_ITEM value only when the invalid value is nonzero. The item spec
        // is looked up at the line end date by the use configuration's use-duration item, and the
        // evaluation rule points at the use configuration.
        if (CheckUtils.isNonZero(line.getInvalidValue())) {
            QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(lineEndDate);
            AttItemSpec invalidItemSpec = attItemSpecData.getByBidAndDate(useConfig.getUseDuration(), lineEndDate);
            QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), invalidItemSpec,
                    line.getInvalidValue(), AttitemUnitEnum.of(invalidItemSpec.getUnit()), QuotaAttItemType.INVALID_VALUE_ITEM,
                    QuotaDetailType.of(line.getSource()), line.getQtTypeId(), line.getpCycleId(), line.getPeriodNum(), " ",
                    line.getGenStartDate(), line.getGenEndDate(),
                    line.getUseStartDate(), line.getUseEndDate(), line.getCrossStartdate(), line.getCrossEnddate());
            // Status and attendance file version and bo ids are copied from the line, so the value
            // stays tied to the same file as its line.
            attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
            attItemInstance.setAttFileVId(line.getAttFileVid());
            attItemInstance.setAttFileBoId(line.getAttFileBoId());
            QuotaAttItemValue temp = QuotaAttItemValue.builder()
                    .attItemInstance(attItemInstance)
                    .matchedRule(matchedRule).
                            evaluationRule(EvaluationRuleModel.of(useConfig.getId(), "wtp_qtuseconfig")).build();
            res.add(temp);
        }
    }

    /**
     * 使用
     */
    private void genUseDataNode(AttItemSpecData attItemSpecData, QTLineDetail line, LocalDate lineEndDate, QTCalRule matchedRule, List<QuotaAttItemValue> res) {
        // Emits a USING value only when the used value is nonzero. The spec is found by the use
        // configuration's use-duration item at the line end date, and the evaluation rule points
        // at the use configuration.
        if (CheckUtils.isNonZero(line.getUsedValue())) {
            QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(lineEndDate);
            AttItemSpec usedItemSpec = attItemSpecData.getByBidAndDate(useConfig.getUseDuration(), lineEndDate);
            QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), usedItemSpec,
                    line.getUsedValue(), AttitemUnitEnum.of(usedItemSpec.getUnit()), QuotaAttItemType.USING,
                    QuotaDetailType.of(line.getSource()), line.getQtTypeId(), line.getpCycleId(), line.getPeriodNum(), " ",
                    line.getGenStartDate(), line.getGenEndDate(),
                    line.getUseStartDate(), line.getUseEndDate(), line.getCrossStartdate(), line.getCrossEnddate());
            attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
            attItemInstance.setAttFileVId(line.getAttFileVid());
            attItemInstance.setAttFileBoId(line.getAttFileBoId());
            QuotaAttItemValue temp = QuotaAttItemValue.builder()
                    .attItemInstance(attItemInstance)
                    .matchedRule(matchedRule).
                            evaluationRule(EvaluationRuleModel.of(useConfig.getId(), "wtp_qtuseconfig")).build();
            res.add(temp);
        }
    }

    /**
     * 冻结
     */
    private void genFreezeItem(AttItemSpecData attItemSpecData, QTLineDetail line, LocalDate lineEndDate, QTCalRule matchedRule, List<QuotaAttItemValue> res) {
        // Emits a FREEZE value only when the freeze value is nonzero, using the freeze item of the
        // use configuration valid at the line end date.
        if (CheckUtils.isNonZero(line.getFreezeValue())) {
            QTUseConfig useConfig = matchedRule.getUseConfig().getVersionByDate(lineEndDate);
            AttItemSpec freeItemSpec = attItemSpecData.getByBidAndDate(useConfig.getFreeze(), lineEndDate);
            QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(line.getBid(), freeItemSpec,
                    line.getFreezeValue(), AttitemUnitEnum.of(freeItemSpec.getUnit()), QuotaAttItemType.FREEZE,
                    QuotaDetailType.of(line.getSource()),
                    line.getQtTypeId(), line.getpCycleId(), line.getPeriodNum(), " ", line.getGenStartDate(), line.getGenEndDate(),
                    line.getUseStartDate(), line.getUseEndDate(), line.getCrossStartdate(), line.getCrossEnddate());
            attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
            attItemInstance.setAttFileVId(line.getAttFileVid());
            attItemInstance.setAttFileBoId(line.getAttFileBoId());
            QuotaAttItemValue temp = QuotaAttItemValue.builder()
                    .attItemInstance(attItemInstance)
                    .matchedRule(matchedRule).
                            evaluationRule(EvaluationRuleModel.of(useConfig.getId(), "wtp_qtuseconfig")).build();
            res.add(temp);
        }
    }

    /**
     * 生成 可用  明细
     */
    private void genUsableItem(DeductEnv deductEnv, AttItemSpecData attItemSpecData, QTLineDetail line, LocalDate lineEndDate, QTCalRule matchedRule, List<QuotaAttItemValue> res) {
        // The available value's evaluation rule is the generation configuration, not the use
        // configuration used by the other three values.
        QTGenConfig genConfig = matchedRule.getGenConfig().getVersionByDate(lineEndDate);
        // Resolves the line's usable item version id to its bo id through the deduct environment;
        // zero means it could not be resolved, and deduction stops.
        long itemBoIdByVid = deductEnv.getItemBoIdByVid(line.getUsableValueAttItemVid());
        if(itemBoIdByVid == 0){
            throw new KDBizException(ResManager.loadKDString("定额明细可用项目为空，无法执行扣减。",
                    "QTDurationDeductionEvaluator_13", "wtc-wtes-business"));
        }
        AttItemSpec usableItemSpec = attItemSpecData.getByBidAndDate(itemBoIdByVid, lineEndDate);
        // No item spec of that bo id is valid at the line end date, which raises the same error as
        // an unresolved item.
        if(usableItemSpec == null){
            throw new KDBizException(ResManager.loadKDString("定额明细可用项目为空，无法执行扣减。",
                "QTDurationDeductionEvaluator_13", "wtc-wtes-business"));
        }
        // No nonzero check here, so the available value is emitted even when it is zero, unlike
        // frozen, used and invalid.
        QuotaAttItemInstance attItemInstance = new QuotaAttItemInstance(
                line.getBid(), usableItemSpec,
                line.getUsableValue(), AttitemUnitEnum.of(usableItemSpec.getUnit()), QuotaAttItemType.AVAILABLE,
                QuotaDetailType.of(line.getSource()), line.getQtTypeId(), line.getpCycleId(), line.getPeriodNum(), " ",
                line.getGenStartDate(), line.getGenEndDate(),
                line.getUseStartDate(), line.getUseEndDate(), line.getCrossStartdate(), line.getCrossEnddate());
        attItemInstance.setStatus(QuotaAttItemStatus.of(line.getBusstatus()));
        attItemInstance.setAttFileVId(line.getAttFileVid());
        attItemInstance.setAttFileBoId(line.getAttFileBoId());
        QuotaAttItemValue usableDataNode = QuotaAttItemValue.builder()
                .attItemInstance(attItemInstance)
                .matchedRule(matchedRule).
                        evaluationRule(EvaluationRuleModel.of(genConfig.getId(), "wtp_qtgenconfig")).build();
        res.add(usableDataNode);
    }


    /**
     * 获取错误单据
     */
    private BillApply getErrorBill(long id, List<BillApply> useBillList) {
        // Linear search by id over the bills that were replayed; an id not among them raises a
        // plain KDBizException.
        for (BillApply billApply : useBillList) {
            if (id == billApply.getId()) {
                return billApply;
            }
        }
        throw new KDBizException("can not get bill by id:" + id);
    }

    /**
     * 剔除重复的生成或转固，保证与单据一致。并将变动的单据添加到待移除
     * 规则：
     * 1.单据下同Chain只能有一个
     * 1.1：查出重复的单据，并进行统计计数
     * 2.计数数量的单据及以后全部视为重复，需要修复其对应定额明细
     * 2.1：存在多个同chainId的单据，如果不是第一个都直接抛错
     * 3.根据需要修复的定额明细，通过额度明细向下寻找关联的单据，然后过滤修复
     *
     * @param runtime      额度运行时
     * @param deductEnv    抵扣环境
     * @param sameBoLine   相同账户的定额明细
     * @param sameBoBillDeal 相同账户的单据扣减记录
     */
    private void repairRepeatBillDeal(QTRuntime runtime, DeductEnv deductEnv,
                                      List<QTLineDetail> sameBoLine,
                                      List<QTBillDeal> sameBoBillDeal) {
        // Nothing to repair unless the deduct environment flags at least one bill with repeated
        // deal records.
        if (WTCCollections.isEmpty(deductEnv.getBillSetExistRepeatBillDeal())) {
            return;
        }
        Map<Long, Integer> repeatBDChainSize = WTCCollections.modifiableEmptyMap();
        Map<Long, List<Long>> repeatBillDealIdMap = WTCCollections.modifiableEmptyMap();
        Set<Long> needRepairLineIdSet = WTCCollections.modifiableEmptySet();

        // First pass covers only deal records of flagged bills. It seeds each of their chain ids
        // with count 0, groups deal ids per bill in list order, and gathers the lines they
        // touched.
        for (QTBillDeal billDeal : sameBoBillDeal) {
            if (deductEnv.existRepeatBillDeal(billDeal.getBillId())) {
                // 标记含有重复结算(chain)的单据，同时统计每个chain结算的次数
                repeatBDChainSize.put(billDeal.getChainID(), 0);
                repeatBillDealIdMap
                        .computeIfAbsent(billDeal.getBillId(), key -> WTCCollections.modifiableEmptyList())
                        .add(billDeal.getId());
                // A summary detail id of 0 refers to no line and is dropped, so only real line
                // bids are marked for repair.
                Set<Long> occurRepeatBDLine = billDeal.getEntryDealList().stream()
                        .flatMap(ele -> ele.getDetailList().stream())
                        .map(QTBillEntryDealDetail::getQtSummaryDetailId)
                        .filter(ele -> ele != 0)
                        .collect(Collectors.toSet());
                needRepairLineIdSet.addAll(occurRepeatBDLine);
            }
        }
        // Flagged bills may have no deal records for this file, in which case nothing is changed.
        if (WTCCollections.isEmpty(repeatBillDealIdMap)) {
            return;
        }
        LOG.warn("QTDurationDeductionEvaluator detected repeatBillDeal:%s", repeatBillDealIdMap);
        // 校验出现多个，则应该抛错
        for (QTBillDeal billDeal : sameBoBillDeal) {
            // Second pass covers all deal records of the file, including those of unflagged bills.
            // A seeded chain id seen a second time throws; for example, bill deals 101 on chain A
            // and 102 on chain B pass, but two deals on chain A fail.
            Integer chainSize = repeatBDChainSize.get(billDeal.getChainID());
            if (chainSize != null) {
                if (chainSize > 0) {
                    throw new KDBizException(ResManager.loadKDString("检测到单据[编号=%s]重复的扣减记录。",
                            "QTDurationDeductionEvaluator_10", "wtc-wtes-business",
                            billDeal.getBillNumber()));
                }
                // Marks the chain as seen once, so a later record with the same chain id throws
                // above.
                repeatBDChainSize.put(billDeal.getChainID(), ++chainSize);
            }
        }
        Set<Long> needRemoveBillDealIdSet = WTCCollections.modifiableEmptySet();
        // 记录重复结算的记录id
        for (List<Long> billDealIdList : repeatBillDealIdMap.values()) {
            // Index 0, the first deal of each bill in list order, is kept; every later deal id of
            // that bill is queued for removal.
            for (int i = 1; i < billDealIdList.size(); i++) {
                needRemoveBillDealIdSet.add(billDealIdList.get(i));
            }
        }
        // 只保留第一条
        sameBoBillDeal.removeIf(billDeal -> needRemoveBillDealIdSet.contains(billDeal.getId()));
        // Only lines of this file that a flagged bill's deal records touched are repaired; ids not
        // found among these lines are ignored.
        Map<Long, QTLineDetail> needRepairLineMap = WTCCollections.modifiableEmptyMap();
        for (QTLineDetail line : sameBoLine) {
            if (needRepairLineIdSet.contains(line.getBid())) {
                needRepairLineMap.put(line.getBid(), line);
            }
        }

        // The repair-line deal list is pruned of the same removed records, so evacuation runs only
        // over the kept deals.
        List<QTBillDeal> repairLineBDList = deductEnv.getRepairLineBDByFileBoId(runtime.getAttFileBoId());
        repairLineBDList.removeIf(billDeal -> needRemoveBillDealIdSet.contains(billDeal.getId()));

        // All eight value fields of each repaired line, overdraw included, are zeroed, so the
        // lines start empty before doEvacuationForEmptyLine applies the remaining deal records.
        for (QTLineDetail line : needRepairLineMap.values()) {
            line.setUsableValue(BigDecimal.ZERO);
            line.setFreezeValue(BigDecimal.ZERO);
            line.setUsedValue(BigDecimal.ZERO);
            line.setInvalidValue(BigDecimal.ZERO);
            line.setCanBeOdValue(BigDecimal.ZERO);
            line.setFrozenOdValue(BigDecimal.ZERO);
            line.setUseOdValue(BigDecimal.ZERO);
            line.setInvalidOdValue(BigDecimal.ZERO);
        }
        QTBillOuterService.doEvacuationForEmptyLine(repairLineBDList, needRepairLineMap);
        // Removed deal record ids are added to the runtime's wait-delete set, while the pruned
        // sameBoBillDeal list is what the caller then caches as pre-queried deals.
        runtime.getWaitDelBillDealPk().addAll(needRemoveBillDealIdSet);
    }
}
