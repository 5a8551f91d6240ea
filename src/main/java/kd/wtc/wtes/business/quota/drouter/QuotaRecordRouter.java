/*
 * Turns a finished quota calculation package into stored attendance-item records and, on request,
 * a JSON tree of the calculation for detail display. commitStd builds package-level info first,
 * then walks the data nodes to pick which item instances become records, and only then builds the
 * optional phase/step/bucket JSON. That order matters because record building writes merged
 * parent-id sets onto the node cores, and the JSON step reads them back as each bucket's parent
 * list. Records, package info and the JSON travel together in one wrapper handed to the package
 * store manager.
 */
package kd.wtc.wtes.business.quota.drouter;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.model.jsondto.QuotaAccountPlanJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaAttitemJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaBucketJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaPhaseJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaRuleJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaStepJsonDto;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.datanode.QuotaStepDataResult;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;
import kd.wtc.wtes.business.quota.model.QuotaAttRecordModel;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaDataPackageStd;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.business.quota.storage.QuotaDataPackageStoreManager;
import kd.wtc.wtes.business.quota.storage.QuotaRecordAndPackageWrapper;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

public class QuotaRecordRouter extends AbstractQuotaDataPackageRouterStd {

    @Override
    public void commitStd(QuotaDataPackageStd dataPackage) {
        // The request decides both which attendance-file BIDs are saved and whether the evaluation
        // detail JSON is built.
        QuotaRequestStd quotaRequestStd = getQuotaRequestStd();
        //需要保存的考勤档案BID
        List<Long> needSaveBoIds = quotaRequestStd.getAttFileBoIds();
        // With no BIDs to save nothing is built or stored, not even the detail JSON.
        if (WTCCollections.isEmpty(needSaveBoIds)) {
            //这里就不再进行保存了，直接返回就好
            return;
        }
        List<QuotaDataNodeStd> dataNodes = dataPackage.getAllDataNodes();
        boolean saveEvaluationDetail = quotaRequestStd.isSaveEvaluationDetail();
        QuotaDataPackageInfo packageInfo = makePackInfoByOriPackage(dataPackage);
        // Must run before transformerJsonDto, because it sets the link parent-id sets that the
        // JSON buckets use as their parents.
        List<QuotaAttRecordModel> recordModelList = geneRecordModelListByDateNodes(dataNodes, packageInfo, needSaveBoIds);
        //输出一份到数据包存储
        QuotaAccountPlanJsonDto phaseJsonDto = null;
        if (saveEvaluationDetail) {
            phaseJsonDto = transformerJsonDto(dataPackage, packageInfo);
        }
        // The detail JSON is stored only alongside at least one record; if every instance was
        // filtered out, the JSON built above is dropped.
        if (!WTCCollections.isEmpty(recordModelList)) {
            QuotaDataPackageStoreManager dataPackageStoreManager = QuotaDataPackageStoreManager.getInstance();
            dataPackageStoreManager.store(new QuotaRecordAndPackageWrapper(recordModelList, packageInfo, phaseJsonDto));
        }

    }

