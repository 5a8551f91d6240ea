/*
 * Turns one person's finished attendance calculation for one day into stored output. commitStd is
 * the entry point: it builds the package metadata from the request and the "ATT_FILE", "ROSTER"
 * and "ATT_PERINFO" init params, collects extension node lists, and derives one attendance record
 * per persisted item. When the request asks for evaluation detail, it also builds a JSON tree of
 * phases, steps and buckets. All of this goes to DataPackageStoreManager in a single wrapper.
 * Record building must run before the JSON build, because it writes link parent ids onto data
 * nodes that the JSON step then reads.
 */
package kd.wtc.wtes.business.drouter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.jsondto.AccountPlanJsonDto;
import kd.wtc.wtbs.common.model.jsondto.AttitemJsonDto;
import kd.wtc.wtbs.common.model.jsondto.AttitemTrimJsonDto;
import kd.wtc.wtbs.common.model.jsondto.BucketJsonDto;
import kd.wtc.wtbs.common.model.jsondto.PhaseJsonDto;
import kd.wtc.wtbs.common.model.jsondto.StepJsonDto;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.datanode.StepDataResult;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.model.StoreExtendDataInfo;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;
import kd.wtc.wtes.business.storage.RecordAndPackageWrapper;
import kd.wtc.wtes.business.util.TieContextUtil;
import kd.wtc.wtes.common.enums.AccountStageTypeEnum;
import kd.wtc.wtes.common.enums.AccountStepEnum;
import kd.wtc.wtes.common.enums.CalculRuleTypeEnum;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * description: 考勤记录路由器
 */
public class AttRecordRouter extends AbstractDataPackageRouterStd {

    /**
     * Used only for the debug dump of the grouped formula nodes in
     * makeStoreExtendDataInfoByOriPackage.
     */
    private static final Log log = LogFactory.getLog(AttRecordRouter.class);
    /**
     * Init-param key for the ShiftTable; both record building and package metadata read it.
     */
    private static final String ROSTER = "ROSTER";
    /**
     * Sign attached to move-trim details in the evaluation JSON; plain trim details get "-".
     */
    private static final String ADD = "+";

    /**
     * Request-level fields (version, task, sub task, sharding index, priority, creator, create
     * time) are copied onto the package info after makePackInfoByOriPackage has filled the person,
     * org and shift fields.
     */
    @Override
    public void commitStd(DataPackageStd dataPackage) {
        TieRequestStd tieRequestStd = getTieRequestStd();
        // Decides whether the costly JSON detail tree is built at all.
        boolean saveEvaluationDetail = tieRequestStd.isSaveEvaluationDetail();
        DataPackageInfo packageInfo = makePackInfoByOriPackage(dataPackage);
        packageInfo.setInitParams(getInitParams());
        packageInfo.setVersion(tieRequestStd.getVersion());
        packageInfo.setTaskId(tieRequestStd.getTaskId());
        packageInfo.setCalculateDate(WTCDateUtils.toDate(getTieRequestStd().getCreateTime()));
        packageInfo.setCalculatorId(tieRequestStd.getCreateUserId());
        packageInfo.setPriority(tieRequestStd.getTaskPriority());
        packageInfo.setShardingIndex(tieRequestStd.getShardingIndex());
        packageInfo.setSubTaskId(tieRequestStd.getSubTaskId());
        packageInfo.setIncrDecrItem(dataPackage.getAttIncrDecrList());
        List<TieDataNodeStd> dataNodes = dataPackage.getAllDataNodes();
        StoreExtendDataInfo storeExtendDataInfo = makeStoreExtendDataInfoByOriPackage(dataPackage);
        // 生成考勤记录
        List<AttRecordModel> recordModelList = geneRecordModelListByDateNodes(dataNodes, dataPackage.getAttPersonId(), dataPackage.getChainDate());
        // Stays null when detail is not requested, so the wrapper then carries no JSON model.
        AccountPlanJsonDto phaseJsonDto = null;
        // 需要保存计算过程明细时构建计算过程JSON模型
        if (saveEvaluationDetail) {
            phaseJsonDto = transformerJsonDto(dataPackage);
        }
        DataPackageStoreManager dataPackageStoreManager = DataPackageStoreManager.getInstance();
        RecordAndPackageWrapper recordAndPackageWrapper = new RecordAndPackageWrapper(recordModelList, packageInfo, storeExtendDataInfo, phaseJsonDto);
        // The records, metadata, extension data and optional JSON are handed over together as one
        // unit.
        dataPackageStoreManager.store(recordAndPackageWrapper);
    }

