/*
 * Gathers rule-attribute data from overtime bills and attendance files so that overtime rules and
 * time-cut rules can be evaluated per attendance person and roster date. The public constructor
 * runs one batch: it walks every person's daily bill time buckets and collects overtime rule ids
 * and time-cut ids from each day's attendance file. It then loads those rules to learn which
 * condition attributes need configured retrieval, and runs one retrieval over overtime bill
 * entries and one over person-day dimensions, storing both under "OT" and "time_cut". The static
 * methods read that batch result from the chain context and, for a rule the batch did not cover,
 * repeat the steps for one person and one day on a throwaway instance. Instance fields carry state
 * between steps, so each must be filled before the step that reads it.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.retrieval.service.RetrievalAttFileDateDimension;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchService;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchType;
import kd.wtc.wtbd.business.retrieval.service.RetrievalService;
import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.Tuples.Tuple3;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.OtAttPackage;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalDimensionResult;
import kd.wtc.wtes.business.model.retrieval.BillRetrievalResult;
import kd.wtc.wtes.business.model.rlotcal.OtRuleCalConfig;
import kd.wtc.wtes.business.model.rlotcal.OtRulePackage;
import kd.wtc.wtes.business.model.rlotcal.TimeCut;
import kd.wtc.wtes.business.model.rlotcal.TimeCutConfig;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * description: 单据规则 取数相关逻辑
 *
 */
public class BillTieRetrievalUtil {

    private static final Log LOG = LogFactory.getLog(BillTieRetrievalUtil.class);
    private LocalDate chainStartDate;
    private LocalDate chainEndDate;
    private AttFileCabinet attFileCabinet;
    /**
     * Attendance person id, then roster date, then that day's bill time buckets. Every batch loop
     * walks this map, so it is replaced with an empty map rather than left null when the bucket
     * data has none.
     */
    private Map<Long, Map<LocalDate, List<AttBillTimeBucket>>> attPersonId2DailyBtb;
    //取数属性集合
    private Map<String,List<RetrievalRuleMatchDimension>> matchDimensionsMap = Maps.newHashMapWithExpectedSize(16);
    //所有的取数属性unicode集合（去重）
    private Set<String> billItemUniqueCodes = Sets.newHashSetWithExpectedSize(16);
    /**
     * Configured attribute codes read from time-cut conditions. They are kept apart from
     * billItemUniqueCodes because time-cut retrieval runs on person-day dimensions, not on bill
     * entries.
     */
    private Set<String> timeCutUniqueCodes = Sets.newHashSetWithExpectedSize(16);
    //取数结果 用于后续规则计算
    private BillRetrievalResult billRetrievalResult = new BillRetrievalResult(null);
    //所有加班规则
    Set<Long> otRuleIds = Sets.newHashSetWithExpectedSize(16);
    //所有工时切分规则
    Set<Long> timeCutIds = Sets.newHashSetWithExpectedSize(16);