    /**
     * Selects the item instances to persist and maps each to a record. An instance is kept only if
     * its file BID is requested, its spec is persistent with a non-null BID, it has an item type,
     * its handle flag is true, its split key has a value in the handled-value map, and the key has
     * not been seen yet.
     */
    private List<QuotaAttRecordModel> geneRecordModelListByDateNodes(List<QuotaDataNodeStd> dataNodes, QuotaDataPackageInfo packageInfo, List<Long> needSaveBoIds) {
        // Values are keyed by the same split string computed per instance below, so lookup and
        // de-duplication share one key.
        Map<String, QuotaAttItemValue> attItemValueMap = QuotaContextUtil.getAllHandleResultAttItemValue(dataNodes);
        List<QuotaAttRecordModel> recordModelList = Lists.newArrayList();
        //对于相同属性的相同值，进行过滤
        Set<String> attItemIdSpliteSet = Sets.newHashSetWithExpectedSize(16);
        //反转节点列表后按照阶段进行分组
        List<QuotaDataNodeStd> quotaDataNodeStdList = QuotaContextUtil.reverseNodeList(dataNodes);
        // Grouping into a LinkedHashMap keeps phases in the order they are first seen in the list
        // from reverseNodeList, and nodes within a phase keep that list's order, which decides
        // which duplicate is kept.
        LinkedHashMap<Long, List<QuotaDataNodeStd>> phaseDataNodes = quotaDataNodeStdList.stream().collect(Collectors.groupingBy(dataNode ->
            dataNode.getStepIdentity().getPhaseIdentity().getId(), LinkedHashMap::new, Collectors.toList()));
        phaseDataNodes.forEach((phaseId, dataNodeList) -> dataNodeList.forEach(node -> {
            List<QuotaAttItemInstance> attItemInstances = node.getAttItemInstances();
            for (QuotaAttItemInstance itemInstance : attItemInstances) {
                //如果bid不存在，那么就代表不需要保存
                if (!needSaveBoIds.contains(itemInstance.getAttFileBoId())) {
                    continue;
                }
                AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
                //只有持久化的属性项需要进行保存
                boolean persistence = attItemSpec.isPersistence();
                if (!persistence) {
                    continue;
                }
                Long attItemId = attItemSpec.getBid();
                if (attItemId == null) {
                    continue;
                }
                QuotaAttItemType quotaAttItemType = itemInstance.getQuotaAttItemType();
                if (quotaAttItemType == null) {
                    continue;
                }
                String attitemSpliteStr = QuotaContextUtil.getSpliteStr(itemInstance);
                // Checked before the handle-flag and value checks, but the key is only added after
                // both pass, so an instance rejected below does not block a later instance with
                // the same key.
                if (attItemIdSpliteSet.contains(attitemSpliteStr)) {
                    continue;
                }
                //只有入库的项目才进行输出
                if (itemInstance.getHandleFlag() == null || !itemInstance.getHandleFlag()) {
                    continue;
                }
                QuotaAttItemValue attItemValue = attItemValueMap.get(attitemSpliteStr);
                if (attItemValue == null) {
                    continue;
                }
                // Adding the key only here means a record exists for at most one instance per
                // split key.
                attItemIdSpliteSet.add(attitemSpliteStr);
                recordModelList.add(getAttRecordModel(node, attItemValue, itemInstance, packageInfo));
            }
        }));
        return recordModelList;
    }

    /**
     * Copies dates, ids, period data and vesting data from the instance onto a new record, with
     * package-level overrides for quota type and period number.
     */
    private QuotaAttRecordModel getAttRecordModel(QuotaDataNodeStd nodeStd, QuotaAttItemValue attItemValue, QuotaAttItemInstance itemInstance, QuotaDataPackageInfo packageInfo) {
        AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
        QuotaAttRecordModel model = new QuotaAttRecordModel();
        // Must come first: it sets the model value that is read back below for the numeric and
        // string forms of the item value.
        setRecordModelValue(nodeStd, attItemValue, attItemSpec, model);
        model.setGenStartDate(itemInstance.getGenStartDate());
        long timeBuckId = nodeStd.getId();
        model.setTimeBuckId(timeBuckId);
        model.setGenEndDate(itemInstance.getGenEndDate());
        model.setUseStartDate(itemInstance.getUseStartDate());
        model.setUseEndDate(itemInstance.getUseEndDate());
        model.setAttitemVid(itemInstance.getAttItemSpec().getId());
        model.setSourceAttitemId(itemInstance.getAttItemSpec().getBid());
        model.setQtTypeId(itemInstance.getQttypeId());
        Long qtTypeId = packageInfo.getQtTypeId();
        // A package quota type that is null or 0 leaves the instance's own quota type in place;
        // any other value replaces it.
        if (qtTypeId != null && qtTypeId != 0) {
            model.setQtTypeId(packageInfo.getQtTypeId());
        }
        model.setPeriodCircleId(itemInstance.getPeriodcircleId());
        model.setPeriodNum(itemInstance.getPeriodNum());
        Integer periodNum = packageInfo.getPeriodNum();
        // makePackInfoByOriPackage stores 0 when the package has no cycle, so in that case the
        // instance's period number is kept.
        if (periodNum != null && periodNum != 0) {
            model.setPeriodNum(packageInfo.getPeriodNum());
        }
        model.setSource(itemInstance.getSource() == null ? null : itemInstance.getSource().code);
        model.setBoId(itemInstance.getQtDetailId());
        model.setType(itemInstance.getQuotaAttItemType() == null ? null : itemInstance.getQuotaAttItemType().code);
        model.setAssignDate(itemInstance.getPeriodAttribtion());
        model.setCrossStartDate(itemInstance.getChangeSatrt());
        model.setCrossEndDate(itemInstance.getChangeEnd());
        BigDecimal value = model.getValue();
        model.setAttitemValue(value);
        int dataAccuracy = attItemSpec.getDataAccuracy();
        String precisionTail = attItemSpec.getPrecisionTail();
        // The string form is rounded to the spec's accuracy using its precision tail, see scale.
        model.setAttitemValueStr(scale(value, dataAccuracy, BigDecimal.ONE, precisionTail));
        model.setVestDay(itemInstance.getVestDay());
        model.setVestType(itemInstance.getVestType());
        model.setAttFileVid(itemInstance.getAttFileVId());
        return model;
    }