    /**
     * 构建上下文数据包
     * @param dataPackage 数据包
     * @return StoreExtendDataInfo
     */
    private StoreExtendDataInfo makeStoreExtendDataInfoByOriPackage(DataPackageStd dataPackage){
        // Carries the package date range plus node lists keyed by step number for later use by the
        // store.
        StoreExtendDataInfo storeExtendDataInfo = new StoreExtendDataInfo();
        storeExtendDataInfo.setStartDate(dataPackage.getStartDate());
        storeExtendDataInfo.setEndDate(dataPackage.getEndDate());
        // Holds both the grouped formula nodes and the two fixed step lists added below.
        Map<String, Object> extendParams =  Maps.newHashMapWithExpectedSize(16);
        List<TieDataNodeStd> list = dataPackage.getDataNodesByPhaseNumber(AccountStageTypeEnum.EX_1050_S.getPhaseCode());
        // Only nodes of phase EX_1050_S whose unit type is FORMULA are kept, grouped by step
        // number, so each key maps to every formula node of that step.
        Map<String, List<TieDataNodeStd>> extendParams1 = list.stream().filter(nodeStd -> CalculRuleTypeEnum.FORMULA.getValue().equals(nodeStd.getStepIdentity().getTieUnitType()))
        .collect(Collectors.groupingBy(nodeStd -> nodeStd.getStepIdentity().getNumber()));
        if (log.isDebugEnabled()) {
            log.debug("TieDataNodeStd by ex formulap：{}", extendParams1);
        }
        extendParams.putAll(extendParams1);
        // These puts follow putAll, so the EX_1020_S and EX_1030_S keys always hold the step node
        // lists, replacing any formula group with the same number.
        extendParams.put(AccountStepEnum.EX_1020_S.getCode(), dataPackage.getDataNodesByStepNumber(AccountStageTypeEnum.EX_1050_S.getPhaseCode(), AccountStepEnum.EX_1020_S.getCode()));
        extendParams.put(AccountStepEnum.EX_1030_S.getCode(),dataPackage.getDataNodesByStepNumber(AccountStageTypeEnum.EX_1050_S.getPhaseCode(), AccountStepEnum.EX_1030_S.getCode()));
        storeExtendDataInfo.setExtendParams(extendParams);
        return storeExtendDataInfo;
    }

