/*
 * Static helpers for the quota calculation context. The main path takes the data nodes of one
 * calculation, marks which attribute-item instances count ("handle flags"), walks the nodes in
 * reverse order grouped by phase, and for each distinct detail key sums the flagged values into
 * one new instance. The phase result decides which nodes join a sum: nodes in the same phase
 * index, or, for ADDALL, nodes from the nearest handled OVERROAD phase up to the current one. The
 * other helpers read shared objects from the context's init params and LINE-scope variables:
 * attendance files, employee dates, quota pools, rounding rules and cached line details. They also
 * build string keys and derive vest and use dates from carry-down settings.
 */
package kd.wtc.wtes.business.quota.util;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.round.RoundCalCulateServiceImpl;
import kd.wtc.wtbs.common.model.evaluation.RoundWrapper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTDepartCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTPoolHolder;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDepartVestDayEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTUnitEnum;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaDetailType;
import kd.wtc.wtes.business.quota.model.QuotaEmployeeData;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * Stateless holder of static helpers; the only static state is the logger and the two default item
 * ids.
 */
public final class QuotaContextUtil {

    /**
     * Used only by getDepartDate, and only when debug logging is on.
     */
    private static final Log LOG = LogFactory.getLog(QuotaContextUtil.class);

    /**
     *天单位额度的默认配置项
     */
    private static final Long DAY_QT_DEFAULT_ITEM = 2011734486974215168L;
    /**
     *小时单位额度的默认配置项
     */
    private static final Long HOUR_QT_DEFAULT_ITEM = 2011735134952226816L;

    /**
     * 计算出处理标识处理后的属性项值结果
     *
     * @param dataNodes
     * @return
     */
    public static Map<String, QuotaAttItemValue> getAllHandleResultAttItemValue(List<QuotaDataNodeStd> dataNodes) {
        // Keyed by getSpliteStr, so instances that differ in type, source, item or detail id get
        // separate results.
        Map<String, QuotaAttItemValue> attItemValueMap = Maps.newHashMapWithExpectedSize(16);
        // Flags must be set before the walk, because only instances whose flag is TRUE are
        // collected and summed below.
        setDataNodesHandleFlag(dataNodes);
        Set<String> attItemIdSpliteSet = Sets.newHashSetWithExpectedSize(20);
        // Reversed order makes nodes that come later in the input list be seen first, so for a
        // repeated key the latest node's instance is the one summed.
        List<QuotaDataNodeStd> quotaDataNodeStdList = reverseNodeList(dataNodes);
        // Grouping keeps the order in which each phase id first appears in the reversed list, so
        // phases are handled from the last one back to the first.
        LinkedHashMap<Long, List<QuotaDataNodeStd>> phaseDataNodes =
                quotaDataNodeStdList.stream().
                        collect(Collectors.groupingBy(ob -> ob.getStepIdentity().getPhaseIdentity().getId(),
                                LinkedHashMap::new,
                                Collectors.toList()));
        phaseDataNodes.forEach((entry, dataNodeList) -> {
            // Every node in the group has the same phase id, so the first node's phase index
            // stands for the whole group.
            int index = dataNodeList.get(0).getStepIdentity().getPhaseIdentity().getIndex();
            // Candidates are all nodes whose phase index is at most the current one; for ADDALL
            // phases the sum may reach back into these earlier phases.
            List<QuotaDataNodeStd> upNodeList =
                    quotaDataNodeStdList.stream()
                            .filter(ob -> index >= ob.getStepIdentity().getPhaseIdentity().getIndex())
                            .collect(Collectors.toList());
            dataNodeList.forEach(node -> {
                List<QuotaAttItemInstance> attItemInstances = node.getAttItemInstances();
                for (QuotaAttItemInstance itemInstance : attItemInstances) {
                    AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
                    Long attItemId = attItemSpec.getBid();
                    // 空值异常组装数据
                    if (Objects.isNull(attItemId)) {
                        continue;
                    }
                    QuotaAttItemType quotaAttItemType = itemInstance.getQuotaAttItemType();
                    if (Objects.isNull(quotaAttItemType)) {
                        continue;
                    }

                    // Example: type code T, source code S, item bid 100 and detail id 7 give the
                    // key "T&&S&&100&&7".
                    String attitemSpliteStr = getSpliteStr(itemInstance);
                    // The set makes the first flagged instance of a key win; a later instance with
                    // the same key, even in an earlier phase, is skipped, and unflagged (null or
                    // FALSE) instances never produce a result.
                    if (!attItemIdSpliteSet.contains(attitemSpliteStr) && null != itemInstance.getHandleFlag()
                            && itemInstance.getHandleFlag()) {
                        attItemIdSpliteSet.add(attitemSpliteStr);
                        attItemValueMap.put(attitemSpliteStr,
                                getAttItemValue(upNodeList, node, itemInstance));
                    }
                }
            });
        });
        return attItemValueMap;
    }