    /**
     * Rounds value to dataaccuracy decimal places by dividing by scale with a legacy BigDecimal
     * rounding-mode int. The default 4 is half-up, "2" gives 1 (down) and "3" gives 0 (up). For
     * 1.25 at accuracy 1: half-up gives 1.3, "2" gives 1.2, "3" gives 1.3. Trailing zeros are then
     * stripped and plain notation kept, so 2.50 becomes "2.5" and 100 stays "100" instead of
     * "1E+2". A null value yields null.
     */
    private static String scale(BigDecimal value, int dataaccuracy, BigDecimal scale, String precisionTail) {
        if (value == null) {
            return null;
        } else {
            int precision = 4;
            switch (precisionTail) {
                case "2":
                    precision = 1;
                    break;
                case "3":
                    precision = 0;
            }

            // Callers pass BigDecimal.ONE, so the divide only rescales and rounds without changing
            // the magnitude.
            return value.divide(scale, dataaccuracy, precision).stripTrailingZeros().toPlainString();
        }
    }

    /**
     * Sets the record value from the instance behind attItemValue, and when that value carries
     * parent ids, records on the node which buckets it came from.
     */
    private void setRecordModelValue(QuotaDataNodeStd nodeStd, QuotaAttItemValue attItemValue, AttItemSpec attItemSpec,
                                     QuotaAttRecordModel model) {
        BigDecimal value = attItemValue.getAttItemInstance().getItemValue();
        model.setValue(value);
        long[] parentIds = attItemValue.getParentIds();
        if (parentIds != null && parentIds.length > 0) {
            // Example: value parents {7, 9}, node id 9, node parents {3} gives {7, 3}; the node's
            // own id is removed so it is not listed as its own parent.
            Set<Long> set = Arrays.stream(attItemValue.getParentIds()).boxed().collect(Collectors.toSet());
            //上面的parent如果有自己就得进行移除
            set.remove(nodeStd.getId());
            set.addAll(Arrays.stream(nodeStd.getParentIds()).boxed().collect(Collectors.toSet()));
            // This set replaces the node's plain parent ids in the bucket JSON built later.
            nodeStd.getDataNodeCore().setLinkParentIdSet(set);
        }
    }

