/*
 * Gathers what quota calculation needs for the "QT_ATT_RECORD_DETAIL" category and returns it in
 * one AttRecordDetailHolder. Quota rules come from the rule engine metadata and from the quota
 * schemes on each attendance file. For every rule version whose generation config targets a
 * selected vacation type, buildCycSetParam collects cycle set ids, cycle date set ids and
 * attendance item ids. init then loads those cycle records, builds per-key cycle info, and loads
 * attendance record details for the collected items. When loadBill is on, it also loads deal
 * records keyed by file version, type, cycle and cycle index, plus the vacation bills those
 * records point to.
 */
package kd.wtc.wtes.business.quota.init;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.model.QuotaCycSetData;
import kd.wtc.wtes.business.quota.model.QuotaQualityTypeEnums;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;

public class TieInitCycleSetForQuota implements QuotaParamInitializer {
    private static final Log log = LogFactory.getLog(TieInitCycleSetForQuota.class);

    /**
     * 是否加载单据明细数据
     */
    private boolean loadBill = true;

    /**
     * Turning this off makes init stop after the cycle map and record details are set. The holder
     * then gets no detail-key map, index map or bill map from this class. The field defaults to
     * true.
     */
    public void setLoadBill(boolean loadBill) {
        this.loadBill = loadBill;
    }

