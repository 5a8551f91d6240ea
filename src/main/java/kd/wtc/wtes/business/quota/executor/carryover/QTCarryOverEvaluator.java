/*
 * Carries quota details over once their use period has ended, turning the remaining available
 * value into expire, carry-to-next or carry-to-business nodes. doEvaluate first pushes stored
 * cross carry-down details into the runtime pool and settles details of earlier periods when a
 * next attendance file exists. It then sorts the effective available leaves by use end date and
 * picks a reference date for each one: today, the departure date, the chain date or the period
 * end. Each leaf is then settled, skipped or handed to processCarryOver. Every generated node goes
 * into one shared list, and the cached QTLineDetail objects taken from line-scope context
 * variables are changed in place. The list is passed through the plugin hook and returned as the
 * result.
 */
package kd.wtc.wtes.business.quota.executor.carryover;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtes.business.qte.executor.CarryDwonType;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailCarryDwon;
import kd.wtc.wtbs.business.model.CircleRestVo;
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
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCrossMangOrgEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QTCaryyOverUtils;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaCrossManageOrgUtils;
import kd.wtc.wtes.business.quota.util.QuotaRuleConfigUtils;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Keeps no state of its own apart from the static logger. Each call's data comes from the
 * QuotaContextStd and is passed down to the helper methods as arguments.
 */
public class QTCarryOverEvaluator implements QuotaEvaluatorStd {
    private static final Log LOG = LogFactory.getLog(QTCarryOverEvaluator.class);