    /**
     * 反转DataNode集合
     *
     * @param dataNodeStdList 待反转的DataNode集合
     * @return 反转后
     */
    public static List<QuotaDataNodeStd> reverseNodeList(List<QuotaDataNodeStd> dataNodeStdList) {
        // Returns a new list; the input list is left in its order.
        List<QuotaDataNodeStd> quotaDataNodeStdList = Lists.newArrayListWithExpectedSize(dataNodeStdList.size());
        for (int i = dataNodeStdList.size() - 1; i >= 0; i--) {
            quotaDataNodeStdList.add(dataNodeStdList.get(i));
        }
        return quotaDataNodeStdList;
    }

    /**
     * 获取子类型，类型，属性为一致，并且在handleFlag为true的节点
     *
     * @param dataNodes
     * @param itemInstance
     * @return
     */
    private static QuotaDataNodeStd getFirstHandleFlagNode(List<QuotaDataNodeStd> dataNodes, QuotaAttItemInstance itemInstance) {
        AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
        for (QuotaDataNodeStd quotaDataNodeStd : dataNodes) {
            if (quotaDataNodeStd.getStepIdentity().getPhaseIdentity().getResult() != TiePhaseRusultEnum.OVERROAD) {
                continue;
            }
            List<QuotaAttItemInstance> attItemInstanceList = quotaDataNodeStd.getAttItemInstances();
            for (QuotaAttItemInstance attItemInstance : attItemInstanceList) {
                if (attItemInstance.getQuotaAttItemType() == itemInstance.getQuotaAttItemType()
                        && attItemInstance.getQtDetailId().equals(itemInstance.getQtDetailId())
                        && attItemInstance.getAttItemSpec() == attItemSpec
                        && attItemInstance.getHandleFlag() == TRUE
                        && attItemInstance.getSource() == itemInstance.getSource()) {
                    return quotaDataNodeStd;
                }
            }
        }
        return null;

    }

    /**
     * 格式化明细额度的唯一标识
     *
     * @param quotaAttItemInstance
     * @return
     */
    public static String getSpliteStr(QuotaAttItemInstance quotaAttItemInstance) {
        // A null detail id or bid is appended as "null"; the type and source must be non-null
        // because their code fields are read.
        Long attItemId = quotaAttItemInstance.getAttItemSpec().getBid();
        Long detailId = quotaAttItemInstance.getQtDetailId();
        QuotaAttItemType quotaAttItemType = quotaAttItemInstance.getQuotaAttItemType();
        QuotaDetailType sourceType = quotaAttItemInstance.getSource();
        // The "&&" separators keep the four parts apart so different combinations cannot form the
        // same string.
        return new StringBuilder(quotaAttItemType.code).append("&&").append(sourceType.code)
                .append("&&").append(attItemId).append("&&").append(detailId).toString();
    }

    /**
     * 设置处理标识
     * <p>note</p>
     * <p>根据处理标识合并
     * 处理标识：在本阶段内部，本阶段子阶段是否已经处理过</p>
     *
     * @param allDataNodes
     */
    public static void setDataNodesHandleFlag(List<QuotaDataNodeStd> allDataNodes) {
        // Only leaf nodes of a phase start the marking. Each leaf's own instances are all flagged
        // TRUE, and their keys are passed upward so that parents in the same phase do not count
        // the same key again.
        allDataNodes.stream().filter(QuotaDataNodeStd::isLeafInPhase).forEach(quotaDataNodeStd -> {
            Set<String> itemInstanceSet = Sets.newHashSetWithExpectedSize(16);
            List<QuotaAttItemInstance> attItemInstances = quotaDataNodeStd.getAttItemInstances();
            for (QuotaAttItemInstance attItemInstance : attItemInstances) {
                attItemInstance.setHandleFlag(TRUE);
                itemInstanceSet.add(getSpliteStr(attItemInstance));
            }

            String phaseNumber = quotaDataNodeStd.getStepIdentity().getPhaseIdentity().getNumber();

            List<QuotaDataNodeStd> parentNodes = quotaDataNodeStd.parentDataNodes();
            for (QuotaDataNodeStd parentNode : parentNodes) {
                // Each parent gets its own copy of the key set, so keys added on one upward branch
                // do not affect a sibling branch.
                setParentNodesHandleFlag(phaseNumber, parentNode, new HashSet<>(itemInstanceSet));
            }
        });
    }

