/*
 * Carries quota balances over when an employee leaves, once today has reached the departure date.
 * It picks leaf nodes of the available, overdrawn, overdraw-available and carried-down types whose
 * linked line detail is in effect, groups them by line detail id, and for each group emits
 * zero-valued copies of those nodes plus one departure balance node. The line detail objects from
 * the context are changed in place: their matching balances are zeroed and their depart value,
 * vest type and carried-down value are set. Any nodes produced go to extension plugins under
 * "carrydown", with buildQuotaDetail as the detail builder, before the result is returned.
 */
package kd.wtc.wtes.business.quota.executor.carryover;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.sdk.wtc.wtes.business.qte.executor.CarryDwonType;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetail;
import kd.sdk.wtc.wtes.business.qte.executor.QuotaDetailCarryDwon;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTDepartCarryDown;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDepartVestDayEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValueStd;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemStatus;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.VestTypeEnum;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataResultStd;
import kd.wtc.wtes.business.quota.std.QuotaEvaluatorStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.quota.util.QteGenExtPluginUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Holds no state beyond the logger, so evaluation uses only the context and the nodes passed in.
 */
public class QTDepartCarryOverEvaluator implements QuotaEvaluatorStd {

    private final static Log LOG = LogFactory.getLog(QTDepartCarryOverEvaluator.class);


    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context) {
        // Evaluates every data node held by the context.
        return doEvaluate(context,context.getAllDataNodes());
    }

    @Override
    public QuotaDataResultStd doEvaluate(QuotaContextStd context, List<QuotaDataNodeStd> dataNodes) {
        // With no nodes, no departure date or no line details, the result is an exclusion warning
        // and nothing is produced.
        if(CollectionUtils.isEmpty(dataNodes)){
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,"QTDepartCarryOverEvaluator not found dataNodes"));
        }
        // Every node must be a QuotaAttItemValueStd; any other node type fails this cast with a
        // ClassCastException.
        List<QuotaAttItemValueStd> quotaAttStds = dataNodes.stream().map(QuotaAttItemValueStd.class::cast).collect(Collectors.toList());
        Date departDate = QuotaContextUtil.getDepartDate(context);
        if(departDate == null){
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,"QTDepartCarryOverEvaluator not found depart day"));
        }
        //获取基于时间切分时，区间关联的用假明细
        List<QTLineDetail> qtDetails = QuotaContextUtil.getLineDetail(context);
        if(CollectionUtils.isEmpty(qtDetails)){
            LOG.warn("QTDepartCarryOverEvaluator qtDetails is empty ");
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,"QTDepartCarryOverEvaluator not qtlinedtail need Carry over"));
        }
        List<QuotaAttItemValueStd> needStds = new ArrayList<>();
        // Each node has a single type, so it matches at most one of these four passes and appears
        // at most once in needStds. The pass order (available, overdrawn, overdraw-available,
        // carried-down) also fixes the order inside each group, and doCarryOverAttItem takes its
        // rule from the first node of a group.
        List<QuotaAttItemValueStd> availableStds = quotaAttStds.stream().filter(dataNode -> needCarryDownAttItem(dataNode, QuotaAttItemType.AVAILABLE,qtDetails)).collect(Collectors.toList());
        needStds.addAll(availableStds);
        List<QuotaAttItemValueStd> overStds = quotaAttStds.stream().filter(dataNode -> needCarryDownAttItem(dataNode, QuotaAttItemType.OVERDRAWN,qtDetails)).collect(Collectors.toList());
        needStds.addAll(overStds);
        //可欠支
        List<QuotaAttItemValueStd> canBeOverStds = quotaAttStds.stream().filter(dataNode -> needCarryDownAttItem(dataNode, QuotaAttItemType.OVERDRAW_AVAILABLE,qtDetails)).collect(Collectors.toList());
        needStds.addAll(canBeOverStds);
        List<QuotaAttItemValueStd> carryStds = quotaAttStds.stream().filter(dataNode -> needCarryDownAttItem(dataNode, QuotaAttItemType.CARRYDOWN_DURATION,qtDetails)).collect(Collectors.toList());
        needStds.addAll(carryStds);
        if(CollectionUtils.isEmpty(needStds)){
            return QuotaDataResultStd.exclusion(new QuotaMessageStd(QuotaMsgLevel.WARNING,"QTDepartCarryOverEvaluator not AttItem need Carry over"));
        }
        // Grouping by line detail id lets each detail be zeroed and given one departure node.
        Map<Long,List<QuotaAttItemValueStd>> needStdMap = needStds.stream().collect(Collectors.groupingBy(std->std.getAttItemInstance().getQtDetailId()));
        Date sysDate= WTCDateUtils.getDayBegin();
        List<QuotaAttItemValue> quotaDataNodeList = new ArrayList<>();
        // If two details share a bid, the later one is kept here.
        Map<Long,QTLineDetail> qtLineDetailMap = qtDetails.stream().collect(Collectors.toMap(QTLineDetail::getBid, Function.identity(), (v1, v2) -> v2));
        // Carry-over runs only on or after the departure date. For example, with a departure date
        // of tomorrow the loop is skipped and an empty success is returned.
        if(sysDate.compareTo(departDate) >= 0){
            for(Map.Entry<Long,List<QuotaAttItemValueStd>> entry : needStdMap.entrySet()){
                // Groups whose line detail is not in the map are skipped.
                if(entry.getKey() != null && !CollectionUtils.isEmpty(entry.getValue()) && qtLineDetailMap.get(entry.getKey()) != null){
                    doCarryOverAttItem(quotaDataNodeList,context,entry.getValue(),qtLineDetailMap.get(entry.getKey()));
                }
            }
        }

        // Plugins are called only when at least one node was produced.
        if(CollectionUtils.isNotEmpty(quotaDataNodeList)){
            QteGenExtPluginUtils.afterDoEvalua(context,quotaDataNodeList,"carrydown",QTDepartCarryOverEvaluator::buildQuotaDetail);
        }
        return QuotaDataResultStd.success(quotaDataNodeList);
    }

    /**
     * True only when the node has an instance, its line detail is found and in effect, it is a
     * leaf of the requested type, its value is non-zero and its vest type is not business area.
     */
    private boolean needCarryDownAttItem(QuotaAttItemValueStd dataNode,QuotaAttItemType quotaAttItemType,List<QTLineDetail> qtDetails) {
        if(dataNode == null){
            return false;
        }
        if(dataNode.getAttItemInstance() == null){
            return false;
        }
        // This is a linear search over the details for each node. If getQtDetailId() returns null,
        // unboxing it with longValue() throws a NullPointerException.
        QTLineDetail qtLineDetail = qtDetails.stream().filter(qt->qt.getBid() == dataNode.getAttItemInstance().getQtDetailId().longValue()).findFirst().orElse(null);
        if(qtLineDetail == null){
            return false;
        }
        if(QuotaAttItemStatus.of(qtLineDetail.getBusstatus()) != QuotaAttItemStatus.EFFECT){
            return false;
        }
        boolean avLeadNode = dataNode.isLeaf() && dataNode.getAttItemInstance().getQuotaAttItemType() == quotaAttItemType;
        // compareTo ignores scale, so a value of 0.00 also counts as zero and excludes the node.
        boolean timeValueNoZero = BigDecimal.ZERO.compareTo(dataNode.getAttItemInstance().getItemValue())!=0;
        String vestType = dataNode.getAttItemInstance().getVestType();
        boolean noBusinessOver = !VestTypeEnum.BUSINESS_AREA.getCode().equals(vestType);
        return avLeadNode && timeValueNoZero && noBusinessOver;
    }

    private void doCarryOverAttItem(List<QuotaAttItemValue> quotaDataNodeList, QuotaContextStd context, List<QuotaAttItemValueStd> stds,QTLineDetail qtLineDetail) {
        // The rule and the org end day come from the group's first node, so all nodes of a detail
        // share one carry-down version.
        QuotaAttItemValueStd std = stds.get(0);
        QTCalRule qtCalRule = (QTCalRule) std.getMatchedRule();
        if(qtCalRule == null || qtCalRule.getCarryDown() == null){
            throw new KDBizException(ResManager.loadKDString("没有配置结转规则。", "QTCarryOverEvaluator_0", "wtc-wtes-business"));
        }
        // The version of the carry-down rule is picked by the instance's org end day; a missing
        // rule or version is an error.
        QTCarryDown carryDown = (QTCarryDown) qtCalRule.getCarryDown().getVersionByDate(std.getAttItemInstance().getOrgEndDay());
        if(carryDown == null){
            LOG.warn("QTDepartCarryOverEvaluator not found carryDown version");
            throw new KDBizException(ResManager.loadKDString("没有配置结转规则。", "QTCarryOverEvaluator_0", "wtc-wtes-business"));
        }
        // Without a departure setting or a vest day method, the group is left untouched: no nodes
        // are added and the detail is not zeroed.
        if(carryDown.getDepartCarryDown() == null ||
                StringUtils.isEmpty(carryDown.getDepartCarryDown().getVestDayMethod())){
            LOG.info("QTDepartCarryOverEvaluator info not found ");
            return;
        }
        // departValue holds the sum that moves to the departure item. For example, available 5 and
        // overdrawn 2 give 5 + (−2) = 3.
        BigDecimal departValue = BigDecimal.ZERO;
        for(QuotaAttItemValueStd quotaAttItemValueStd:stds){

            QuotaAttItemInstance parentAttItemInstance = quotaAttItemValueStd.getAttItemInstance();
            BigDecimal value = parentAttItemInstance.getItemValue();
            // Overdrawn amounts are stored as positive values, so they are subtracted from the
            // balance.
            if(QuotaAttItemType.OVERDRAWN == parentAttItemInstance.getQuotaAttItemType()){
                value = value.negate();
            }
            // Each source node gets a zero-valued copy that has that node as its only parent and
            // the carry-down rule as its evaluation rule, recording that its balance was cleared.
            QuotaAttItemValue subStds = quotaAttItemValueStd.unwrapAndCopy();
            subStds.getAttItemInstance().setItemValue(BigDecimal.ZERO);
            subStds.setParentDataNodes(Collections.singletonList(quotaAttItemValueStd));
            subStds.getEvaluationRule().clear();
            subStds.setEvaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"));
            subStds.setMatchedRule(std.getMatchedRule());
            quotaDataNodeList.add(subStds);
            //清零明细上对应类型的额度
            if(QuotaAttItemType.OVERDRAWN == parentAttItemInstance.getQuotaAttItemType()){
                qtLineDetail.setUseOdValue(BigDecimal.ZERO);
            }else if(QuotaAttItemType.AVAILABLE == parentAttItemInstance.getQuotaAttItemType()){
                qtLineDetail.setUsableValue(BigDecimal.ZERO);
            }else if(QuotaAttItemType.CARRYDOWN_DURATION == parentAttItemInstance.getQuotaAttItemType()){
                qtLineDetail.setCarryDownedValue(BigDecimal.ZERO);
            }else if(QuotaAttItemType.OVERDRAW_AVAILABLE == parentAttItemInstance.getQuotaAttItemType()){
                qtLineDetail.setCanBeOdValue(BigDecimal.ZERO);
            }
            // Overdraw-available is zeroed on the detail but is not part of the departure balance.
            if(QuotaAttItemType.OVERDRAW_AVAILABLE != parentAttItemInstance.getQuotaAttItemType()){
                departValue = departValue.add(value);
            }

        }
        //离职结转
        AttItemSpecData attItemSpecData = context.getInitParamMust("ATT_ITEM_SPEC", AttItemSpecData.class);

        // The spec of the configured departure item is looked up as of the chain date, so it
        // decides the unit of the new node.
        AttItemSpec itemSpec = attItemSpecData.getByBidAndDate(carryDown.getDepartCarryDown().getDepartAttItem(), context.getChainDate());


        //生成离职结转余额节点
        QuotaAttItemValue departStd = std.unwrapAndCopy();
        departStd.getAttItemInstance().setItemValue(departValue);
        departStd.getAttItemInstance().setAttItemSpec(itemSpec);
        departStd.getAttItemInstance().setUntil(AttitemUnitEnum.of(itemSpec.getUnit()));
        departStd.getAttItemInstance().setQuotaAttItemType(QuotaAttItemType.QUIT_DEPART);
        departStd.setMatchedRule(std.getMatchedRule());
        departStd.getEvaluationRule().clear();
        departStd.setEvaluationRule(EvaluationRuleModel.of(carryDown.getId(), "wtp_qtcarrydown"));

        // If this throws, the detail balances are already zeroed and the zero copies already added
        // to quotaDataNodeList.
        Date day = getVestDay(carryDown, context);
        if(day == null){
            throw new KDBizException(ResManager.loadKDString("离职结转的归属日期不能为空。", "QTDepartCarryOverEvaluator_0", "wtc-wtes-business"));
        }
        // The vest day is normalised with getZeroDate before it is stored.
        departStd.getAttItemInstance().setVestDay(WTCDateUtils.getZeroDate(day));
        departStd.getAttItemInstance().setVestType(VestTypeEnum.DEPART.getCode());

        qtLineDetail.setDepartValue(departValue);
        qtLineDetail.setVestType(VestTypeEnum.DEPART.getCode());
        // This overwrites the zero written above for a carried-down node with the new departure
        // total.
        qtLineDetail.setCarryDownedValue(departValue);

        quotaDataNodeList.add(departStd);

    }
    /**
     * Starts from the departure date and shifts it only when the method is end-of-employment and
     * delay is on. The shift is counted in natural days for NATURAL_DAY and in months otherwise;
     * for example, 10 March with a delay of 5 gives 15 March or 10 August.
     */
    private Date getVestDay(QTCarryDown carryDown, QuotaContextStd context) {

        Date vestDay = QuotaContextUtil.getDepartDate(context);
        //离职延期
        QTDepartCarryDown departCarryDown = carryDown.getDepartCarryDown();
        String vestDayMethod = departCarryDown.getVestDayMethod();
        //离职结转
        if(QTDepartVestDayEnum.QT_END_EMPLOYMENT.type.equals(vestDayMethod) && vestDay != null){
            if(departCarryDown.getDPDelay() && vestDay !=null ) {
                if(QTFloatUnitEnum.NATURAL_DAY == departCarryDown.getVestDayFloatUnit()){
                    vestDay = WTCDateUtils.addDays(vestDay, departCarryDown.getDepartCDDelay());
                }else{
                    vestDay = WTCDateUtils.add(vestDay, Calendar.MONTH, departCarryDown.getDepartCDDelay());
                }
            }
        }

        return vestDay;
    }


    /**
     * Copies the detail's ids, period, generation and use dates and balances as they stand when
     * called, and takes the change date from the caller.
     */
    public static QuotaDetail buildQuotaDetail(QTLineDetail qtLineDetail, Date changeDate){
        QuotaDetailCarryDwon quotaDetailCarryDwon = new QuotaDetailCarryDwon(qtLineDetail.getBid(),qtLineDetail.getAttFileVid(),qtLineDetail.getOrgId(),qtLineDetail.getQtTypeId(),qtLineDetail.getpCycleId(),
                qtLineDetail.getPeriodNum(), qtLineDetail.getSource(), qtLineDetail.getGenValue(), qtLineDetail.getGenStartDate(),
                qtLineDetail.getGenEndDate(), qtLineDetail.getUseStartDate(), qtLineDetail.getUseEndDate(),
                qtLineDetail.getOwnValue(), qtLineDetail.getOwnOdValue(), qtLineDetail.getUsableValue(), qtLineDetail.getCanBeOdValue(), changeDate);
        // The carried-down value is recorded as a departure carry.
        quotaDetailCarryDwon.setCarryValue(qtLineDetail.getCarryDownedValue(), CarryDwonType.DEPART_CARRY, Boolean.FALSE);
        return quotaDetailCarryDwon;
    }
}
