/*
 * Shifts the use start and end dates of quota enjoyment details according to the employee's
 * date-extension records. doEvaluate selects leaf enjoyment nodes and leaf standard nodes, loads
 * the extension records for the attendance file and matches them to details through
 * QuotaDetailAdjustUtils. doExtensionDetail then applies each enjoyment node's matched records in
 * creation order, emits a new child QuotaAttItemValue carrying the shifted dates, and writes the
 * same dates into the line-scoped QTLineDetail list held in the context. When there are no nodes,
 * no enjoyment nodes, no records or no matches, the result is an exclusion with a warning message
 * instead of a success.
 */
package kd.wtc.wtes.business.quota.executor.carryover.detailadjust;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjust;
import kd.wtc.wtes.business.model.quotacal.detailadjust.QTDetailAdjustTable;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTExtensionDateEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTExtensionMethodEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.QuotaDetailAdjustUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTDetailExtensionEvaluator implements QuotaEvaluatorStd {

    private static final Log LOG = LogFactory.getLog(QTDetailExtensionEvaluator.class);

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        return doEvaluate(context, context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {

        // An empty input yields an exclusion rather than a success with an empty list.
        if (WTCCollections.isEmpty(dataNodes)) {
            return QuotaDataResultStd
                    .exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDetailAdjustEvaluator not found dataNodes"));
        }
        // Every node is cast, so a node of any other type throws ClassCastException here.
        List<QuotaAttItemValueStd> quotaAttStds =
                dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
        List<QuotaAttItemValueStd> enjoyAttStds =
                quotaAttStds.stream().filter(dt -> isEnjoy(dt)).collect(Collectors.toList());
        // Standard leaf nodes are only handed to the matching step; no new nodes are built from
        // them.
        List<QuotaAttItemValueStd> starAttStds = quotaAttStds.stream()
                .filter(dt -> QuotaAttItemType.STANDARD == dt.getAttItemInstance().getQuotaAttItemType()
                        && dt.isLeaf()).collect(Collectors.toList());
        if (WTCCollections.isEmpty(enjoyAttStds)) {
            LOG.error("QTDetailAdjustEvaluator not found enjoy dataNodes");
            return QuotaDataResultStd.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDetailAdjustEvaluator not found enjoy dataNodes"));
        }
        AttFileCabinet attFileCabinet = context.getInitParamMust("ATT_FILE", AttFileCabinet.class);
        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);

        // The key combines file bid, quota type, cycle set id and cycle index; doExtensionDetail
        // builds a key of the same shape from the detail's own type and period.
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), context.getQuotaTypeId().longValue(),
                context.getCircleRestVo().getCycSetId().longValue(), context.getCircleRestVo().getIndex().intValue());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>)context.getVariable(key, VScope.LINE);

        QTDetailAdjustTable qtDetailAdjustTable =
                context.getInitParamMust("QT_DETAIL_EXTENSION", QTDetailAdjustTable.class);
        List<QTDetailAdjust> qtDetailAdjusts = qtDetailAdjustTable.getQtDetailAdjustByBid(attFileModel.getBid());
        if (WTCCollections.isEmpty(qtDetailAdjusts)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTDetailAdjustEvaluator not found QTDetailAdjust");
            }
            return QuotaDataResultStd.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDetailAdjustEvaluator not found enjoy QTDetailAdjust"));
        }

        // The map is filled by matchQtDetailAdjust and read back by each enjoyment node's detail
        // id in doExtensionDetail.
        Map<Long, List<QTDetailAdjust>> matchQTDetailAdjusts = new HashMap<>();
        QuotaDetailAdjustUtils.matchQtDetailAdjust(matchQTDetailAdjusts, qtDetailAdjusts, enjoyAttStds, starAttStds,
                qtDetails);
        if (WTCCollections.isEmpty(matchQTDetailAdjusts)) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("QTDetailAdjustEvaluator not found QTDetailAdjust");
            }
            return QuotaDataResultStd.exclusion(
                    new QuotaMessageStd(QuotaMsgLevel.WARNING, "QTDetailAdjustEvaluator not found enjoy QTDetailAdjust"));
        }
        // At most one new node is added per enjoyment node, and only for enjoyment nodes that have
        // matched records.
        List<QuotaDataNode> quotaDataNodeList = new ArrayList<>();
        for (QuotaAttItemValueStd enjoyAttStd : enjoyAttStds) {
            doExtensionDetail(matchQTDetailAdjusts, quotaDataNodeList, enjoyAttStd, context);
        }
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    private void doExtensionDetail(Map<Long, List<QTDetailAdjust>> matchQTDetailAdjusts,
        List<QuotaDataNode> quotaDataNodeList, QuotaAttItemValueStd enjoyAttStd, QuotaContextStd context) {
        Long qtLineDetailId = enjoyAttStd.getAttItemInstance().getQtDetailId();
        List<QTDetailAdjust> qtDetailAdjusts = matchQTDetailAdjusts.get(qtLineDetailId);
        if (WTCCollections.isEmpty(qtDetailAdjusts)) {
            return;
        }
        // Ascending creation time matters because each record starts from the dates the previous
        // record produced, since useStartDate and useEndDate are reassigned after every record.
        qtDetailAdjusts =
                qtDetailAdjusts.stream().sorted(Comparator.comparing(QTDetailAdjust::getCreateTime)).collect(Collectors.toList());

        Date useStartDate = enjoyAttStd.getAttItemInstance().getUseStartDate();
        Date useStartLastDate = WTCDateUtils.getDayLastDate(useStartDate);
        Date useEndDate = enjoyAttStd.getAttItemInstance().getUseEndDate();
        Date useEndLastDate = WTCDateUtils.getDayLastDate(useEndDate);
        // Both month-end flags are taken once from the original dates, so later records still
        // decide month-end snapping by the original start and end dates, not by the shifted ones.
        boolean isStartLastDay = WTCDateUtils.getEndDayOfMonth(useStartDate).compareTo(useStartLastDate) == 0;
        boolean isEndLastDay = WTCDateUtils.getEndDayOfMonth(useEndDate).compareTo(useEndLastDate) == 0;
        for (QTDetailAdjust qtDetailAdjust : qtDetailAdjusts) {
            // A record whose mdfyDate matches neither enum type leaves both dates unchanged.
            Date afterEndDate = useEndDate;
            Date afterStartDate = useStartDate;
            if (QTExtensionDateEnum.EX_START_DATE.type.equals(qtDetailAdjust.getMdfyDate())) {
                afterStartDate = extensionDate(isStartLastDay, useStartDate, qtDetailAdjust.getMdfyMethod(),
                        qtDetailAdjust.getDelayUnit(), qtDetailAdjust.getDelayValue());
            } else if (QTExtensionDateEnum.EX_END_DATE.type.equals(qtDetailAdjust.getMdfyDate())) {
                afterEndDate = extensionDate(isEndLastDay, useEndDate, qtDetailAdjust.getMdfyMethod(),
                        qtDetailAdjust.getDelayUnit(), qtDetailAdjust.getDelayValue());
            }
            useStartDate = afterStartDate;
            useEndDate = afterEndDate;
        }

        // The ids of all matched records are collected, including any that shifted nothing.
        Set<Long> evaluationRuleIds =
                qtDetailAdjusts.stream().map(QTDetailAdjust::getId).collect(Collectors.toSet());

        buildItem(enjoyAttStd, useStartDate, useEndDate, quotaDataNodeList, evaluationRuleIds);

        AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
        // This key uses the node's own quota type, period circle and period number, so it may
        // select a different line list from the one read in doEvaluate.
        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(),
                enjoyAttStd.getAttItemInstance().getQttypeId().longValue(),
                enjoyAttStd.getAttItemInstance().getPeriodcircleId().longValue(),
                enjoyAttStd.getAttItemInstance().getPeriodNum().intValue());
        List<QTLineDetail> qtDetails = (List<QTLineDetail>)context.getVariable(key, VScope.LINE);
        // The list entries are changed in place, so anything that later reads this context
        // variable sees the shifted dates for the matching detail bid.
        for (QTLineDetail qt : qtDetails) {
            if (qt.getBid() == enjoyAttStd.getAttItemInstance().getQtDetailId().longValue()) {
                qt.setUseStartDate(useStartDate);
                qt.setUseEndDate(useEndDate);
            }
        }
    }


    /**
     * The unit is days for NATURAL_DAY and months for any other unit. OLD moves the date back and
     * FUTURE moves it forward; any other method leaves it unchanged. intValue drops fractions, so
     * 1.5 becomes 1. Calendar.add keeps the time of day and clamps the day when moving by months.
     * For example, Apr 30 plus one month gives May 30, and when isLastday is set and the unit is
     * MOUTH it is then snapped to May 31.
     */
    private Date extensionDate(boolean isLastday, Date refDate, String mdfyMethod, String delayUnit,
        BigDecimal delayValue) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(refDate);
        int dateUnit =
                QTFloatUnitEnum.NATURAL_DAY.type.equals(delayUnit) ? Calendar.DAY_OF_MONTH : Calendar.MONTH;

        if (QTExtensionMethodEnum.EX_METHOD_OLD.type.equals(mdfyMethod)) {
            delayValue = delayValue.negate();
            calendar.add(dateUnit, delayValue.intValue());
        } else if (QTExtensionMethodEnum.EX_METHOD_FUTURE.type.equals(mdfyMethod)) {
            calendar.add(dateUnit, delayValue.intValue());
        }

        // Month-end snapping applies only to MOUTH, so a month shift under any other non-day unit
        // keeps Calendar's clamped day.
        if (isLastday && QTFloatUnitEnum.MOUTH.type.equals(delayUnit)) {
            return getEndDayOfMonth(calendar.getTime());
        }
        return calendar.getTime();
    }

    /**
     * Returns the last day of the date's month with the time of day kept, since set(year, month,
     * day) changes only the date fields. For Feb 10 2024, the day is set to 1, getActualMaximum
     * gives 29, and the result is Feb 29 2024.
     */
    private Date getEndDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int nowYear = HRDateTimeUtils.getYear(date);
        int nowMonth = WTCDateUtils.getNowMonth(date);
        // getNowMonth is treated as 1-based here, hence the minus one for Calendar's 0-based
        // month.
        calendar.set(nowYear, nowMonth - 1, 1);
        int day = calendar.getActualMaximum(Calendar.DATE);
        calendar.set(nowYear, nowMonth - 1, day);
        return calendar.getTime();
    }

    /**
     * A node qualifies only when it is a leaf, of type DURATION_ENJOYMENT, and its source is
     * current-period generation, manual give or BO settlement.
     */
    private boolean isEnjoy(QuotaAttItemValueStd dt) {
        boolean enjoyItem = QuotaAttItemType.DURATION_ENJOYMENT == dt.getAttItemInstance().getQuotaAttItemType();
        boolean sysAndManualItem =
                QuotaDetailType.CUR_PERIOD_GEN == dt.getAttItemInstance().getSource() || QuotaDetailType.MANUAL_GIVE == dt
                        .getAttItemInstance().getSource() || QuotaDetailType.BO_SETTLEMENT == dt.getAttItemInstance()
                        .getSource();
        return enjoyItem && sysAndManualItem && dt.isLeaf();
    }

    private void buildItem(QuotaAttItemValueStd enjoyAttStd, Date useStartDate, Date useEndDate,
            List<QuotaDataNode> quotaDataNodeList, Set<Long> evaluationRuleIds) {
        QuotaAttItemInstance attItemInstance = enjoyAttStd.getAttItemInstance();
        // Every constructor argument except the two use dates is copied from the original
        // instance.
        QuotaAttItemInstance quotaAttItemInstance = new QuotaAttItemInstance(attItemInstance.getQtDetailId(),
                attItemInstance.getAttItemSpec(), attItemInstance.getItemValue(), attItemInstance.getUntil(),
                attItemInstance.getQuotaAttItemType(), attItemInstance.getSource(), attItemInstance.getQttypeId(),
                attItemInstance.getPeriodcircleId(), attItemInstance.getPeriodNum(), attItemInstance.getPeriodAttribtion(),
                attItemInstance.getGenStartDate(), attItemInstance.getGenEndDate(), useStartDate, useEndDate,
                attItemInstance.getChangeSatrt(), attItemInstance.getChangeEnd());
        // Status, org end day and the attendance file ids are not constructor arguments, so they
        // are copied separately.
        quotaAttItemInstance.setStatus(attItemInstance.getStatus());
        quotaAttItemInstance.setOrgEndDay(attItemInstance.getOrgEndDay());
        quotaAttItemInstance.setAttFileBoId(attItemInstance.getAttFileBoId());
        quotaAttItemInstance.setAttFileVId(attItemInstance.getAttFileVId());

        // The original node becomes the parent of the new one and its matched rule is carried
        // over.
        QuotaAttItemValue attItemValue = QuotaAttItemValue.builder().attItemInstance(quotaAttItemInstance)
                .appendParentDataNode(enjoyAttStd).matchedRule(enjoyAttStd.getMatchedRule()).build();
        // setEvaluationRule is called once per matched record id, each tagged with the
        // wtte_qtdetailextension form; the set gives no iteration order.
        for (Long id : evaluationRuleIds) {
            attItemValue.setEvaluationRule(EvaluationRuleModel.of(id, "wtte_qtdetailextension"));
        }

        quotaDataNodeList.add(attItemValue);

    }
}