    /**
     * 设置属性项处理标识
     * 父层节点layer相同 父节点的属性项结果：如果handleFlag已经设置过，不再设置handleFlag，如果没有设置过，则设置为true
     *
     * @param phaseNumber         引起此处处理的子节点阶段编号
     * @param parentDataNode
     * @param itemInstanceSet
     */
    private static void setParentNodesHandleFlag(String phaseNumber, QuotaDataNodeStd parentDataNode, Set<String> itemInstanceSet) {
        String parentNumber = parentDataNode.getStepIdentity().getPhaseIdentity().getNumber();
        //阶段编号相同
        if (HRStringUtils.equals(parentNumber, phaseNumber)) {
            List<QuotaAttItemInstance> attItemInstances = parentDataNode.getAttItemInstances();
            for (QuotaAttItemInstance attItemInstance : attItemInstances) {
                Set<String> tempSet = new HashSet<>();
                String specId = getSpliteStr(attItemInstance);
                //本阶段子阶段已经获取了
                if (itemInstanceSet.contains(specId)) {
                    // FALSE keeps the parent's value out of getAttItemValue's sum, since the
                    // child's value for this key is already counted.
                    attItemInstance.setHandleFlag(FALSE);
                } else {
                    Boolean flag = attItemInstance.getHandleFlag();
                    if (Objects.isNull(flag)) {
                        attItemInstance.setHandleFlag(true);
                        tempSet.add(specId);
                    }
                }
                // Adding the new key after the check means a grandparent with the same key will be
                // set to FALSE, so only the lowest unflagged node in the phase counts.
                itemInstanceSet.addAll(tempSet);
            }
            List<QuotaDataNodeStd> tieDataNodes = parentDataNode.parentDataNodes();
            for (QuotaDataNodeStd quotaDataNodeStd : tieDataNodes) {
                // A copy is passed again, so each ancestor chain sees only the keys gathered along
                // its own path.
                setParentNodesHandleFlag(phaseNumber, quotaDataNodeStd, new HashSet<>(itemInstanceSet));
            }
        }
    }

    /**
     * Keeps the nodes that contain the item spec. If a handled OVERROAD node exists among them,
     * drops every node in a phase with a lower index than that node. With the caller's upper bound
     * this gives the phase range from that OVERROAD phase to the current one; with no such node
     * all matching nodes stay.
     */
    private static List<QuotaDataNodeStd> getOverLoadNodeAttItemNodes(List<QuotaDataNodeStd> dataNodes, QuotaAttItemInstance itemInstance) {
        AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
        List<QuotaDataNodeStd> attItemDataNodes = dataNodes.stream()
                .filter(ob -> ob.containsAttItem(attItemSpec))
                .collect(Collectors.toList());
        //存在已处理的覆盖阶段节点时，只汇总该节点所在阶段及其后阶段的节点
        QuotaDataNodeStd firstQuotaDataNodeStd = getFirstHandleFlagNode(attItemDataNodes, itemInstance);
        if (firstQuotaDataNodeStd != null) {
            int index = firstQuotaDataNodeStd.getStepIdentity().getPhaseIdentity().getIndex();
            attItemDataNodes = attItemDataNodes.stream()
                    .filter(ob -> index <= ob.getStepIdentity().getPhaseIdentity().getIndex())
                    .collect(Collectors.toList());
        }
        return attItemDataNodes;
    }

