/*
 * Helpers for a per-period calculation chain in which each phase yields an AttPeriodSpliteModel
 * holding main rows and detail rows. dealDecision turns a phase's TiePointer into a go-on flag
 * plus a status, and adds each kept model to the result list. getPhaseTiePointer, getDecision and
 * isContinue then derive the next pointer from that pair and the phase decision configs. After the
 * chain, dealDetailDynamicObjectList merges details across phases, and getMainDysByDetail keeps
 * only the main rows those merged details point to. getBaseAttTotalData builds a fresh
 * total-record main row for one person period.
 */
package kd.wtc.wtes.business.util;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;
import kd.wtc.wtes.common.util.CollectionUtils;

public final class PeriodContextUtil {
    /**
     * 根据算后记录,处理返回的明细列表
     * 只需占用或只出现一次的顺延,占用或出现多次的累计
     */
    public static void dealDetailDynamicObjectList(List<AttPeriodSpliteModel> result, List<DynamicObject> detailDynamicObjectList) {
        //key = 考勤期间id + 考勤项目id
        Set<String> periodAttItemIdSet = Sets.newHashSetWithExpectedSize(16);

        //首先反序结果链
        List<AttPeriodSpliteModel> reverseNodeList = reverseNodeList(result);
        //按照环节分组, 得到map,key=环节id
        LinkedHashMap<Long, List<AttPeriodSpliteModel>> phaseDataNodes = reverseNodeList.stream().
                collect(Collectors.groupingBy(ob -> ob.getPhaseProperty().getId(), LinkedHashMap::new, Collectors.toList()));
        // Groups are visited in reversed chain order, so the last phase comes first. upNodeList
        // holds every node whose phase index is at or below the group's, still in reversed order.
        // periodAttItemIdSet is shared by all groups, so a period-plus-item key claimed by a later
        // phase hides the same key in every earlier phase. reverseNodeList has already replaced
        // each input model's detail collection with a reversed one, so the caller's models are
        // changed.
        phaseDataNodes.forEach((ps, dataNodeList) -> {
            //得到当前环节index
            int curindex = dataNodeList.get(0).getPhaseProperty().getIndex();
            //得到所有index小于或等于当前的节点 list
            List<AttPeriodSpliteModel> upNodeList = reverseNodeList.stream().filter(ob -> curindex >= ob.getPhaseProperty().getIndex()).collect(Collectors.toList());
            // Example for one key: phase 1 is OVERROAD with value 2, phase 2 is ADDALL with 3 and
            // phase 3 is ADDALL with 4. Phase 3 runs first and claims the key. The first OVERROAD
            // node holding the key in its upNodeList is phase 1, so phases 1 to 3 are summed to 9
            // and written into phase 3's detail. Phases 2 and 1 are then skipped.
            dataNodeList.forEach(node -> {
                //得到当前环节结果
                TiePhaseRusultEnum phaseResult = node.getPhaseProperty().getResult();
                //处理明细
                addDetailDys(detailDynamicObjectList, periodAttItemIdSet, node, upNodeList, phaseResult);
            });
        });

    }

    /**
     * Keeps input order and makes one copy per model.
     */
    public static List<AttPeriodSpliteModel> copyAttPeriodSpliteModelList(List<AttPeriodSpliteModel> attPeriodSpliteModelList) {
        List<AttPeriodSpliteModel> copyAttPeriodSpliteModelList = Lists.newArrayListWithExpectedSize(attPeriodSpliteModelList.size());
        for (AttPeriodSpliteModel attPeriodSpliteModel : attPeriodSpliteModelList) {
            copyAttPeriodSpliteModelList.add(copyAttPeriodSpliteModel(attPeriodSpliteModel));
        }
        return copyAttPeriodSpliteModelList;
    }