    /**
     * 获取考勤记录model
     *
     * @param dataNodes      数据节点
     * @param attPersonId    考勤人员id
     * @param chainDate      考勤日期
     * @return List<AttRecordModel>
     */
    public List<AttRecordModel> geneRecordModelListByDateNodes(List<TieDataNodeStd> dataNodes, long attPersonId, LocalDate chainDate) {
        // The roster is optional per day: when the person has no roster map or no entry for
        // chainDate, roster stays null and records get no date attribute or date type.
        ShiftTable shiftTableMap = (ShiftTable) getInitParam(ROSTER);
        Map<LocalDate, Roster> rosterMap = shiftTableMap.getByAttPersonId(attPersonId).getRosterSpecMap();
        Roster roster = null;
        if (CollectionUtils.isNotEmpty(rosterMap)) {
            roster = rosterMap.get(chainDate);
        }
        // Merged item values keyed by item id; the day's shift spec, or null when no roster
        // applies, is passed to the merge.
        Map<Long, AttItemValue> attItemValueMap = TieContextUtil.getAllHandleResultAttItemValue(dataNodes, null != roster ? roster.getShiftSpec() : null);
        // One timestamp per call, so every record built here shares the same calculation date.
        Date date = new Date();
        List<AttRecordModel> recordModelList = Lists.newArrayList();
        // Tracks item ids already turned into records; only the first qualifying node for an item
        // id produces a record.
        Set<Long> attItemIdSet = Sets.newHashSetWithExpectedSize(16);
        List<TieDataNodeStd> tieDataNodeStdList = TieContextUtil.reverseNodeList(dataNodes);
        // 存在dr_1010_s节点时，只保留该节点所在阶段及之后阶段的节点
        Optional<TieDataNodeStd> optional = dataNodes.stream().filter(ob -> ob.getStepIdentity().getPhaseIdentity().getNumber().equals(AccountStepEnum.DR_1010_S.getPhaseCode()) && ob.getStepIdentity().getNumber().equals(AccountStepEnum.DR_1010_S.getCode())).findFirst();
        if (optional.isPresent()) {
            TieDataNodeStd tieDataNodeStd = optional.get();
            int indexOptional = tieDataNodeStd.getStepIdentity().getPhaseIdentity().getIndex();
            tieDataNodeStdList = tieDataNodeStdList.stream().filter(ob -> ob.getStepIdentity().getPhaseIdentity().getIndex() >= indexOptional).collect(Collectors.toList());
        }
        // Groups by phase id in a LinkedHashMap, so phases keep the order in which they first
        // appear in the filtered list and nodes keep their list order within a phase; that order
        // decides which node wins the dedup.
        LinkedHashMap<Long, List<TieDataNodeStd>> phaseDataNodes = tieDataNodeStdList.stream().collect(Collectors.groupingBy(ob -> ob.getStepIdentity().getPhaseIdentity().getId(), LinkedHashMap::new, Collectors.toList()));
        Roster finalRoster = roster;
        phaseDataNodes.forEach((entry, dataNodeList) -> dataNodeList.forEach(node -> {
            List<AttItemInstance> attItemInstances = node.getAttItemInstances();
            for (AttItemInstance itemInstance : attItemInstances) {
                AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
                boolean persistence = attItemSpec.isPersistence();
                // Items not marked for persistence never produce a record.
                if (!persistence) {
                    continue;
                }
                Long attItemId = attItemSpec.getBid();
                // 同一考勤项目可能有多个AttItemValue，只取其中一个，按项目id去重
                if (attItemId == null || attItemIdSet.contains(attItemId)) {
                    continue;
                }
                //判断是否是合并转换后的数据节点，不是就继续
                if (itemInstance.getHandleFlag() == null || !itemInstance.getHandleFlag()) {
                    continue;
                }
                //取出合并后的attItemValue
                AttItemValue attItemValue = attItemValueMap.get(attItemId);
                // A flagged instance with no merged value is skipped without marking its id, so a
                // later node can still record that item.
                if (attItemValue == null) {
                    continue;
                }
                // The id is marked only after all checks pass, which keeps the first fully valid
                // node as the one recorded.
                attItemIdSet.add(attItemId);
                recordModelList.add(getAttRecordModel(node, attItemValue, itemInstance, date, finalRoster));
            }
        }));
        return recordModelList;
    }


    /**
     * 获取考勤项目结果实体model
     *
     * @param nodeStd       数据节点
     * @param attItemValue  合并后的考勤项目值
     * @param itemInstance  考勤项目实例
     * @param date          计算时间
     * @param roster        排班表
     * @return AttRecordModel
     */
    private AttRecordModel getAttRecordModel(TieDataNodeStd nodeStd, AttItemValue attItemValue, AttItemInstance itemInstance, Date date, Roster roster) {
        // Builds one record: ids come from the node and item spec, values from the merged
        // AttItemValue, and day attributes from the roster when present.
        AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
        // The record links back to the data node through its id, stored as the time bucket id.
        long timeBuckId = nodeStd.getId();
        AttRecordModel model = new AttRecordModel();
        model.setTimeBuckId(timeBuckId);
        long attItemId = attItemSpec.getBid();
        model.setAttItemId(attItemId);
        // The item's version id comes from its time sequence info, next to the business id above.
        long attItemFid = attItemSpec.getTimeSeqInfo().getVid();
        model.setAttItemFid(attItemFid);
        if (roster != null) {
            if (null != roster.getDateAttribute())  model.setDateAttributeId(roster.getDateAttribute().getId());
            if (null != roster.getDateType()) model.setDateType(roster.getDateType().getId());
        }
        boolean originalItem = attItemSpec.isOriginalItem();
        model.setOriginalItem(originalItem);
        DataType dataType = attItemSpec.getDataType();
        // Must run before getValueString, which reads the value and second fields this call sets
        // on the model.
        setRecordModelValue(nodeStd, attItemValue, attItemSpec, model);
        String unit = attItemSpec.getUnit();
        int dataAccuracy = attItemSpec.getDataAccuracy();
        String precisionTail = attItemSpec.getPrecisionTail();
        // Formats the stored number using the spec's unit, accuracy and tail rule; unsupported
        // combinations give "".
        String valueString = getValueString(dataType.code, model.getValue(), model.getValueSecondDecimal(), unit, dataAccuracy, precisionTail);
        model.setValueString(valueString);
        LabelSet<ILabel> labelSet = itemInstance.getExtraLabels();
        model.setLabelSet(labelSet);
        // Adjust results come from the node's own instance, while trim results below come from the
        // merged value's instance.
        model.setAttRecordAdjustResultList(itemInstance.getAttRecordAdjustResultList());
        model.setAttRecordTrimResultList(attItemValue.getAttItemInstance().getAttRecordTrimResultList());
        model.setCalDate(date);
        return model;
    }