    /**
     * 获取属性项值
     *
     * @param dataNodes
     * @param nodeStd
     * @param itemInstance
     * @return
     */
    private static QuotaAttItemValue getAttItemValue(List<QuotaDataNodeStd> dataNodes,
                                                     QuotaDataNodeStd nodeStd,
                                                     QuotaAttItemInstance itemInstance) {
        AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
        TiePhaseRusultEnum tiePhaseRusultEnum = nodeStd.getStepIdentity().getPhaseIdentity().getResult();
        List<QuotaDataNodeStd> attItemDataNodes = Lists.newArrayListWithExpectedSize(16);
        //取所有的节点，不受约束
        if (TiePhaseRusultEnum.ADDALL == tiePhaseRusultEnum) {
            attItemDataNodes = getOverLoadNodeAttItemNodes(dataNodes, itemInstance);
        } else {
            int index = nodeStd.getStepIdentity().getPhaseIdentity().getIndex();
            for (QuotaDataNodeStd quotaDataNodeStd : dataNodes) {
                // The item bid is compared with Objects.equals here, not the spec reference, so a
                // different spec object with the same bid still matches.
                if (quotaDataNodeStd.containsAttItem(attItemSpec)
                        && index == quotaDataNodeStd.getStepIdentity().getPhaseIdentity().getIndex()) {
                    List<QuotaAttItemInstance> attItemInstances = quotaDataNodeStd.getAttItemInstances();
                    for (QuotaAttItemInstance quotaAttItemInstance : attItemInstances) {
                        if (quotaAttItemInstance.getQuotaAttItemType() == itemInstance.getQuotaAttItemType()
                                && quotaAttItemInstance.getQtDetailId().equals(itemInstance.getQtDetailId())
                                && Objects.equals(quotaAttItemInstance.getAttItemSpec().getBid(), itemInstance.getAttItemSpec().getBid())
                                && quotaAttItemInstance.getSource() == itemInstance.getSource()) {
                            // The node is added once per matching instance it holds.
                            attItemDataNodes.add(quotaDataNodeStd);
                        }
                    }
                }
            }
        }
        return getAttItemValue(attItemDataNodes, itemInstance);
    }

    /**
     * 获取属性项值之和
     *
     * @param attItemDataNodes
     * @param quotaAttItemInstance
     * @return 属性项的和
     */
    private static QuotaAttItemValue getAttItemValue(List<QuotaDataNodeStd> attItemDataNodes, QuotaAttItemInstance quotaAttItemInstance) {
        AttItemSpec attItemSpec = quotaAttItemInstance.getAttItemSpec();
        BigDecimal valueTimes = BigDecimal.ZERO;
        Set<QuotaDataNodeStd> linkParentNodeSet = Sets.newHashSetWithExpectedSize(16);
        for (QuotaDataNodeStd quotaDataNodeStd : attItemDataNodes) {
            List<QuotaAttItemInstance> attItemInstances = quotaDataNodeStd.getAttItemInstances();
            for (QuotaAttItemInstance itemInstance : attItemInstances) {
                if (itemInstance.getAttItemSpec().equals(attItemSpec)
                        && quotaAttItemInstance.getQtDetailId().equals(itemInstance.getQtDetailId())
                        && itemInstance.getHandleFlag() == TRUE
                        && quotaAttItemInstance.getQuotaAttItemType() == itemInstance.getQuotaAttItemType()
                        && quotaAttItemInstance.getSource() == itemInstance.getSource()
                ) {
                    valueTimes = valueTimes.add(itemInstance.getItemValue());
                    linkParentNodeSet.add(quotaDataNodeStd);
                }
            }
        }
        // The sum is a new instance; everything except the value is copied from the template, so
        // the nodes' own instances are not changed.
        QuotaAttItemInstance sumItemInstance =
                new QuotaAttItemInstance(quotaAttItemInstance.getQtDetailId(),
                        attItemSpec, valueTimes, quotaAttItemInstance.getUntil(),
                        quotaAttItemInstance.getQuotaAttItemType(), quotaAttItemInstance.getSource(),
                        quotaAttItemInstance.getQttypeId(), quotaAttItemInstance.getPeriodcircleId(),
                        quotaAttItemInstance.getPeriodNum(), quotaAttItemInstance.getPeriodAttribtion(),
                        quotaAttItemInstance.getGenStartDate(), quotaAttItemInstance.getGenEndDate(),
                        quotaAttItemInstance.getUseStartDate(), quotaAttItemInstance.getUseEndDate(),
                        quotaAttItemInstance.getChangeSatrt(), quotaAttItemInstance.getChangeEnd());
        // 复制归属日期及档案信息
        sumItemInstance.setVestDay(quotaAttItemInstance.getVestDay());
        // These four fields are not constructor arguments and must be copied separately, or the
        // summed result would lose its vest and file data.
        sumItemInstance.setVestType(quotaAttItemInstance.getVestType());
        sumItemInstance.setAttFileVId(quotaAttItemInstance.getAttFileVId());
        sumItemInstance.setAttFileBoId(quotaAttItemInstance.getAttFileBoId());
        return QuotaAttItemValue.builder().parentDataNodes(linkParentNodeSet)
                .attItemInstance(sumItemInstance).build();
    }

