/*
 * Carries the previous period's unused quota and unsettled overdraft into the current period of a
 * quota cycle, as new quota lines plus the attendance item values that go with them. doEvaluate
 * keeps the leaf enjoyment nodes and resolves a calculation rule, a generation config and a config
 * entry, either from the first node or from line-scoped context variables keyed by file bid, quota
 * type, cycle set and period number. It then collects source lines: from the previous period's
 * list in the context when that period was processed, otherwise from the quota pool. Each source
 * becomes a new QTLineDetail with an enjoyment value and an available value. overdraw then offsets
 * the owed overdraft against positive available values, and updateLineDate writes the summed
 * deductions back onto the lines. The line list stored in the context under the current key is
 * appended to in place, and a key built the same way for period minus one is how a period reads
 * its predecessor's lines.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCrossMangOrgEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOffsetSeqEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaDetailClearUtils;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 上期结转解析器
 */
public class QTPrePeriodDetailsEvaluator implements QuotaEvaluatorStd {
    private static final Log logger = LogFactory.getLog(QTPrePeriodDetailsEvaluator.class);
    /**
     * Evaluates every data node in the context by passing them all to the two-argument overload.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    /**
     * Returns values in this order: available values (carry-down ones, then one per enjoyment
     * node, then overdraft ones appended inside overdraw), then carry-down and overdraft enjoyment
     * values, then the deduction items merged per detail id. When no rule, config or entry can be
     * resolved it returns an exclusion with an info message. It throws when the context has no
     * period cycle.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // Stays empty when no nodes are passed. In that case the rule is resolved from context
        // variables instead of from the first node.
        List<QuotaAttItemValueStd> quotaAttStds = new ArrayList<>(16);
        if (!CollectionUtils.isEmpty(dataNodes)) {
            // Every node is cast before filtering, so a node of another class fails here with
            // ClassCastException rather than being skipped.
            quotaAttStds = dataNodes.stream()
                    .map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
            //只保留享受类型的叶子节点
            quotaAttStds = quotaAttStds.stream().filter(
                    dataNode -> (dataNode.isLeaf() &&
                            QuotaAttItemType.DURATION_ENJOYMENT == dataNode.getAttItemInstance().
                                    getQuotaAttItemType()
                    )).collect(Collectors.toList());
        }
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        CircleRestVo circleRestVo = context.getCircleRestVo();
        // The cycle is required because its index, cycle set id and start date feed every key and
        // the first-period checks below.
        if(circleRestVo==null){
            throw new KDBizException(ResManager.loadKDString("没有期间循环配。", "QTPrePeriodDetailsEvaluator_2", "wtc-wtes-business", new Object[0]));
        }
        // The position of the current period in its cycle. Together with the cycle set, the file
        // bid and the quota type, it forms the key under which this period's lines live in line
        // scope.
        int periodNum = circleRestVo.getIndex();
        long cycSet = circleRestVo.getCycSetId();
        Long qtTypeId = context.getQuotaTypeId();
        LocalDate localDate = context.getChainDate();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // Example: for period 3 this key names the period-3 line list. The previous period's list
        // is read with a key built the same way for period 2.
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), qtTypeId, cycSet, periodNum);
        QTGenConfigEntry qtGenConfigEntry = null;
        QTGenConfig firstQtGenConfig = null;
        QTCalRule firstQtCalRule = null;
        // With enjoyment nodes present, the first node decides everything shared below: its rule,
        // the config version in effect on its org end day, and the entry mapped to its detail id.
        // All carry-down lines then use this rule and config.
        if (!CollectionUtils.isEmpty(quotaAttStds)) {
            firstQtCalRule = (QTCalRule) quotaAttStds.get(0).getMatchedRule();
            firstQtGenConfig = (QTGenConfig) firstQtCalRule.getGenConfig().getVersionByDate(quotaAttStds.get(0).getAttItemInstance().getOrgEndDay());
            qtGenConfigEntry=firstQtGenConfig.getQtGenCfEntryByDetail((quotaAttStds.get(0).getAttItemInstance().getQtDetailId()));
        } else {
            // Without nodes, the rule and the entry are read from line-scoped variables whose
            // names are "rule" and "configEntry" prefixed to the same key. The config version is
            // then taken at the chain date instead of an org end day.
            String rule = "rule" + key;
            String configEntry = "configEntry" + key;
            firstQtCalRule = (QTCalRule) context.getVariable(rule, VScope.LINE);
            if (firstQtCalRule != null) {
                firstQtGenConfig = (QTGenConfig) firstQtCalRule.getGenConfig().getVersionByDate(localDate);
            }
            qtGenConfigEntry = (QTGenConfigEntry) context.getVariable(configEntry, VScope.LINE);
        }
        // A missing rule, config or entry stops evaluation with an exclusion and an info message,
        // not an error. A period without a rule therefore yields no values at all.
        if (firstQtCalRule == null || firstQtGenConfig == null || qtGenConfigEntry == null) {
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.INFO, ResManager.loadKDString("没有规则。",
                    "QTPrePeriodDetailsEvaluator_1", "wtc-wtes-business", new Object[0])));
        }
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        attItemSpecData.getByBidAndDate(qtGenConfigEntry.getEnjoyAttItem(), localDate);
        List<QuotaAttItemValue> avAttItemValues = new ArrayList<>(16);
        List<QuotaAttItemValue> emjoyAttItemValues = new ArrayList<>(16);
        List<QTLineDetail> currLineDetails = new ArrayList<>(16);
        List<QTLineDetail> preLineDetails = new ArrayList<>(16);
        // This period's line list is shared through the context. When it is absent or empty, a
        // fresh list is registered under the key. Every carry-down and overdraft line built below
        // is appended to this same object, including by overdraw.
        List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
        if (CollectionUtils.isEmpty(qtLineDetails)) {
            qtLineDetails = new ArrayList<>(16);
            context.setVariable(key, qtLineDetails, VScope.LINE);
        }
        List<QTLineDetail> preQtLineDetails = new ArrayList<>(16);
        // Becomes true only when the previous period left lines or a rule variable in the context.
        // Otherwise the previous period's data is taken from the pool, as for a first period.
        boolean isNoFirstPeriodNum = false;
        //查询当前周期档案开始时间 如果当前期间的开始时间与bo的开始时间等同，再上一期回去bo的已失效结转
        Date boStartDate = WTCDateUtils.toDate(attFileModel.getStartDate());
        // Period 1 never has an in-context predecessor, so the flag stays false and the pool path
        // runs.
        if (periodNum > 1) {
            //查询上一期数据
            String preKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), firstQtGenConfig.getQtType().getId(), firstQtGenConfig.getCycSet(), periodNum - 1);
            preQtLineDetails = (List<QTLineDetail>) context.getVariable(preKey, VScope.LINE);
            String preRule = "rule" + preKey;
            isNoFirstPeriodNum = !CollectionUtils.isEmpty(preQtLineDetails) || context.containsVariable(preRule, VScope.LINE);
        }
        Long attFileBoId = attFileModel.getBid();
        // The pool holds persisted lines per file bid, period and quota type. The null check
        // guards only the block below; getOldQtlineDetails handles a null holder itself.
        QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
        // Pool path, used when the previous period was not processed in this context. It reads the
        // pool lines of period minus one for this file and type.
        if (qtPoolHolder != null && !isNoFirstPeriodNum) {
            //判断是否第一期，第一期获取上期档案的数据
            List<QTLineDetail> preDetails = qtPoolHolder.getQtPoolByFileBoId(attFileBoId, periodNum - 1, qtTypeId);
            // Unused carry-downs need three things: a non-zero carried value, effective status,
            // and a vest type other than business area or department. Example: an effective line
            // with 3 carried down is kept; the same line with 0 carried down is dropped.
            List<QTLineDetail> details = preDetails.stream().filter(detail -> BigDecimal.ZERO.compareTo(detail.getCarryDownedValue()) != 0)
                    .filter(detail -> (QuotaAttItemStatus.EFFECT.getCode().equals(detail.getBusstatus())))
                    .filter(detail -> (!VestTypeEnum.BUSINESS_AREA.getCode().equals(detail.getVestType()) && !VestTypeEnum.DEPART.getCode().equals(detail.getVestType()))).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(details)) {
                currLineDetails.addAll(details);
            }
            // Expired lines whose source is itself a file-level carry-down are carried forward
            // again, as long as their carried value is non-zero.
            List<QTLineDetail> boDetails = preDetails.stream().filter(detail -> BigDecimal.ZERO.compareTo(detail.getCarryDownedValue()) != 0)
                    .filter(detail -> (QuotaAttItemStatus.LOSE_EFFECT.getCode().equals(detail.getBusstatus())))
                    .filter(detail -> (QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(detail.getSource()))).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(boDetails)) {
                currLineDetails.addAll(boDetails);
            } else {
                // Only when no such expired line exists, and the file starts on the same day as
                // the current period, are the prior file's lines fetched through
                // getPreDetailsByBo.
                if ((boStartDate.compareTo(circleRestVo.getStartDate()) == 0)) {
                    getPreDetailsByBo(currLineDetails, attFileCabinet, firstQtGenConfig, qtPoolHolder, context, boStartDate);
                }
            }

            //上一期已使用超用
            List<QTLineDetail> useOdDetails = preDetails.stream().filter(detail -> BigDecimal.ZERO.compareTo(detail.getUseOdValue().subtract(detail.getBalanceUseOdValue())) < 0)
                    .filter(detail -> (QuotaAttItemStatus.EFFECT.getCode().equals(detail.getBusstatus())))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(useOdDetails)) {
                preLineDetails.addAll(useOdDetails);
            }
        }

        // In-context path. It cannot run together with the pool path, because they test opposite
        // values of the flag. It applies the same three filters to the previous period's lines,
        // but has no fallback to the prior file.
        if (isNoFirstPeriodNum && !CollectionUtils.isEmpty(preQtLineDetails)) {
            //不是第一期获取上期生成数据
            //未使用上期
            currLineDetails.addAll(preQtLineDetails.stream().filter(detail -> BigDecimal.ZERO.compareTo(detail.getCarryDownedValue()) != 0)
                    .filter(detail -> (QuotaAttItemStatus.EFFECT.getCode().equals(detail.getBusstatus())))
                    .filter(detail -> (!VestTypeEnum.BUSINESS_AREA.getCode().equals(detail.getVestType()) && !VestTypeEnum.DEPART.getCode().equals(detail.getVestType()))).collect(Collectors.toList()));
            currLineDetails.addAll(preQtLineDetails.stream().filter(detail -> BigDecimal.ZERO.compareTo(detail.getCarryDownedValue()) != 0)
                    .filter(detail -> (QuotaAttItemStatus.LOSE_EFFECT.getCode().equals(detail.getBusstatus())))
                    .filter(detail -> (QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(detail.getSource())))
                    .collect(Collectors.toList()));
            //上一期已使用超用
            preLineDetails.addAll(preQtLineDetails.stream().filter(detail -> BigDecimal.ZERO.compareTo(detail.getUseOdValue().subtract(detail.getBalanceUseOdValue())) < 0)
                    .filter(detail -> (QuotaAttItemStatus.EFFECT.getCode().equals(detail.getBusstatus()))).collect(Collectors.toList()));
        }
        List<QuotaAttItemValue> burdenList = new ArrayList<>(16);
        // This available item spec comes from the entry resolved above and is reused for every
        // carry-down line. Each current enjoyment node looks up its own spec in the loop further
        // down.
        AttItemSpec avAttItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getUsableAttItem(), localDate);
        if (!CollectionUtils.isEmpty(currLineDetails)) {
            //未使用和上期已使用转上期档案信息
            Map<Long, QTLineDetail> oldQtLineDetailMap = this.getOldQtlineDetails(qtPoolHolder, QuotaDetailType.PRE_PERIOD_CARRY_DOWN.getCode(), attFileBoId, periodNum, qtTypeId);
            // One id per source line is generated in a single call, and the loop index ties each
            // source to its id.
            long[] ids = IDService.get().genLongIds(currLineDetails.size());
            for (int index = 0; index < currLineDetails.size(); index++) {
                QTLineDetail qtLineDetail = currLineDetails.get(index);
                QTLineDetail qtDetail = oldQtLineDetailMap.get(qtLineDetail.getBid());
                qtDetail = (qtDetail == null) ? new QTLineDetail() : qtDetail;
                Date createTime=qtDetail.getCreateTime();
                // Create time is set only on first generation. The overdraft offset order in
                // overdraw later sorts by it to break ties.
                if(createTime==null){
                    qtDetail.setCreateTime(new Date());
                }
                // Runs while a reused line still holds its old id; setId below replaces that id.
                qtDetail.rememberOriginalId();
                //对不在本次生成新及释放的字段进行清除
                QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtDetail);
                // Links the new line to its source. getOldQtlineDetails keys on this value when a
                // rerun looks for existing lines.
                qtDetail.setDetailSourceId(qtLineDetail.getBid());
                qtDetail.setId(ids[index]);
                qtDetail.setAttFileBoId(attFileModel.getBid());
                qtDetail.setOrgId(attFileModel.getOrgId());
                qtDetail.setAttFileVid(attFileModel.getId());
                qtDetail.setQtTypeId(qtLineDetail.getQtTypeId());
                qtDetail.setpCycleId(firstQtGenConfig.getCycSet());
                qtDetail.setPeriodNum(periodNum);
                // Every line built here is marked as a previous-period carry-down, whatever its
                // source. getOldQtlineDetails filters on this same code.
                qtDetail.setSource(QuotaDetailType.PRE_PERIOD_CARRY_DOWN.getCode());
                qtDetail.setGenStartDate(qtLineDetail.getGenStartDate());
                qtDetail.setGenEndDate(qtLineDetail.getGenEndDate());
                // File-level carry-downs keep their own use window. Other sources use their
                // carry-down start and end as the new use window.
                Date useStartDate= QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(qtLineDetail.getSource())? qtLineDetail.getUseStartDate():qtLineDetail.getCarryDownedStart();
                qtDetail.setUseStartDate(useStartDate);
                Date useEndDate= QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(qtLineDetail.getSource())? qtLineDetail.getUseEndDate():qtLineDetail.getCarryDownedend();
                qtDetail.setUseEndDate(useEndDate);
                // Generated, owned and usable values all start at the carried amount.
                // updateLineDate later overwrites usable and balance once offsets have been
                // applied.
                qtDetail.setGenValue(qtLineDetail.getCarryDownedValue());
                qtDetail.setOwnValue(qtLineDetail.getCarryDownedValue());
                qtDetail.setUsableValue(qtLineDetail.getCarryDownedValue());
                // The source's entry is looked up by the source bid, with the current entry as
                // fallback. It is then registered under the new line's bid, so later lookups by
                // this detail id resolve to it.
                QTGenConfigEntry preEntry = firstQtGenConfig.getQtGenCfEntryByDetail(qtLineDetail.getBid());
                preEntry = preEntry == null ? qtGenConfigEntry : preEntry;
                firstQtGenConfig.putQtGenCfEntryByDetail(qtDetail.getBid(), preEntry);
                AttItemSpec carryDownAttItem = attItemSpecData.getByBidAndDate(preEntry.getEnjoyAttItem(), localDate);
                // The enjoyment value uses the line's bid as detail id and its owned value as
                // amount. The available value copies that amount under the usable item spec.
                QuotaAttItemValue attItemValue = buidAttItem(carryDownAttItem, qtDetail, context, firstQtCalRule, firstQtGenConfig.getCycSet());
                attItemValue.setMatchedRule(firstQtCalRule);
                QuotaAttItemValue avAttItemValue = buildAvailableAttItem(attItemValue, firstQtCalRule, avAttItemSpec);
                qtLineDetails.add(qtDetail);
                avAttItemValues.add(avAttItemValue);
                emjoyAttItemValues.add(attItemValue);
            }
        }

        //可用额度在本期其他地方产生扣减
        quotaAttStds.forEach(dt -> {
            // Each current enjoyment node also contributes an available value. Rule, config
            // version and entry are resolved per node, the same way as for the first node.
            QTCalRule curQtCalRule = (QTCalRule) dt.getMatchedRule();
            QTGenConfig curQtGenConfig = (QTGenConfig) curQtCalRule.getGenConfig().getVersionByDate(dt.getAttItemInstance().getOrgEndDay());
            QTGenConfigEntry genConfigEntry = curQtGenConfig.getQtGenCfEntryByDetail((dt.getAttItemInstance().getQtDetailId()));
            AttItemSpec attAvItemSpec = attItemSpecData.getByBidAndDate(genConfigEntry.getUsableAttItem(), localDate);
            QuotaAttItemValue avAttItemValue = buildAvailableAttItem(dt.unwrapAndCopy(), dt.getMatchedRule(), attAvItemSpec);
            avAttItemValues.add(avAttItemValue);
        });
        // Only positive, effective available values are eligible to absorb a negative burden in
        // deduction.
        List<QuotaAttItemValue> noAvZeroList = avAttItemValues.stream().filter(quotaAttItemValue -> (BigDecimal.ZERO.compareTo(quotaAttItemValue.getAttItemInstance().getItemValue()) < 0))
                .filter(quotaAttItemValue -> QuotaAttItemStatus.EFFECT == quotaAttItemValue.getAttItemInstance().getStatus()).collect(Collectors.toList());
        List<QuotaAttItemValue> debuctionList = deduction(noAvZeroList, burdenList, firstQtCalRule);
        //上一期已使用超用
        Map<Long, QTLineDetail> oldOverDetailMap = this.getOldQtlineDetails(qtPoolHolder, QuotaDetailType.PRE_OVERDRAFT.getCode(), attFileBoId, periodNum, qtTypeId);
        // The full available list is both the pool to offset against and the list that receives
        // new overdraft available values. overdraw reduces amounts on those values and also
        // appends lines to qtLineDetails and values to emjoyAttItemValues.
        List<QuotaAttItemValue> overdrawList = overdraw(oldOverDetailMap, avAttItemValues, preLineDetails, firstQtCalRule, context, avAttItemValues, emjoyAttItemValues, qtGenConfigEntry, qtLineDetails);
        debuctionList.addAll(overdrawList);
        List<QuotaAttItemValue> list = new ArrayList<>(debuctionList.size());
        // Deductions are grouped by detail id and summed. reduce adds each item's amount into the
        // later item and keeps that one, so one item per detail survives. Example: deductions of 2
        // and 3 for the same detail become a single item of 5.
        debuctionList.stream().collect(Collectors.groupingBy(dt -> (dt.getAttItemInstance().getQtDetailId()), Collectors.toList())).
                forEach((k, v) -> {
                    v.stream().reduce((v1, v2) -> {
                        BigDecimal value = v2.getAttItemInstance().getItemValue().add(v1.getAttItemInstance().getItemValue());
                        v2.getAttItemInstance().setItemValue(value);
                        return v2;
                    }).ifPresent(list::add);
                });
        // Offsets are written back to the lines before the enjoyment values and merged deductions
        // are appended to the result list.
        updateLineDate(qtLineDetails, avAttItemValues, list);
        //计加上本期
        avAttItemValues.addAll(emjoyAttItemValues);
        //增加未使用超用
        avAttItemValues.addAll(list);
        return QuotaDataResultStd.success(avAttItemValues);
    }

    /***
     * 卡控可用金额减去被扣减金额，保证数据正确
     * @param qtLineDetails
     * @param avAttItemValues
     * @param debuctionList
     */
    private void updateLineDate(List<QTLineDetail> qtLineDetails, List<QuotaAttItemValue> avAttItemValues, List<QuotaAttItemValue> debuctionList) {
        // Both maps are keyed by detail id. If two values share an id, the later one in the list
        // replaces the earlier one.
        Map<Long, QuotaAttItemValue> avUseMap = new HashMap<>(avAttItemValues.size());
        Map<Long, QuotaAttItemValue> debuctionMap = new HashMap<>(debuctionList.size());
        if (CollectionUtils.isEmpty(qtLineDetails)) {
            return;
        }
        for (QuotaAttItemValue avAttItemValue : avAttItemValues) {
            avUseMap.put(avAttItemValue.getAttItemInstance().getQtDetailId(), avAttItemValue);
        }
        for (QuotaAttItemValue avAttItemValue : debuctionList) {
            debuctionMap.put(avAttItemValue.getAttItemInstance().getQtDetailId(), avAttItemValue);
        }
        // Each line that has an available value gets that amount as usable and the merged
        // deduction as balance, or zero when there is none. Lines without an available value keep
        // the values they were generated with.
        qtLineDetails.forEach(detail -> {
            QuotaAttItemValue avAttItem = avUseMap.get(detail.getBid());
            QuotaAttItemValue debuctAttItem = debuctionMap.get(detail.getBid());
            if (avAttItem != null) {
                BigDecimal value = avAttItem.getAttItemInstance().getItemValue();
                BigDecimal debuctValue = debuctAttItem == null ? BigDecimal.ZERO : debuctAttItem.getAttItemInstance().getItemValue();
                detail.setUsableValue(value);
                detail.setBalance(debuctValue);
            }
        });
    }