    /**
     * The copy shares the source's main collection and phase config, but its detail collection
     * holds new wtctd_atttotaldetail objects filled by HRDynamicObjectUtils.copy. Reordering the
     * copy's details or setting valuelong on them leaves the source's detail collection and detail
     * objects as they were.
     */
    private static AttPeriodSpliteModel copyAttPeriodSpliteModel(AttPeriodSpliteModel attPeriodSpliteModel) {
        DynamicObjectCollection copyDetailDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection mainDynamicObjects = attPeriodSpliteModel.getMainDynamicObjects();
        DynamicObjectCollection detailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
        for (DynamicObject dynamicObject : detailDynamicObjects) {
            DynamicObject deatilAttTotalDy = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
            HRDynamicObjectUtils.copy(dynamicObject, deatilAttTotalDy);
            copyDetailDynamicObjects.add(deatilAttTotalDy);
        }
        AttPeriodSpliteModel copyAttPeriodSpliteModel = new AttPeriodSpliteModel(mainDynamicObjects, copyDetailDynamicObjects);
        copyAttPeriodSpliteModel.setPhaseProperty(attPeriodSpliteModel.getPhaseProperty());
        return copyAttPeriodSpliteModel;
    }

    /**
     * The returned list is in reverse order but holds the input's own model objects. Each
     * non-empty detail collection is replaced on its model by a new, reversed collection, so the
     * same models seen through the input list also show reversed details.
     */
    private static List<AttPeriodSpliteModel> reverseNodeList(List<AttPeriodSpliteModel> result) {
        List<AttPeriodSpliteModel> tieDataNodeStdList = Lists.newArrayListWithExpectedSize(result.size());
        for (int i = result.size() - 1; i >= 0; i--) {
            AttPeriodSpliteModel attPeriodSpliteModel = result.get(i);
            tieDataNodeStdList.add(attPeriodSpliteModel);
            DynamicObjectCollection detailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
            if (!CollectionUtils.isEmpty(detailDynamicObjects)) {
                DynamicObjectCollection newDetailDynamicObjects = new DynamicObjectCollection();
                for (int j = detailDynamicObjects.size() - 1; j >= 0; j--) {
                    newDetailDynamicObjects.add(detailDynamicObjects.get(j));
                }
                attPeriodSpliteModel.setDetailDynamicObjects(newDetailDynamicObjects);
            }
        }
        return tieDataNodeStdList;
    }

    private static void addDetailDys(List<DynamicObject> detailDynamicObjectList, Set<String> periodAttItemIdSet, AttPeriodSpliteModel node, List<AttPeriodSpliteModel> upNodeList, TiePhaseRusultEnum phaseResult) {
        //拿到当前明细
        DynamicObjectCollection detailDynamicObjects = node.getDetailDynamicObjects();
        for (DynamicObject detail : detailDynamicObjects) {
            // If no main row matches attmain, perPeriodId is null and the key starts with the text
            // null.
            String perPeriodId = getPerPeriodId(node.getMainDynamicObjects(), detail.getLong("attmain"));
            //判断当前明细是否存在set中,存在, 则跳出当前循环
            String periodAttItemId = perPeriodId + "&&" + detail.getLong("attitemid");
            // add returns false when a later phase, or an earlier detail of this node, already
            // claimed the key, so each key yields at most one output detail. The key is claimed
            // before the result check, so for a result other than OVERROAD or ADDALL the detail is
            // dropped and the key stays taken.
            boolean add = periodAttItemIdSet.add(periodAttItemId);
            if (add) {
                //不存在, 判断当前节点是否可获取
                if (phaseResult == TiePhaseRusultEnum.OVERROAD) {
                    //直接添加
                    detailDynamicObjectList.add(detail);
                } else if (phaseResult == TiePhaseRusultEnum.ADDALL) {
                    //拿到所有可计算顺延除当前环节节点
                    List<AttPeriodSpliteModel> allValiteNodeList = getAllValiteNodes(upNodeList, periodAttItemId);
                    //当前计算后值合并
                    BigDecimal sumValue = getSumValue(allValiteNodeList, periodAttItemId);
                    // The sum overwrites this detail's own valuelong. The detail is not copied, so
                    // the model that holds it sees the new value.
                    detail.set("valuelong", sumValue);
                    detailDynamicObjectList.add(detail);
                }
            }

        }
    }