    public static BigDecimal roundValue(QuotaContextStd contextstd, long roundRuleId, BigDecimal roundValue) {
        // A rule id of 0 means no rounding and returns the value unchanged; otherwise the id must
        // be present in the ROUND_SPEC map read from the context.
        if (roundRuleId == 0L) {
            return roundValue;
        }
        Map<Long, RoundWrapper> roundWrapperMap = (Map<Long, RoundWrapper>) contextstd.getInitParam("ROUND_SPEC");
        RoundWrapper roundWrapper = roundWrapperMap.get(roundRuleId);


        return RoundCalCulateServiceImpl.getInstance().roundCalculate(roundWrapper, roundValue);
    }

    /**
     * Without an attendance subject entry the start of the current cycle is used; otherwise the
     * start date of the current chain attendance file is used.
     */
    public static Date getBoStartDay(QuotaContextStd contextstd) {
        AttPersonRange attPersonRange = contextstd.getAttSubjectEntry();
        if (attPersonRange == null) {
            return contextstd.getCircleRestVo().getStartDate();
        }
        return attPersonRange.getCurrentChainAttFileInfo().getStartDate();
    }

    /**
     * 获取考勤档案
     *
     * @param contextstd
     * @return
     */
    public static AttFileModel getAttFileModle(QuotaContextStd contextstd) {
        // Uses the context's chain date as the lookup date.
        LocalDate endDate = contextstd.getChainDate();
        return getAttFileModle(contextstd, endDate);
    }

    /**
     * Looks the file up by attendance person id and date. When the subject entry and its current
     * chain file both exist, that file's base bo id is passed as well; otherwise null is passed.
     */
    public static AttFileModel getAttFileModle(QuotaContextStd contextstd, LocalDate chian) {
        AttFileCabinet attFileCabinet = contextstd.getInitParamMust("ATT_FILE", AttFileCabinet.class);

        Long curBoId = null;
        if (null != contextstd.getAttSubjectEntry() && null != contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo()) {
            curBoId = contextstd.getAttSubjectEntry().getCurrentChainAttFileInfo().getAttFileBaseBoId();
        }
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(contextstd.getAttPersonId(),
                chian,
                curBoId);

        return attFileModel;
    }

    /**
     * 获取考勤个人档案
     *
     * @param contextStd
     * @return
     */
    public static AttendPersonModel getAttendPersonData(QuotaContextStd contextStd) {
        // Returns null when no attendance file or no ATT_PERINFO data is found; otherwise the
        // person data for the file at the chain date.
        AttFileModel attFileModel = getAttFileModle(contextStd);
        if (null == attFileModel) {
            return null;
        }
        AttendPersonData attendPersonData = contextStd.getInitParamMust("ATT_PERINFO", AttendPersonData.class);
        if (attendPersonData == null) {
            return null;
        }
        return attendPersonData.getByBidAndDate(attFileModel, contextStd.getChainDate());
    }

    /**
     * 获取考勤个人档案
     *
     * @param contextStd
     * @return
     */
    public static AttendPersonModel getAttendPersonData(QuotaContextStd contextStd, LocalDate chian) {
        // The attendance file is found through the context's chain date; the given date is used
        // only for the person-data lookup.
        AttFileModel attFileModel = getAttFileModle(contextStd);
        if (null == attFileModel) {
            return null;
        }
        AttendPersonData attendPersonData = contextStd.getInitParamMust("ATT_PERINFO", AttendPersonData.class);
        if (attendPersonData == null) {
            return null;
        }
        return attendPersonData.getByBidAndDate(attFileModel, chian);
    }