    /**
     * Returns the overtime retrieval results for the context's person and chain date. A directly
     * set rule reads the batch result as is. Otherwise the batch result is used only if it already
     * covers this rule's version id; if not, a fresh retrieval is run for this one day. Without a
     * rule, without bucket data, without configured codes, or without OT buckets or an attendance
     * file for the day, the empty set from the start is returned.
     */
    public static Set<BillRetrievalDimensionResult> getBillRetrievalResultOfDate(TieContextStd context,
                                                                                   boolean isDirectSetRule,
                                                                                   OtRulePackage ruleConfig) {
        // The batch result built by the constructor is expected under the "RETRIEVEL" init
        // parameter key and may be absent.
        BillRetrievalResult retrievalResult = (BillRetrievalResult) context.getInitParam("RETRIEVEL");
        Set<BillRetrievalDimensionResult> result = new HashSet<>(0);
        long attPersonId = context.getAttPersonId();
        LocalDate chainDate = context.getChainDate();
        if(isDirectSetRule){
            if(retrievalResult != null){
                result = retrievalResult.getByPersonAndDate(attPersonId,chainDate);
            }
        }else {
            if(ruleConfig != null) {
                boolean containsRuleId = false;
                if(retrievalResult != null){
                    // Rule ids are collected as time-sequence version ids (getVid), so coverage is
                    // checked by the same vid.
                    long ruleId = ruleConfig.getTimeSeqInfo().getVid();
                    containsRuleId = retrievalResult.containsOtRuleId(ruleId);
                }
                if(containsRuleId){
                    result = retrievalResult.getByPersonAndDate(attPersonId,chainDate);
                }else {
                    //判断规则内的取数属性是否配置了单据信息 无则不处理 有则进行取数
                    List<OtRuleCalConfig> otRuleCalConfigList = ruleConfig.getOtRuleCalConfigList();
                    // Unlike the batch path, the codes come from the rule's own already-parsed
                    // condition DTOs rather than from loading rule records.
                    if (WTCCollections.isNotEmpty(otRuleCalConfigList)) {
                        // The private constructor leaves every field empty, so this block fills
                        // only the fields that initOtRetrievalDimension, beginRetrieval and
                        // handleOtRetrievalResult read.
                        BillTieRetrievalUtil billTieRetrievalUtil = new BillTieRetrievalUtil();
                        for (OtRuleCalConfig otRuleCalConfig : otRuleCalConfigList) {
                            billTieRetrievalUtil.billItemUniqueCodes.addAll(billTieRetrievalUtil.getConfigRetrievalItemCode(otRuleCalConfig.getDateConditionAccessDto()));
                            billTieRetrievalUtil.billItemUniqueCodes.addAll(billTieRetrievalUtil.getConfigRetrievalItemCode(otRuleCalConfig.getLimitConditionAccessDto()));
                        }
                        if (WTCCollections.isNotEmpty(billTieRetrievalUtil.billItemUniqueCodes)) {
                            AttBillTimeBucketData attBillTimeBucketData = (AttBillTimeBucketData) context.getInitParams().get("BILL_TIME_BUCKET");
                            if (attBillTimeBucketData != null) {
                                // handleOtRetrievalResult walks this whole map later, so it must
                                // be set before that call, not just the day's bucket list.
                                billTieRetrievalUtil.attPersonId2DailyBtb = attBillTimeBucketData.getAttPersonId2DailyBtb();
                                if (WTCCollections.isEmpty(billTieRetrievalUtil.attPersonId2DailyBtb)) {
                                    billTieRetrievalUtil.attPersonId2DailyBtb = new HashMap<>(0);
                                }
                                List<AttBillTimeBucket> billTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(attPersonId,chainDate);
                                // Only buckets whose big bill type is "OT" become retrieval
                                // dimensions; buckets of other bill types for the same day are
                                // ignored.
                                List<AttBillTimeBucket> timeBucketList = billTimeBuckets.stream()
                                        .filter(item -> "OT".equals(item.getBillTypeBig()))
                                        .collect(Collectors.toList());
                                billTieRetrievalUtil.attFileCabinet = (AttFileCabinet) context.getInitParams().get("ATT_FILE");
                                // The attendance file supplies person, employee and department ids
                                // for the dimensions; without one for this day nothing is
                                // retrieved.
                                AttFileModel attFileModel = billTieRetrievalUtil.attFileCabinet.getByAttPersonIdAndDate(attPersonId,chainDate);
                                if (WTCCollections.isNotEmpty(timeBucketList) && attFileModel != null) {
                                    //初始化取数相关信息
                                    billTieRetrievalUtil.initOtRetrievalDimension(timeBucketList, attFileModel, chainDate);
                                    //开始取数
                                    Map<String, RetrievalRuleMatchDimension> matchDimensionMap = billTieRetrievalUtil.beginRetrieval();
                                    //处理取数结果
                                    Set<BillRetrievalDimensionResult> billRetrievalResults = billTieRetrievalUtil.handleOtRetrievalResult(matchDimensionMap);
                                    if (retrievalResult == null) {
                                       // A new result object is created only locally here when the
                                       // context held none; it is then queried for the requested
                                       // person and date.
                                       retrievalResult = new BillRetrievalResult(null);
                                    }
                                    retrievalResult.addBillRetrievalResult(billRetrievalResults);
                                    result = retrievalResult.getByPersonAndDate(attPersonId,chainDate);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns time-cut results for the day before, the chain date and the day after, in that
     * order, for the context's person. It follows the same pattern as the overtime method: a
     * direct rule reads the batch result, a time cut whose id the batch covered also reads it, and
     * otherwise a one-day retrieval is built from the time cut's before-day, day and after-day
     * conditions. The tuple stays (null, null, null) whenever no data can be found.
     */
    public static Tuple3<BillRetrievalDimensionResult,BillRetrievalDimensionResult,BillRetrievalDimensionResult> getTimeCutRetrievalResultOfDate(TieContextStd context,
                                                                                                       boolean isDirectSetRule,
                                                                                                       TimeCut timeCut) {
        Tuple3<BillRetrievalDimensionResult,BillRetrievalDimensionResult, BillRetrievalDimensionResult> tuple3 = new Tuple3<>(null,null,null);
        BillRetrievalResult retrievalResult = (BillRetrievalResult) context.getInitParam("RETRIEVEL");
        if(isDirectSetRule){
            if(retrievalResult != null){
                tuple3 = getTimeCutRetrievalResultOfDate(context,retrievalResult);
            }
        }else {
            if(timeCut!=null) {
                boolean containsTimeCutId = false;
                if(retrievalResult != null){
                    containsTimeCutId = retrievalResult.containsTimeCutId(timeCut.getId());
                }
                if(containsTimeCutId){
                    tuple3 = getTimeCutRetrievalResultOfDate(context,retrievalResult);
                }else{
                    List<TimeCutConfig> timeCutConfigs = timeCut.getTimeCutConfigs();
                    if (WTCCollections.isNotEmpty(timeCutConfigs)) {
                        BillTieRetrievalUtil billTieRetrievalUtil = new BillTieRetrievalUtil();
                        for (TimeCutConfig timeCutConfig : timeCutConfigs) {
                            billTieRetrievalUtil.timeCutUniqueCodes.addAll(billTieRetrievalUtil.getConfigRetrievalItemCode(timeCutConfig.getPreDateConditionAccessDto()));
                            billTieRetrievalUtil.timeCutUniqueCodes.addAll(billTieRetrievalUtil.getConfigRetrievalItemCode(timeCutConfig.getDateConditionAccessDto()));
                            billTieRetrievalUtil.timeCutUniqueCodes.addAll(billTieRetrievalUtil.getConfigRetrievalItemCode(timeCutConfig.getAfterDateConditionAccessDto()));
                        }
                        if (WTCCollections.isNotEmpty(billTieRetrievalUtil.timeCutUniqueCodes)) {
                            LocalDate chainDate = context.getChainDate();
                            long attPersonId = context.getAttPersonId();
                            // The capacity is only a hint: buildTimeCutRetrievalDimension adds up
                            // to three dimensions, one each for the previous day, the chain date
                            // and the next day.
                            List<RetrievalAttFileDateDimension> dimensions = new ArrayList<>(timeCutConfigs.size());
                            billTieRetrievalUtil.chainStartDate = context.getStartDate();
                            billTieRetrievalUtil.chainEndDate = context.getEndDate();
                            billTieRetrievalUtil.attFileCabinet = (AttFileCabinet) context.getInitParams().get("ATT_FILE");
                            // Adds a dimension for each of chainDate-1, chainDate and chainDate+1
                            // that has an attendance file, because time-cut conditions may look at
                            // the neighbouring days.
                            billTieRetrievalUtil.buildTimeCutRetrievalDimension(attPersonId, chainDate, dimensions);
                            if (WTCCollections.isNotEmpty(dimensions)) {
                                Set<BillRetrievalDimensionResult> results = Sets.newHashSetWithExpectedSize(dimensions.size());
                                billTieRetrievalUtil.beginTimeCutRetrieval(dimensions, results);
                                // Results are merged and read back only when retrieval produced
                                // something; an empty result leaves the tuple at all nulls.
                                if(WTCCollections.isNotEmpty(results)){
                                    if(retrievalResult == null){
                                        retrievalResult = new BillRetrievalResult(null);
                                    }
                                    retrievalResult.addTimeCutRetrievalResult(results);
                                    tuple3 = getTimeCutRetrievalResultOfDate(context,retrievalResult);
                                }
                            }
                        }
                    }
                }
            }
        }
        return tuple3;
    }

    /**
     * Reads the "time_cut" results for three days around the chain date. For chain date D it
     * returns (result for D-1, result for D, result for D+1). Each slot takes any one element of
     * that day's set, or null when the set is empty, so when several results exist for a person
     * and day, which one is picked is not defined.
     */
    private static Tuple3<BillRetrievalDimensionResult,BillRetrievalDimensionResult,BillRetrievalDimensionResult> getTimeCutRetrievalResultOfDate(TieContextStd context,BillRetrievalResult retrievalResult){
        long attPersonId = context.getAttPersonId();
        LocalDate chainDate = context.getChainDate();
        LocalDate preChainDate = chainDate.plusDays(-1L);
        LocalDate nextChainDate = chainDate.plusDays(1L);
        Set<BillRetrievalDimensionResult> chainDateResults = retrievalResult.getByPersonAndDate(attPersonId, chainDate, "time_cut");
        Set<BillRetrievalDimensionResult> preChainDateResults = retrievalResult.getByPersonAndDate(attPersonId, preChainDate, "time_cut");
        Set<BillRetrievalDimensionResult> nextChainDateResults = retrievalResult.getByPersonAndDate(attPersonId, nextChainDate, "time_cut");
        BillRetrievalDimensionResult chainDateResult = chainDateResults.stream().findFirst().orElse(null);
        BillRetrievalDimensionResult preChainDateResult = preChainDateResults.stream().findFirst().orElse(null);
        BillRetrievalDimensionResult nextChainDateResult = nextChainDateResults.stream().findFirst().orElse(null);
        return new Tuple3<>(preChainDateResult,chainDateResult,nextChainDateResult);
    }


    /**
     * Copies a wtes condition DTO into the wtbs ConditionDto type property by property. Only the
     * twelve properties set below are carried over, and a null argument fails on the first getter.
     */
    public static ConditionDto wtesDtoToWtbsDto(kd.wtc.wtes.business.model.access.ConditionDto dto){
        ConditionDto conditionDto = new ConditionDto();
        conditionDto.setUniqueCode(dto.getUniqueCode());
        conditionDto.setParamType(dto.getParamType());
        conditionDto.setParam(dto.getParam());
        conditionDto.setName(dto.getName());
        conditionDto.setDisplayParam(dto.getDisplayParam());
        conditionDto.setDisplayValue(dto.getDisplayValue());
        conditionDto.setOperators(dto.getOperators());
        conditionDto.setValueType(dto.getValueType());
        conditionDto.setTarget(dto.getTarget());
        conditionDto.setIndex(dto.getIndex());
        conditionDto.setRetrievalWay(dto.getRetrievalWay());
        conditionDto.setValue(dto.getValue());
        return conditionDto;
    }

    /**
     * Used by the static single-day paths, which fill only the fields they need. The field
     * initialisers still give empty code sets, an empty dimension map and an empty result.
     */
    private BillTieRetrievalUtil() {
    }

    /**
     * Runs the whole batch retrieval for the init request. The order matters: buckets and the
     * attendance file cabinet must be set before initAllItemUniqueCodes walks them, and the
     * attribute codes must be collected before the two batch retrievals, because each returns an
     * empty set when its codes are empty. Without "BILL_TIME_BUCKET" data nothing runs, and
     * getBillRetrievalResult returns the empty result from the field initialiser.
     */
    public BillTieRetrievalUtil(InitParam initRequest) {
        LOG.info("BillTieRetrievalUtil.init begin");
        Map<String, Object> initParams = initRequest.getInitParams();
        this.chainStartDate = initRequest.getStartDate();
        this.chainEndDate = initRequest.getEndDate();
        AttBillTimeBucketData attBillTimeBucketData = (AttBillTimeBucketData) initParams.get("BILL_TIME_BUCKET");
        if (attBillTimeBucketData != null) {
            attPersonId2DailyBtb = attBillTimeBucketData.getAttPersonId2DailyBtb();
            if (WTCCollections.isEmpty(attPersonId2DailyBtb)) {
                attPersonId2DailyBtb = new HashMap<>(0);
            }
            attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
            //初始化加班和工时切分的取数属性代码集
            initAllItemUniqueCodes();
            Set<BillRetrievalDimensionResult> dimensionResults = billTieBatchRetrieval();
            Map<String, Set<BillRetrievalDimensionResult>> billRetrievalResultsMap = Maps.newHashMapWithExpectedSize(4);
            // The keys "OT" and "time_cut" are the categories later passed to getByPersonAndDate,
            // so they must stay in step with those lookups.
            billRetrievalResultsMap.put("OT", dimensionResults);

            Set<BillRetrievalDimensionResult> billRetrievalDimensionResults = timeCutBatchRetrieval();
            billRetrievalResultsMap.put("time_cut", billRetrievalDimensionResults);

            this.billRetrievalResult = new BillRetrievalResult(billRetrievalResultsMap);
            // Storing the covered rule ids and time-cut ids lets the static methods decide whether
            // a rule can reuse this batch or needs its own retrieval.
            this.billRetrievalResult.setOtRuleIds(this.otRuleIds);
            this.billRetrievalResult.setTimeCutIds(this.timeCutIds);
        }
        LOG.info("BillTieRetrievalUtil.init end");
    }

    /**
     * Gathers every overtime rule and time-cut id reachable from any person-day that has buckets,
     * then loads those rules once to find their configured attribute codes. Days with no
     * attendance file contribute no ids.
     */
    private void initAllItemUniqueCodes() {
        for (Map.Entry<Long, Map<LocalDate, List<AttBillTimeBucket>>> personIdDateEntry : attPersonId2DailyBtb.entrySet()) {
            long attPersonId = personIdDateEntry.getKey();
            Map<LocalDate, List<AttBillTimeBucket>> dateBucketMap = personIdDateEntry.getValue();
            if (WTCCollections.isEmpty(dateBucketMap)) {
                continue;
            }
            for (Map.Entry<LocalDate, List<AttBillTimeBucket>> dateBucketEntry : dateBucketMap.entrySet()) {
                LocalDate rosterDate = dateBucketEntry.getKey();
                AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, rosterDate);
                if (attFileModel != null) {
                    collectRuleAndTimeCutIds(attFileModel);
                }
            }
        }
        initOtRuleAllItemUniqueCodes();
        initTimeCutAllItemUniqueCodes();
    }

    /**
     * Adds ids from every version of every overtime package on the file. Only packages whose rule
     * way is "1" count; the rest are skipped along with any null schedule entity. Ids go into
     * shared sets, so the same rule seen on many days is loaded only once.
     */
    private void collectRuleAndTimeCutIds(AttFileModel attFileModel) {
        List<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> attOtPackageList = attFileModel.getAttOtPackageList();
        for (AttFileScheduleEntity<TimeSeqBo<OtAttPackage>> attFileScheduleEntity : attOtPackageList) {
            if (attFileScheduleEntity == null || attFileScheduleEntity.getEntity() == null) {
                continue;
            }
            List<OtAttPackage> otAttPackages = attFileScheduleEntity.getEntity().getVersions();
            if (WTCCollections.isNotEmpty(otAttPackages)) {
                for (OtAttPackage otAttPackage : otAttPackages) {
                    if (otAttPackage == null || !"1".equals(otAttPackage.getRuleWay())) {
                        continue;
                    }
                    TimeSeqAvailableBo<OtRulePackage> rule = otAttPackage.getRuleList();
                    List<OtRulePackage> otRulePackages = rule.getVersions();
                    if (WTCCollections.isNotEmpty(otRulePackages)) {
                        Set<Long> collect = otRulePackages.stream().map(item -> item.getTimeSeqInfo().getVid()).collect(Collectors.toSet());
                        otRuleIds.addAll(collect);
                    }
                    TimeCut timeCut = otAttPackage.getTimeCut();
                    if (timeCut != null) {
                        long timeCutId = timeCut.getId();
                        timeCutIds.add(timeCutId);
                    }
                }
            }
        }
    }

    /**
     * Loads the overtime rule records whose ids were collected, restricted by the history helper's
     * validity filter. It reads the "limitscope" and "daterangecondition" JSON of each
     * "overworkcalentry" row and adds their configured attribute codes. With no rule ids nothing
     * is queried and only the count is logged.
     */
    private void initOtRuleAllItemUniqueCodes() {
        if (WTCCollections.isNotEmpty(otRuleIds)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_overworkrule");
            QFilter qFilter = WTCHisServiceHelper.validWithoutEnableQFilter();
            qFilter.and("id", "in", otRuleIds);
            DynamicObject[] otRules = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
            for (DynamicObject otRule : otRules) {
                DynamicObjectCollection otCalEntry = otRule.getDynamicObjectCollection("overworkcalentry");
                for (DynamicObject otCal : otCalEntry) {
                    String limitScope = otCal.getString("limitscope");
                    billItemUniqueCodes.addAll(getConfigRetrievalItemCode(limitScope));
                    String dateRangeCondition = otCal.getString("daterangecondition");
                    billItemUniqueCodes.addAll(getConfigRetrievalItemCode(dateRangeCondition));
                }
            }
        }
        LOG.info("BillTieRetrievalUtil.initOtRuleAllItemUniqueCodes,allOtCalItemUniqueCodes.size:{},", billItemUniqueCodes.size());
    }

    /**
     * Loads the collected time-cut records by id alone, with no validity filter. It reads each
     * "timecutentry" row's "beforedaycond", "daycond" and "afterdaycond" JSON and adds their
     * configured attribute codes to timeCutUniqueCodes.
     */
    private void initTimeCutAllItemUniqueCodes() {
        if (WTCCollections.isNotEmpty(timeCutIds)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtp_timecut");
            QFilter qFilter = new QFilter("id", "in", timeCutIds);
            DynamicObject[] timeCuts = serviceHelper.loadDynamicObjectArray(qFilter.toArray());
            for (DynamicObject timeCut : timeCuts) {
                DynamicObjectCollection otCalEntry = timeCut.getDynamicObjectCollection("timecutentry");
                for (DynamicObject otCal : otCalEntry) {
                    String beforeDayCond = otCal.getString("beforedaycond");
                    timeCutUniqueCodes.addAll(getConfigRetrievalItemCode(beforeDayCond));
                    String dayCond = otCal.getString("daycond");
                    timeCutUniqueCodes.addAll(getConfigRetrievalItemCode(dayCond));
                    String afterDayCond = otCal.getString("afterdaycond");
                    timeCutUniqueCodes.addAll(getConfigRetrievalItemCode(afterDayCond));
                }
            }
        }
        LOG.info("BillTieRetrievalUtil.initTimeCutAllItemUniqueCodes,allTimeCutItemUniqueCodes.size:{},", timeCutUniqueCodes.size());
    }

    /**
     * Parses a stored condition JSON and extracts its configured codes. An empty or unparsable
     * string yields an empty AccessDto, which adds no codes.
     */
    private Set<String> getConfigRetrievalItemCode(String ruleCondition) {
        AccessDto dateConditionAccessDto = getRuleConditionInfo(ruleCondition);
        return getConfigRetrievalItemCode(dateConditionAccessDto);
    }

    /**
     * Keeps the unique code of each condition whose retrieval way equals RetrievalTypeEnum.CONFIG.
     * Conditions with any other or empty way are skipped, and a null DTO or empty condition list
     * gives an empty set.
     */
    private Set<String> getConfigRetrievalItemCode(AccessDto accessDto) {
        Set<String> itemUniqueCodes = Sets.newHashSetWithExpectedSize(16);
        if (accessDto != null
                && WTCCollections.isNotEmpty(accessDto.getConditionList())) {
            for (kd.wtc.wtes.business.model.access.ConditionDto conditionDto : accessDto.getConditionList()) {
                String retrievalWay = conditionDto.getRetrievalWay();
                if (HRStringUtils.isNotEmpty(retrievalWay)
                        && RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)) {
                    itemUniqueCodes.add(conditionDto.getUniqueCode());
                }
            }
        }
        return itemUniqueCodes;
    }


    public BillRetrievalResult getBillRetrievalResult() {
        return billRetrievalResult;
    }

    /**
     * description: 单据批量取数
     *
     */
    private Set<BillRetrievalDimensionResult> billTieBatchRetrieval() {
        // Without configured codes there is nothing to retrieve, so no dimensions are built and no
        // service call is made.
        if (WTCCollections.isEmpty(billItemUniqueCodes)) {
            return new HashSet<>(0);
        }
        // First pass: builds entry dimensions for every person-day that has OT buckets and an
        // attendance file. The retrieval then runs once over all of them instead of once per day.
        for (Map.Entry<Long, Map<LocalDate, List<AttBillTimeBucket>>> personIdDateEntry : attPersonId2DailyBtb.entrySet()) {
            long attPersonId = personIdDateEntry.getKey();
            Map<LocalDate, List<AttBillTimeBucket>> dateBucketMap = personIdDateEntry.getValue();
            if (WTCCollections.isEmpty(dateBucketMap)) {
                continue;
            }
            for (Map.Entry<LocalDate, List<AttBillTimeBucket>> dateBucketEntry : dateBucketMap.entrySet()) {
                LocalDate rosterDate = dateBucketEntry.getKey();
                List<AttBillTimeBucket> allBucketList = dateBucketEntry.getValue();
                List<AttBillTimeBucket> otBucketList = allBucketList.stream()
                        .filter(item -> "OT".equals(item.getBillTypeBig()))
                        .collect(Collectors.toList());
                if (WTCCollections.isNotEmpty(otBucketList)) {
                    AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, rosterDate);
                    if (attFileModel != null) {
                        //单据周期以考勤档案为维底 取数
                        initOtRetrievalDimension(otBucketList, attFileModel, rosterDate);
                    }
                }
            }
        }
        //进行取数并处理取数结果
        Map<String, RetrievalRuleMatchDimension> retrievalRuleMatchDimensionMap = beginRetrieval();
        // Second pass over the same map turns the retrieved dimensions back into per-person,
        // per-day results.
        Set<BillRetrievalDimensionResult> billRetrievalResults = handleOtRetrievalResult(retrievalRuleMatchDimensionMap);
        return billRetrievalResults;
    }

    /**
     * description: 构建取数的维度 按单据分录id匹配时间段，每个匹配的分录生成一个维度
     *
     */
    private void initOtRetrievalDimension(List<AttBillTimeBucket> otBucketList, AttFileModel attFileModel,
                                          LocalDate rosterDate) {
        // Collects this call's dimensions locally and appends them at the end, so repeated calls
        // for different days build up in matchDimensionsMap.
        List<RetrievalRuleMatchDimension> otMatchDimensions = new ArrayList<>(otBucketList.size());
        for (AttBillTimeBucket timeBucket : otBucketList) {
            DynamicObject otpBillDyn = timeBucket.getOtpBillDyn();
            if (otpBillDyn == null) {
                continue;
            }
            // The entry collection holding the overtime rows depends on how the bill was applied,
            // so the row must be found in that collection.
            String entryKey = getOtBillDyEntryKey(otpBillDyn);
            DynamicObjectCollection entryColl = otpBillDyn.getDynamicObjectCollection(entryKey);
            if (entryColl == null) {
                continue;
            }
            // Matches the bucket to its bill entry row by id. For example, a bucket with id 1001
            // that matches row index 2 of "sdentry" gives a dimension with dimension key "1001",
            // entry key "sdentry" and index 2. A bucket with no matching row adds nothing.
            for (int index = 0; index < entryColl.size(); index++) {
                DynamicObject entryDy = entryColl.get(index);
                long entryId = entryDy.getLong("id");
                if (timeBucket.getId() == entryId) {
                    // The attendance file ids come from the bill itself (version id and business
                    // id), while the person, employee and department ids come from the day's
                    // attendance file model.
                    long attFileVId = otpBillDyn.getLong("attfilebasef7.id");
                    long attFileBoId = otpBillDyn.getLong("attfile.boid");
                    RetrievalRuleMatchDimension matchDimension = new RetrievalRuleMatchDimension();
                    matchDimension.setAttPersonId(attFileModel.getAttPersonId());
                    matchDimension.setAttFileId(attFileVId);
                    matchDimension.setAttFileBoId(attFileBoId);
                    matchDimension.setPersonBoId(attFileModel.getPersonBoid());
                    matchDimension.setEmployeeBoId(attFileModel.getEmployeeId());
                    matchDimension.setDepempBoId(attFileModel.getDepempBoid());
                    matchDimension.setOwnDate(WTCDateUtils.toDate(rosterDate));
                    matchDimension.setContext(otpBillDyn);
                    matchDimension.setType(RetrievalRuleMatchType.entry);
                    //分录标识和行号，用于取数时定位分录
                    matchDimension.setEntryKey(entryKey);
                    matchDimension.setIndex(index);
                    matchDimension.setDimensionKey(String.valueOf(entryId));
                    otMatchDimensions.add(matchDimension);
                }
            }
        }
        // Stored under "OT"; beginRetrieval merges the lists of every key, so this key only groups
        // the dimensions.
        List<RetrievalRuleMatchDimension> matchDimensions = matchDimensionsMap.computeIfAbsent("OT", item -> new ArrayList<>(16));
        matchDimensions.addAll(otMatchDimensions);
    }

    /**
     * description: 根据加班申请方式获取ot单据的分录标识
     *
     */
    private String getOtBillDyEntryKey(DynamicObject otpBillDyn) {
        // An apply type of "1" selects "sdentry"; every other value, including null, selects
        // "scentry".
        String otApplyType = otpBillDyn.getString("otapplytype");
        String entryKey;
        if ("1".equals(otApplyType)) {
            entryKey = "sdentry";
        } else {
            entryKey = "scentry";
        }
        return entryKey;
    }

    /**
     * description: 开始取数服务
     *
     */
    private Map<String, RetrievalRuleMatchDimension> beginRetrieval() {
        // Runs one retrieval over every collected dimension with the overtime bill codes. It
        // returns the same dimension objects keyed by their dimension key (the bill entry id as
        // text), or an empty map when there are no dimensions or no codes. A KDBizException keeps
        // its message; any other exception is logged and replaced with a generic localised
        // message.
        try {
            Set<RetrievalRuleMatchDimension> allMatchDimension = Sets.newHashSetWithExpectedSize(16);
            Set<String> allItemUniqueCodes = Sets.newHashSetWithExpectedSize(16);
            // Flattening into a set drops dimensions that compare equal before they reach the
            // service.
            matchDimensionsMap.values().forEach(allMatchDimension::addAll);
            allItemUniqueCodes.addAll(this.billItemUniqueCodes);
            LOG.info("BillTieRetrievalUtil.beginRetrieval,allItemUniqueCodes.size:{},allMatchDimension.size:{}",
                    allItemUniqueCodes.size(),
                    allMatchDimension.size());
            if (WTCCollections.isNotEmpty(allMatchDimension)
                    && WTCCollections.isNotEmpty(allItemUniqueCodes)) {
                RetrievalService<RetrievalRuleMatchDimension> retrievalService = new RetrievalRuleMatchService();
                retrievalService.addRetrievalUnicode(allItemUniqueCodes);
                retrievalService.addRetrievalDimension(Lists.newArrayList(allMatchDimension));
                retrievalService.retrievalData();
                // Two dimensions with the same entry id would clash as map keys; the merge keeps
                // whichever the set yields first instead of throwing.
                return allMatchDimension.stream().collect(Collectors.toMap(RetrievalRuleMatchDimension::getDimensionKey, Function.identity(),(o1,o2)->o1));
            }
        } catch (KDBizException exception) {
            throw new WtesBizException(exception.getMessage());
        }catch (Exception exception) {
            LOG.warn("BillTieRetrievalUtil.beginRetrieval exception", exception);
            String msg = ResManager.loadKDString("单据规则取数异常。", "BillTieRetrievalUtil_0", "wtc-wtes-business", new Object[0]);
            throw new WtesBizException(msg);
        }
        return Collections.emptyMap();
    }

    /**
     * Turns the retrieved dimensions into one result per OT bucket, grouped by person and roster
     * date. It returns an empty set when the dimension map is empty. Buckets whose id has no
     * dimension, such as buckets from days that were not retrieved, are skipped.
     */
    private Set<BillRetrievalDimensionResult> handleOtRetrievalResult(Map<String, RetrievalRuleMatchDimension> retrievalRuleMatchDimensionMap) {
        Set<BillRetrievalDimensionResult> billRetrievalResults = Sets.newHashSetWithExpectedSize(16);
        if (WTCCollections.isEmpty(retrievalRuleMatchDimensionMap)) {
            return billRetrievalResults;
        }
        //处理取数结果，并构建结果 按人和天两个维度来规划取数结果，后续规则计算按人和天进行数据获取规则属性 不需要考虑dataId维度
        for (Map.Entry<Long, Map<LocalDate, List<AttBillTimeBucket>>> personIdDateEntry : attPersonId2DailyBtb.entrySet()) {
            Long attPersonId = personIdDateEntry.getKey();
            Map<LocalDate, List<AttBillTimeBucket>> dateBucketMap = personIdDateEntry.getValue();
            // Here, unlike the earlier passes, a day's map is not checked for empty before use;
            // the OT filter below skips days without OT buckets.
            for (Map.Entry<LocalDate, List<AttBillTimeBucket>> dateBucketEntry : dateBucketMap.entrySet()) {
                LocalDate rosterDate = dateBucketEntry.getKey();
                List<AttBillTimeBucket> allBucketList = dateBucketEntry.getValue();
                List<AttBillTimeBucket> otBucketList = allBucketList.stream()
                        .filter(item -> "OT".equals(item.getBillTypeBig()))
                        .collect(Collectors.toList());
                if (WTCCollections.isEmpty(otBucketList)) {
                    continue;
                }
                List<BillRetrievalDimensionResult> dimensionResults = buildRetrievalDimensionResult(retrievalRuleMatchDimensionMap, otBucketList, attPersonId, rosterDate);
                billRetrievalResults.addAll(dimensionResults);
            }
        }
        return billRetrievalResults;
    }

    /**
     * description: 按时间段id查找取数维度并构建取数结果
     *
     */
    private List<BillRetrievalDimensionResult> buildRetrievalDimensionResult(Map<String, RetrievalRuleMatchDimension> retrievalRuleMatchDimensionMap,
                                                                             List<AttBillTimeBucket> otBucketList,
                                                                             Long attPersonId, LocalDate rosterDate) {
        // The bucket id, as text, is the key that initOtRetrievalDimension gave the matching
        // dimension, which is how a bucket finds its retrieved data.
        List<BillRetrievalDimensionResult> billRetrievalDimensionResults = new ArrayList<>(16);
        for (AttBillTimeBucket timeBucket : otBucketList) {
            long id = timeBucket.getId();
            String dimensionKey = String.valueOf(id);
            RetrievalRuleMatchDimension entryMatchDimensions = retrievalRuleMatchDimensionMap.get(dimensionKey);
            if (entryMatchDimensions == null) {
                continue;
            }
            BillRetrievalDimensionResult billRetrievalDimensionResult = new BillRetrievalDimensionResult();
            billRetrievalDimensionResult.setDimensionKey(dimensionKey);
            billRetrievalDimensionResult.setAttPersonId(attPersonId);
            billRetrievalDimensionResult.setRosterDate(rosterDate);
            billRetrievalDimensionResult.setRetrievalDimension(entryMatchDimensions);
            billRetrievalDimensionResults.add(billRetrievalDimensionResult);
        }
        return billRetrievalDimensionResults;
    }

    /**
     * description: 工时切分取数
     *
     */
    private Set<BillRetrievalDimensionResult> timeCutBatchRetrieval() {
        // Builds dimensions for every person and roster date in the bucket map, whatever the
        // bills' types, plus each date's neighbouring days, then retrieves them in one call. An
        // empty code set skips all of it and returns an empty set.
        Set<BillRetrievalDimensionResult> retrievalDimensionResults = Sets.newHashSetWithExpectedSize(16);
        if (WTCCollections.isNotEmpty(timeCutUniqueCodes)) {
            List<RetrievalAttFileDateDimension> retrievalAttfileDateDimensions = new ArrayList<>(16);
            for (Map.Entry<Long, Map<LocalDate, List<AttBillTimeBucket>>> personIdDateEntry : attPersonId2DailyBtb.entrySet()) {
                long attPersonId = personIdDateEntry.getKey();
                Map<LocalDate, List<AttBillTimeBucket>> dateBucketMap = personIdDateEntry.getValue();
                for (Map.Entry<LocalDate, List<AttBillTimeBucket>> dateBucketEntry : dateBucketMap.entrySet()) {
                    LocalDate rosterDate = dateBucketEntry.getKey();
                    buildTimeCutRetrievalDimension(attPersonId,rosterDate,retrievalAttfileDateDimensions);
                }
            }
            beginTimeCutRetrieval(retrievalAttfileDateDimensions,retrievalDimensionResults);
        }
        return retrievalDimensionResults;
    }

    /**
     * Runs the plain retrieval service with the time-cut codes over the given dimensions and adds
     * one result per dimension to the caller's set. The result's roster date is converted back
     * from the dimension's own date, and no dimension key is set, unlike overtime results.
     * Exceptions are wrapped the same way as in beginRetrieval.
     */
    private void beginTimeCutRetrieval(List<RetrievalAttFileDateDimension> dimensions,Set<BillRetrievalDimensionResult> results){
        try {
            if (WTCCollections.isNotEmpty(dimensions)) {
                RetrievalService<RetrievalAttFileDateDimension> retrievalService = new RetrievalService<>();
                retrievalService.addRetrievalUnicode(timeCutUniqueCodes);
                retrievalService.addRetrievalDimension(dimensions);
                retrievalService.retrievalData();
                for (RetrievalAttFileDateDimension dimension : dimensions) {
                    BillRetrievalDimensionResult billRetrievalDimensionResult = new BillRetrievalDimensionResult();
                    billRetrievalDimensionResult.setAttPersonId(dimension.getAttPersonId());
                    billRetrievalDimensionResult.setRosterDate(WTCDateUtils.toLocalDate(dimension.getOwnDate()));
                    billRetrievalDimensionResult.setRetrievalDimension(dimension);
                    results.add(billRetrievalDimensionResult);
                }
            }
        }  catch (KDBizException exception) {
            throw new WtesBizException(exception.getMessage());
        }catch (Exception exception){
            LOG.warn("BillTieRetrievalUtil.beginTimeCutRetrieval exception",exception);
            String msg = ResManager.loadKDString("工时切分取数异常。", "BillTieRetrievalUtil_1", "wtc-wtes-business", new Object[0]);
            throw new WtesBizException(msg);
        }
    }

    /**
     * Adds dimensions for the roster date, then the day before, then the day after, skipping any
     * day without an attendance file, so each call adds zero to three entries. Neighbouring roster
     * dates of one person each add dimensions for the days they share.
     */
    private void buildTimeCutRetrievalDimension(long attPersonId,LocalDate rosterDate,List<RetrievalAttFileDateDimension> dimensions){
        RetrievalAttFileDateDimension todayDimension = buildTimeCutRetrievalDimension(attPersonId, rosterDate);
        if(todayDimension != null){
            dimensions.add(todayDimension);
        }
        LocalDate beforeDay = rosterDate.plusDays(-1L);
        RetrievalAttFileDateDimension beforeDimension = buildTimeCutRetrievalDimension(attPersonId,beforeDay);
        if(beforeDimension != null){
            dimensions.add(beforeDimension);
        }
        LocalDate nextDay = rosterDate.plusDays(1L);
        RetrievalAttFileDateDimension nextDimension = buildTimeCutRetrievalDimension(attPersonId,nextDay);
        if(nextDimension != null){
            dimensions.add(nextDimension);
        }
    }

    /**
     * Builds a person-day dimension from the attendance file valid on that date, or returns null
     * when the person has no file for it. Its file ids come from the file model, not from a bill.
     */
    private RetrievalAttFileDateDimension buildTimeCutRetrievalDimension(long attPersonId,LocalDate rosterDate){
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, rosterDate);
        if (attFileModel == null) {
            if(LOG.isDebugEnabled()) {
                LOG.debug("BillTieRetrievalUtil.buildRetrievalAttfileDateDimension attFileModel is null");
            }
            return null;
        }
        RetrievalAttFileDateDimension retrievalAttfileDateDimension = new RetrievalAttFileDateDimension();
        retrievalAttfileDateDimension.setAttPersonId(attFileModel.getAttPersonId());
        retrievalAttfileDateDimension.setAttFileId(attFileModel.getId());
        retrievalAttfileDateDimension.setAttFileBoId(attFileModel.getBid());
        retrievalAttfileDateDimension.setPersonBoId(attFileModel.getPersonBoid());
        retrievalAttfileDateDimension.setEmployeeBoId(attFileModel.getEmployeeId());
        retrievalAttfileDateDimension.setDepempBoId(attFileModel.getDepempBoid());
        retrievalAttfileDateDimension.setOwnDate(WTCDateUtils.toDate(rosterDate));
        return retrievalAttfileDateDimension;
    }

    /**
     * Empty input and parse failures both return a new empty AccessDto, so a bad condition string
     * adds no codes instead of failing the whole retrieval; the failure is only logged.
     */
    private AccessDto getRuleConditionInfo(String condition) {
        try {
            if (HRStringUtils.isEmpty(condition)) {
                return new AccessDto();
            }
            return SerializationUtils.fromJsonString(condition, AccessDto.class);
        } catch (Exception exception) {
            LOG.warn("BillTieRetrievalUtil.getRuleConditionInfo exception", exception);
        }
        return new AccessDto();
    }
}