    /**
     * id is unboxed for the comparison, so rows match by numeric value. Returns the
     * attperattperiodid of the first main row with that id, or null when none matches.
     */
    private static String getPerPeriodId(List<DynamicObject> dynamicObjects, Long id) {
        return dynamicObjects.stream().filter(ob -> ob.getLong("id") == id)
                .map(ob -> ob.getString("attperattperiodid"))
                .findFirst().orElse(null);
    }

    /**
     * Adds the valuelong of matching details, but at most once per phase index. respectMap only
     * ever holds this one key and records the indexes already counted, so a second matching detail
     * in the same node is ignored. So is a node whose index is already counted. Within a node, the
     * first match in the current reversed detail order is the one counted. With no match the
     * result is BigDecimal.ZERO.
     */
    private static BigDecimal getSumValue(List<AttPeriodSpliteModel> allValiteNodeList, String periodAttItemId) {
        BigDecimal sumValue = BigDecimal.ZERO;
        Map<String, Set<Integer>> respectMap = Maps.newHashMapWithExpectedSize(16);
        for (AttPeriodSpliteModel attPeriodSpliteModel : allValiteNodeList) {
            int index = attPeriodSpliteModel.getPhaseProperty().getIndex();
            DynamicObjectCollection detailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
            for (DynamicObject detail : detailDynamicObjects) {
                String perPeriodId = getPerPeriodId(attPeriodSpliteModel.getMainDynamicObjects(), detail.getLong("attmain"));
                String curperiodAttItemId = perPeriodId + "&&" + detail.getLong("attitemid");
                Set<Integer> oldIndexSet = respectMap.computeIfAbsent(periodAttItemId, ob -> new HashSet<>(16));
                if (HRStringUtils.equals(periodAttItemId, curperiodAttItemId) && oldIndexSet.add(index)) {
                    sumValue = sumValue.add(detail.getBigDecimal("valuelong"));
                    respectMap.put(periodAttItemId, oldIndexSet);
                }
            }
        }
        return sumValue;
    }

    /**
     * Limits the sum to nodes whose index is at or above that of the first OVERROAD node holding
     * the key, which is included. Values in phases below it are not added. Without such a node,
     * every node at or below the current index is summed.
     */
    private static List<AttPeriodSpliteModel> getAllValiteNodes(List<AttPeriodSpliteModel> upNodeList, String periodattItemId) {
        AttPeriodSpliteModel attPeriodSpliteModel = getFirstOverLoadByPeriodattItemId(upNodeList, periodattItemId);
        if (attPeriodSpliteModel != null) {
            int index = attPeriodSpliteModel.getPhaseProperty().getIndex();
            return upNodeList.stream().filter(ob -> index <= ob.getPhaseProperty().getIndex()).collect(Collectors.toList());
        }
        return upNodeList;
    }

    /**
     * Scans upNodeList in its reversed order and returns the first OVERROAD node that has a detail
     * with the same period-plus-item key, or null.
     */
    private static AttPeriodSpliteModel getFirstOverLoadByPeriodattItemId(List<AttPeriodSpliteModel> upNodeList, String periodattItemId) {
        for (AttPeriodSpliteModel attPeriodSpliteModel : upNodeList) {
            TiePhaseRusultEnum result = attPeriodSpliteModel.getPhaseProperty().getResult();
            if (result != TiePhaseRusultEnum.OVERROAD) {
                continue;
            }
            DynamicObjectCollection detailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
            for (DynamicObject detail : detailDynamicObjects) {
                String perPeriodId = getPerPeriodId(attPeriodSpliteModel.getMainDynamicObjects(), detail.getLong("attmain"));
                String curPeriodattItemId = perPeriodId + "&&" + detail.getLong("attitemid");
                if (HRStringUtils.equals(periodattItemId, curPeriodattItemId)) {
                    return attPeriodSpliteModel;
                }
            }
        }
        return null;
    }