    /**
     * Returns the employee's leave date taken from the FIRST_EMPLOYEE_STARTDAY data by employee
     * id, but only when it is on or after the chain date. Both dates are cut to midnight before
     * comparing. A leave date on the chain day itself is returned; one a day earlier gives null,
     * as does a missing file, map or entry.
     */
    public static Date getDepartDate(QuotaContextStd contextstd) {
        AttFileModel attFileModel = getAttFileModle(contextstd);
        if (null == attFileModel) {
            return null;
        }
        Long employeeId = attFileModel.getEmployeeId();
        QuotaEmployeeData quotaEmployeeData =
                (QuotaEmployeeData) contextstd.getInitParamMust("FIRST_EMPLOYEE_STARTDAY", QuotaEmployeeData.class);
        Map<Long, Date> map = quotaEmployeeData.getEmployeeEndDate();

        if (map == null) {
            return null;
        }
        Date departDay = map.get(employeeId);
        if (departDay == null) {
            return null;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("DepartDate{}", WTCDateUtils.date2Str(departDay, "yyyy.MM.dd"));
        }
        // Cutting both sides to midnight compares whole days, so a time of day on either side does
        // not change the result.
        departDay = WTCDateUtils.getZeroDate(departDay);
        Date endDay = WTCDateUtils.toDate(contextstd.getChainDate());
        endDay = WTCDateUtils.getZeroDate(endDay);
        if (departDay.compareTo(endDay) >= 0) {
            return departDay;
        }
        return null;
    }

    /**
     * 获取员工入职日期
     *
     * @param contextstd
     * @return
     */
    public static Date getJoinDate(QuotaContextStd contextstd) {
        // The map is keyed by the attendance file bid, unlike the leave-date map, which is keyed
        // by the employee id.
        AttFileModel attFileModel = getAttFileModle(contextstd, contextstd.getChainDate());
        if (null == attFileModel) {
            return null;
        }
        QuotaEmployeeData quotaEmployeeData =
                (QuotaEmployeeData) contextstd.getInitParamMust("FIRST_EMPLOYEE_STARTDAY", QuotaEmployeeData.class);
        Map<Long, Date> map = quotaEmployeeData.getEarlistEmployeeStartDay();
        if (map != null) {
            return map.get(attFileModel.getBid());
        }
        return null;
    }

    /**
     * 获取当前额度明细
     *
     * @param context
     * @param attFileBoId
     * @param periodNum
     * @param qtTypeId
     * @param cycSet
     * @return
     */
    public static List<QTLineDetail> getLineDetails(QuotaContextStd context, Long attFileBoId,
                                                    int periodNum, long qtTypeId, long cycSet) {
        // The LINE-scope cache keyed by file, quota type, cycle set and period wins. When it is
        // empty or missing, the QT_POOL holder is asked, and only entries whose pCycleId equals
        // cycSet are kept.
        List<QTLineDetail> qtLineDetails = new ArrayList<>();
        //先尝试去内存的lineQt数据
        String preKey = DetailLogicKey.getIndexKey(attFileBoId, qtTypeId, cycSet, periodNum);
        qtLineDetails = (List<QTLineDetail>) context.getVariable(preKey, VScope.LINE);
        if (CollectionUtils.isEmpty(qtLineDetails)) {
            //去额度池获取
            QTPoolHolder qtPoolHolder = context.getInitParamMust("QT_POOL", QTPoolHolder.class);
            qtLineDetails = qtPoolHolder.getQtPoolByFileBoId(attFileBoId, periodNum, qtTypeId);
            qtLineDetails = qtLineDetails.stream()
                    .filter(qt -> qt.getpCycleId() == cycSet)
                    .collect(Collectors.toList());
        }
        return qtLineDetails;
    }

    /**
     * 获取结算标识
     *
     * @param attFileBoid
     * @param quotaTypleId
     * @return
     */
    public static String getSettlementKey(Long attFileBoid, Long quotaTypleId) {
        // Example: file 5 and quota type 9 give "settlement:5:9".
        return "settlement:" + attFileBoid + ":" + quotaTypleId;
    }

    /**
     * 获取计算到的所有区间号
     *
     * @param attFileBoid
     * @param quotaTypleId
     * @return
     */
    public static String getCalculatePeriodNums(Long attFileBoid, Long quotaTypleId) {
        // Key of the LINE variable that holds the list of period numbers already calculated in
        // memory; getBeforeCurPeriodNum reads it.
        return "calculate:" + attFileBoid + ":" + quotaTypleId;
    }