    /***
     * 上期抵扣
     * @param noZeroList
     * @param burdenList
     * @return
     */
    private List<QuotaAttItemValue> deduction(List<QuotaAttItemValue> noZeroList, List<QuotaAttItemValue> burdenList, QTCalRule qtCalRule) {
        // For each negative burden, offsets it against positive values whose use window overlaps
        // it, earliest use end first. A deduction item is emitted for every amount taken.
        List<QuotaAttItemValue> debuctionList = new ArrayList<>(16);
        if (!CollectionUtils.isEmpty(burdenList)) {
            burdenList.forEach(burdenAttValue -> {
                //本期负值使用结束日
                Date useEndDate = burdenAttValue.getAttItemInstance().getUseEndDate();
                BigDecimal
                        burdOdValue = burdenAttValue.getAttItemInstance().getItemValue();
                Date
                        useStartDate = burdenAttValue.getAttItemInstance().getUseStartDate();
                //本期负值超用使用期间正值所有额度
                List<QuotaAttItemValue> itemValues = noZeroList.stream().filter(itemValue -> itemValue.getAttItemInstance().getUseStartDate().compareTo(useEndDate) <= 0 && itemValue.getAttItemInstance().getUseEndDate().compareTo(useStartDate) >= 0).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(itemValues)) {
                    itemValues.sort(Comparator.comparing(dt -> (dt.getAttItemInstance().getUseEndDate())));
                    for (QuotaAttItemValue dt : itemValues) {
                        QuotaAttItemInstance attItemInstance = dt.getAttItemInstance();
                        //本期超用所有负值余额
                        BigDecimal burdValue = burdenAttValue.getAttItemInstance().getItemValue();
                        //剩余负值都等于0则跳出
                        if (BigDecimal.ZERO.compareTo(burdValue) <= 0) {
                            return;
                        }
                        //正值额度为0则跳过
                        if (dt.getAttItemInstance().getItemValue().compareTo(BigDecimal.ZERO) == 0) {
                            continue;
                        }
                        //负值使用期间使用的正值
                        if (burdValue.abs().compareTo(attItemInstance.getItemValue()) >= 0) {
                            burdValue = burdValue.add(attItemInstance.getItemValue());
                            burdenAttValue.getAttItemInstance().setItemValue(burdValue);
                            //生成可用减去额度的扣减项
                            debuctionList.add(buidDeductionAttItem(dt, attItemInstance.getItemValue(), qtCalRule));
                            dt.getAttItemInstance().setItemValue(BigDecimal.ZERO);
                            continue;
                        }
                        dt.getAttItemInstance().setItemValue(attItemInstance.getItemValue().add(burdValue));
                        debuctionList.add(buidDeductionAttItem(dt, burdValue.abs(), qtCalRule));
                        burdenAttValue.getAttItemInstance().setItemValue(BigDecimal.ZERO);
                        return;
                    }
                    //本期余额预扣后，剩余额度不变
                    BigDecimal burdValue = burdenAttValue.getAttItemInstance().getItemValue();
                    if (BigDecimal.ZERO.compareTo(burdValue) > 0) {
                        QuotaAttItemInstance attItemInstance = (itemValues.get(0)).getAttItemInstance();
                        BigDecimal value = attItemInstance.getItemValue();
                        value = value.add(burdValue);
                        attItemInstance.setItemValue(value);
                        burdenAttValue.getAttItemInstance().setItemValue(BigDecimal.ZERO);
                        debuctionList.add(buidDeductionAttItem(itemValues.get(0), burdValue.abs(), qtCalRule));
                    }
                    // A further deduction for the burden's original amount is recorded after the
                    // loop completes.
                    debuctionList.add(buidDeductionAttItem(burdenAttValue, burdOdValue, qtCalRule));
                }
            });
        }
        return debuctionList;
    }

    /**
     * Returns the earlier of the running start and the item's use start. A null running start
     * counts as not yet set.
     */
    private Date updateOverUseStartTime(Date startDay, QuotaAttItemInstance attItemInstance) {
        if (startDay == null || startDay.after(attItemInstance.getUseStartDate())) {
            return attItemInstance.getUseStartDate();
        }
        return startDay;
    }

    /**
     * Returns the later of the running end and the item's use end. A null running end counts as
     * not yet set.
     */
    private Date updateOverUseEndTime(Date endDay, QuotaAttItemInstance attItemInstance) {
        if (endDay == null || endDay.before(attItemInstance.getUseEndDate())) {
            return attItemInstance.getUseEndDate();
        }
        return endDay;
    }

    /***
     * 上期超用新增
     * @param noZeroList
     * @param preLineDetails
     * @param qtCalRule
     * @return
     */
    private List<QuotaAttItemValue> overdraw(Map<Long, QTLineDetail> oldOverDetailMap, List<QuotaAttItemValue> noZeroList, List<QTLineDetail> preLineDetails, QTCalRule qtCalRule,
                                             QuotaContextStd context, List<QuotaAttItemValue> avAttItemValues, List<QuotaAttItemValue> emjoyAttItemValues, QTGenConfigEntry qtGenConfigEntry,
                                             List<QTLineDetail> qtLineDetails) {
        // afterList holds positive effective values that can absorb overdraft. effectList holds
        // every effective value, positive or not, as the last resort for any remainder.
        List<QuotaAttItemValue> afterList = noZeroList.stream().
                filter((dt -> BigDecimal.ZERO.compareTo(dt.getAttItemInstance().getItemValue()) < 0))
                .filter((dt -> (QuotaAttItemStatus.EFFECT == dt.getAttItemInstance().getStatus()))).collect(Collectors.toList());
        List<QuotaAttItemValue> effectList = noZeroList.stream().filter((dt -> (QuotaAttItemStatus.EFFECT == dt.getAttItemInstance().getStatus()))).collect(Collectors.toList());
        List<QuotaAttItemValue> debuctionList = new ArrayList<>(16);
        if (!CollectionUtils.isEmpty(preLineDetails)) {
            // Each owed line becomes a negative overdraft line. Its debt is taken from available
            // values in the carry-down's offset order, and any rest is charged to the first
            // effective value.
            preLineDetails.forEach(detail -> {
                //上期超用余额
                QTLineDetail overQtLine = buidOverQTline(detail, context, qtCalRule, oldOverDetailMap);
                // The remaining debt sits in an AtomicReference so the loop below can update it.
                // It starts as used overdraft minus balanced overdraft.
                AtomicReference<BigDecimal> useOdValue = new AtomicReference<>(detail.getUseOdValue().subtract(detail.getBalanceUseOdValue()));
                Date overStartDate = null;
                Date overEndDate = null;
                if (!CollectionUtils.isEmpty(afterList)) {
                    // The carry-down version in effect at the chain date decides the offset order.
                    QTCarryDown carryDown = (QTCarryDown) qtCalRule.getCarryDown().getVersionByDate(context.getChainDate());
                    List<QTLineDetail> lineDetails = new ArrayList<>();
                    // Lines are sorted by use end date or by use start date, with ties broken by
                    // create time. For any other offset setting lineDetails stays empty and
                    // nothing is taken in the loop.
                    if (QTOffsetSeqEnum.OFFSET_USEENDDATE.getCode().equals(carryDown.getOffsetSeq())) {
                        lineDetails = qtLineDetails.stream().sorted(Comparator.comparing(QTLineDetail::getUseEndDate)
                                .thenComparing(QTLineDetail::getCreateTime)).collect(Collectors.toList());
                    } else if (QTOffsetSeqEnum.OFFSET_USESTARTDATE.getCode().equals(carryDown.getOffsetSeq())) {
                        lineDetails = qtLineDetails.stream().sorted(Comparator.comparing(QTLineDetail::getUseStartDate)
                                .thenComparing(QTLineDetail::getCreateTime)).collect(Collectors.toList());
                    }
                    // Keeps the first positive value per detail id, so each sorted line is matched
                    // to a value through its bid.
                    Map<Long, QuotaAttItemValue> needDetailMap = afterList.stream().collect(Collectors.groupingBy(qt -> qt.getAttItemInstance().getQtDetailId(),
                            Collectors.collectingAndThen(Collectors.toList(), value1 -> value1.get(0))));
                    for (QTLineDetail lineDetail : lineDetails) {
                        QuotaAttItemValue dt = needDetailMap.get(lineDetail.getBid());
                        if (dt == null) {
                            continue;
                        }
                        //上期超用余额跳出
                        if (BigDecimal.ZERO.compareTo(useOdValue.get()) >= 0) {
                            break;
                        }
                        // afterList is built once for all overdraft lines. Values drained by an
                        // earlier overdraft line are skipped here because their amount is now
                        // zero.
                        if (dt.getAttItemInstance().getItemValue().compareTo(BigDecimal.ZERO) == 0) {
                            continue;
                        }
                        QuotaAttItemInstance attItemInstance = dt.getAttItemInstance();
                        // Example: owing 5 against an available 3 takes all 3 and leaves 2 owed.
                        // Against an available 8 it takes 5 and leaves 3 available.
                        if (useOdValue.get().compareTo(attItemInstance.getItemValue()) > 0) {
                            useOdValue.set(useOdValue.get().subtract(attItemInstance.getItemValue()));
                            debuctionList.add(buidDeductionAttItem(dt, attItemInstance.getItemValue(), qtCalRule));
                            // The overdraft line's use window widens to cover every value it drew
                            // from.
                            overStartDate = this.updateOverUseStartTime(overStartDate, attItemInstance);
                            overEndDate = this.updateOverUseEndTime(overEndDate, attItemInstance);
                            dt.getAttItemInstance().setItemValue(BigDecimal.ZERO);
                            continue;
                        }
                        BigDecimal value = useOdValue.get();
                        useOdValue.set(BigDecimal.ZERO);
                        dt.getAttItemInstance().setItemValue(attItemInstance.getItemValue().subtract(value));
                        overStartDate = this.updateOverUseStartTime(overStartDate, attItemInstance);
                        overEndDate = this.updateOverUseEndTime(overEndDate, attItemInstance);
                        debuctionList.add(buidDeductionAttItem(dt, value, qtCalRule));
                    }
                }
                BigDecimal usValue = useOdValue.get();
                // Any remainder is subtracted from the first effective value, even when that
                // drives it below zero.
                if (BigDecimal.ZERO.compareTo(usValue) < 0 && !CollectionUtils.isEmpty(effectList)) {
                    QuotaAttItemInstance attItemInstance = (effectList.get(0)).getAttItemInstance();
                    BigDecimal value = attItemInstance.getItemValue();
                    value = value.subtract(usValue);
                    attItemInstance.setItemValue(value);
                    overStartDate = this.updateOverUseStartTime(overStartDate, attItemInstance);
                    overEndDate = this.updateOverUseEndTime(overEndDate, attItemInstance);
                    debuctionList.add(buidDeductionAttItem(effectList.get(0), usValue, qtCalRule));
                    useOdValue.set(BigDecimal.ZERO);
                }
                if (overStartDate != null) {
                    overQtLine.setUseStartDate(overStartDate);
                }
                if (overEndDate != null) {
                    overQtLine.setUseEndDate(overEndDate);
                }
                // The usable value is the debt still owed, negated, and is zero when the debt was
                // fully offset.
                overQtLine.setUsableValue(useOdValue.get().negate());
                // Example: owing 5 with 3 offset gives an owned value of -5 and a usable value of
                // -2. buidOverAttItem then emits a deduction of -3 for the offset part.
                this.buidOverAttItem(overQtLine, qtGenConfigEntry, context, qtCalRule, avAttItemValues, emjoyAttItemValues, debuctionList);
                qtLineDetails.add(overQtLine);
            });
        }
        return debuctionList;
    }

    /**
     * 构建累计项
     *
     * @param attItemSpec
     * @param qtLineDetail
     * @param context
     * @param qtCalRule
     * @param cycSet
     * @return
     */
    private QuotaAttItemValue buidAttItem(AttItemSpec attItemSpec, QTLineDetail qtLineDetail, QuotaContextStd context, QTCalRule qtCalRule, long cycSet) {
        // Builds a carry-down enjoyment value. Its amount is the line's owned value, its period
        // index and assign date come from the current cycle, and its org end day is the chain
        // date.
        Long qtTypeId = context.getQuotaTypeId();
        CircleRestVo circleRestVo = context.getCircleRestVo();
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(),
                attItemSpec, qtLineDetail.getOwnValue(), AttitemUnitEnum.of(attItemSpec.getUnit()),
                QuotaAttItemType.DURATION_ENJOYMENT, QuotaDetailType.PRE_PERIOD_CARRY_DOWN, qtTypeId,
                cycSet, circleRestVo.getIndex(), circleRestVo.getAssignDate(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(),
                qtLineDetail.getUseEndDate(), qtLineDetail.getCrossStartdate(), qtLineDetail.getCrossEnddate());
        quotaAttItemInstance.setOrgEndDay(context.getChainDate());
        quotaAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
        quotaAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).build();
        attItemValue.setMatchedRule(qtCalRule);
        return attItemValue;
    }

    /**
     * 构建超用累计项
     *
     * @param attItemSpec
     * @param qtLineDetail
     * @param context
     * @param qtCalRule
     * @param cycSet
     * @return
     */
    private QuotaAttItemValue buidOverEnjoyAttItem(AttItemSpec attItemSpec, QTLineDetail qtLineDetail, QuotaContextStd context, QTCalRule qtCalRule, long cycSet) {
        // Same as buidAttItem, except that the source type is previous-period overdraft.
        Long qtTypeId = context.getQuotaTypeId();
        CircleRestVo circleRestVo = context.getCircleRestVo();
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtLineDetail.getBid(),
                attItemSpec, qtLineDetail.getOwnValue(), AttitemUnitEnum.of(attItemSpec.getUnit()),
                QuotaAttItemType.DURATION_ENJOYMENT, QuotaDetailType.PRE_OVERDRAFT, qtTypeId,
                cycSet, circleRestVo.getIndex(), circleRestVo.getAssignDate(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(),
                qtLineDetail.getUseEndDate(), qtLineDetail.getCrossStartdate(), qtLineDetail.getCrossEnddate());
        quotaAttItemInstance.setOrgEndDay(context.getChainDate());
        quotaAttItemInstance.setAttFileVId(qtLineDetail.getAttFileVid());
        quotaAttItemInstance.setAttFileBoId(qtLineDetail.getAttFileBoId());
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).build();
        attItemValue.setMatchedRule(qtCalRule);
        return attItemValue;
    }


    /**
     * Copies the detail id, spec, unit, source, period and dates of the given value into a
     * QUIT_CODE item. The item carries the supplied amount instead of the original one.
     */
    private QuotaAttItemValue buidDeductionAttItem(QuotaAttItemValue quotaAttItemValue, BigDecimal value, QTCalRule qtCalRule) {
        QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(),
                attItemInstance.getAttItemSpec(), value, attItemInstance.getUntil(), QuotaAttItemType.QUIT_CODE,
                attItemInstance.getSource(), attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion(), attItemInstance.getGenStartDate(), attItemInstance.getGenEndDate(),
                attItemInstance.getUseStartDate(), attItemInstance.getUseEndDate(), attItemInstance.getChangeSatrt(), attItemInstance.getChangeEnd());
        quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
        quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance).build();
        attItemValue.setMatchedRule(qtCalRule);
        return attItemValue;
    }

    /**
     * Re-types a value as AVAILABLE under the given item spec and its unit, keeping the amount,
     * status, dates and file ids. The rule is attached as a plain IEntity.
     */
    private QuotaAttItemValue buildAvailableAttItem(QuotaAttItemValue quotaAttItemValue, IEntity qtCalRule, AttItemSpec attItemSpec) {
        QuotaAttItemInstance attItemInstance = quotaAttItemValue.getAttItemInstance();
        QuotaAttItemInstance avQuotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(),
                attItemSpec, attItemInstance.getItemValue(), AttitemUnitEnum.of(attItemSpec.getUnit()),
                QuotaAttItemType.AVAILABLE, attItemInstance.getSource(), attItemInstance.getQttypeId(), attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion(), attItemInstance.getGenStartDate(), attItemInstance.getGenEndDate(),
                attItemInstance.getUseStartDate(), attItemInstance.getUseEndDate(), attItemInstance.getChangeSatrt(), attItemInstance.getChangeEnd());
        avQuotaAttItemInstance.setStatus(attItemInstance.getStatus());
        avQuotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        avQuotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());
        avQuotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        QuotaAttItemValue avAttItemValue = QuotaAttItemValue.builder().attItemInstance(avQuotaAttItemInstance).build();
        avAttItemValue.setMatchedRule(qtCalRule);
        return avAttItemValue;
    }

    /***
     * 构建超用quotaLine
     * @param qtLineDetail
     * @param context
     * @param qtCalRule
     * @return
     */
    private QTLineDetail buidOverQTline(QTLineDetail qtLineDetail, QuotaContextStd context, QTCalRule qtCalRule, Map<Long, QTLineDetail> oldOverDetailMap) {
        // Reuses the overdraft line from an earlier run for this source when there is one,
        // otherwise creates a new line. Generated, owned and usable values are all the negated
        // owed amount. Example: 5 used with 2 balanced yields -3.
        LocalDate localDate = context.getChainDate();
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        int periodNum = context.getCircleRestVo().getIndex();
        QTGenConfig qtGenConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(localDate);
        QTLineDetail oldQtDetail = oldOverDetailMap.get(qtLineDetail.getBid());
        BigDecimal useOdValue = qtLineDetail.getUseOdValue().subtract(qtLineDetail.getBalanceUseOdValue());
        QTLineDetail qtDetail = oldQtDetail == null ? new QTLineDetail() : oldQtDetail;
        //首次生成时记录创建时间
         Date createTime=qtDetail.getCreateTime();
         if(createTime==null){
          qtDetail.setCreateTime(new Date());
         }
        qtDetail.setDetailSourceId(qtLineDetail.getBid());
        qtDetail.rememberOriginalId();
        //对不在本次生成新及释放的字段进行清除
        QuotaDetailClearUtils.rememberOldReferAndClearNoGenValue(qtDetail);
        // A fresh id is drawn on every call, so a reused line also receives a new id on each run.
        qtDetail.setId(IDService.get().genLongId());
        qtDetail.setAttFileBoId(attFileModel.getBid());
        qtDetail.setOrgId(attFileModel.getOrgId());
        qtDetail.setAttFileVid(attFileModel.getId());
        qtDetail.setQtTypeId(qtLineDetail.getQtTypeId());
        qtDetail.setpCycleId(qtGenConfig.getCycSet());
        qtDetail.setPeriodNum(periodNum);
        qtDetail.setSource(QuotaDetailType.PRE_OVERDRAFT.getCode());
        qtDetail.setGenStartDate(qtLineDetail.getGenStartDate());
        qtDetail.setGenEndDate(qtLineDetail.getGenEndDate());
        qtDetail.setUseStartDate(qtLineDetail.getUseStartDate());
        qtDetail.setUseEndDate(qtLineDetail.getUseEndDate());
        qtDetail.setGenValue(useOdValue.negate());
        qtDetail.setOwnValue(useOdValue.negate());
        qtDetail.setUsableValue(useOdValue.negate());
        return qtDetail;
    }

    /***
     * 构建超用项
     * @param qtLineDetail
     * @param qtGenConfigEntry
     * @param context
     * @param qtCalRule
     * @param avAttItemValues
     * @param emjoyAttItemValues
     */
    private void buidOverAttItem(QTLineDetail qtLineDetail, QTGenConfigEntry qtGenConfigEntry, QuotaContextStd context, QTCalRule qtCalRule,
                                 List<QuotaAttItemValue> avAttItemValues, List<QuotaAttItemValue> emjoyAttItemValues, List<QuotaAttItemValue> debuctionList) {
        // Builds the overdraft enjoyment value and its available value. The entry is registered
        // under the line's bid, the same way the carry-down loop does it.
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        //可用项
        LocalDate localDate = context.getChainDate();
        AttItemSpec avAttItemSpec = attItemSpecData.getByBidAndDate(qtGenConfigEntry.getUsableAttItem(), localDate);
        QTGenConfig qtGenConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(localDate);
        QTGenConfigEntry preEntry = qtGenConfig.getQtGenCfEntryByDetail(qtLineDetail.getBid());
        preEntry = preEntry == null ? qtGenConfigEntry : preEntry;
        qtGenConfig.putQtGenCfEntryByDetail(qtLineDetail.getBid(), preEntry);
        AttItemSpec overAttItem = attItemSpecData.getByBidAndDate(preEntry.getEnjoyAttItem(), localDate);
        QuotaAttItemValue attItemValue = buidOverEnjoyAttItem(overAttItem, qtLineDetail, context, qtCalRule, qtGenConfig.getCycSet());
        attItemValue.setMatchedRule(qtCalRule);
        QuotaAttItemValue avAttItemValue = buildAvailableAttItem(attItemValue, qtCalRule, avAttItemSpec);
        BigDecimal ownValue = qtLineDetail.getOwnValue();
        BigDecimal useValue = qtLineDetail.getUsableValue();
        // Owned minus usable is the part of the debt already offset. A non-zero result is recorded
        // as a deduction.
        BigDecimal banceValue = ownValue.subtract(useValue);
        //计算抵扣金额
        if (banceValue.compareTo(BigDecimal.ZERO) != 0) {
            QuotaAttItemValue deubctionItem = buidDeductionAttItem(attItemValue, banceValue, qtCalRule);
            debuctionList.add(deubctionItem);
        }
        // The available value is overwritten with the usable value, so it carries the negative
        // amount still owed.
        avAttItemValue.getAttItemInstance().setItemValue(useValue);
        avAttItemValues.add(avAttItemValue);
        emjoyAttItemValues.add(attItemValue);
    }

    /***
     * 获取旧的额度明细信息
     * @return
     */
    private Map<Long, QTLineDetail> getOldQtlineDetails(QTPoolHolder qtPoolHolder, String source, long attFileBoId, int periodNum, long qtTypeId) {
        // Returns an empty map when there is no pool or no lines for this file, period and type.
        // Otherwise it returns the first line per source detail id among lines of the given source
        // type.
        if (qtPoolHolder == null) {
            return new HashMap<>();
        }
        List<QTLineDetail> preDetails = qtPoolHolder.getQtPoolByFileBoId(attFileBoId, periodNum, qtTypeId);
        if (preDetails == null) {
            return new HashMap<>();
        }
        return preDetails.stream().filter(detail -> detail.getSource().equals(source))
                .collect(Collectors.groupingBy(detail -> detail.getDetailSourceId(), Collectors.collectingAndThen(Collectors.toList(), value -> value.get(0))));
    }

    /**
     * 跨管理纬度的时候过去bo所有失效的上一期结转
     *
     * @param currLineDetails
     * @param attFileCabinet
     * @param firstQtGenConfig
     * @param qtPoolHolder
     * @param context
     * @param boStartDate
     */
    private void getPreDetailsByBo(List<QTLineDetail> currLineDetails, AttFileCabinet attFileCabinet, QTGenConfig firstQtGenConfig,
                                   QTPoolHolder qtPoolHolder, QuotaContextStd context, Date boStartDate) {
        // Acts only when the config's cross setting equals the CROSS_CARYY_DOWN type; otherwise
        // currLineDetails is left untouched.
        if (!QTCrossMangOrgEnum.CROSS_CARYY_DOWN.type.equals(firstQtGenConfig.getCrossMangOrg())) {
            return;
        }
        logger.info("context circlerestVo {}", JSON.toJSONString(context.getCircleRestVo()));
        Long qtTypeId = context.getQuotaTypeId();
        Long preCycSet = context.getCircleRestVo().getPreCycSetId();
        // A previous cycle set of null or 0 means there is no prior file period to read, so
        // nothing is added.
        if (preCycSet == null || preCycSet == 0) {
            return;
        }
        if (firstQtGenConfig.getQtType() == null) {
            logger.info("qttyple is empty");
        }
        Integer prePeriodNum = context.getCircleRestVo().getPreIndex();
        // The key is built from the prior file's bid, cycle set and period index, all taken from
        // the cycle object, together with the config's quota type.
        String preKey = DetailLogicKey.getIndexKey(context.getCircleRestVo().getPreAttFileBoId(), firstQtGenConfig.getQtType().getId(), preCycSet, prePeriodNum);
        List<QTLineDetail> preBoQtLineDetails = (List<QTLineDetail>) context.getVariable(preKey, VScope.LINE);
        if (CollectionUtils.isEmpty(preBoQtLineDetails)) {
            // Falls back to the pool when the context holds nothing under that key.
            preBoQtLineDetails = qtPoolHolder.getQtPoolByFileBoId(context.getCircleRestVo().getPreAttFileBoId(), prePeriodNum, qtTypeId);
        }
        if (CollectionUtils.isNotEmpty(preBoQtLineDetails)) {
            // Keeps non-zero carried lines that are effective, or that are file-level carry-downs
            // of any status. Business area and department vest types are excluded.
            List<QTLineDetail> preBodetails = preBoQtLineDetails.stream().filter(detail -> BigDecimal.ZERO.compareTo(detail.getCarryDownedValue()) != 0).filter(detail -> (QuotaAttItemStatus.EFFECT.getCode().equals(detail.getBusstatus()) || QuotaDetailType.BO_PERIOD_CARRY_DOWN.getCode().equals(detail.getSource())))
                    .filter(detail -> (!VestTypeEnum.BUSINESS_AREA.getCode().equals(detail.getVestType()) && !VestTypeEnum.DEPART.getCode().equals(detail.getVestType())))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(preBodetails)) {
                currLineDetails.addAll(preBodetails);
            }
        }
    }
}