    /**
     * 根据算后明细,获取满足的主表明细
     */
    public static List<DynamicObject> getMainDysByDetail(List<DynamicObject> detailDynamicObjectList, List<AttPeriodSpliteModel> result) {
        // Main rows from every model are pooled, so a row present in several models can appear
        // more than once in the output. A row is kept when its id equals the attmain of some
        // merged detail.
        List<DynamicObject> mainDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        for (AttPeriodSpliteModel attPeriodSpliteModel : result) {
            mainDynamicObjects.addAll(attPeriodSpliteModel.getMainDynamicObjects());
        }
        //得到明细中的所有考勤主表id
        Set<Long> idList = detailDynamicObjectList.stream().map(ob -> ob.getLong("attmain")).collect(Collectors.toSet());
        //过滤主表
        return mainDynamicObjects.stream().filter(ob -> idList.contains(ob.getLong("id"))).collect(Collectors.toList());
    }

    /**
     * 处理决策
     */
    public static Tuple<Boolean, TieStatus> dealDecision(TiePointer pointer, List<AttPeriodSpliteModel> result,
                                                         AttPeriodSpliteModel attPeriodSpliteModel, TieAttPeriodContext tieAttPeriodContext, TiePhaseConfig phaseProperty) {
        // BREAK gives false with SUCCESS, TERMINATE false with EXCLUSION and ERROR false with
        // ERROR. CONTINUE gives true with SUCCESS without storing the model, and any other pointer
        // gives true with SUCCESS after storing it.
        switch (pointer) {
            case BREAK:
                //中断,跳出循环,返回
                return new Tuple<>(Boolean.FALSE, TieStatus.SUCCESS);
            case TERMINATE:
                //终止，终止本期间所有环节,跳出循环,返回
                return new Tuple<>(Boolean.FALSE, TieStatus.EXCLUSION);
            case ERROR:
                //异常，跳出循环,带有异常信息
                List<TieMessage> tieMessages = tieAttPeriodContext.getTieMessages();
                // attPeriodSpliteModel must be non-null here, since its messages are appended to
                // the context's shared message list.
                tieMessages.addAll(attPeriodSpliteModel.getTieMessages());
                return new Tuple<>(Boolean.FALSE, TieStatus.ERROR);
            case CONTINUE:

                break;
            default:
                //不为null, 放入结果集
                if (attPeriodSpliteModel != null) {
                    result.add(attPeriodSpliteModel);
                    //设置环节配置信息
                    attPeriodSpliteModel.setPhaseProperty(phaseProperty);
                }
                break;
        }
        return new Tuple<>(Boolean.TRUE, TieStatus.SUCCESS);
    }

    /**
     * Joins the text of ERROR-level messages in list order with no separator. Returns an empty
     * string when there are none.
     */
    public static String getErrorMsg(List<TieMessage> tieMessages) {
        StringBuilder errMsg = new StringBuilder();
        for (TieMessage tieMessage : tieMessages) {
            //错误信息
            if (tieMessage.getMsgLevel() == TieMsgLevel.ERROR) {
                errMsg.append(tieMessage.getMsg());
            }
        }
        return errMsg.toString();
    }

    /**
     * Only an EXCLUSION status with a non-empty config list reads the config at position index,
     * and that position must be within the list. A null entry, an empty list or any other status
     * falls back to defalutDecision, so EXCLUSION with no config yields CONTINUE.
     */
    public static TiePointer getDecision(int index, List<DecisionConfig> executorDecision, TieStatus status) {
        if (CollectionUtils.isEmpty(executorDecision) || status!=TieStatus.EXCLUSION) {
            return defalutDecision(status);
        }
        DecisionConfig decisionConfig = executorDecision.get(index);
        if (decisionConfig == null) {
            return defalutDecision(status);
        }
        return decisionConfig.getTp();
    }

    private static TiePointer defalutDecision(TieStatus status) {
        switch (status) {
            case SUCCESS:
                return TiePointer.NEXT;
            case EXCLUSION:
                return TiePointer.CONTINUE;
            default:
                return TiePointer.ERROR;
        }
    }