    /**
     * 获取额度跨周期结转key
     *
     * @param attFileBoid
     * @param quotaTypleId
     * @param periodNum
     * @return
     */
    public static String getCrossCarryDwon(Long attFileBoid, Long quotaTypleId, int periodNum) {
        // Example: file 5, quota type 9, period 3 give "cross:5:9:3".
        return "cross:" + attFileBoid + ":" + quotaTypleId + ":" + periodNum;
    }

    /**
     * 获取当前额度明细的前置额度明细
     *
     * @param attFileBoId
     * @return
     */
    public static List<QTLineDetail> getBeforeCurPeriodNum(QuotaContextStd contextStd, Long attFileBoId, int periodNum, Long qtTypeId, Long cycleId) {
        QTPoolHolder qtPoolHolder = contextStd.getInitParamMust("QT_POOL", QTPoolHolder.class);
        List<QTLineDetail> berforPeriodNumDetails = new ArrayList<>();
        List<QTLineDetail> berforPeriodPoolDetails = qtPoolHolder.getBeforeCurPeriodNumQtPool(attFileBoId, periodNum, qtTypeId);
        String periodKey = QuotaContextUtil.getCalculatePeriodNums(attFileBoId, qtTypeId);
        List<Integer> periodNums = (List<Integer>) contextStd.getVariable(periodKey, VScope.LINE);
        //排除已在内存中计算过的区间
        berforPeriodPoolDetails = berforPeriodPoolDetails
                .stream()
                .filter(qtLineDetail -> !periodNums.contains(qtLineDetail.getPeriodNum()))
                .collect(Collectors.toList());
        berforPeriodNumDetails.addAll(berforPeriodPoolDetails);
        for (Integer num : periodNums) {
            if (num < periodNum) {
                String qtLineKey = DetailLogicKey.getIndexKey(attFileBoId, qtTypeId, cycleId, num);
                List<QTLineDetail> qtLineDetails = (List<QTLineDetail>) contextStd.getVariable(qtLineKey, VScope.LINE);
                if (CollectionUtils.isNotEmpty(qtLineDetails)) {
                    berforPeriodNumDetails.addAll(qtLineDetails);
                }
            }

        }
        return berforPeriodNumDetails;
    }

    /**
     * 额度配置策略设置到缓存
     *
     * @param attFileBid
     * @param contextStd
     * @param qtCalRule
     */
    public static void setEmptyDetailLineCache(long attFileBid,
                                               QuotaContextStd contextStd,
                                               QTCalRule qtCalRule,
                                               QTGenConfigEntry qtGenConfigEntry) {
        // The key uses the context's quota type, cycle set id and cycle index, so a later lookup
        // must build it from the same values.
        String qtLineKey = DetailLogicKey.getIndexKey(attFileBid, contextStd.getQuotaTypeId(),
                contextStd.getCircleRestVo().getCycSetId(), contextStd.getCircleRestVo().getIndex());
        // Prefixes keep the rule and the config entry under separate keys that share the same line
        // key.
        String rule = "rule" + qtLineKey;
        String configEntry = "configEntry" + qtLineKey;
        contextStd.setVariable(rule, qtCalRule, VScope.LINE);
        contextStd.setVariable(configEntry, qtGenConfigEntry, VScope.LINE);
    }

    /**
     * Reads only the LINE cache for the current file, quota type, cycle set and cycle index. It
     * gives an empty list when no attendance file is found, and whatever the cache holds, possibly
     * null, otherwise.
     */
    public static List<QTLineDetail> getLineDetail(QuotaContextStd context) {
        AttFileModel attFileModel = getAttFileModle(context);
        if (null == attFileModel) {
            return new ArrayList<>();
        }
        Long periodcircleId = context.getCircleRestVo().getCycSetId();
        int perNum = context.getCircleRestVo().getIndex();

        String key = DetailLogicKey.getIndexKey(attFileModel.getBid(), context.getQuotaTypeId(), periodcircleId, perNum);
        List<QTLineDetail> qtDetails = (List<QTLineDetail>) context.getVariable(key, VScope.LINE);
        return qtDetails;
    }

    /**
     * 获取命中到的额度配置
     *
     * @param context
     * @param qtCalRules
     * @return
     */
    public static QTCalRule getMatchRule(QuotaContextStd context, List<QTCalRule> qtCalRules) {
        if (CollectionUtils.isEmpty(qtCalRules)) {
            return null;
        }
        for (QTCalRule qtCalRule : qtCalRules) {
            QTGenConfig genConfig = qtCalRule.getGenConfig().getVersionByDate(context.getChainDate());
            if (context.getQuotaTypeId().equals(genConfig.getQtType().getId())) {
                return qtCalRule;
            }
        }
        return null;
    }

