/*
 * Builds duration-enjoyment quota item values for one attendance file, quota type and period from
 * manually granted and initialized quota line details. doEvaluate takes the calculation rule and
 * generation-config entry either from the first incoming data node or from line-scoped context
 * variables keyed by file, quota type, cycle set and period. It then matches manual-add records
 * against existing pool details in doAddManualDetailByRule and carries over unlinked manual and
 * init details in doAddManualDetail. Finally buildItem turns each collected detail into an
 * enjoyment and a standard item value. The collected detail list is kept in the context under the
 * same key with line scope, so any code reading that key sees these details.
 */
package kd.wtc.wtes.business.quota.executor.carryover.detailadjust;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailAddData;
import kd.wtc.wtes.business.quota.model.QuotaDetailAddModel;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTUseDateGenUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaDetailClearUtils;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 手工发放定额明细生成器
 */
public class QTAddManualDetailEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTDetailAdjustEvaluator.class);
    /**
     * Sources that count as manual or initialized details; only shared-list details with one of
     * these three source codes are turned into item values.
     */
    private static final List<String> filterList = Lists.newArrayList(QuotaDetailType.MANUAL_GIVE.getCode(), QuotaDetailType.INIT_PERIOD_GEN.getCode(), QuotaDetailType.INIT_PRE_PERIOD_CARRY_DOWN.getCode());

    /**
     * 生成时长享受项明细数据
     *
     * @param context 定额计算上下文
     * @return QuotaDataResultStd 产生的考勤项数据
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Evaluates over every data node held by the context.
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        List<QuotaAttItemValueStd> quotaAttStds = new ArrayList<>(16);
        if (!CollectionUtils.isEmpty(dataNodes)) {
            quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
            quotaAttStds = quotaAttStds.stream().filter(quotaAttItemValueStd -> {
                return quotaAttItemValueStd.isLeaf() && QuotaAttItemType.DURATION_ENJOYMENT == quotaAttItemValueStd.getAttItemInstance().getQuotaAttItemType();
            }).collect(Collectors.toList());
        }
        // The attendance file cabinet must be present as an init param; a null value stops the
        // evaluation with a business exception.
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        if (attFileCabinet == null) {
            throw new KDBizException(ResManager.loadKDString("没有档案信息。", "QTAddManualDetailEvaluator_2", "wtc-wtes-business", new Object[0]));
        }
        // The period cycle supplies the period index and cycle-set id that go into the detail key
        // below.
        CircleRestVo circleRestVo = context.getCircleRestVo();
        if (circleRestVo == null) {
            throw new KDBizException(ResManager.loadKDString("没有期间循环配。", "QTPrePeriodDetailsEvaluator_2", "wtc-wtes-business", new Object[0]));
        }
        int periodNum = circleRestVo.getIndex();
        long cycSet = circleRestVo.getCycSetId();
        Long qtTypeId = context.getQuotaTypeId();
        LocalDate localDate = context.getChainDate();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // One key per file bid, quota type, cycle set and period; it names the shared detail list
        // and, with the prefixes "rule" and "configEntry", the rule and config entry looked up
        // when no nodes are passed.
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), qtTypeId, cycSet, periodNum);
        QTGenConfig qtGenConfig = null;
        QTCalRule qtCalRule;
        QTGenConfigEntry qtGenConfigEntry;
        // With incoming nodes, the first node decides the rule; its org end day replaces the chain
        // date, picks the config version, and is later stamped on every built instance, while the
        // entry is found by that node's detail id.
        if (!CollectionUtils.isEmpty(dataNodes)) {
            QuotaAttItemValueStd std = (QuotaAttItemValueStd) dataNodes.get(0);
            qtCalRule = (QTCalRule) std.getMatchedRule();
            localDate = std.getAttItemInstance().getOrgEndDay();
            qtGenConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(std.getAttItemInstance().getOrgEndDay());
            qtGenConfigEntry = qtGenConfig.getQtGenCfEntryByDetail(std.getAttItemInstance().getQtDetailId());
        } else {
            // Without nodes, rule and entry come from line-scoped variables under the prefixed
            // key, and the config version is picked by the chain date.
            String rule = "rule" + key;
            String configEntry = "configEntry" + key;
            qtCalRule = (QTCalRule) context.getVariable(rule, VScope.LINE);
            if (qtCalRule != null) {
                qtGenConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(context.getChainDate());
            }

            qtGenConfigEntry = (QTGenConfigEntry) context.getVariable(configEntry, VScope.LINE);
        }
        // If rule, config or entry is missing, an exclusion carrying an INFO message is returned
        // before any detail is read or changed.
        if (qtCalRule == null || qtGenConfig == null || qtGenConfigEntry == null) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO,
                    ResManager.loadKDString("没有规则。", "QTPrePeriodDetailsEvaluator_1", "wtc-wtes-business", new Object[0])));
        }
        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
        if (circleRestVo == null) {
            throw new KDBizException(ResManager.loadKDString("没有期间循环配。", "QTDurationDeductionEvaluator_2", "wtc-wtes-business", new Object[0]));
        }
        // Existing pool details for this file bid, period and quota type, split below by source.
        List<QTLineDetail> qtLineDetailList = qtPoolHolder.getQtPoolByFileBoId(attFileModel.getBid(), periodNum, qtTypeId);
        List<QTLineDetail> manualDetails = qtLineDetailList.stream().filter(qtLineDetail -> QuotaDetailType.MANUAL_GIVE.getCode().equals(qtLineDetail.getSource())).collect(Collectors.toList());
        // Both init sources are gathered together because they are handled the same way as manual
        // details that have no add record.
        List<QTLineDetail> initDetails = qtLineDetailList.stream().filter(qtLineDetail -> QuotaDetailType.INIT_PERIOD_GEN.getCode().equals(qtLineDetail.getSource())
                || QuotaDetailType.INIT_PRE_PERIOD_CARRY_DOWN.getCode().equals(qtLineDetail.getSource())).collect(Collectors.toList());
        List<QuotaDetailAddModel> quotaDetailAddModels = new ArrayList<>();
        // Manual-add records for this file bid and quota type; the list stays empty when the param
        // is absent.
        QuotaDetailAddData quotaDetailAddData = context.getInitParamMust("QT_ADD", QuotaDetailAddData.class);
        if (quotaDetailAddData != null) {
            quotaDetailAddModels = quotaDetailAddData.getModelByBoidAndQuotaTypeId(attFileModel.getBid(), qtTypeId);
        }
        // The shared list is reused if it is already in the context, or else created and
        // registered under the key, so details added below are visible through the context.
        List<QTLineDetail> qtLineDetails = (List) context.getVariable(key, VScope.LINE);
        if (manualDetails == null) {
            manualDetails = new ArrayList<>();
        }
        if (initDetails == null) {
            initDetails = new ArrayList<>();
        }
        if (qtLineDetails == null) {
            qtLineDetails = new ArrayList();
            context.setVariable(key, qtLineDetails, VScope.LINE);
        }

        List<QuotaDataNode> quotaDataNodeList = new ArrayList<>();
        if (WTCCollections.isNotEmpty(quotaDetailAddModels)) {

            // IDs are fetched in one batch, so add record i gets ids[i].
            long[] ids = IDService.get().genLongIds(quotaDetailAddModels.size());
            for (int index = 0; index < quotaDetailAddModels.size(); index++) {
                doAddManualDetailByRule(quotaDetailAddModels.get(index), ids[index], manualDetails, qtLineDetails, context, qtCalRule);
            }
        }
        // 未关联手工新增记录的手工明细与初始化明细
        List<QTLineDetail> noAddByRules = manualDetails.stream().filter(qt -> qt.getQtDetailAddId() == 0L).collect(Collectors.toList());
        // Manual details that carry a nonzero add id are left out here; they enter the list only
        // through a matching add record in the loop above.
        noAddByRules.addAll(initDetails);
        if (!WTCCollections.isEmpty(noAddByRules)) {
            doAddManualDetail(noAddByRules, qtLineDetails, context);
        }
        // The whole shared list is filtered, so details placed there under this key before this
        // call are built too when their source matches.
        List<QTLineDetail> curManualDetails = qtLineDetails.stream().filter(qtLineDetail -> filterList.contains(qtLineDetail.getSource()))
                .collect(Collectors.toList());
        if (!WTCCollections.isEmpty(curManualDetails)) {
            buildItem(quotaDataNodeList, curManualDetails, qtGenConfig, qtGenConfigEntry, context, qtCalRule, localDate);
        }
        // Returns two nodes per built detail, enjoyment first and then standard.
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    /**
     * Applies one manual-add record: it either refreshes the pool detail linked to the record or
     * creates a new MANUAL_GIVE detail, and appends the result to newQtLineDetails with the given
     * new id.
     */
    private void doAddManualDetailByRule(QuotaDetailAddModel quotaDetailAddModel, Long id, List<QTLineDetail> qtLineDetailList, List<QTLineDetail> newQtLineDetails, QuotaContextStd context, QTCalRule qtCalRule) {
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        Date genEndDate = context.getCircleRestVo().getEndDate();
        Date startDate = context.getCircleRestVo().getStartDate();
        QTDetailAdjustTable qtDetailAdjustTable = (QTDetailAdjustTable) context.getInitParam("QT_DETAIL_ADJUST");
        long addManualDetailId = quotaDetailAddModel.getId();
        Date geneStartDate = quotaDetailAddModel.getGeneStartDate();
        Date useEndDate = quotaDetailAddModel.getUseEndDate();
        Date useStartDate = quotaDetailAddModel.getUseStartDate();


        // The generation start must lie within the period, both ends included; e.g. with a period
        // of Jan 1 to Jan 31, a record starting Feb 1 is skipped and nothing is added.
        if (geneStartDate.compareTo(startDate) < 0 || geneStartDate.compareTo(genEndDate) > 0) {
            return;
        }
        BigDecimal value = quotaDetailAddModel.getValue();
        // Computed use dates run from the record's generation start to the period end; dates set
        // on the record take precedence over them.
        Map<String, Date> map = QTUseDateGenUtils.getUseDate(geneStartDate, genEndDate, context, qtCalRule);
        useStartDate = useStartDate != null ? useStartDate : map.get("startDate");
        useEndDate = useEndDate != null ? useEndDate : map.get("endDate");

        // This check runs after the fallback, so a bad explicit date or a bad computed date both
        // raise an exception naming the file number.
        if (useStartDate.after(useEndDate)) {
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s定额使用配置中开始时间应早于结束日期，请检查“考勤档案”下“定额方案”内的“定额使用配置”。", "QTAvailableTimeEvaluator_3",
                    "wtc-wtes-business", new Object[0]), attFileModel.getNumber()));
        }
        // Only the first pool detail with this add id is reused: all three values become the
        // record value, the generation end becomes the period end, and its id is replaced after
        // the original id is remembered.
        for (QTLineDetail qtLineDetail : qtLineDetailList) {
            if (qtLineDetail.getQtDetailAddId() == addManualDetailId) {
                qtLineDetail.rememberOriginalId();
                QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtLineDetail);
                qtLineDetail.setGenValue(value);
                qtLineDetail.setOwnValue(value);
                qtLineDetail.setUsableValue(value);
                qtLineDetail.setGenStartDate(geneStartDate);
                qtLineDetail.setGenEndDate(genEndDate);
                qtLineDetail.setUseStartDate(useStartDate);
                qtLineDetail.setUseEndDate(useEndDate);
                qtLineDetail.setQtDetailAddId(addManualDetailId);
                // An entry in the adjust table for the detail's bid takes precedence over the
                // record's convert flag.
                setDpConvert(qtDetailAdjustTable, qtLineDetail, quotaDetailAddModel.isDpConvert());
                newQtLineDetails.add(qtLineDetail);
                qtLineDetail.setId(id);
                return;
            }
        }
        // Reached only when no pool detail is linked to this record; the new detail takes its
        // file, period and org from the context.
        CircleRestVo circleRestVo = context.getCircleRestVo();
        QTLineDetail newQtLineDetail = new QTLineDetail();
        newQtLineDetail.setCreateTime(new Date());
        newQtLineDetail.setGenValue(value);
        newQtLineDetail.setOwnValue(value);
        newQtLineDetail.setUsableValue(value);
        newQtLineDetail.setUseStartDate(useStartDate);
        newQtLineDetail.setUseEndDate(useEndDate);
        newQtLineDetail.setAttFileBoId(attFileModel.getBid());
        newQtLineDetail.setAttFileVid(attFileModel.getId());
        newQtLineDetail.setQtTypeId(context.getQuotaTypeId());
        newQtLineDetail.setpCycleId(circleRestVo.getCycSetId());
        newQtLineDetail.setPeriodNum(circleRestVo.getIndex());
        // This second call runs last, so the record's quota type is the one kept.
        newQtLineDetail.setQtTypeId(quotaDetailAddModel.getQtTypeId());
        newQtLineDetail.setGenStartDate(geneStartDate);
        newQtLineDetail.setGenEndDate(genEndDate);
        newQtLineDetail.setQtDetailAddId(addManualDetailId);
        // MANUAL_GIVE puts the new detail in filterList, so buildItem will see it.
        newQtLineDetail.setSource(QuotaDetailType.MANUAL_GIVE.code);
        newQtLineDetail.setOrgId(attFileModel.getOrgId());
        newQtLineDetail.setDpConvert(quotaDetailAddModel.isDpConvert());
        newQtLineDetail.setId(id);
        newQtLineDetails.add(newQtLineDetail);

    }

    /**
     * Carries over manual details without an add record and all init details: the owned value is
     * reset to the generated value, the original id is remembered before a fresh batch id replaces
     * it, and each detail is appended to the shared list.
     */
    private void doAddManualDetail(List<QTLineDetail> qtLineDetailList, List<QTLineDetail> newQtLineDetails, QuotaContextStd context) {
        QTDetailAdjustTable qtDetailAdjustTable = (QTDetailAdjustTable) context.getInitParam("QT_DETAIL_ADJUST");
        long[] ids = IDService.get().genLongIds(qtLineDetailList.size());
        for (int index = 0; index < qtLineDetailList.size(); index++) {
            QTLineDetail qtLineDetail = qtLineDetailList.get(index);
            qtLineDetail.setOwnValue(qtLineDetail.getGenValue());
            qtLineDetail.rememberOriginalId();
            QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtLineDetail);
            setDpConvert(qtDetailAdjustTable, qtLineDetail, qtLineDetail.isDpConvert());
            // Original use dates, when recorded, overwrite the current ones; a null original
            // leaves the current date as it is.
            if (qtLineDetail.getOrignUseStartDate() != null) {
                qtLineDetail.setUseStartDate(qtLineDetail.getOrignUseStartDate());
            }
            if (qtLineDetail.getOrignEndStartDate() != null) {
                qtLineDetail.setUseEndDate(qtLineDetail.getOrignEndStartDate());
            }
            qtLineDetail.setId(ids[index]);
            newQtLineDetails.add(qtLineDetail);
        }
    }

    /**
     * Turns each detail into an enjoyment item value and a standard item value that share the
     * detail's bid, owned value, dates, status, rule and org end day.
     */
    private void buildItem(List<QuotaDataNode> quotaDataNodeList, List<QTLineDetail> currManualLineDetails,
                           QTGenConfig qtGenConfig, QTGenConfigEntry qtGenConfigEntry, QuotaContextStd context, QTCalRule qtCalRule, LocalDate localDate) {

        if (qtGenConfig == null) {
            return;
        }
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        // Both specs are looked up at the chain date: the enjoyment spec from the entry's enjoy
        // item and the standard spec from its result item.
        AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getEnjoyAttItem(), context.getChainDate());
        AttItemSpec standardAttItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getResultAttItem(), context.getChainDate());
        CircleRestVo circleRestVo = context.getCircleRestVo();
        for (int index = 0; index < currManualLineDetails.size(); index++) {

            QTLineDetail qtLineDetail = currManualLineDetails.get(index);
            // Null entries in the detail list are skipped, not failed.
            if (qtLineDetail == null) {
                continue;
            }

            QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(), attItemSpec, qtLineDetail.getOwnValue(),
                    AttitemUnitEnum.of(attItemSpec.getUnit()), QuotaAttItemType.DURATION_ENJOYMENT, QuotaDetailType.of(qtLineDetail.getSource()), qtLineDetail.getQtTypeId(),
                    qtGenConfig.getCycSet(), circleRestVo.getIndex(),
                    circleRestVo.getAssignDate(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(),
                    qtLineDetail.getUseEndDate(), qtLineDetail.getCrossStartdate(), qtLineDetail.getCrossEnddate());
            quotaAttItemInstance.setStatus(QuotaAttItemStatus.of(qtLineDetail.getBusstatus()));
            quotaAttItemInstance.setOrgEndDay(localDate);
            quotaAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
            quotaAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
            // Registers the entry under the detail's bid, so a later getQtGenCfEntryByDetail call
            // with that id, as in doEvaluate, returns this entry.
            qtGenConfig.putQtGenCfEntryByDetail(qtLineDetail.getBid(), qtGenConfigEntry);
            QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).build();
            attItemValue.setMatchedRule(qtCalRule);
            // Only details created or refreshed from an add record carry a nonzero add id, and
            // only those get an evaluation rule pointing to the "wtte_quotadetailadd" record.
            if (qtLineDetail.getQtDetailAddId() != 0L) {
                attItemValue.setEvaluationRule(EvaluationRuleModel.of(qtLineDetail.getQtDetailAddId(), "wtte_quotadetailadd"));
            }
            // Same values as the enjoyment instance except for the spec, unit and the STANDARD
            // type.
            QuotaAttItemInstance standardAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(), standardAttItemSpec, qtLineDetail.getOwnValue(),
                    AttitemUnitEnum.of(standardAttItemSpec.getUnit()), QuotaAttItemType.STANDARD, QuotaDetailType.of(qtLineDetail.getSource()), qtLineDetail.getQtTypeId(),
                    qtGenConfig.getCycSet(), circleRestVo.getIndex(),
                    circleRestVo.getAssignDate(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(),
                    qtLineDetail.getUseEndDate(), qtLineDetail.getCrossStartdate(), qtLineDetail.getCrossEnddate());
            standardAttItemInstance.setStatus(QuotaAttItemStatus.of(qtLineDetail.getBusstatus()));
            standardAttItemInstance.setOrgEndDay(localDate);
            standardAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
            standardAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
            QuotaAttItemValue standardAttItemValue = QuotaAttItemValue.builder().attItemInstance(standardAttItemInstance).build();
            standardAttItemValue.setMatchedRule(qtCalRule);
            if (qtLineDetail.getQtDetailAddId() != 0L) {
                standardAttItemValue.setEvaluationRule(EvaluationRuleModel.of(qtLineDetail.getQtDetailAddId(), "wtte_quotadetailadd"));
            }
            quotaDataNodeList.add(attItemValue);
            quotaDataNodeList.add(standardAttItemValue);
        }
    }

    /**
     * The convert flag is taken from the adjust table's map for the detail's bid; a missing map or
     * a missing entry falls back to oldIsConvert.
     */
    private void setDpConvert(QTDetailAdjustTable qtDetailAdjustTable, QTLineDetail qtLineDetail, boolean oldIsConvert) {
        if (qtDetailAdjustTable.getDetailConvertById() == null) {
            qtLineDetail.setDpConvert(oldIsConvert);
            return;
        }
        Boolean isConvert = (Boolean) qtDetailAdjustTable.getDetailConvertById().get(qtLineDetail.getBid());
        if (isConvert == null) {
            qtLineDetail.setDpConvert(oldIsConvert);
            return;
        }
        qtLineDetail.setDpConvert(isConvert);
    }

}