    /**
     * Collects per-package metadata shared by every record: request version, creator and time,
     * sharding index, person, attendance file, quota type, period number, bit map and extension
     * attributes.
     */
    private QuotaDataPackageInfo makePackInfoByOriPackage(QuotaDataPackageStd dataPackage) {
        QuotaRequestStd quotaRequestStd = getQuotaRequestStd();
        QuotaDataPackageInfo packageInfo = new QuotaDataPackageInfo();
        String version = quotaRequestStd.getVersion();
        packageInfo.setVersion(version);
        packageInfo.setCalculateDate(WTCDateUtils.toDate(quotaRequestStd.getCreateTime()));
        packageInfo.setCalculatorId(quotaRequestStd.getCreateUserId());
        packageInfo.setShardingIndex(quotaRequestStd.getShardingIndex());
        long attPersonId = dataPackage.getAttPersonId();
        packageInfo.setAttPersonId(attPersonId);
        //拿对应的档案
        LocalDate endDate = dataPackage.getChainDate();
        // The cabinet comes from the router's init parameters under "ATT_FILE".
        AttFileCabinet attFileCabinet = (AttFileCabinet) getInitParam("ATT_FILE");
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, endDate);
        long attFileId = attFileModel.getTimeSeqInfo().getBid();
        packageInfo.setAttFileId(attFileId);
        long attFileVid = attFileModel.getTimeSeqInfo().getVid();
        packageInfo.setAttFileVid(attFileVid);
        packageInfo.setQtTypeId(dataPackage.getQuotaTypeId());
        CircleRestVo circleRestVo = dataPackage.getCircleRestVo();
        // The cycle index becomes the period number; without a cycle 0 is stored, which
        // getAttRecordModel treats as no override.
        packageInfo.setPeriodNum(circleRestVo != null ? circleRestVo.getIndex().intValue() : 0);
        packageInfo.setBitMap(dataPackage.getBitMap());
        packageInfo.copyAllExtAttribute(dataPackage);
        return packageInfo;
    }

    /**
     * Builds the phase/step skeleton, turns every data node into a bucket with its rules, parents
     * and all item instances, then hangs buckets under their steps.
     */
    private QuotaAccountPlanJsonDto transformerJsonDto(QuotaDataPackageStd dataPackage, QuotaDataPackageInfo packageInfo) {
        // 把复合数据包组装成JSON对象
        QuotaAccountPlanJsonDto accountPlanJsonDto = transferAccountPlanJsonByPackage(dataPackage);

        // 获取所有步骤下的所有档期节点
        List<QuotaDataNodeStd> dataNodes = dataPackage.getAllDataNodes();
        List<QuotaBucketJsonDto> bucketJsonDtoList = new ArrayList<>(dataNodes.size());
        for (QuotaDataNodeStd dataNode : dataNodes) {
            // 当前节点是否是所在阶段的叶子节点
            boolean lastInPhase = dataNode.isLeafInPhase();
            QuotaBucketJsonDto bucketJsonDto = new QuotaBucketJsonDto();
            bucketJsonDto.setBucketId(dataNode.getId());
            bucketJsonDto.setStepId(dataNode.getStepIdentity().getId());
            List<EvaluationRuleModel> evaluationRules = dataNode.getEvaluationRule();
            // Rules are listed one by one and also joined by commas into the bucket's entity name,
            // for example sources A and B give "A,B".
            if (!CollectionUtils.isEmpty(evaluationRules)) {
                List<QuotaRuleJsonDto> quotaRuleJsonDtoList = Lists.newArrayListWithExpectedSize(16);
                for (EvaluationRuleModel evaluationRuleModel : evaluationRules) {
                    QuotaRuleJsonDto quotaRuleJsonDto = new QuotaRuleJsonDto();
                    quotaRuleJsonDto.setEntityName(evaluationRuleModel.getRuleSourceNumber());
                    quotaRuleJsonDto.setParamId(evaluationRuleModel.getId());
                    quotaRuleJsonDtoList.add(quotaRuleJsonDto);
                }
                bucketJsonDto.setQuotaRuleJsonDtoList(quotaRuleJsonDtoList);
                bucketJsonDto.setEntityName(StringUtils.join(evaluationRules.stream().map(EvaluationRuleModel::getRuleSourceNumber).collect(Collectors.toList()), ","));
            }

            long[] parentIds = dataNode.getParentIds();
            List<Long> parentBucketIds = new ArrayList<>(parentIds.length);
            for (int i = 0; i < parentIds.length; i++) {
                parentBucketIds.add(parentIds[i]);
            }
            // A non-empty link set written during record building takes precedence over the node's
            // own parent ids.
            Set<Long> linkParentIdSet = dataNode.getDataNodeCore().getLinkParentIdSet();
            if (!CollectionUtils.isEmpty(linkParentIdSet)) {
                bucketJsonDto.setParentBucketId(new ArrayList<>(linkParentIdSet));
            } else {
                bucketJsonDto.setParentBucketId(parentBucketIds);
            }
            bucketJsonDto.setLastInPhase(lastInPhase);
            bucketJsonDto.setType("1");
            List<QuotaAttItemInstance> attItemInstances = dataNode.getAttItemInstances();
            List<QuotaAttitemJsonDto> attitemJsonDtos = new ArrayList<>(attItemInstances.size());
            // Unlike record building, no persistence, handle-flag or duplicate filter applies, so
            // the JSON shows every instance.
            for (QuotaAttItemInstance itemInstance : attItemInstances) {
                AttItemSpec attItemSpec = itemInstance.getAttItemSpec();
                //不判断是否保存，所有属性项都输出
                QuotaAttitemJsonDto attitemJsonDto = new QuotaAttitemJsonDto();
                // Quota type always comes from the package, while period number comes from the
                // instance, unlike the record override rules.
                attitemJsonDto.setQtTypeId(packageInfo.getQtTypeId());
                attitemJsonDto.setPeriodNum(itemInstance.getPeriodNum());
                attitemJsonDto.setAttitemId(attItemSpec.getId());
                attitemJsonDto.setNumber(attItemSpec.getNumber());
                attitemJsonDto.setDataType(attItemSpec.getDataType().code);
                //取属性项分类
                attitemJsonDto.setItemType(attItemSpec.getItemType());
                int dataAccuracy = attItemSpec.getDataAccuracy();
                String precisionTail = attItemSpec.getPrecisionTail();
                // Same rounding as the stored record string, so the two displays agree.
                attitemJsonDto.setItemValueStr(scale(itemInstance.getItemValue(), dataAccuracy, BigDecimal.ONE, precisionTail));
                attitemJsonDto.setItemValue(itemInstance.getItemValue());
                attitemJsonDto.setOriginalItem(attItemSpec.isOriginalItem());
                attitemJsonDto.setUnit(attItemSpec.getUnit());
                attitemJsonDto.setGenStartDate(itemInstance.getGenStartDate());
                attitemJsonDto.setGenEndDate(itemInstance.getGenEndDate());
                attitemJsonDto.setUseStartDate(itemInstance.getUseStartDate());
                attitemJsonDto.setUseEndDate(itemInstance.getUseEndDate());
                attitemJsonDtos.add(attitemJsonDto);
            }
            bucketJsonDto.setQuotaAttitemList(attitemJsonDtos);
            bucketJsonDtoList.add(bucketJsonDto);
        }
        //将结构信息和数据最小单元组装成复合对象
        mountBuckets(accountPlanJsonDto, bucketJsonDtoList);
        return accountPlanJsonDto;
    }

    /**
     * For each step in the skeleton, attaches every bucket whose step id equals it; a bucket whose
     * step is not in any phase is not attached anywhere.
     */
    private void mountBuckets(QuotaAccountPlanJsonDto accountPlanJsonDto, List<QuotaBucketJsonDto> bucketJsonDtoList) {
        List<QuotaPhaseJsonDto> phaseList = accountPlanJsonDto.getPhaseList();
        for (QuotaPhaseJsonDto phase : phaseList) {
            List<QuotaStepJsonDto> steps = phase.getSteps();
            steps.forEach(stepJsonDto -> {
                Long stepId = stepJsonDto.getStepId();
                // Bucket step ids are Long, so equals compares values; the list is scanned once
                // per step.
                List<QuotaBucketJsonDto> filterBucketList = bucketJsonDtoList.stream().filter(bucketJsonDto -> bucketJsonDto.getStepId().equals(stepId)).collect(Collectors.toList());
                stepJsonDto.setBucketDto(filterBucketList);
            });
        }
    }

    /**
     * Copies phase names and step ids and names in package order, leaving buckets empty for
     * mountBuckets to fill.
     */
    private QuotaAccountPlanJsonDto transferAccountPlanJsonByPackage(QuotaDataPackageStd dataPackage) {
        QuotaAccountPlanJsonDto accountPlanJsonDto = new QuotaAccountPlanJsonDto();
        List<QuotaPhaseDataResult<QuotaDataNodeStd>> phaseDataResultList = dataPackage.getPhaseDataResults();
        List<QuotaPhaseJsonDto> phaseJsonDtoList = new ArrayList<>(phaseDataResultList.size());
        // 设置阶段
        for (QuotaPhaseDataResult<QuotaDataNodeStd> phase : phaseDataResultList) {
            QuotaPhaseJsonDto phaseJsonDto = new QuotaPhaseJsonDto();
            phaseJsonDto.setName(phase.getName());
            List<QuotaStepDataResult<QuotaDataNodeStd>> steps = phase.getStepDataResults();
            List<QuotaStepJsonDto> stepJsonDtoList = new ArrayList<>(steps.size());
            // 设置步骤
            for (QuotaStepDataResult<QuotaDataNodeStd> step : steps) {
                QuotaStepJsonDto stepJsonDto = new QuotaStepJsonDto();
                stepJsonDto.setStepId(step.getId());
                stepJsonDto.setName(step.getName());
                stepJsonDtoList.add(stepJsonDto);
            }
            phaseJsonDto.setSteps(stepJsonDtoList);
            phaseJsonDtoList.add(phaseJsonDto);
        }
        accountPlanJsonDto.setPhaseList(phaseJsonDtoList);
        return accountPlanJsonDto;
    }

}