    /**
     * Returns true when the last decision let the chain go on (tuple null or key true) or when no
     * pointer is given. Otherwise only BREAK, TERMINATE or ERROR stop it. Example: TERMINATE gives
     * false with EXCLUSION, getPhaseTiePointer with no config turns that into CONTINUE, and this
     * returns true.
     */
    public static boolean isContinue(Tuple<Boolean, TieStatus> tuple, TiePointer phaseTiePointer) {
        if (tuple == null || tuple.getKey()){
            return true;
        }
        if (phaseTiePointer == null) {
            return true;
        }
        return !(TiePointer.BREAK == phaseTiePointer ||
                TiePointer.TERMINATE == phaseTiePointer ||
                TiePointer.ERROR == phaseTiePointer);
    }

    /**
     * When the tuple lets the chain go on, the caller's pointer passes through unchanged.
     * Otherwise the tuple's status goes through getDecision for phaseIndex.
     */
    public static TiePointer getPhaseTiePointer(Tuple<Boolean, TieStatus> tuple, TiePointer phaseTiePointer, int phaseIndex, List<DecisionConfig> decisionConfigList) {
        if (tuple== null || tuple.getKey()){
            return phaseTiePointer;
        }
        TieStatus resultTieStatus = tuple.getValue();
        return getDecision(phaseIndex, decisionConfigList, resultTieStatus);
    }

    /**
     * Builds a new main row for one person's attendance period, which is not saved here.
     * Department, company, position and job versions are looked up in the context's file cabinet
     * at the date getPeriodData returns for this period and file. Any of them that is not found is
     * stored as 0.
     */
    public static DynamicObject getBaseAttTotalData(TieAttPeriodContext tieAttPeriodContext, PerAttPeriod perAttPeriod,
                                                    AttendPersonModel personModel, AttFileModel attFileModel, MainEntityType mainEntityType){
        LocalDate chainDate = tieAttPeriodContext.getPeriodData(perAttPeriod, attFileModel);
        DynamicObject resDyn = new DynamicObject(mainEntityType);
        resDyn.set("versionid", tieAttPeriodContext.getVersion());
        resDyn.set("personid", perAttPeriod.getPersonId());
        resDyn.set("attperattperiodid", perAttPeriod.getId());
        resDyn.set("attperattperiodpk",perAttPeriod.getPrimaryId());
        resDyn.set("perattperiodid", perAttPeriod.getAttPeriodId());
        CmpEmp cmpEmp = personModel.getCmpEmp();
        resDyn.set("managescopevid", cmpEmp == null ? 0L : cmpEmp.getId());
        AttFileCabinet attFileCabinet = tieAttPeriodContext.getAttFileCabinet();
        AdminOrg adminOrgByDate = attFileCabinet.getAdminOrgByDate(attFileModel.getAdminOrgId(), chainDate);
        Company companyByDate = attFileCabinet.getCompanyByDate(attFileModel.getCompanyId(), chainDate);
        Position positionByDate = attFileCabinet.getPositionByDate(attFileModel.getPositionId(), chainDate);
        Job jobByDate = attFileCabinet.getJobByDate(attFileModel.getJobId(), chainDate);
        resDyn.set("departmentvid", adminOrgByDate == null ? 0L : adminOrgByDate.getId());
        resDyn.set("companyvid", companyByDate == null ? 0L : companyByDate.getId());
        resDyn.set("positionvid", positionByDate == null ? 0L : positionByDate.getId());
        resDyn.set("jobvid", jobByDate == null ? 0L : jobByDate.getId());
        resDyn.set("orgid", attFileModel.getOrgId());
        // reckoner is the user of the current request, and createtime is the moment the row is
        // built.
        resDyn.set("reckoner", RequestContext.get().getCurrUserId());
        resDyn.set("affiliateadminorgvid", attFileModel.getAffiliateAdminOrgVid(chainDate));
        resDyn.set("createtime",new Date());
        resDyn.set("perperiodbegindate", perAttPeriod.getPerAttBeginDate());
        resDyn.set("perperiodenddate", perAttPeriod.getPerAttEndDate());
        resDyn.set("attfileid", attFileModel.getTimeSeqInfo().getBid());
        resDyn.set("attfilevid", attFileModel.getTimeSeqInfo().getVid());
        return resDyn;
    }
}