    /**
     * 设置model默认值
     *
     * @param nodeStd       数据节点
     * @param attItemValue  合并后的考勤项目值
     * @param attItemSpec   考勤项目定义
     * @param model          考勤项目结果实体model
     */
    private void setRecordModelValue(TieDataNodeStd nodeStd, AttItemValue attItemValue, AttItemSpec attItemSpec, AttRecordModel model) {
        // Picks the stored numbers by data type: DURATION stores days and seconds, TIMES stores
        // the item value with seconds left at zero, and other types store zero for both.
        DataType dataType = attItemSpec.getDataType();
        BigDecimal value = BigDecimal.ZERO;
        BigDecimal valueSecond = BigDecimal.ZERO;
        switch (dataType) {
            case DURATION:
                value = attItemValue.getAttItemInstance().getDay();
                valueSecond = attItemValue.getAttItemInstance().getSecondDecimal();
                break;
            case TIMES:
                value = attItemValue.getAttItemInstance().getItemValue();
                break;
            default:
                break;
        }
        model.setValue(value);
        model.setValueSecondDecimal(valueSecond);
        long[] parentIds = attItemValue.getParentIds();
        // With no parents on the merged value the node's link parent set is left as it was.
        if (parentIds != null && parentIds.length > 0) {
            // 以合并值的父节点（去掉当前节点）加上当前节点的父节点作为关联父节点
            Set<Long> set = Arrays.stream(attItemValue.getParentIds()).boxed().collect(Collectors.toSet());
            set.remove(nodeStd.getId());
            set.addAll(Arrays.stream(nodeStd.getParentIds()).boxed().collect(Collectors.toSet()));
            // Stored on the node core; transformerJsonDto reads it back as the bucket's parent
            // list.
            nodeStd.getDataNodeCore().setLinkParentIdSet(set);
        }
    }