    /**
     * Runs the carry-over over every data node the context holds by delegating to the two-argument
     * overload.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd) {
        return doEvaluate(contextStd, contextStd.getAllDataNodes());
    }

    /**
     * Main flow: it settles across attendance files, sorts the available leaves into groups and
     * then carries over or settles each leaf. It returns an exclusion with a warning or error
     * message when a prerequisite is missing. It returns success with every node gathered so far
     * otherwise.
     */
    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd contextStd, List<QuotaDataNodeStd> dataNodes) {
        // Shared accumulator: the settlement step, processCarryOver and its helpers all append to
        // this list, and it is what the success result carries.
        List<QuotaAttItemValue> quotaDataNodeList = new LinkedList<>();
        AttFileInfo attFileInfo = contextStd.getAttSubjectEntry().getCurrentChainAttFileInfo();
        // Without a current chain attendance file there is no file BO id to key the pool and
        // runtime on, so evaluation stops before touching either.
        if (attFileInfo == null) {
            LOG.warn("QTCarryOverEvaluator not found attFileInfo ");
            return QuotaDataResultStd
                    .exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTCarryOverEvaluator not found attFileInfo"));
        }
        Long attFileBid = attFileInfo.getAttFileBaseBoId();
        // The pool is a required init param. The runtime cache is read with the non-required
        // getter, and the runtime it returns for this file is the one every dirty-marking call
        // below writes to.
        QTPoolHolder qtPoolHolder = contextStd.getInitParamMust("QT_POOL", QTPoolHolder.class);
        QuotaRunTimeCache quotaRunTimeCache = (QuotaRunTimeCache) contextStd.getInitParam("QT_RUN_TIME_CACHE");
        QTRuntime qtRuntime = quotaRunTimeCache.getRunTimeByAttFileBoId(attFileBid);
        // This runs first and runs whether or not any data nodes were passed. Cross carry-down
        // details saved in the line scope therefore reach the pool before settlement reads it.
        flushCrossCarryDownDetails(contextStd, attFileBid, qtRuntime);
        // Each node is cast to QuotaAttItemValueStd, so a node of any other type would raise
        // ClassCastException here. A null or empty input becomes an empty list so that the
        // settlement step below still runs.
        List<QuotaAttItemValueStd> quotaAttStds = CollectionUtils.isEmpty(dataNodes) ? new ArrayList<>()
                : dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
        // Settlement across attendance files may add nodes even when there are no data nodes,
        // which is why it runs before the empty checks.
        beforePeriodNumDetailSettlement(contextStd, quotaDataNodeList, quotaAttStds, attFileBid, qtPoolHolder, qtRuntime);
        // With no data nodes, any settlement nodes are returned as success. With no data nodes and
        // no settlement nodes, the call ends in the warning exclusion below.
        if (CollectionUtils.isEmpty(dataNodes) && CollectionUtils.isNotEmpty(quotaDataNodeList)) {
            return QuotaDataResultStd.success(quotaDataNodeList);
        }
        if (CollectionUtils.isEmpty(dataNodes)) {
            return QuotaDataResultStd
                    .exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTCarryOverEvaluator not found dataNodes"));
        }
        List<QuotaAttItemValueStd> availableStds = new ArrayList<>(4);
        List<QuotaAttItemValueStd> overdStds = new ArrayList<>(4);
        Map<Long, List<QuotaAttItemValueStd>> overdStdsMap = new HashMap<>(4);
        // The first cast node only serves as a non-empty guard; its value is not used further.
        QuotaAttItemValueStd firstInstance = quotaAttStds.stream().findFirst().orElse(null);
        if (firstInstance == null) {
            LOG.warn("QTCarryOverEvaluator not found dataNodes");
            return QuotaDataResultStd
                    .exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTCarryOverEvaluator not found dataNodes"));
        }
        // preDetails are the pool's line details for this file, this period index and this quota
        // type. They supply the settlement flag used to decide the reference date for each leaf.
        List<QTLineDetail> preDetails = qtPoolHolder.getQtPoolByFileBoId(attFileBid, contextStd.getCircleRestVo().getIndex(),
                contextStd.getQuotaTypeId());
        // Keeps only pool details whose busstatus equals "0" and whose settlement flag is set. A
        // non-empty result later marks a cross instance as pre-period settlement.
        List<QTLineDetail> settleMentList = preDetails.stream().filter(qtLineDetail -> qtLineDetail.getBusstatus().equals("0"))
                .filter(qtLineDetail -> qtLineDetail.isSettlement()).collect(Collectors.toList());
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        // Cached line details from the context. Leaves are matched to them by bid, and their
        // settlement flag is cleared inside the loop below.
        List<QTLineDetail> qtDetails = QuotaContextUtil.getLineDetail(contextStd);
        // Detail ids that already have an effective carry-down or expire leaf. misCondition
        // consults this set so that a detail is never carried over twice.
        Set<Long> carryOverAj = new HashSet<>();
        for (QuotaAttItemValueStd node : quotaAttStds) {
            QuotaAttItemInstance instance = node.getAttItemInstance();
            // Matches the node to its cached line detail by bid equal to qtDetailId and takes the
            // first hit; a node with no match cannot count as available.
            QTLineDetail qtLineDetail = qtDetails.stream().filter(qt -> qt.getBid() == instance.getQtDetailId()).findFirst().orElse(null);
            if (isNeedAvailableStds(node, qtLineDetail)) {
                availableStds.add(node);
            }
            // Effective OVERDRAWN leaves are gathered here and grouped by detail id below.
            // carryToBusiness uses them to offset the carried value.
            if (null != instance && null != instance.getQuotaAttItemType() && instance.getQuotaAttItemType() == QuotaAttItemType.OVERDRAWN
                    && node.isLeaf() && qtLineDetail != null && QuotaAttItemStatus.of(qtLineDetail.getBusstatus()) == QuotaAttItemStatus.EFFECT) {
                overdStds.add(node);
            }
            // 如果结转已经发生那么应该去掉
            if (carryHasOccured(node, qtLineDetail)) {
                carryOverAj.add(instance.getQtDetailId());
            }
        }
        if (!CollectionUtils.isEmpty(overdStds)) {
            overdStdsMap = overdStds.stream().collect(Collectors.groupingBy(std -> std.getAttItemInstance().getQtDetailId()));
        }
        // OVERDRAW_AVAILABLE leaves grouped by detail id. For each detail, the first entry in its
        // group is the one zeroed after a carry-over.
        Map<Long, List<QuotaAttItemValueStd>> canBeOdStdMap = quotaAttStds.stream()
                .filter(std -> std.getAttItemInstance().getQuotaAttItemType() == QuotaAttItemType.OVERDRAW_AVAILABLE && std.isLeaf())
                .collect(Collectors.groupingBy(std -> std.getAttItemInstance().getQtDetailId()));
        // Carry-over only works on effective AVAILABLE leaves, so a call without any ends with a
        // warning exclusion.
        if (CollectionUtils.isEmpty(availableStds)) {
            LOG.warn("QTCarryOverEvaluator not found available AttItemInstance");
            return QuotaDataResultStd.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTCarryOverEvaluator not found available AttItemInstance"));
        }
        //离职日期
        Date departDate = QuotaContextUtil.getDepartDate(contextStd);
        // 到期有效期排序
        availableStds = availableStds.stream().sorted(Comparator.comparing(dt -> dt.getAttItemInstance().getUseEndDate())).collect(Collectors.toList());
        // isCrossBo and isCurNumSettlement depend only on the context, so they are computed once
        // before the loop. The available leaves are already ordered by use end date, earliest
        // first.
        boolean isCrossBo = isCrossBo(contextStd);
        boolean isCurNumSettlement = isSettlemetBo(contextStd);
        // Each available leaf gets a reference date sysDate, which starts as today and is then
        // replaced by the departure date, the chain date or the period end, according to the rules
        // below.
        for (QuotaAttItemValueStd attItemValueStd : availableStds) {
            boolean isDepart = false;
            // sysDate starts as the beginning of today. If the person left earlier, for example
            // three days ago, the departure date takes over and isDepart blocks the period-end
            // override further down.
            Date sysDate = WTCDateUtils.getDayBegin();
            if (departDate != null && departDate.before(sysDate)) {
                sysDate = departDate;
                isDepart = true;
            }
            QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
            // qtLineDetail comes from the pool and supplies the settlement flag. cacheLineDetail
            // comes from the cached line details and only has its flag cleared.
            QTLineDetail qtLineDetail = preDetails.stream().filter(qt -> qt.getBid() == instance.getQtDetailId()).findFirst().orElse(null);
            // 缓存了历史池
            QTLineDetail cacheLineDetail = qtDetails.stream().filter(qt -> qt.getBid() == instance.getQtDetailId()).findFirst().orElse(null);
            // 结转规则
            QTCalRule qtCalRule = (QTCalRule) attItemValueStd.getMatchedRule();
            // A leaf without a carry-down rule aborts the whole evaluation with an ERROR
            // exclusion, and nodes gathered for earlier leaves are not returned.
            if (qtCalRule == null || null == qtCalRule.getCarryDown()) {
                LOG.warn("QTCarryOverEvaluator not found qtCalRule");
                String message = ResManager.loadKDString("没有配置结转规则。", "QTCarryOverEvaluator_0", "wtc-wtes-business");
                return QuotaDataResultStd.exclusion(
                        new QuotaMessageStd(QuotaMsgLevel.ERROR, message));
            }
            // Decision order: if the next file settles across files, the chain date becomes
            // sysDate. Otherwise, for a leaf that is not crossing files and whose person has not
            // departed, the flag comes from the pool detail when one exists. If there is no pool
            // detail, a cross instance counts as settled whenever any settled pool detail exists.
            boolean isPreNumSettlement = false;
            if (isCurNumSettlement) {
                // 当前的
                sysDate = WTCDateUtils.toDate(contextStd.getChainDate());
                LOG.debug("Settlement is true");
            } else {
                if (!isCrossBo && qtLineDetail != null && !isDepart) {
                    // 上期的
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("old qtLineDetail {}", JSON.toJSONString(qtLineDetail));
                    }
                    isPreNumSettlement = qtLineDetail.isSettlement();
                } else {
                    if (!isCrossBo && instance.isCross() && !CollectionUtils.isEmpty(settleMentList) && !isDepart) {
                        isPreNumSettlement = true;
                    }
                }
            }
            // 缓存明细立即置为非结算状态
            if (null != cacheLineDetail) {
                // The flag is cleared before any skip below, so the cached detail loses it even
                // when this leaf is only settled or skipped.
                cacheLineDetail.setSettlement(Boolean.FALSE);
            }
            // For a pre-period settlement the reference moves to the end of the current attendance
            // file period, so items that expire within the period count as expired.
            if (isPreNumSettlement && !isDepart) {
                // 结转日期至当前周期期末日期
                sysDate = attFileModel.getEndDateTime();
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("sysDate {}", WTCDateUtils.date2Str(sysDate, "yyyy.MM.dd"));
            }
            // The leaf expires at the start of the day after its last use day. For example, a use
            // end on the 10th gives an expireDate on the 11th.
            Date expireDate = WTCDateUtils.addDays(instance.getUseEndDate(), 1);
            // canBeOdStd is the first overdraw-available leaf of the same detail, or null when
            // none was configured. It is passed on to be settled or zeroed together with the
            // available leaf.
            QuotaAttItemValueStd canBeOdStd = null;
            if (null == canBeOdStdMap || CollectionUtils.isEmpty(canBeOdStdMap.get(instance.getQtDetailId()))) {
                // 没有配过可溯及
                canBeOdStd = null;
            } else {
                canBeOdStd = canBeOdStdMap.get(instance.getQtDetailId()).get(0);
            }
            // When the leaf is not yet expired relative to sysDate, or was already carried, only a
            // settlement can happen. By operator precedence, the skip at the next step applies
            // when neither settlement kind holds or when the source is INIT_PRE_PERIOD_CARRY_DOWN.
            if (misCondition(expireDate, sysDate, instance, carryOverAj)) {
                // 生成对冲 生成基数结算 结转之后的流水不走生成对冲
                if (!isCurNumSettlement && !isPreNumSettlement || instance.getSource() == QuotaDetailType.INIT_PRE_PERIOD_CARRY_DOWN) {
                    continue;
                }
                QuotaCrossManageOrgUtils.genSettlement(attItemValueStd, quotaDataNodeList, contextStd, canBeOdStd);
                continue;
            }
            // sysDate may lie in the future, such as the period end, so carrying still waits for
            // the real day. With an expireDate on the 11th, a sysDate on the 30th and today the
            // 5th, the leaf is skipped here.
            if (WTCDateUtils.getDayBegin().getTime() < expireDate.getTime()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(" transfer occurred before the transfer date  qtLineDetail {}",
                            JSON.toJSONString(qtLineDetail));
                }
                continue;
            }

            // processCarryOver reports configuration problems as a returned message rather than an
            // exception. A non-empty message ends the whole evaluation with KDBizException.
            String message = processCarryOver(attItemValueStd, canBeOdStd, quotaDataNodeList, contextStd, overdStdsMap, availableStds);
            if (HRStringUtils.isNotEmpty(message)) {
                throw new KDBizException(message);
            }
        }
        // Gives extension plugins the generated nodes under the "carrydown" tag, with
        // buildQuotaDetail as the converter from line details to the SDK detail type.
        QteGenExtPluginUtils.afterDoEvalua(contextStd, quotaDataNodeList, "carrydown",
                QTCarryOverEvaluator::buildQuotaDetail);
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    // 是否为跨轧差周期
    private boolean isCrossBo(QuotaContextStd contextStd) {
        // A next attendance file BO id that is null or 0 means the period does not cross files.
        Long nextAttFileBoId = contextStd.getCircleRestVo().getNextAttFileBoId();
        if (nextAttFileBoId == null || nextAttFileBoId == 0) {
            return false;
        }
        return true;
    }

    // 跨轧差周期 并且下个轧差周期为 基数结转
    private boolean isSettlemetBo(QuotaContextStd contextStd) {
        // Only a cross period can settle. It settles when the generation config of the next file,
        // read at that file's end date or an earlier departure date, is of the cross carry-down
        // kind.
        if (isCrossBo(contextStd)) {
            Date departDate = QuotaContextUtil.getDepartDate(contextStd);
            QTGenConfig nextGenConfig = getNextBoQtGenConfig(contextStd, departDate);
            return isSettlementnextBo(nextGenConfig, contextStd.getQuotaTypeId());
        } else {
            return false;
        }
    }

    // 轧差周期切换基数结转
    private void beforePeriodNumDetailSettlement(QuotaContextStd contextStd, List<QuotaAttItemValue> quotaDataNodeList, List<QuotaAttItemValueStd> dataNodes, Long attFileBid, QTPoolHolder qtPoolHolder, QTRuntime qtRuntime) {
        // Same cross check as isCrossBo: without a next attendance file there is nothing to settle
        // or unflag.
        Long nextAttFileBoId = contextStd.getCircleRestVo().getNextAttFileBoId();
        if (nextAttFileBoId == null || nextAttFileBoId == 0) {
            return;
        }
        // Details of earlier period numbers for this file, quota type and cycle set. The settled
        // subset below is filtered the same way as in doEvaluate: busstatus "0" plus the
        // settlement flag.
        List<QTLineDetail> berforPeriodNumDetails = QuotaContextUtil.getBeforeCurPeriodNum(contextStd, attFileBid, contextStd.getCircleRestVo().getIndex(), contextStd.getQuotaTypeId(), contextStd.getCircleRestVo().getCycSetId());
        List<QTLineDetail> berforPeriodNumsettleMentList = berforPeriodNumDetails.stream().filter(qtLineDetail -> qtLineDetail.getBusstatus().equals("0")).filter(qtLineDetail -> qtLineDetail.isSettlement()).collect(Collectors.toList());
        // When the next file settles, the details are settled now. Otherwise the settlement flag
        // of the flagged details is cleared and the pool is told about the change.
        if (isSettlemetBo(contextStd)) {
            QTCalRule matchCalRule = null;
            QTGenConfigEntry qtGenConfigEntry = null;
            if (!CollectionUtils.isEmpty(dataNodes)) {
                // 最后一次数据的查询 规则而且要匹配生成配置key
                matchCalRule = (QTCalRule) dataNodes.get(0).getMatchedRule();
                QTGenConfig qtGenConfig = (QTGenConfig) matchCalRule.getGenConfig().getVersionByDate(dataNodes.get(0).getAttItemInstance().getOrgEndDay());
                qtGenConfigEntry = qtGenConfig.getQtGenCfEntryByDetail(dataNodes.get(0).getAttItemInstance().getQtDetailId());
            } else {
                int periodNum = contextStd.getCircleRestVo().getIndex();
                long cycSet = contextStd.getCircleRestVo().getCycSetId();
                // Without data nodes, the rule and config entry are read back from line variables.
                // Their names are "rule" and "configEntry" prefixed to the index key of file,
                // quota type, cycle set and period number.
                String key = DetailLogicKey.getIndexKey(attFileBid, contextStd.getQuotaTypeId(), cycSet, periodNum);
                String rule = "rule" + key;
                String configEntry = "configEntry" + key;
                matchCalRule = (QTCalRule) contextStd.getVariable(rule, VScope.LINE);
                qtGenConfigEntry = (QTGenConfigEntry) contextStd.getVariable(configEntry, VScope.LINE);
            }
            // The settlement-list size is only a capacity hint; genSettlement fills the list while
            // walking every earlier detail.
            List<QTLineDetail> needUpdateDetails = Lists.newArrayListWithCapacity(berforPeriodNumsettleMentList.size());
            for (QTLineDetail qtLineDetail : berforPeriodNumDetails) {
                // Settlement only applies up to the detail's expiry day, inclusive. A detail whose
                // last use day is the chain date is still settled, and one that expired the day
                // before is not.
                Date expireDate = WTCDateUtils.getZeroDate(qtLineDetail.getUseEndDate());
                Date calculateDate = WTCDateUtils.toDate(contextStd.getChainDate());
                if (calculateDate.compareTo(expireDate) <= 0) {
                    // 过期之前才会冲消
                    if (QuotaDetailType.of(qtLineDetail.getSource()) != QuotaDetailType.INIT_PRE_PERIOD_CARRY_DOWN) {
                        QuotaCrossManageOrgUtils.genSettlement(qtLineDetail, quotaDataNodeList, contextStd, matchCalRule, needUpdateDetails, qtGenConfigEntry);
                    }
                }
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("need update details {}", JSON.toJSONString(needUpdateDetails));
            }
            // The changed details are pushed to the runtime and marked dirty, and they are also
            // stored under the settlement key for later steps in the same line scope.
            qtRuntime.plusPoolAndMarkDirty(needUpdateDetails);
            String settlementKey = QuotaContextUtil.getSettlementKey(attFileBid, contextStd.getQuotaTypeId());
            contextStd.setVariable(settlementKey, needUpdateDetails, VScope.LINE);
        } else {
            // Not settling across files: every flagged earlier detail is unflagged and written
            // back so that it no longer counts as settled.
            berforPeriodNumsettleMentList.stream().forEach(qt -> qt.setSettlement(Boolean.FALSE));
            qtRuntime.plusPoolAndMarkDirty(berforPeriodNumsettleMentList);
        }
    }

    private void flushCrossCarryDownDetails(QuotaContextStd contextStd, Long attFileBid, QTRuntime qtRuntime) {
        // The key combines file, quota type and period index. The list under it is read through an
        // unchecked cast, and nothing is done when the list is null or empty.
        String corssCarryDownKey = QuotaContextUtil.getCrossCarryDwon(attFileBid, contextStd.getQuotaTypeId(), contextStd.getCircleRestVo().getIndex());
        List<QTLineDetail> corssCarryDowns = (List<QTLineDetail>) contextStd.getVariable(corssCarryDownKey, VScope.LINE);
        if (CollectionUtils.isNotEmpty(corssCarryDowns)) {
            qtRuntime.plusPoolAndMarkDirty(corssCarryDowns);
        }
    }

    /**
     * 获取下一个考勤档案对应的定额生成配置
     */

    private QTGenConfig getNextBoQtGenConfig(QuotaContextStd contextStd, Date departDate) {
        // Walks from the next attendance file to its generation config. Any missing link (end
        // date, file model, scheme, rule, calculation rules or matching rule) yields null, which
        // isSettlementnextBo reads as no settlement.
        AttFileCabinet attFileCabinet = contextStd.getInitParamMust("ATT_FILE",
                AttFileCabinet.class);
        List<AttFileInfo> attFileInfos = contextStd.getAttSubjectEntry().getAttFileInfoList();
        Long nextAttFileBoId = contextStd.getCircleRestVo().getNextAttFileBoId();
        Date endDate = null;
        for (AttFileInfo attFileInfo : attFileInfos) {
            // The next file's end date comes from the first attendance file info whose base BO id
            // equals the next file BO id.
            if (nextAttFileBoId != null && nextAttFileBoId.equals(attFileInfo.getAttFileBaseBoId())) {
                endDate = attFileInfo.getEndDate();
                break;
            }
        }
        if (endDate == null) {
            return null;
        }
        LocalDate endLocalDate = WTCDateUtils.toLocalDate(endDate);
        WTCDateUtils.toDate(endLocalDate);
        // The lookup date is moved back to the departure date when the person left before the next
        // file ends, so the configuration valid on the last working day is used.
        if (departDate != null && departDate.before(endDate)) {//离职后LocalDate需要回溯
            endLocalDate = WTCDateUtils.toLocalDate(departDate);
        }
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextStd.getAttPersonId(), endLocalDate, nextAttFileBoId);
        if (attFileModel == null){
            return null;
        }
        QTScheme qtScheme = attFileModel.getAttQtPackage(endLocalDate);
        if (qtScheme == null) {
            return null;
        }
        QTRule qtRule = QuotaRuleConfigUtils.getRuleConfig(contextStd, qtScheme, endLocalDate);
        if (qtRule == null) {
            return null;
        }
        List<QTCalRule> qtCalRules = qtRule.getQtRules();
        if (WTCCollections.isEmpty(qtCalRules)) {
            return null;
        }
        QTCalRule qtCalRule = getQTCalRule(qtCalRules, contextStd, endLocalDate);
        if (qtCalRule == null) {
            return null;
        }
        return (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(endLocalDate);

    }

    /**
     * Returns the first calculation rule whose generation config, at the given date, has a quota
     * type id equal to the context's. It returns null for an empty list or when no rule matches.
     */
    private QTCalRule getQTCalRule(List<QTCalRule> qtCalRules, QuotaContextStd contextstd, LocalDate endDate) {
        if (CollectionUtils.isEmpty(qtCalRules)) {
            return null;
        }
        for (QTCalRule qtCalRule : qtCalRules) {
            QTGenConfig genConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(endDate);
            if (contextstd.getQuotaTypeId().equals(genConfig.getQtType().getId())) {
                return qtCalRule;
            }
        }
        return null;
    }

    // 下个轧差周期 基数结转
    private boolean isSettlementnextBo(QTGenConfig genConfig, long curQtTypleId) {
        // A null config, meaning nothing could be resolved for the next file, counts as not
        // settling.
        if (genConfig == null) {
            return false;
        }
        return QTCrossMangOrgEnum.CROSS_CARYY_DOWN.type.equals(genConfig.getCrossMangOrg());
    }

    /**
     * A node counts as available only if it is an AVAILABLE leaf with an instance and its matched
     * line detail is in EFFECT status.
     */
    private boolean isNeedAvailableStds(QuotaAttItemValueStd node, QTLineDetail qtLineDetail) {
        QuotaAttItemInstance instance = node.getAttItemInstance();
        if (null == instance || qtLineDetail == null) {
            return false;
        }
        if (instance.getQuotaAttItemType() != QuotaAttItemType.AVAILABLE || !node.isLeaf()) {
            return false;
        }
        return QuotaAttItemStatus.of(qtLineDetail.getBusstatus()) == QuotaAttItemStatus.EFFECT;
    }

    /**
     * Returns true when carry-over must not run yet: when there is no expire date, or when sysDate
     * is before midnight of the expire date. Otherwise the result is whether the detail is already
     * in the carried set. For example, with an expireDate on the 11th and a sysDate at the start
     * of the 11th, the leaf is not blocked by date.
     */
    private boolean misCondition(Date expireDate, Date sysDate, QuotaAttItemInstance instance, Set<Long> carryOverAj) {
        if (expireDate == null) {
            LOG.debug("QTCarryOverEvaluator not found expireDate:[{}],instanceId:[{}]", instance.getUseEndDate(), instance.getQtDetailId());
            return true;
        }
        expireDate = WTCDateUtils.getZeroDate(expireDate);
        if (sysDate.getTime() < expireDate.getTime()) {
            LOG.debug("QTCarryOverEvaluator not expireDate");
            return true;
        }
        return carryOverAj.contains(instance.getQtDetailId());
    }

    /**
     * A detail counts as already carried when one of its CARRYDOWN_DURATION or CARRYDOWN_EXPIRE
     * leaves is in EFFECT status on its line detail.
     */
    private boolean carryHasOccured(QuotaAttItemValueStd node, QTLineDetail qtLineDetail) {
        QuotaAttItemInstance instance = node.getAttItemInstance();
        if (null == instance || qtLineDetail == null) {
            return false;
        }
        if (instance.getQuotaAttItemType() != QuotaAttItemType.CARRYDOWN_DURATION && instance.getQuotaAttItemType() != QuotaAttItemType.CARRYDOWN_EXPIRE) {
            return false;
        }
        if (!node.isLeaf()) {
            return false;
        }
        return QuotaAttItemStatus.of(qtLineDetail.getBusstatus()) == QuotaAttItemStatus.EFFECT;
    }

    /**
     * Builds the carry-over nodes for one expired leaf. Depending on the carry-down method, they
     * are an expire node, carry and expire nodes for the next period, or a business carry. It then
     * adds a zero AVAILABLE node, writes values back to the cached line detail and zeroes the
     * overdraw-available leaf. It returns a message on configuration errors and null otherwise.
     */
    private String processCarryOver(QuotaAttItemValueStd attItemValueStd, QuotaAttItemValueStd canBeOdStd, List<QuotaAttItemValue> quotaDataNodeList, QuotaContextStd contextStd, Map<Long, List<QuotaAttItemValueStd>> overdStdsMap, List<QuotaAttItemValueStd> availableStds) {
        QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
        QTCalRule qtCalRule = (QTCalRule) attItemValueStd.getMatchedRule();
        if (qtCalRule == null || null == qtCalRule.getCarryDown()) {
            LOG.warn("QTCarryOverEvaluator not found qtCalRule");
            String message = ResManager.loadKDString("没有配置结转规则。",
                    "QTCarryOverEvaluator_0", "wtc-wtes-business");
            return message;
        }
        // The carry-down version is chosen by the leaf's org end day, so later configuration
        // changes do not affect items generated under an older version.
        QTCarryDown carryDown = (QTCarryDown) qtCalRule.getCarryDown().getVersionByDate(instance.getOrgEndDay());
        if (carryDown == null) {
            LOG.warn("QTCarryOverEvaluator not found carryDown version");
            String message = ResManager.loadKDString("没有配置结转规则。",
                    "QTCarryOverEvaluator_0", "wtc-wtes-business");
            return message;
        }
        LOG.debug("QTCarryOverEvaluator availableInstance type[{}],value[{}],detailId[{}]", instance.getSource(),
                instance.getItemValue(), instance.getQtDetailId());
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        // The cached line details for the leaf's own period are read from the line-scope variable
        // keyed by file, quota type, period circle and period number. They are the objects
        // fillQtDetails and setCanBeOdValueIsZero change.
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(key, VScope.LINE);
        AttItemSpecData attItemSpecData = contextStd.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);
        QuotaAttItemInstance expireInstance = null;
        QuotaAttItemInstance carryInstance = null;
        long qtDetailId = instance.getQtDetailId();
        // 进入到这里 已到期并且没有结转过
        if (isLoseEff(carryDown, instance)) {
            // For invalidation the expired value is posted to the pass-duration item, and for
            // other methods to the carry-down item.
            long expireAttItemId =
                    QTCarryDownTypeEnum.QT_INVALID == carryDown.getCarryDownMethod() ?
                            carryDown.getPassDurationAttItem() : carryDown.getCarryDownAttItem();
            //结转上期产生的过期时 结转至过期设置为0的情况
            if (instance.getSource() == QuotaDetailType.PRE_PERIOD_CARRY_DOWN
                    && expireAttItemId == 0) {
                // With no expire item configured for a value carried from the previous period, a
                // default item is taken by unit: DAY when the leaf's unit is day, and HOUR
                // otherwise.
                QTUnitEnum qtUnitEnum = AttitemUnitEnum.DAY == instance.getUntil() ? QTUnitEnum.DAY : QTUnitEnum.HOUR;
                expireAttItemId = QuotaContextUtil.getQTDefaultItem(qtUnitEnum);
            }
            AttItemSpec expireAttItemSpec = attItemSpecData.getByBidAndDate(expireAttItemId, contextStd.getChainDate());
            if (null == expireAttItemSpec) {
                LOG.error("QTCarryOverEvaluator not found expireAttItemSpec");
                String message = ResManager.loadKDString("没有匹配的定额类型的规则。",
                        "QTCarryOverEvaluator_2", "wtc-wtes-business");
                return message;

            }
            // The expire instance takes the whole remaining item value and stays in the leaf's own
            // period.
            expireInstance = new QuotaAttItemInstance(qtDetailId, expireAttItemSpec, instance.getItemValue(), AttitemUnitEnum.of(expireAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_EXPIRE, instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum(), instance.getPeriodAttribtion());
        } else if (QTCarryDownTypeEnum.QT_TO_NEXT == carryDown.getCarryDownMethod()) {
            // 结转至下期
            QTCaryyOverUtils.carryToNextOffset(carryDown, qtDetails, attItemValueStd, quotaDataNodeList, availableStds);
            QTLineDetail qtLineDetail = qtDetails.stream().filter(qt -> qt.getBid() == qtDetailId).findFirst().get();
            LOG.debug("QTCarryOverEvaluator value {}", qtLineDetail.getUsableValue());
            // A negative usable value stops the carry-over with no error. It also stops the expire
            // and zero nodes, because the method returns before reaching them.
            if (qtLineDetail == null || BigDecimal.ZERO.compareTo(qtLineDetail.getUsableValue()) > 0) {
                return null;
            }
            CircleRestVo circleRestVo = contextStd.getCircleRestVo();
            // The next period is the entry after the current circle in the "circleRestVoList" line
            // variable. If the current circle is the last one, no carry to the next period is
            // possible and nothing more is generated.
            List<CircleRestVo> list = (List<CircleRestVo>) contextStd.getVariable("circleRestVoList", VScope.LINE);
            int index = list.indexOf(circleRestVo);
            if (Objects.equals(index, list.size() - 1)) {
                LOG.info("QTCarryOverEvaluator not found next CircleRestVo");
                return null;
            }
            //下个周期的信息
            CircleRestVo nextCircle = list.get(index + 1);
            //获取使用时间
            Map<String, Date> dateMap = getUseDate(carryDown, instance);
            Date useStartDate = dateMap.get("start");
            Date useEndDate = dateMap.get("end");
            // The configured start and end can resolve in the wrong order, for example a start on
            // the use end date plus delays and an end on the use start date. In that case the
            // attendance file number is reported in the message.
            if (useEndDate.before(useStartDate)) {
                String string = ResManager.loadKDString("%1$s定额结转配置中开始时间应早于结束日期，请检查“考勤档案”下“定额方案”内的“定额结转配置”。",
                        "QTCarryOverEvaluator_1", "wtc-wtes-business");
                return String.format(string, attFileModel.getNumber());
            }
            // Carry-to-next posts the expired part to the carry-down item and the carried part to
            // the carry-down duration item.
            AttItemSpec expireAttItemSpec = attItemSpecData.getByBidAndDate(carryDown.getCarryDownAttItem(), contextStd.getChainDate());
            AttItemSpec carryAttItemSpec = attItemSpecData.getByBidAndDate(carryDown.getCdDuration(), contextStd.getChainDate());
            //按照定额
            if (QTOverDrawTypeEnum.OVER_FIX == carryDown.getCarryType()) {
                Map<String, QuotaAttItemInstance> fixMap = overDrawByFix(carryDown, instance, qtDetailId, expireAttItemSpec, carryAttItemSpec, nextCircle);
                expireInstance = fixMap.get("expireInstance");
                carryInstance = fixMap.get("carryInstance");
            } else {
                // 结转取整规则
                QTGenConfig qtGenConfig = (QTGenConfig) qtCalRule.getGenConfig().getVersionByDate(contextStd.getChainDate());
                // Rounding follows the generation config entry of this detail at the chain date; 0
                // is passed when the detail has no entry.
                long roundRuleId = null != qtGenConfig.getQtGenCfEntryByDetail(qtDetailId) ? qtGenConfig.getQtGenCfEntryByDetail(qtDetailId).getRoundRule() : 0L;
                //结转
                BigDecimal carryAmount = instance.getItemValue().multiply(carryDown.getPercentValue()).multiply(BigDecimal.valueOf(0.01));
                BigDecimal carryRoundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId, carryAmount);
                carryRoundResult = carryRoundResult.setScale(6, RoundingMode.HALF_UP);
                // The carried instance belongs to the next circle, using its index and assign
                // date, while the expired instance stays in the current period.
                carryInstance = new QuotaAttItemInstance(qtDetailId, carryAttItemSpec, carryRoundResult, AttitemUnitEnum.of(carryAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_DURATION,
                        instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), nextCircle.getIndex(), nextCircle.getAssignDate());

                //逾期
                BigDecimal expirePercent = BigDecimal.ONE.subtract(carryDown.getPercentValue().multiply(BigDecimal.valueOf(0.01)));
                BigDecimal expireAmount = instance.getItemValue().multiply(expirePercent);
                BigDecimal expireRoundResult = QuotaContextUtil.roundValue(contextStd, roundRuleId, expireAmount);
                expireRoundResult = expireRoundResult.setScale(6, RoundingMode.HALF_UP);
                expireInstance = new QuotaAttItemInstance(qtDetailId, expireAttItemSpec, expireRoundResult, AttitemUnitEnum.of(expireAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_EXPIRE,
                        instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum(), instance.getPeriodAttribtion());
            }
            //结转节点
            QuotaAttItemValue carryAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(carryInstance)
                    .matchedRule(attItemValueStd.getMatchedRule())
                    .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                    .build();
            // The carry node keeps the source's generation dates and org end day but takes the use
            // window from getUseDate. It has no parent nodes, unlike the zero node.
            carryAttItemValue.getAttItemInstance().setGenStartDate(instance.getGenStartDate());
            carryAttItemValue.getAttItemInstance().setGenEndDate(instance.getGenEndDate());
            carryAttItemValue.getAttItemInstance().setUseStartDate(useStartDate);
            carryAttItemValue.getAttItemInstance().setUseEndDate(useEndDate);
            carryAttItemValue.getAttItemInstance().setOrgEndDay(instance.getOrgEndDay());
            carryAttItemValue.getAttItemInstance().setAttFileVId(instance.getAttFileVId());
            carryAttItemValue.getAttItemInstance().setAttFileBoId(instance.getAttFileBoId());
            quotaDataNodeList.add(carryAttItemValue);
        } else if (QTCarryDownTypeEnum.QT_TO_BUSINESS == carryDown.getCarryDownMethod()) {
            carryToBusiness(carryDown, contextStd, attItemValueStd, attItemSpecData, overdStdsMap, quotaDataNodeList);
        }
        //逾期节点
        if (expireInstance != null) {
            // The expire node is shared by the invalidation and carry-to-next branches. It keeps
            // the source leaf's own use window.
            QuotaAttItemValue expireAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(expireInstance)
                    .matchedRule(attItemValueStd.getMatchedRule())
                    .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                    .build();
            expireAttItemValue.getAttItemInstance().setGenStartDate(instance.getGenStartDate());
            expireAttItemValue.getAttItemInstance().setGenEndDate(instance.getGenEndDate());
            expireAttItemValue.getAttItemInstance().setUseStartDate(instance.getUseStartDate());
            expireAttItemValue.getAttItemInstance().setUseEndDate(instance.getUseEndDate());
            expireAttItemValue.getAttItemInstance().setOrgEndDay(instance.getOrgEndDay());
            expireAttItemValue.getAttItemInstance().setAttFileBoId(instance.getAttFileBoId());
            expireAttItemValue.getAttItemInstance().setAttFileVId(instance.getAttFileVId());
            quotaDataNodeList.add(expireAttItemValue);
        }
        // 生成0 标准
        QuotaAttItemInstance stdInstance = new QuotaAttItemInstance(qtDetailId, instance.getAttItemSpec(), BigDecimal.ZERO, AttitemUnitEnum.of(instance.getAttItemSpec().getUnit()), QuotaAttItemType.AVAILABLE, instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum(),
                instance.getPeriodAttribtion());
        stdInstance.setGenStartDate(instance.getGenStartDate());
        stdInstance.setGenEndDate(instance.getGenEndDate());
        stdInstance.setUseStartDate(instance.getUseStartDate());
        stdInstance.setUseEndDate(instance.getUseEndDate());
        stdInstance.setOrgEndDay(instance.getOrgEndDay());
        stdInstance.setAttFileVId(instance.getAttFileVId());
        stdInstance.setAttFileBoId(instance.getAttFileBoId());

        QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder()
                .attItemInstance(stdInstance)
                .matchedRule(attItemValueStd.getMatchedRule())
                .parentDataNodes(Collections.singletonList(attItemValueStd))
                .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                .build();
        //回写明细的结转值、过期值
        fillQtDetails(qtDetails, carryInstance, expireInstance, qtDetailId);
        quotaDataNodeList.add(quotaSdtAttItemValue);
        setCanBeOdValueIsZero(canBeOdStd, quotaDataNodeList, carryDown, qtDetails);
        return null;
    }

    /**
     * Decides whether the whole value simply expires. Values that came from an earlier carry-down
     * are not carried again; initial pre-period carry-downs may still go to the business date.
     */
    private boolean isLoseEff(QTCarryDown carryDown, QuotaAttItemInstance instance) {
        if (QTCarryDownTypeEnum.QT_INVALID == carryDown.getCarryDownMethod()) {
            return true;
        }
        //上期结转来的额度不再结转
        if (instance.getSource() == QuotaDetailType.PRE_PERIOD_CARRY_DOWN) {
            return true;
        }
        if (instance.getSource() == QuotaDetailType.INIT_PRE_PERIOD_CARRY_DOWN
                && QTCarryDownTypeEnum.QT_TO_BUSINESS != carryDown.getCarryDownMethod()) {
            return true;
        }
        return false;
    }

    /**
     * Only when the carried detail has an overdraw-available leaf: that leaf gets a zero node with
     * itself as parent. On the matching line detail, the old can-be-overdrawn value is saved as
     * the carried-down can-be-overdrawn value before being set to zero.
     */
    private void setCanBeOdValueIsZero(QuotaAttItemValueStd canBeOdStd, List<QuotaAttItemValue> quotaDataNodeList, QTCarryDown carryDown, List<QTLineDetail> qtDetails) {
        if (canBeOdStd == null || canBeOdStd.getAttItemInstance() == null) {
            return;
        }
        QuotaAttItemInstance canBeOdInstance = canBeOdStd.getAttItemInstance();
        // 生成0 可溯及
        QuotaAttItemInstance canBeOdstdInstance = new QuotaAttItemInstance(canBeOdInstance.getQtDetailId(), canBeOdInstance.getAttItemSpec(), BigDecimal.ZERO, AttitemUnitEnum.of(canBeOdInstance.getAttItemSpec().getUnit()), QuotaAttItemType.OVERDRAW_AVAILABLE, canBeOdInstance.getSource(), canBeOdInstance.getQttypeId(), canBeOdInstance.getPeriodcircleId(), canBeOdInstance.getPeriodNum(),
                canBeOdInstance.getPeriodAttribtion());
        canBeOdstdInstance.setGenStartDate(canBeOdInstance.getGenStartDate());
        canBeOdstdInstance.setGenEndDate(canBeOdInstance.getGenEndDate());
        canBeOdstdInstance.setUseStartDate(canBeOdInstance.getUseStartDate());
        canBeOdstdInstance.setUseEndDate(canBeOdInstance.getUseEndDate());
        canBeOdstdInstance.setAttFileBoId(canBeOdInstance.getAttFileBoId());
        canBeOdstdInstance.setAttFileVId(canBeOdInstance.getAttFileVId());
        QuotaAttItemValue canBeOdSdtAttItemValue = QuotaAttItemValue.builder()
                .attItemInstance(canBeOdstdInstance)
                .matchedRule(canBeOdStd.getMatchedRule())
                .parentDataNodes(Collections.singletonList(canBeOdStd))
                .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                .build();
        quotaDataNodeList.add(canBeOdSdtAttItemValue);
        if (!CollectionUtils.isEmpty(qtDetails)) {
            qtDetails.forEach(qtLineDetail -> {
                if (qtLineDetail.getBid() == canBeOdInstance.getQtDetailId()) {
                    qtLineDetail.setCdCanBeOdValue(qtLineDetail.getCanBeOdValue());
                    qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
                }
            });
        }
    }

    /**
     * If the fixed amount exceeds the value, everything is carried and nothing expires. Otherwise
     * the fixed amount is carried and the excess expires. For example, with a fixed amount of 5, a
     * value of 8 carries 5 and expires 3, and a value of 3 carries 3 and expires 0.
     */
    private Map<String, QuotaAttItemInstance> overDrawByFix(QTCarryDown carryDown, QuotaAttItemInstance instance, long qtDetailId, AttItemSpec expireAttItemSpec, AttItemSpec carryAttItemSpec, CircleRestVo nextCircle) {
        QuotaAttItemInstance expireInstance;
        QuotaAttItemInstance carryInstance;
        // 按固定值结转，超出固定值的部分过期
        if (carryDown.getFixValue().compareTo(instance.getItemValue()) > 0) {
            expireInstance = new QuotaAttItemInstance(qtDetailId, expireAttItemSpec, BigDecimal.ZERO, AttitemUnitEnum.of(expireAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_EXPIRE, instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum(),
                    instance.getPeriodAttribtion());
            carryInstance = new QuotaAttItemInstance(qtDetailId, carryAttItemSpec, instance.getItemValue(), AttitemUnitEnum.of(carryAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_DURATION, instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), nextCircle.getIndex(), nextCircle.getAssignDate());
        } else {
            expireInstance = new QuotaAttItemInstance(qtDetailId, expireAttItemSpec, instance.getItemValue().subtract(carryDown.getFixValue()), AttitemUnitEnum.of(expireAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_EXPIRE, instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum(),
                    instance.getPeriodAttribtion());
            carryInstance = new QuotaAttItemInstance(qtDetailId, carryAttItemSpec, carryDown.getFixValue(), AttitemUnitEnum.of(carryAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_DURATION, instance.getSource(), instance.getQttypeId(), instance.getPeriodcircleId(), nextCircle.getIndex(), nextCircle.getAssignDate());
        }
        // Results are returned under the keys "expireInstance" and "carryInstance", which
        // processCarryOver reads back.
        Map<String, QuotaAttItemInstance> map = new HashMap<>(4);
        map.put("expireInstance", expireInstance);
        map.put("carryInstance", carryInstance);
        return map;
    }

    /**
     * Only line details whose bid equals the carried detail id are changed. A null instance leaves
     * its field unchanged, the usable value always becomes zero, and a null or empty list does
     * nothing.
     */
    private void fillQtDetails(List<QTLineDetail> qtDetails, QuotaAttItemInstance carryInstance,
                               QuotaAttItemInstance expireInstance, long qtDetailId) {
        if (!CollectionUtils.isEmpty(qtDetails)) {
            QuotaAttItemInstance finalCarryInstance = carryInstance;
            QuotaAttItemInstance finalExpireInstance = expireInstance;
            qtDetails.forEach(qtLineDetail -> {
                if (qtLineDetail.getBid() == qtDetailId) {
                    if (finalCarryInstance != null) {
                        qtLineDetail.setCarryDownedValue(finalCarryInstance.getItemValue());
                    }
                    if (finalExpireInstance != null) {
                        qtLineDetail.setPastValue(finalExpireInstance.getItemValue());
                    }
                    qtLineDetail.setUsableValue(BigDecimal.ZERO);
                }
            });
        }
    }

    /**
     * The start and end each come from the leaf's use start or use end, as configured. Either can
     * then be moved by a delay in natural days or in months. For example, an end of the use end
     * date with a 3-month delay lands three months after that date.
     */
    private Map<String, Date> getUseDate(QTCarryDown carryDown, QuotaAttItemInstance instance) {
        Date useStartDate = QTDateConfigTypeEnum.QT_DATE_START == carryDown.getCarryStartDate() ? instance.getUseStartDate() : instance.getUseEndDate();
        Date useEndDate = QTDateConfigTypeEnum.QT_DATE_START == carryDown.getCarryEndDate() ? instance.getUseStartDate() : instance.getUseEndDate();
        if (Boolean.TRUE.equals(carryDown.getStartDelay())) {
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getStartFloatUnit()) {
                useStartDate = WTCDateUtils.addDays(useStartDate, carryDown.getsDelay());
            } else {
                useStartDate = WTCDateUtils.add(useStartDate, Calendar.MONTH, carryDown.getsDelay());
            }
        }
        if (Boolean.TRUE.equals(carryDown.getEndDelay())) {
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getEndFloatUnit()) {
                useEndDate = WTCDateUtils.addDays(useEndDate, carryDown.geteDelay());
            } else {
                useEndDate = WTCDateUtils.add(useEndDate, Calendar.MONTH, carryDown.geteDelay());
            }
        }
        Map<String, Date> map = new HashMap<>(4);
        map.put("start", useStartDate);
        map.put("end", useEndDate);
        return map;
    }

    /**
     * 结转至业务归属日期，结转值中冲抵超支并生成超支冲抵节点
     */
    private void carryToBusiness(QTCarryDown carryDown, QuotaContextStd contextStd, QuotaAttItemValueStd attItemValueStd, AttItemSpecData attItemSpecData, Map<Long, List<QuotaAttItemValueStd>> overdStdsMap, List<QuotaAttItemValue> quotaDataNodeList) {
        // A leaf without an instance produces nothing. Carrying only happens when the vest day is
        // the next generation start day; any other vest day adds no node and changes no detail.
        QuotaAttItemInstance instance = attItemValueStd.getAttItemInstance();
        if (instance == null) {
            return;
        }
        long qtDetailId = instance.getQtDetailId();
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextStd);
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), instance.getQttypeId(), instance.getPeriodcircleId(), instance.getPeriodNum());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) contextStd.getVariable(key, VScope.LINE);
        AttItemSpec carryAttItemSpec = attItemSpecData.getByBidAndDate(carryDown.getCdDuration(), contextStd.getChainDate());
        if (QTVestDayEnum.QT_NEXT_GENG_STARTDAY == carryDown.getVestDay()) {
            CircleRestVo circleRestVo = contextStd.getCircleRestVo();
            // Despite its name, startDate becomes the end of the new use window and the vest day:
            // the old use end plus the optional delay.
            Date startDate = instance.getUseEndDate();
            //使用时间
            if (Boolean.TRUE.equals(carryDown.getVDDelay())) {
                if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getVestDayFloatUnit()) {
                    startDate = WTCDateUtils.addDays(startDate, carryDown.getVestDayDelay());
                } else {
                    startDate = WTCDateUtils.add(startDate, Calendar.MONTH, carryDown.getVestDayDelay());
                }
            }
            // 结转值
            BigDecimal carryResult = instance.getItemValue();
            // Overdrawn leaves of the same detail are offset against the carried value. For
            // example, a value of 5 with 2 overdrawn carries 3.
            List<QuotaAttItemValueStd> overds = overdStdsMap.get(qtDetailId);
            List<QuotaDataNodeStd> parentDataNodes = new ArrayList<>();
            parentDataNodes.add(attItemValueStd);
            // 汇总所有超支并生成超支抵扣可用
            BigDecimal overValue = getOverValueAndGenAttiem(overds, qtDetailId, parentDataNodes, carryDown.getId(), quotaDataNodeList);
            carryResult = carryResult.add(overValue);
            // Unlike carry-to-next, this instance stays in the current circle's index and assign
            // date. Its window runs from the old use end to the delayed date.
            QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(qtDetailId, carryAttItemSpec, carryResult,
                    AttitemUnitEnum.of(carryAttItemSpec.getUnit()), QuotaAttItemType.CARRYDOWN_DURATION, instance.getSource(),
                    instance.getQttypeId(), instance.getPeriodcircleId(), circleRestVo.getIndex(), circleRestVo.getAssignDate());
            quotaAttItemInstance.setGenStartDate(instance.getGenStartDate());
            quotaAttItemInstance.setGenEndDate(instance.getGenEndDate());
            //使用时间
            quotaAttItemInstance.setUseStartDate(instance.getUseEndDate());
            quotaAttItemInstance.setUseEndDate(startDate);
            quotaAttItemInstance.setVestDay(WTCDateUtils.getZeroDate(startDate));
            quotaAttItemInstance.setVestType(VestTypeEnum.BUSINESS_AREA.getCode());
            quotaAttItemInstance.setOrgEndDay(instance.getOrgEndDay());
            quotaAttItemInstance.setAttFileBoId(instance.getAttFileBoId());
            quotaAttItemInstance.setAttFileVId(instance.getAttFileVId());
            // The parent list holds the carried leaf followed by every overdrawn leaf consumed by
            // the offset.
            QuotaAttItemValue quotaSdtAttItemValue = QuotaAttItemValue.builder()
                    .attItemInstance(quotaAttItemInstance)
                    .matchedRule(attItemValueStd.getMatchedRule())
                    .parentDataNodes(parentDataNodes)
                    .evaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"))
                    .build();
            quotaDataNodeList.add(quotaSdtAttItemValue);
            // The cached detail records the carried value, its window and the vest type, and its
            // used overdraw value is reset to zero because the overdraft was offset.
            qtDetails.forEach(qtLineDetail -> {
                if (qtLineDetail.getBid() == qtDetailId) {
                    qtLineDetail.setCarryDownedValue(quotaAttItemInstance.getItemValue());
                    qtLineDetail.setCarryDownedStart(quotaAttItemInstance.getUseStartDate());
                    qtLineDetail.setCarryDownedend(quotaAttItemInstance.getUseEndDate());
                    qtLineDetail.setVestType(quotaAttItemInstance.getVestType());
                    qtLineDetail.setUseOdValue(BigDecimal.ZERO);
                }
            });
        }
    }

    /**
     * Returns the negated sum of the overdrawn values, or zero for a null or empty list. For each
     * overdrawn leaf it also emits a zero node of the same type under the carried detail id, and
     * appends that leaf to the caller's parent list.
     */
    private BigDecimal getOverValueAndGenAttiem(List<QuotaAttItemValueStd> overds, Long qtDetailId, List<QuotaDataNodeStd> parentDataNodes, Long id, List<QuotaAttItemValue> quotaDataNodeList) {
        BigDecimal carryResult = BigDecimal.ZERO;
        if (!CollectionUtils.isEmpty(overds)) {
            for (QuotaAttItemValueStd over : overds) {
                QuotaAttItemInstance overInstance = over.getAttItemInstance();
                BigDecimal overValue = overInstance.getItemValue();
                carryResult = carryResult.add(overValue.negate());
                QuotaAttItemInstance quotaOverInstance = new QuotaAttItemInstance(qtDetailId, overInstance.getAttItemSpec(), BigDecimal.ZERO,
                        overInstance.getUntil(), overInstance.getQuotaAttItemType(), overInstance.getSource(), overInstance.getQttypeId(), overInstance.getPeriodcircleId(), overInstance.getPeriodNum(), overInstance.getPeriodAttribtion());
                quotaOverInstance.setGenStartDate(overInstance.getGenStartDate());
                quotaOverInstance.setGenEndDate(overInstance.getGenEndDate());
                quotaOverInstance.setUseEndDate(overInstance.getUseEndDate());
                quotaOverInstance.setUseStartDate(overInstance.getUseStartDate());
                QuotaAttItemValue quotaOverSdtAttItemValue = QuotaAttItemValue.builder()
                        .attItemInstance(quotaOverInstance)
                        .matchedRule(over.getMatchedRule())
                        .parentDataNodes(Collections.singletonList(over))
                        .evaluationRule(EvaluationRuleModel.of(id, "wtte_qtdetailcarryaj"))
                        .build();
                quotaDataNodeList.add(quotaOverSdtAttItemValue);
                parentDataNodes.add(over);
            }
        }
        return carryResult;
    }

    /**
     * Used as the converter for the plugin hook. The carry type is carry-to-business when the line
     * detail's vest type is BUSINESS_AREA and null otherwise.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate) {
        QuotaDetailCarryDwon quotaDetailCarryDwon = new QuotaDetailCarryDwon(qtLineDetail.getBid(), qtLineDetail.getAttFileVid(),
                qtLineDetail.getOrgId(), qtLineDetail.getQtTypeId(), qtLineDetail.getpCycleId(), qtLineDetail.getPeriodNum(),
                qtLineDetail.getSource(), qtLineDetail.getGenValue(), qtLineDetail.getGenStartDate(), qtLineDetail.getGenEndDate(),
                qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(), qtLineDetail.getOwnValue(), qtLineDetail.getOwnOdValue(), qtLineDetail.getUsableValue(),
                qtLineDetail.getCanBeOdValue(), changeDate, qtLineDetail.getInvalidValue(), qtLineDetail.getSettlementValue());
        if (VestTypeEnum.BUSINESS_AREA.getCode().equals(qtLineDetail.getVestType())) {
            quotaDetailCarryDwon.setCarryValue(qtLineDetail.getCarryDownedValue(), CarryDwonType.CARRY_TO_BUSINESS, Boolean.FALSE);
        } else {
            quotaDetailCarryDwon.setCarryValue(qtLineDetail.getCarryDownedValue(), null, Boolean.FALSE);
        }
        return quotaDetailCarryDwon;
    }
}