    /**
     * 获取结算用的离职日期
     *
     * @param carryDown
     * @param context
     * @return
     */
    public static Date getDepartVestDay(QTCarryDown carryDown, QuotaContextStd context) {
        // The base is getDepartDate, so this is null when the leave date is missing or before the
        // chain date.
        Date vestDay = getDepartDate(context);
        QTDepartCarryDown departCarryDown = carryDown.getDepartCarryDown();
        String vestDayMethod = departCarryDown.getVestDayMethod();

        // The delay is applied only when the vest-day method is end of employment, a leave date
        // exists and the delay switch is on. Natural-day units add days; any other unit uses
        // WTCDateUtils.add with unit code 2.
        if (QTDepartVestDayEnum.QT_END_EMPLOYMENT.type.equals(vestDayMethod)
                && vestDay != null && departCarryDown.getDPDelay()
                && vestDay != null) {
            if (QTFloatUnitEnum.NATURAL_DAY == departCarryDown.getVestDayFloatUnit()) {
                vestDay = WTCDateUtils.addDays(vestDay, departCarryDown.getDepartCDDelay());
            } else {
                vestDay = WTCDateUtils.add(vestDay, 2, departCarryDown.getDepartCDDelay());
            }
        }
        return vestDay;
    }

    /**
     * 获取额度明细业务用的归属日
     *
     * @param referenDate
     * @param carryDown
     * @return
     */
    public static Date getBusinessVestDay(Date referenDate, QTCarryDown carryDown) {
        if (TRUE.equals(carryDown.getVDDelay())) {
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getVestDayFloatUnit()) {
                referenDate = WTCDateUtils.addDays(referenDate, carryDown.getVestDayDelay());
            } else {
                referenDate = WTCDateUtils.add(referenDate, 2, carryDown.getVestDayDelay());
            }
        }
        return referenDate;
    }

    /**
     * 获取额度明细的使用日期
     *
     * @param carryDown
     * @param instance
     * @return
     */
    public static Map<String, Date> getCdUseDate(QTCarryDown carryDown, QuotaAttItemInstance instance) {
        // Each end of the range takes the instance's use start date when its config is
        // QT_DATE_START, and the use end date for any other value. For example, both configs set
        // to QT_DATE_START give a range that starts and ends on the use start date before delays.
        Date useStartDate = QTDateConfigTypeEnum.QT_DATE_START == carryDown.getCarryStartDate() ?
                instance.getUseStartDate() : instance.getUseEndDate();
        Date useEndDate = QTDateConfigTypeEnum.QT_DATE_START == carryDown.getCarryEndDate() ?
                instance.getUseStartDate() : instance.getUseEndDate();
        // The start and end delays are applied on their own, each only when its flag is TRUE, with
        // the same unit rule as the vest-day helpers.
        if (TRUE.equals(carryDown.getStartDelay())) {
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getStartFloatUnit()) {
                useStartDate = WTCDateUtils.addDays(useStartDate, carryDown.getsDelay());
            } else {
                useStartDate = WTCDateUtils.add(useStartDate, 2, carryDown.getsDelay());
            }
        }
        if (TRUE.equals(carryDown.getEndDelay())) {
            if (QTFloatUnitEnum.NATURAL_DAY == carryDown.getEndFloatUnit()) {
                useEndDate = WTCDateUtils.addDays(useEndDate, carryDown.geteDelay());
            } else {
                useEndDate = WTCDateUtils.add(useEndDate, 2, carryDown.geteDelay());
            }
        }
        // Callers read the results under the keys "start" and "end".
        Map<String, Date> map = new HashMap<>(4);
        map.put("start", useStartDate);
        map.put("end", useEndDate);
        return map;
    }

    public static Long getQTDefaultItem(QTUnitEnum unit) {
        // Only the DAY unit picks the day item; any other unit, null included, gets the hour item.
        if (QTUnitEnum.DAY == unit) {
            return DAY_QT_DEFAULT_ITEM;
        } else {
            return HOUR_QT_DEFAULT_ITEM;
        }
    }
}