    /**
     * 根据原始数据包构造数据包实体信息
     * @param dataPackage 原始数据包
     * @return
     */
    private DataPackageInfo makePackInfoByOriPackage(DataPackageStd dataPackage){
        // Fills person, period, shift, org and employment fields for one person and one day from
        // the package and the init params.
        DataPackageInfo packageInfo = new DataPackageInfo();
        long attPersonId = dataPackage.getAttPersonId();
        packageInfo.setAttPersonId(attPersonId);
        LocalDate chainDate = dataPackage.getChainDate();
        Date ownDate = WTCDateUtils.toDate(chainDate);
        packageInfo.setOwnDate(ownDate);
        // The person's file is looked up for the chain date, so mode, org and job fields reflect
        // that day's file.
        AttFileCabinet attFileCabinet = (AttFileCabinet) getInitParam("ATT_FILE");
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, chainDate);
        String mode = attFileModel.getAttMode(chainDate).getCode();
        packageInfo.setMode(mode);
        long attPeriodId = dataPackage.getAttPeriodId();
        packageInfo.setAttPeriodId(attPeriodId);
        packageInfo.setPerAttPeriodId(dataPackage.getPerAttPeriodId());
        packageInfo.setPerAttPeriodPK(dataPackage.getPerAttPeriodPK());
        packageInfo.setPerAttBeginDate(dataPackage.getPerAttBeginDate());
        packageInfo.setPerAttEndDate(dataPackage.getPerAttEndDate());
        ShiftTable shiftTableMap = (ShiftTable) getInitParam(ROSTER);
        // Shift business id and version id are both taken from the shift in force on the chain
        // date.
        ShiftSpec shiftSpec = shiftTableMap.getByAttPersonId(attPersonId).getShiftSpec(chainDate);
        long shiftId = shiftSpec.getBid();
        packageInfo.setShiftId(shiftId);
        long shiftFid = shiftSpec.getId();
        packageInfo.setShiftFid(shiftFid);
        long attFileid = attFileModel.getTimeSeqInfo().getBid();
        packageInfo.setAttFileid(attFileid);
        long attFilevid = attFileModel.getTimeSeqInfo().getVid();
        packageInfo.setAttFileVid(attFilevid);
        Long org = attFileModel.getOrgId();
        packageInfo.setOrg(org);
        Long department = attFileModel.getAdminOrgId();
        packageInfo.setDepartment(department);
        long company = attFileModel.getCompanyId();
        packageInfo.setCompany(company);
        Long position = attFileModel.getPositionId();
        packageInfo.setPosition(position);
        Long job = attFileModel.getJobId();
        packageInfo.setJob(job);
        // Each org, company, position and job is resolved to the version valid on the chain date;
        // a missing version is stored as 0.
        AdminOrg adminOrgByDate = attFileCabinet.getAdminOrgByDate(department, chainDate);
        Company companyByDate = attFileCabinet.getCompanyByDate(company, chainDate);
        Position positionByDate = attFileCabinet.getPositionByDate(position, chainDate);
        Job jobByDate = attFileCabinet.getJobByDate(job, chainDate);
        long departmentVid = adminOrgByDate == null ? 0 : adminOrgByDate.getId();
        long companyVid = companyByDate == null ? 0 : companyByDate.getId();
        long positionVid = positionByDate == null ? 0 : positionByDate.getId();
        long jobVid = jobByDate == null ? 0 : jobByDate.getId();
        packageInfo.setCompanyVid(companyVid);
        packageInfo.setDepartmentVid(departmentVid);
        packageInfo.setPositionVid(positionVid);
        packageInfo.setJobVid(jobVid);
        AttendPersonData attendPersonData = (AttendPersonData) getInitParam("ATT_PERINFO");
        // When no person model exists for the day, manage scope and agreed workplace fields stay
        // unset.
        AttendPersonModel byBidAndDate = attendPersonData.getByBidAndDate(attFileModel, dataPackage.getChainDate());
        if (null != byBidAndDate) {
            CmpEmp cmpEmp = byBidAndDate.getCmpEmp();
            // A missing company-employee entry yields 0 for scope id, scope version and managing
            // scope.
            packageInfo.setManagescopeid(cmpEmp == null ? 0L : cmpEmp.getBid());
            packageInfo.setManagescopevid(cmpEmp == null ? 0L : cmpEmp.getId());
            packageInfo.setManagingScope(cmpEmp != null && cmpEmp.getManagingScope() != null ? cmpEmp.getManagingScope().longValue() : 0L);
            ContrWorkLoc contrWorkLoc = byBidAndDate.getContrWorkLoc();
            // Agreed workplace is set only when a contract work location exists for the day.
            if (null != contrWorkLoc) {
                packageInfo.setAgreedworkplace(contrWorkLoc.getId());
            }
        }
        packageInfo.setAffiliateadminorgid(attFileModel.getAffiliateAdminOrgBid());
        // The affiliate admin org version is resolved for the chain date, while its business id is
        // not.
        packageInfo.setAffiliateadminorgvid(attFileModel.getAffiliateAdminOrgVid(chainDate));
        packageInfo.setEmpgroup(attFileModel.getEmpGroup());
        packageInfo.setDependency(attFileModel.getDependencyId());
        packageInfo.setDependencytype(attFileModel.getDependencyType());
        packageInfo.setWorkplace(attFileModel.getWorkplace());
        packageInfo.setInitParams(getInitParams());
        return packageInfo;
    }

    /**
     * 构建计算过程JSON模型
     * @param dataPackage 原始数据包
     * @return AccountPlanJsonDto
     */
    private AccountPlanJsonDto transformerJsonDto(DataPackageStd dataPackage) {
        // Every bucket gets the package's chain date as its own date.
        LocalDate chainDate = dataPackage.getChainDate();
        Date ownDate = WTCDateUtils.toDate(chainDate);
        // Builds the phase and step skeleton first; buckets are attached to steps at the end by
        // mountBuckets.
        AccountPlanJsonDto accountPlanJsonDto = transferAccountPlanJsonByPackage(dataPackage);
        List<TieDataNodeStd> dataNodes = dataPackage.getAllDataNodes();
        List<BucketJsonDto> bucketJsonDtoList = new ArrayList<>(dataNodes.size());
        for (TieDataNodeStd dataNode : dataNodes) {
            // Marks whether this node is the leaf of its phase in the detail output.
            boolean lastInPhase = dataNode.isLeafInPhase();
            BucketJsonDto bucketJsonDto = new BucketJsonDto();
            bucketJsonDto.setBucketId(dataNode.getId());
            bucketJsonDto.setStepId(dataNode.getStepIdentity().getId());
            bucketJsonDto.setStepEntryId(dataNode.getStepIdentity().getStepEntryId());
            bucketJsonDto.setOwnDate(ownDate);
            // Rule id and rule source number are filled only when the node has an evaluation rule.
            if (Objects.nonNull(dataNode.getEvaluationRule())) {
                bucketJsonDto.setParamId(dataNode.getEvaluationRule().getId());
                bucketJsonDto.setEntityName(dataNode.getEvaluationRule().getRuleSourceNumber());
            }
            long[] parentIds = dataNode.getParentIds();
            List<Long> parentBucketIds = new ArrayList<>(parentIds.length);
            for (int i = 0; i < parentIds.length; i++) {
                parentBucketIds.add(parentIds[i]);
            }
            Set<Long> linkParentIdSet = dataNode.getDataNodeCore().getLinkParentIdSet();
            // A non-empty link parent set written during record building replaces the node's raw
            // parent ids.
            if (!CollectionUtils.isEmpty(linkParentIdSet)) {
                bucketJsonDto.setParentBucketId(new ArrayList<>(linkParentIdSet));
            } else {
                bucketJsonDto.setParentBucketId(parentBucketIds);
            }
            bucketJsonDto.setLastInPhase(lastInPhase);

            // Time buckets get type "0" and their full timing, shift and bill state detail; item
            // value nodes get type "1"; any other node type leaves the type unset.
            if (dataNode instanceof TimeBucketStd) {
                TimeBucketStd timeBucket = (TimeBucketStd) dataNode;
                bucketJsonDto.setType("0");
                bucketJsonDto.setStartDate(WTCDateUtils.toDate(timeBucket.getStartTime()));
                bucketJsonDto.setEndDate(WTCDateUtils.toDate(timeBucket.getEndTime()));
                bucketJsonDto.setShiftId(timeBucket.getShiftSpec().getId());
                bucketJsonDto.setShiftDate(WTCDateUtils.toDate(timeBucket.getShiftDate()));
                bucketJsonDto.setAttendanceStatus(timeBucket.getAttendanceStatuses());
                bucketJsonDto.setShiftSessionType(timeBucket.getTimeBucketPosition().code);
                bucketJsonDto.setShiftTimeBucketSeq(timeBucket.getShiftTimeBucketSeqId().toString());
                bucketJsonDto.setStartTimePointSource(timeBucket.getStartTimePointSource().getNumber());
                bucketJsonDto.setEndTimePointSource(timeBucket.getEndTimePointSource().getNumber());
                bucketJsonDto.setPunchCardTag(timeBucket.getPunchCardTag());
                bucketJsonDto.setShiftTimeProp(timeBucket.getShiftTimeBucketProperty().code);
                bucketJsonDto.setDateType(Objects.isNull(timeBucket.getDateType()) ? null : timeBucket.getDateType().getId());
                bucketJsonDto.setDateAttribute(Objects.isNull(timeBucket.getDateAttribute()) ? null : timeBucket.getDateAttribute().getName());
                bucketJsonDto.setDateAttributeEntry(Objects.isNull(timeBucket.getDateAttribute()) ? null : timeBucket.getDateAttribute());
                bucketJsonDto.setAttendanceBillTag(String.valueOf(timeBucket.getAttendanceBillTag().getStatus()));
                bucketJsonDto.setAbsenceBillState(timeBucket.getAbsenceBillState());
                bucketJsonDto.setTravelBillState(timeBucket.getTravelBillState());
                bucketJsonDto.setTimeBucketLabelList(timeBucket.getTimeBucketLabelList());
            } else if (dataNode instanceof AttItemValueStd) {
                bucketJsonDto.setType("1");
            }

            // Every item instance on the node is exported, persisted or not, unlike record
            // building.
            List<AttItemInstance> attItemInstances = dataNode.getAttItemInstances();
            List<AttitemJsonDto> attitemJsonDtos = new ArrayList<>(attItemInstances.size());
            for (AttItemInstance itemInstance : attItemInstances) {
                AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
                AttitemJsonDto attitemJsonDto = new AttitemJsonDto();
                attitemJsonDto.setAttitemId(attItemSpec.getId());
                attitemJsonDto.setNumber(attItemSpec.getNumber());
                attitemJsonDto.setDataType(attItemSpec.getDataType().code);
                attitemJsonDto.setDay(itemInstance.getDay());
                attitemJsonDto.setItemValue(itemInstance.getItemValue());
                attitemJsonDto.setItemType(attItemSpec.getItemType());
                attitemJsonDto.setOriginalItem(attItemSpec.isOriginalItem());
                attitemJsonDto.setSeconds(itemInstance.getSeconds());
                attitemJsonDto.setSecondDecimal(itemInstance.getSecondDecimal());
                attitemJsonDto.setUnit(attItemSpec.getUnit());
                // 调整明细
                List<AttRecordTrimResult> attRecordTrimResultList = itemInstance.getAttRecordTrimResultList();
                // Trim entries are added first with "-", then move-trim entries with "+", so the
                // list keeps that order.
                List<AttitemTrimJsonDto> attitemTrimJsonDtoList = Lists.newArrayListWithExpectedSize(16);
                addAttitemTrimJsonDto(attitemTrimJsonDtoList, attRecordTrimResultList,"-");
                List<AttRecordTrimResult> attRecordMoveTrimResultList = itemInstance.getAttRecordMoveTrimResultList();
                addAttitemTrimJsonDto(attitemTrimJsonDtoList, attRecordMoveTrimResultList,ADD);
                attitemJsonDto.setAttitemTrimJsonDtoList(attitemTrimJsonDtoList);
                attitemJsonDtos.add(attitemJsonDto);
            }
            bucketJsonDto.setAttitemList(attitemJsonDtos);
            bucketJsonDtoList.add(bucketJsonDto);
        }

        mountBuckets(accountPlanJsonDto, bucketJsonDtoList);
        return accountPlanJsonDto;
    }

    /**
     * 添加调整明细
     * @param attitemTrimJsonDtoList 调整dto明细
     * @param attRecordTrimResultList 调整关联考勤项目表记录
     * @param addFlag +/-标识
     */
    private void addAttitemTrimJsonDto(List<AttitemTrimJsonDto> attitemTrimJsonDtoList,List<AttRecordTrimResult> attRecordTrimResultList,String addFlag){
        // Null or empty source lists add nothing.
        if(!CollectionUtils.isEmpty(attRecordTrimResultList)){
            attRecordTrimResultList.forEach(ob->attitemTrimJsonDtoList.add(builtAttitemTrimJsonDto(ob,addFlag)));
        }
    }

    /**
     * 构造调整明细
     * @param attRecordTrimResult 调整关联考勤项目表记录
     * @param add +/-标识
     * @return AttitemTrimJsonDto
     */
    private AttitemTrimJsonDto builtAttitemTrimJsonDto(AttRecordTrimResult attRecordTrimResult,String add){
        // The DTO comes from the application context; when the result has no adjust record it is
        // returned with no fields set.
        AttitemTrimJsonDto attitemTrimJsonDto = (AttitemTrimJsonDto) WTCAppContextHelper.getBean(AttitemTrimJsonDto.class);
        AttRecordAdjust attRecordAdjust = attRecordTrimResult.getAttRecordAdjust();
        if(attRecordAdjust!=null){
            attitemTrimJsonDto.setStartDate(WTCDateUtils.toDate(attRecordAdjust.getStartDate()));
            attitemTrimJsonDto.setEndDate(WTCDateUtils.toDate(attRecordAdjust.getEndDate()));
            attitemTrimJsonDto.setTrimType(attRecordAdjust.getTrimType());
            attitemTrimJsonDto.setRevisionHisId(attRecordAdjust.getAdjustDetailId());
            // Trailing zeros are stripped, so an adjusted value of 1.500 is shown as 1.5.
            attitemTrimJsonDto.setValue(attRecordAdjust.getValueUpdate().stripTrailingZeros());
            attitemTrimJsonDto.setAttitemName(attRecordAdjust.getItemName());
            attitemTrimJsonDto.setRevisionAdd(add);
        }
        return attitemTrimJsonDto;
    }

    /**
     * 转换成计算过程JSON模型
     * @param dataPackage 原始数据包
     * @return
     */
    private AccountPlanJsonDto transferAccountPlanJsonByPackage(DataPackageStd dataPackage) {
        // Copies only names and ids of phases and steps in package order; buckets are attached
        // later.
        AccountPlanJsonDto accountPlanJsonDto = new AccountPlanJsonDto();
        List<PhaseDataResult<TieDataNodeStd>> phaseDataResultList = dataPackage.getPhaseDataResults();
        List<PhaseJsonDto> phaseJsonDtoList = new ArrayList<>(phaseDataResultList.size());

        for (PhaseDataResult<TieDataNodeStd> phase : phaseDataResultList) {
            PhaseJsonDto phaseJsonDto = new PhaseJsonDto();
            phaseJsonDto.setName(phase.getName());
            phaseJsonDto.setId(phase.getId());
            List<StepDataResult<TieDataNodeStd>> steps = phase.getStepDataResults();
            List<StepJsonDto> stepJsonDtoList = new ArrayList<>(steps.size());
            for (StepDataResult<TieDataNodeStd> step : steps) {
                StepJsonDto stepJsonDto = new StepJsonDto();
                stepJsonDto.setStepId(step.getId());
                stepJsonDto.setStepEntryId(step.getStepEntryId());
                stepJsonDto.setName(step.getName());
                stepJsonDtoList.add(stepJsonDto);
            }
            phaseJsonDto.setSteps(stepJsonDtoList);
            phaseJsonDtoList.add(phaseJsonDto);
        }
        accountPlanJsonDto.setPhaseList(phaseJsonDtoList);
        return accountPlanJsonDto;
    }

    /**
     * 设置数据节点
     */
    private void mountBuckets(AccountPlanJsonDto accountPlanJsonDto, List<BucketJsonDto> bucketJsonDtoList) {
        // Each step receives every bucket whose step entry id equals its own. A bucket matching no
        // step is left out of the tree, and every step scans the whole bucket list.
        List<PhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();
        for (PhaseJsonDto phase : phaseList) {
            List<StepJsonDto> steps = phase.getSteps();
            steps.forEach(stepJsonDto -> {
                Long stepEntryId = stepJsonDto.getStepEntryId();
                List<BucketJsonDto> filterBucketList = bucketJsonDtoList.stream().filter(bucketJsonDto -> bucketJsonDto.getStepEntryId().equals(stepEntryId)).collect(Collectors.toList());
                stepJsonDto.setBucketDto(filterBucketList);
            });
        }
    }

    /**
     * Data type "1" is formatted by unit: day uses the day value as is, hour and minute divide the
     * seconds by 3600 or 60, second prints the seconds unchanged, and any other unit gives "".
     * Data type "0" is formatted only with unit "time".
     */
    private static String getValueString(String dataType, BigDecimal value, BigDecimal valueSecond, String unit, int dataAccuracy, String precisionTail) {
        String result = "";
        if (HRStringUtils.equals(dataType, "1")) {
            switch (unit) {
                case "day":
                    result = scale(value, dataAccuracy,1, precisionTail);
                    break;
                case "hour":
                    // Example: 5400 seconds with accuracy 2 and the default tail rule gives 5400 /
                    // 3600 = "1.50".
                    result = scale(valueSecond, dataAccuracy, 60 * 60, precisionTail);
                    break;
                case "minute":
                    result = scale(valueSecond, dataAccuracy, 60, precisionTail);
                    break;
                case "second":
                    result = String.valueOf(valueSecond);
                    break;
                default:

                    break;

            }
        } else if (HRStringUtils.equals(dataType, "0") && HRStringUtils.equals(unit, "time")) {
            // A null value with the time unit returns "" instead of formatting.
            if (null == value){
                return result;
            }
            result = scale(value, dataAccuracy, 1, precisionTail);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Divides value by scale and rounds to dataaccuracy decimals with a legacy BigDecimal rounding
     * mode chosen by precisionTail.
     */
    private static String scale(BigDecimal value, int dataaccuracy, int scale, String precisionTail) {
        // 4 is BigDecimal.ROUND_HALF_UP, used for any tail code other than "2" and "3".
        int precision = 4;
        switch (precisionTail) {
            //不四舍五入，直接舍去
            case "2":
                precision = BigDecimal.ROUND_DOWN;
                break;
            //向上进位
            case "3":
                // 0 is BigDecimal.ROUND_UP, which rounds away from zero: 90 seconds over 60 at
                // accuracy 0 gives "2".
                precision = 0;
                break;
            default:
                break;
        }
        // Example with tail "2" (ROUND_DOWN): 100 seconds over 60 at accuracy 1 gives "1.6"
        // instead of the half-up "1.7".
        return value.divide(new BigDecimal(scale), dataaccuracy, precision).toString();
    }

}