    /**
     * The join delimiter carries the "entryentity." prefix, so only the first element needs it
     * written out. The result is
     * "entryentity.entrystartdate,entryentity.entryvatimeday,…,entryentity.entryvacationtype".
     */
    private static final String ENTRY_PROP = String.join(",entryentity.", "entryentity.entrystartdate", "entryvatimeday",
            "entryvatimehour", "entrystartmethod", "entryenddate", "owndate",
            "entryvacationtype");
    /**
     * These are the bill header fields followed by the entry fields. queryBillApplies appends
     * ",isdisposable" to this list before querying.
     */
    private static final String VABILL_PROPERTIES = String.join(",", "parentid", "personid", "billno", "attfile", "attfilebasef7", ENTRY_PROP);
    /**
     * Bound to the vacation application entity. It is used only by queryBillApplies.
     */
    private final HRBaseServiceHelper vaBaseServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        // In deduct-chain account mode, nothing is loaded. An empty holder is returned as a
        // success.
        if (QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())) {
            return QuotaInitParamResult.success(new AttRecordDetailHolder());
        }
        log.debug("TieInitCycleSetForQuota_init_version＿{}", initRequest.getRequest().getVersion());
        AttFileCabinet attFileCabinet = (AttFileCabinet) initRequest.getInitParams().get("ATT_FILE");
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) initRequest.getInitParams().get("RULE_ENGINE");
        // This is the union of dynamic and registered vacation types. A type present in both lists
        // appears twice, which is harmless because buildCycSetParam only tests membership.
        List<Long> qtTypeIds = Lists.newArrayListWithExpectedSize(16);
        //获取动态假期
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        if (!CollectionUtils.isEmpty(dyQtTypeIds)) {
            qtTypeIds.addAll(dyQtTypeIds);
        }
        //获取登记假期
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        if (!CollectionUtils.isEmpty(regQtTypeIds)) {
            qtTypeIds.addAll(regQtTypeIds);
        }
        // A missing cabinet or time-sequence map makes init return null, not a success result.
        // Callers receive no holder in that case.
        if (attFileCabinet == null) {
            return null;
        }
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();
        if (attFileTimeSeqBoMap == null) {
            return null;
        }
        // These sets accumulate across every rule scanned below, so a cycle or item shared by
        // several rules is kept once.
        Set<Long> cycleSet = new HashSet<>(16);
        Set<Long> cycDateSet = new HashSet<>(16);

        //考勤项目
        Set<Long> attItems = new HashSet<>(16);

        //所有的计算规则
        List<QTRule> rules = ruleEngineMetaData.getBusinessRuleMap().values().stream()
                .filter(obj -> obj instanceof TimeSeqAvailableBo)
                .map(obj -> ((TimeSeqAvailableBo<?>) obj).getVersions())
                .flatMap(Collection::stream)
                .filter(obj -> obj instanceof QTRule)
                .map(obj -> (QTRule) obj)
                .collect(Collectors.toList());
        // The first pass covers the rule engine's business rules. The stream above keeps only
        // time-sequenced entries and, from their versions, only the QTRule ones.
        buildCycSetParam(cycleSet, cycDateSet, attItems, rules, qtTypeIds);

        //档案上额度方案的规则
        for (List<TimeSeqBo<AttFileModel>> value : attFileTimeSeqBoMap.values()) {
            // The second pass runs file by file through each version's quota packages and each
            // package's scheme versions, skipping nulls at every level. It adds each scheme's rule
            // versions to the same sets, and schemes without a rule are skipped.
            value.forEach(timeSeqBo -> {
                timeSeqBo.getVersions().stream()
                        .filter(Objects::nonNull)
                        .forEach(attFileModel -> {
                            attFileModel.getAttQtPackageList().stream()
                                    .filter(Objects::nonNull)
                                    .map(AttFileScheduleEntity::getEntity)
                                    .filter(Objects::nonNull)
                                    .map(TimeSeqBo::getVersions)
                                    .filter(Objects::nonNull)
                                    .flatMap(Collection::stream)
                                    .forEach(qtScheme -> {
                                        TimeSeqAvailableBo<QTRule> rule = qtScheme.getQtRule();
                                        if (rule == null) {
                                            return;
                                        }
                                        List<QTRule> qtRules = rule.getVersions();
                                        buildCycSetParam(cycleSet, cycDateSet, attItems, qtRules, qtTypeIds);
                                    });
                        });
            });
        }
        // One query per entity loads all collected cycle sets, and the same is done for cycle date
        // sets below. The results are indexed by id, which is the form QuotaCycSetData.of
        // consumes.
        DynamicObject[] cycleArr = new HRBaseServiceHelper("wtbd_cycset").
                loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", cycleSet)});
        Map<Long, DynamicObject> cycleMap = new HashMap<>(cycleArr.length);
        for (DynamicObject dynamicObject : cycleArr) {
            cycleMap.put(dynamicObject.getLong("id"), dynamicObject);
        }
        DynamicObject[] cycleDateArr = new HRBaseServiceHelper("wtbd_cycdateset").
                loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", cycDateSet)});
        Map<Long, DynamicObject> cycleDateMap = new HashMap<>(cycleDateArr.length);
        for (DynamicObject dynamicObject : cycleDateArr) {
            cycleDateMap.put(dynamicObject.getLong("id"), dynamicObject);
        }
        // The resulting map is keyed by strings. QuotaCycSetData.getPersonId and getQtTypeId later
        // extract the id parts from these keys.
        QuotaCycSetData quotaCycSetData = QuotaCycSetData.of(initRequest, cycleMap, cycleDateMap);
        Map<String, QuotaCycInfo> cycSetData = quotaCycSetData.getCycSetDataNew();
        AttRecordDetailHolder detailHolder = new AttRecordDetailHolder();
        // The cycle map is stored on the holder before the holder is handed to the record-detail
        // initializer. That initializer receives only the items gathered by buildCycSetParam.
        detailHolder.setCycSetMap(cycSetData);
        TieInitializerAttRecordDetailForQuota initAttRecord = TieInitializerAttRecordDetailForQuota.of(attItems, detailHolder, initRequest);
        detailHolder.setAttRecordDetailTable(initAttRecord.doInit());

        //单据的数据 设置到 detailHolder 上
        if (cycSetData != null && loadBill) {
            List<DetailLogicKey> detailLogicKeys = new ArrayList<>(cycSetData.size());
            Map<String, DetailLogicKey> indexMap = new HashMap<>(cycSetData.size());
            // Both maps are keyed by attendance file bo id. They cover each subject's file infos
            // plus its pre-file, and a later entry for the same bo id overwrites an earlier one.
            Map<Long, Date> attSubjectEndDateMap = Maps.newHashMapWithExpectedSize(initRequest.getAttSubjects().size());
            Map<Long, Long> fileBoWithPersonIdMap = Maps.newHashMapWithExpectedSize(16);
            for (AttPersonRange range : initRequest.getAttSubjects()) {
                range.getAttFileInfoList().forEach(attFileInfo -> {
                    attSubjectEndDateMap.put(attFileInfo.getAttFileBaseBoId(), attFileInfo.getEndDate());
                    fileBoWithPersonIdMap.put(attFileInfo.getAttFileBaseBoId(), attFileInfo.getPersonId());
                });
                if (range.getPreAttFileInfo() != null) {
                    attSubjectEndDateMap.put(range.getPreAttFileInfo().getAttFileBaseBoId(), range.getPreAttFileInfo().getEndDate());
                    // 添加预档案的人员和档案主键的映射
                    fileBoWithPersonIdMap.put(range.getPreAttFileInfo().getAttFileBaseBoId(), range.getPreAttFileInfo().getPersonId());
                }
            }
            for (Map.Entry<String, QuotaCycInfo> entry : cycSetData.entrySet()) {
                QuotaCycInfo quotaCycInfo = entry.getValue();
                // Cycle infos whose computation failed contribute no detail keys.
                if (!quotaCycInfo.isSuccessFlag()) {
                    continue;
                }
                // The id taken from the key is used to look up maps keyed by file bo id. Each
                // successful key must therefore match a loaded file, or the end date here is null.
                Date attSubjectEndDate = attSubjectEndDateMap.get(QuotaCycSetData.getPersonId(entry.getKey()));

                // For each cycle period, the file version is picked at the earlier of the
                // subject's end date and the period's end date. If the file ends before the cycle
                // does, the file's own last day is used, so a version valid on that day is found.
                for (CircleRestVo restVo : quotaCycInfo.getRestVos()) {
                    AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(
                            fileBoWithPersonIdMap.get(QuotaCycSetData.getPersonId(entry.getKey())),
                            attSubjectEndDate.before(restVo.getEndDate()) ? WTCDateUtils.toLocalDate(attSubjectEndDate) : WTCDateUtils.toLocalDate(restVo.getEndDate()));
                    if (null != attFileModel) {
                        // 规则对应的假期类型+周期
                        DetailLogicKey detailLogicKey = new DetailLogicKey(attFileModel.getBid(),
                                QuotaCycSetData.getQtTypeId(entry.getKey()), restVo.getCycSetId(), restVo.getIndex());
                        detailLogicKeys.add(detailLogicKey);
                        indexMap.put(detailLogicKey.getIndexKey(), detailLogicKey);
                    }
                }
            }
            // All keys are resolved in a single call. The result is then regrouped by attendance
            // file bo id into a two-level map, outer keyed by file, inner by detail key.
            Map<DetailLogicKey, List<QTBillDeal>> detailLogicKeyListMap = QTDealRecordDBService.loadBillInfo(detailLogicKeys);
            Map<Long, Map<DetailLogicKey, List<QTBillDeal>>> boDetailLKListMap = new ConcurrentHashMap<>(16);
            for (Map.Entry<DetailLogicKey, List<QTBillDeal>> entry : detailLogicKeyListMap.entrySet()) {
                DetailLogicKey logicKey = entry.getKey();
                Map<DetailLogicKey, List<QTBillDeal>> detailMap = boDetailLKListMap.computeIfAbsent(logicKey.getAttFileBoId(),
                        key -> new HashMap<>(16));
                detailMap.put(logicKey, entry.getValue());
            }
            detailHolder.setDetailLogicKeyListMap(boDetailLKListMap);
            detailHolder.setIndexMap(indexMap);
            //加载明细关联的单据
            if (WTCCollections.isNotEmpty(detailLogicKeyListMap)) {
                List<Long> billIds = Lists.newArrayListWithExpectedSize(detailLogicKeyListMap.size());
                detailLogicKeyListMap.values().forEach(qtBills -> qtBills.forEach(qtBill -> {
                    billIds.add(qtBill.getBillId());
                }));
                List<BillApply> billApplies = queryBillApplies(billIds);
                // Collectors.toMap throws IllegalStateException if two returned BillApply objects
                // share an id.
                Map<Long, BillApply> billApplyMap = billApplies.stream()
                        .collect(Collectors.toMap(BillApply::getId, Function.identity()));
                detailHolder.setBillApplyMap(billApplyMap);
            }
        }

        return QuotaInitParamResult.success(detailHolder);
    }

    /**
     * 构建周期集
     *
     * @param cycleSet   周期集
     * @param cycDateSet 日期周期集
     * @param attItems   考勤项目
     * @param qtRules    额度规则
     * @param qtTypeIds  假期类型
     */
    private void buildCycSetParam(Set<Long> cycleSet, Set<Long> cycDateSet, Set<Long> attItems, List<QTRule> qtRules, List<Long> qtTypeIds) {
        // For each rule version and each calculation rule with a generation config, every config
        // version whose vacation type is selected contributes its cycle set, cycle date set and
        // entry attendance items. It also contributes the items from the entries' distribution
        // qualifications. Qualification items are added only when at least one config version
        // matched.
        for (QTRule version : qtRules) {
            for (QTCalRule qtRule : version.getQtRules()) {
                if (null == qtRule.getGenConfig()) {
                    continue;
                }
                boolean calculateItem = false;
                for (QTGenConfig qtGenConfig : qtRule.getGenConfig().getVersions()) {
                    QTType qtType = qtGenConfig.getQtType();
                    // 只计算所选事项的假期
                    if (!qtTypeIds.contains(qtType.getId())) {
                        continue;
                    }
                    calculateItem = true;
                    //记录周期和日期周期
                    cycleSet.add(qtGenConfig.getCycSet());
                    cycDateSet.add(qtGenConfig.getCycDateSet());
                    // 考勤项目
                    if (CollectionUtils.isEmpty(qtGenConfig.getQtGenConfigEntries())) {
                        continue;
                    }
                    attItems.addAll(qtGenConfig
                            .getQtGenConfigEntries()
                            .stream()
                            .map(QTGenConfigEntry::getAttItem)
                            .collect(Collectors.toSet())
                    );
                    //投放分组限定
                    Set<Long> authItems = getGenEntryQlfAttItem(qtGenConfig);
                    attItems.addAll(authItems);
                }
                //获取资格的考勤项目
                if (null != qtRule.getGenQualification() && calculateItem) {
                    List<QTQualification> qtQualificationList = qtRule.getGenQualification().getVersions();
                    for (QTQualification version1 : qtQualificationList) {
                        Set<Long> authItems = getAttItems(version1);
                        // Zero ids are dropped from qualification items here. Items added from
                        // config entries and their qualifications are not filtered this way.
                        attItems.addAll(authItems.stream().filter(info -> 0 != info).collect(Collectors.toSet()));
                    }
                }
                //获取使用资格的考勤项目
                if (null != qtRule.getUseQualification() && calculateItem) {
                    List<QTQualification> qtQualificationList = qtRule.getUseQualification().getVersions();
                    for (QTQualification version1 : qtQualificationList) {
                        Set<Long> authItems = getAttItems(version1);
                        attItems.addAll(authItems.stream().filter(info -> 0 != info).collect(Collectors.toSet()));
                    }
                }
                //获取结余分配资格
                if (null != qtRule.getOverQualification() && calculateItem) {
                    List<QTQualification> qtQualificationList = qtRule.getOverQualification().getVersions();
                    for (QTQualification version1 : qtQualificationList) {
                        Set<Long> authItems = getAttItems(version1);
                        attItems.addAll(authItems.stream().filter(info -> 0 != info).collect(Collectors.toSet()));
                    }
                }
                //获取结转假期资格
                if (null != qtRule.getCarryQualification() && calculateItem) {
                    List<QTQualification> qtQualificationList = qtRule.getCarryQualification().getVersions();
                    for (QTQualification version1 : qtQualificationList) {
                        Set<Long> authItems = getAttItems(version1);
                        attItems.addAll(authItems.stream().filter(info -> 0 != info).collect(Collectors.toSet()));
                    }
                }
            }
        }
    }

    /**
     * Entry qualification holders are first put into a Set, so equal holders are processed once.
     * Null holders are skipped, and all versions of the rest are flattened into one list. The
     * result is the union of getAttItems over those versions.
     */
    private Set<Long> getGenEntryQlfAttItem(QTGenConfig qtGenConfig) {

        Set<Long> attItems = new HashSet<>();
        //分配分组资格事项
        Set<TimeSeqAvailableBo<QTQualification>> sets = qtGenConfig.getQtGenConfigEntries()
                .stream().map(QTGenConfigEntry::getQtQualification)
                .collect(Collectors.toSet());
        List<QTQualification> qtQualifications = new ArrayList<>();
        sets.stream().filter(qtqualification -> qtqualification != null)
                .forEach(qtqualification -> qtQualifications.addAll(qtqualification.getVersions()));
        //获取分配事项资格的考勤事项
        for (QTQualification qtQualification : qtQualifications) {
            Set<Long> attItems1 = getAttItems(qtQualification);
            attItems.addAll(attItems1);
        }
        return attItems;

    }

    /**
     * Only qualifications of the LIMIT_PROJECT quality type yield items. Any other type, or a
     * missing rule condition, returns an empty set.
     */
    private Set<Long> getAttItems(QTQualification qualification) {
        String qualityType = qualification.getQualityType();
        Set<Long> attitems = Sets.newHashSet();
        if (QuotaQualityTypeEnums.LIMIT_PROJECT.getCode().equals(qualityType)) {
            RuleConditionInfo ruleConditionInfo = qualification.getRuleConditionInfo();
            if (ruleConditionInfo == null) {
                return attitems;
            }
            List<ConditionInfo> conditionInfos = ruleConditionInfo.getConditionList();
            conditionInfos.forEach(conditionInfo -> {
                String param = conditionInfo.getParam();
                // Each condition parameter is parsed as a Long id, so "1001" yields 1001. A
                // non-numeric or null parameter throws, is logged as a warning, and is skipped
                // without stopping the loop.
                try {
                    attitems.add(Long.valueOf(param));
                } catch (Exception ex) {
                    log.warn("{} String to Log  error ", param);
                }
            });
        }
        return attitems;
    }

    @Override
    public String category() {
        // This key identifies the result among the quota parameter initializers.
        return "QT_ATT_RECORD_DETAIL";
    }

    /**
     * A null or empty id list returns an empty list without querying. Only bills whose billstatus
     * is "B" or "D" are loaded, each converted by generateBillApply.
     */
    public List<BillApply> queryBillApplies(List<Long> billIds) {
        List<BillApply> billApplies = Lists.newArrayList();
        if (CollectionUtils.isNotEmpty(billIds)) {
            QFilter idFilter = new QFilter("id", "in", billIds.toArray());
            QFilter statusFilter = new QFilter("billstatus", "in", Arrays.asList("B", "D"));
            DynamicObject[] billApplyDyns = vaBaseServiceHelper.query(VABILL_PROPERTIES + "," + "isdisposable", new QFilter[]{idFilter, statusFilter});
            Arrays.stream(billApplyDyns).forEach(billDyn -> {
                billApplies.add(generateBillApply(billDyn));
            });
        }
        return billApplies;
    }

    /**
     * 构建请假类单据
     *
     * @param billDy 单据
     */
    public static BillApply generateBillApply(DynamicObject billDy) {
        // The header fields are copied first. Each row of "entryentity" then becomes one
        // BillApplyEntry in query order.
        BillApply billApply = getBillApply(billDy);
        DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
        List<BillApplyEntry> billApplyEntries = Lists.newArrayListWithCapacity(entryEntities.size());
        for (DynamicObject dyObject : entryEntities) {
            BigDecimal valDay = dyObject.getBigDecimal("entryvatimeday");
            BigDecimal valHour = dyObject.getBigDecimal("entryvatimehour");
            String startMethod = dyObject.getString("entrystartmethod");
            Date startDate = dyObject.getDate("entrystartdate");
            Date endDate = dyObject.getDate("entryenddate");
            Date ownDate = dyObject.getDate("owndate");
            String vacationType = dyObject.getString("entryvacationtype.name");
            BillApplyEntry billApplyEntry = new BillApplyEntry();
            // Entries with the custom time-range method use owndate as both start and end, which
            // makes a single-day span. All other methods use the entry's own start and end dates.
            if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod)) {
                billApplyEntry.setStartDate(ownDate);
                billApplyEntry.setEndDate(ownDate);
            } else {
                billApplyEntry.setStartDate(startDate);
                billApplyEntry.setEndDate(endDate);
            }
            billApplyEntry.setVaTimeDay(valDay);
            billApplyEntry.setVaTimeHour(valHour);
            billApplyEntry.setVacationType(vacationType);
            billApplyEntry.setEntryId(dyObject.getLong("id"));
            billApplyEntry.setDisposable(dyObject.getBoolean("isdisposable"));
            billApplyEntries.add(billApplyEntry);
        }
        billApply.setEntryEntities(billApplyEntries);
        return billApply;
    }

    /**
     * This copies the header only. The person id comes from "personid.id", the file bo id from
     * "attfile.boid" and the file version id from "attfilebasef7.id".
     */
    private static BillApply getBillApply(DynamicObject billDy) {
        BillApply billApply = new BillApply();
        long billId = billDy.getLong("id");
        long parentBillId = billDy.getLong("parentid");
        long personId = billDy.getLong("personid.id");
        String billNo = billDy.getString("billno");
        long attFileBoId = billDy.getLong("attfile.boid");
        long attFileVid = billDy.getLong("attfilebasef7.id");
        billApply.setBillNo(billNo);
        billApply.setId(billId);
        billApply.setAttFileBoId(attFileBoId);
        billApply.setAttFileVId(attFileVid);
        billApply.setPersonId(personId);
        billApply.setParentId(parentBillId);
        return billApply;
    }
}
