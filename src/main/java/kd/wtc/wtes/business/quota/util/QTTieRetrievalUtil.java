/*
 * Collects the inputs that quota generation needs for rule-based data retrieval and runs them
 * through one batched retrieval. The init constructor walks every quota rule and keeps the
 * generation configs of the requested quota types. It parses their replace conditions into item
 * unique codes, builds one match dimension per attendance file, quota type and cycle period, runs
 * the retrieval, and wraps the dimensions in a QuotaRetrievalResult. The static per-date method
 * reuses that cached result when it covers the rule; otherwise it repeats the same steps for one
 * date on a fresh instance. Codes and dimensions accumulate in instance fields, so both must be
 * collected before beginRetrieval runs.
 */
package kd.wtc.wtes.business.quota.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchDimension;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchService;
import kd.wtc.wtbd.business.retrieval.service.RetrievalRuleMatchType;
import kd.wtc.wtbd.business.retrieval.service.RetrievalService;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.quotacal.retrieval.QuotaRetrievalDimensionResult;
import kd.wtc.wtes.business.model.quotacal.retrieval.QuotaRetrievalResult;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.std.QuotaMessageStd;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;

/**
 * 定额生成批量取数工具类
 */
public class QTTieRetrievalUtil {

    private static final Log LOG = LogFactory.getLog(QTTieRetrievalUtil.class);

    /**
     * Set only by the init constructor; instances made with the no-arg constructor leave it null.
     */
    private AttFileCabinet attFileCabinet;

    //取数规则维度数据
    private Map<String, List<RetrievalRuleMatchDimension>> matchDimensionsMap = Maps.newHashMapWithExpectedSize(16);

    //定额生成规则中的定额项目唯一码
    private Set<String> qtItemUniqueCodes = Sets.newHashSetWithExpectedSize(16);

    /**
     * Ids of all rules found by getQTRules, handed to the result so the per-date path can tell
     * whether a rule was already covered by the batch.
     */
    Set<Long> qtRuleIds = Sets.newHashSetWithExpectedSize(16);

    //定额取数结果
    private QuotaRetrievalResult qtRetrievalResult = new QuotaRetrievalResult(null);

    /**
     * 获取定额取数结果
     */
    public static Set<QuotaRetrievalDimensionResult> getQTRetrievalResultOfDate(QuotaContextStd context, QTRule ruleConfig, LocalDate chainDate) {
        // The "QTRETRIEVEL" slot holds either a message, raised here as a business error carrying
        // its text, or the batch result; any other type fails the cast below.
        if (context.getInitParam("QTRETRIEVEL") instanceof QuotaMessageStd) {
            QuotaMessageStd messageStd = (QuotaMessageStd) context.getInitParam("QTRETRIEVEL");
            throw new KDBizException(messageStd.getMsg());
        }
        // Null when nothing was stored under the key, which sends every rule down the fallback
        // path.
        QuotaRetrievalResult retrievalResult = (QuotaRetrievalResult) context.getInitParam("QTRETRIEVEL");
        // Returned unchanged when ruleConfig is null, no codes are found or no attendance file
        // version exists for chainDate.
        Set<QuotaRetrievalDimensionResult> result = Sets.newHashSetWithExpectedSize(16);
        long attPersonId = context.getAttPersonId();
        if (ruleConfig != null) {
            boolean containsRuleId = false;
            if (retrievalResult != null) {
                // The rule's version id is matched against the ids recorded at init; a hit means
                // the batch already built this rule's dimensions and they are read by person and
                // date.
                long ruleId = ruleConfig.getTimeSeqInfo().getVid();
                containsRuleId = retrievalResult.containsQtRuleId(ruleId);
            }
            if (containsRuleId) {
                result = retrievalResult.getByPersonAndDate(attPersonId, chainDate);
            } else {
                // Fallback for rules the batch did not cover: only generation config versions
                // effective on chainDate whose quota type equals the context's quota type are
                // kept.
                List<QTCalRule> qtCalRules = ruleConfig.getQtRules();
                if (WTCCollections.isNotEmpty(qtCalRules)) {
                    // 当天生效且定额类型匹配的定额生成配置
                    List<QTGenConfig> qtGenConfigs = qtCalRules.stream().filter(qtCalRule -> qtCalRule.getGenConfig() != null && qtCalRule.getGenConfig().getVersionByDate(chainDate) != null).filter(qtCalRule -> context.getQuotaTypeId() == qtCalRule.getGenConfig().getVersionByDate(chainDate).getQtType().getId()).map(qtCalRule -> qtCalRule.getGenConfig().getVersionByDate(chainDate)).collect(Collectors.toList());
                    // A fresh instance keeps this call's codes and dimensions apart from any
                    // other, since both live in instance fields that start empty.
                    QTTieRetrievalUtil qtTieRetrievalUtil = new QTTieRetrievalUtil();
                    // The attendance file version used for the single dimension; when null, no
                    // retrieval is attempted.
                    AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context, chainDate);
                    for (QTGenConfig qtGenConfig : qtGenConfigs) {
                        // Configs without entries add no codes and are skipped.
                        if (qtGenConfig.getQtGenConfigEntries() == null) {
                            continue;
                        }
                        for (QTGenConfigEntry qtGenConfigEntrie : qtGenConfig.getQtGenConfigEntries()) {
                            // Codes from all matching configs merge into one set; duplicate codes
                            // collapse.
                            qtTieRetrievalUtil.qtItemUniqueCodes.addAll(qtTieRetrievalUtil.getConfigRetrievalItemCode(qtGenConfigEntrie.getReplaceCondition()));
                        }
                    }
                    //初始化定额生成维度
                    if (WTCCollections.isNotEmpty(qtTieRetrievalUtil.qtItemUniqueCodes) && attFileModel != null) {
                        Set<QuotaRetrievalDimensionResult> qtRetrievalResults = Sets.newHashSetWithExpectedSize(16);
                        // Only one dimension is built, using chainDate as the end date, so its own
                        // date is the earlier of chainDate and the context cycle period's end.
                        qtTieRetrievalUtil.initQtRetrievalDimension(context.getQuotaTypeId(), attFileModel, WTCDateUtils.toDate(chainDate), context.getCircleRestVo());
                        // Returns an empty map when the retrieval had no dimensions or no codes;
                        // the key lookup below then yields null and nothing is added.
                        Map<String, RetrievalRuleMatchDimension> matchDimensionMap = qtTieRetrievalUtil.beginRetrieval();
                        // Built from the same four values that initQtRetrievalDimension uses for
                        // its key, so the lookup finds the dimension just retrieved.
                        String dimensionKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), context.getQuotaTypeId(), context.getCircleRestVo().getCycSetId(), context.getCircleRestVo().getIndex());
                        QuotaRetrievalDimensionResult dimensionResults = qtTieRetrievalUtil.buildRetrievalDimensionResult(matchDimensionMap, dimensionKey);
                        if (dimensionResults != null) {
                            qtRetrievalResults.add(dimensionResults);
                        }
                        // Created only when the context held no result, so the new dimension
                        // result still has a container to be added to.
                        if (retrievalResult == null) {
                            retrievalResult = new QuotaRetrievalResult(null);
                        }
                        retrievalResult.addQTRetrievalResult(qtRetrievalResults);
                        // Read back through the same person-and-date lookup as the cached path, so
                        // both paths answer in the same form.
                        result = retrievalResult.getByPersonAndDate(attPersonId, chainDate);

                    }

                }
            }
        }
        return result;
    }

    /**
     * Used by the per-date path; every collection field stays at its empty initial value and
     * attFileCabinet stays null.
     */
    public QTTieRetrievalUtil() {
    }

    /**
     * Runs the whole batch at construction: rules, then codes, then dimensions and retrieval, then
     * wrapping. Each step depends on state left by the one before.
     */
    public QTTieRetrievalUtil(QuotaInitParamRequest initRequest) {
        LOG.info("QTTieRetrievalUtil.init begin");
        Map<String, Object> initParams = initRequest.getInitParams();
        attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        // Early return leaves qtRetrievalResult as the empty result created at field
        // initialisation and qtRuleIds empty.
        if (attFileCabinet == null) {
            return;
        }
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();
        if (attFileTimeSeqBoMap == null) {
            return;
        }
        // A type present in both the current-period and supplementary lists appears twice, so its
        // dimensions are built twice; beginRetrieval keeps the first per key.
        List<Long> qtTypeIds = Lists.newArrayListWithExpectedSize(16);
        //本期的定额类型
        List<Long> dyQtTypeIds = initRequest.getRequest().getDyQtTypeIds();
        if (!CollectionUtils.isEmpty(dyQtTypeIds)) {
            qtTypeIds.addAll(dyQtTypeIds);
        }
        //补期的定额类型
        List<Long> regQtTypeIds = initRequest.getRequest().getRegQtTypeIds();
        if (!CollectionUtils.isEmpty(regQtTypeIds)) {
            qtTypeIds.addAll(regQtTypeIds);
        }
        Set<QTRule> qtRules = getQTRules(initParams, attFileTimeSeqBoMap);
        // Ids are taken from the version objects themselves; the per-date path later compares them
        // with the rule's time sequence vid.
        qtRuleIds = qtRules.stream().map(AbstractTimeSeqVersion::getId).collect(Collectors.toSet());
        //1.初始化所有的定额项目唯一码
        initAllItemUniqueCodes(qtRules, qtTypeIds);

        //2.批量取数
        Set<QuotaRetrievalDimensionResult> dimensionResults = quotaBatchRetrieval(initRequest, qtTypeIds, attFileTimeSeqBoMap);

        Map<String, Set<QuotaRetrievalDimensionResult>> quotaRetrievalResultsMap = Maps.newHashMapWithExpectedSize(4);
        //定额取数结果key为qtgenconfig
        quotaRetrievalResultsMap.put("wtp_qtgenconfig", dimensionResults);
        qtRetrievalResult = new QuotaRetrievalResult(quotaRetrievalResultsMap);
        // Without these ids, containsQtRuleId in the per-date path would miss and force a separate
        // retrieval for every rule.
        qtRetrievalResult.setQtRuleIds(qtRuleIds);
        LOG.info("QTTieRetrievalUtil.init end");

    }

    /**
     * 获取所有定额生成规则
     */
    private Set<QTRule> getQTRules(Map<String, Object> initParams, Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
        // A set, so a rule reachable both from the rule engine and from a file's quota package is
        // kept once, per QTRule equality.
        Set<QTRule> qtRuleSet = Sets.newHashSetWithExpectedSize(16);
        // Rules held by the rule engine metadata: every version of any time-sequenced business
        // rule that is a QTRule.
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) initParams.get("RULE_ENGINE");
        //个人级定额生成
        List<QTRule> rules = ruleEngineMetaData.getBusinessRuleMap().values().stream().filter(obj -> obj instanceof TimeSeqAvailableBo)
                .map(obj -> ((TimeSeqAvailableBo<?>) obj).getVersions())
                .flatMap(Collection::stream)
                .filter(obj -> obj instanceof QTRule)
                .map(obj -> (QTRule) obj)
                .collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(rules)) {
            qtRuleSet.addAll(rules);
        }

        //获取员工级定额生成
        for (List<TimeSeqBo<AttFileModel>> value : attFileTimeSeqBoMap.values()) {
            // File-level rules: for each attendance file version, each quota package entity, each
            // of its scheme versions, and every version of that scheme's quota rule. Null entries
            // are skipped at each step.
            value.forEach(timeSeqBo -> timeSeqBo.getVersions().stream().filter(Objects::nonNull).forEach(attFileModel -> attFileModel.getAttQtPackageList().stream()
                    .filter(Objects::nonNull)
                    .map(AttFileScheduleEntity::getEntity)
                    .filter(Objects::nonNull)
                    .map(TimeSeqBo::getVersions)
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream).forEach(qtScheme -> {
                        // A scheme without a quota rule is skipped; the return ends only this
                        // lambda call, not the traversal.
                        TimeSeqAvailableBo<QTRule> rule = qtScheme.getQtRule();
                        if (rule == null) {
                            return;
                        }
                        List<QTRule> qtRules = rule.getVersions();
                        if (WTCCollections.isNotEmpty(qtRules)) {
                            qtRuleSet.addAll(qtRules);
                        }
                    })));
        }
        return qtRuleSet;
    }

    /**
     * 初始化所有的定额项目算出唯一编码
     */
    private void initAllItemUniqueCodes(Set<QTRule> qtRules, List<Long> qtTypeIds) {
        // Without rules, qtItemUniqueCodes stays empty and the later batch retrieval is skipped.
        if (WTCCollections.isEmpty(qtRules)) {
            return;
        }
        // Collected into a set so a config shared by several calc rules is parsed once.
        Set<QTGenConfig> qtGenConfigs = Sets.newHashSetWithExpectedSize(16);
        for (QTRule qtRule : qtRules) {
            List<QTCalRule> qtCalRules = qtRule.getQtRules();
            if (WTCCollections.isEmpty(qtCalRules)) {
                continue;
            }
            for (QTCalRule qtCalRule : qtCalRules) {
                TimeSeqAvailableBo<QTGenConfig> qtGenConfigTimeSeqAvailableBo = qtCalRule.getGenConfig();
                if (qtGenConfigTimeSeqAvailableBo == null) {
                    continue;
                }
                //qtGenConfig可能存在版本
                List<QTGenConfig> genConfigs = qtGenConfigTimeSeqAvailableBo.getVersions();
                if (WTCCollections.isNotEmpty(genConfigs)) {
                    qtGenConfigs.addAll(genConfigs);
                }
            }
        }

        // Keeps only configs of the requested quota types; with qtTypeIds [7, 9], a config of type
        // 8 is dropped and adds no codes.
        qtGenConfigs = qtGenConfigs.stream().filter(qtGenConfig -> qtTypeIds.contains(qtGenConfig.getQtType().getId())).collect(Collectors.toSet());

        initQtRuleAllItemUniqueCodes(qtGenConfigs);
    }

    /**
     * 初始化所有的定额生成规则的定额生成项目唯一码
     *
     */
    private void initQtRuleAllItemUniqueCodes(Set<QTGenConfig> qtGenConfigs) {
        // Each entry's replace condition is parsed on its own, and the codes found accumulate into
        // the shared instance set.
        if (WTCCollections.isNotEmpty(qtGenConfigs)) {
            for (QTGenConfig genConfig : qtGenConfigs) {
                List<QTGenConfigEntry> qtGenConfigEntries = genConfig.getQtGenConfigEntries();
                if (WTCCollections.isEmpty(qtGenConfigEntries)) {
                    continue;
                }
                for (QTGenConfigEntry genConfigEntry : qtGenConfigEntries) {
                    String condition = genConfigEntry.getReplaceCondition();
                    qtItemUniqueCodes.addAll(getConfigRetrievalItemCode(condition));
                }
            }
        }
        // Logs the running total of the shared set, which also includes codes added before this
        // call.
        LOG.info("QTTieRetrievalUtil.initOtRuleAllItemUniqueCodes,allOtCalItemUniqueCodes.size:{},", qtItemUniqueCodes.size());
    }

    /**
     * 根据配置规则解析出取数规则配置项目唯一编码
     */
    private Set<String> getConfigRetrievalItemCode(String ruleCondition) {
        // A blank or unparsable condition comes back as a new AccessDto rather than null, so
        // parsing never throws to the caller.
        AccessDto dateConditionAccessDto = getRuleConditionInfo(ruleCondition);
        return getConfigRetrievalItemCode(dateConditionAccessDto);
    }

    /**
     * 通过规则配置信息获取取数规则项目唯一码
     */
    private Set<String> getConfigRetrievalItemCode(AccessDto accessDto) {
        Set<String> itemUniqueCodes = Sets.newHashSetWithExpectedSize(16);
        // A null DTO or one with no conditions yields an empty, mutable set.
        if (accessDto == null || WTCCollections.isEmpty(accessDto.getConditionList())) {
            return itemUniqueCodes;
        }
        for (ConditionDto conditionDto : accessDto.getConditionList()) {
            String retrievalWay = conditionDto.getRetrievalWay();
            // Conditions without a retrieval way are ignored.
            if (HRStringUtils.isEmpty(retrievalWay)) {
                continue;
            }
            // Only conditions retrieved by configuration contribute; with a CONFIG condition coded
            // A and a condition of another way coded B, the result is {A}.
            if (RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)) {
                itemUniqueCodes.add(conditionDto.getUniqueCode());
            }
        }
        return itemUniqueCodes;
    }

    /**
     * Holds the batch result after the init constructor; in every other case it is the empty
     * result made at field initialisation.
     */
    public QuotaRetrievalResult getQTRetrievalResult() {
        return qtRetrievalResult;
    }
    /**
     * 批量取数
     */
    private Set<QuotaRetrievalDimensionResult> quotaBatchRetrieval(QuotaInitParamRequest initRequest, List<Long> qtTypeIds, Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
        //如果公式中没有涉及到定额配置，则不需要走取数框架
        if (WTCCollections.isEmpty(qtItemUniqueCodes)) {
            return new HashSet<>(0);
        }

        //初始化取数维度
        AttRecordDetailHolder holder =
                (AttRecordDetailHolder) initRequest.getInitParams().get("QT_ATT_RECORD_DETAIL");
        // Cycle info is keyed by file boid and quota type joined with an underscore; file boid
        // 1001 and quota type 7 give "1001_7".
        Map<String, QuotaCycInfo> holderMap = holder.getCycSetMap();
        for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileTimeSeqBoMap.entrySet()) {
            List<TimeSeqBo<AttFileModel>> attFileModels = entry.getValue();
            for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : attFileModels) {
                Long fileBoid = attFileModelTimeSeqBo.getBid();
                for (Long quotaId : qtTypeIds) {
                    QuotaCycInfo quotaCycInfo = holderMap.get(fileBoid + "_" + quotaId);
                    // File and quota type pairs without cycle info produce no dimension.
                    if (quotaCycInfo == null) {
                        continue;
                    }
                    List<CircleRestVo> circleRestVos = quotaCycInfo.getRestVos();
                    for (CircleRestVo circleRestVo : circleRestVos) {
                        Date endDate = circleRestVo.getEndDate();
                        Date startDate = circleRestVo.getStartDate();
                        // The file version effective on the cycle period's end date is preferred.
                        AttFileModel attFileModel =
                                attFileModelTimeSeqBo.getVersionByDate(WTCDateUtils.toLocalDate(endDate));
                        if (attFileModel == null) {
                            // Otherwise, among the versions overlapping the period, the one with
                            // the latest end date is chosen after sorting by end date ascending.
                            List<AttFileModel> attFileModelList =
                                    attFileModelTimeSeqBo.getVersionsBetweenDate(
                                            WTCDateUtils.toLocalDate(startDate), WTCDateUtils.toLocalDate(endDate));
                            if (WTCCollections.isNotEmpty(attFileModelList)) {
                                attFileModelList.sort(Comparator.comparing(AttFileModel::getEndDate));
                                attFileModel = attFileModelList.get(attFileModelList.size() - 1);
                            }
                        }
                        // Periods with no file version at all are skipped, so no dimension or
                        // result exists for them.
                        if (attFileModel == null) {
                            continue;
                        }
                        // The chosen version's end replaces the period end, so
                        // initQtRetrievalDimension can cap the own date at the version's end.
                        endDate = attFileModel.getEndDateTime();
                        initQtRetrievalDimension(quotaId, attFileModel, endDate, circleRestVo);
                    }
                }
            }
        }

        // Runs once, after dimensions for all files, types and periods have been collected in
        // matchDimensionsMap.
        Map<String, RetrievalRuleMatchDimension> retrievalRuleMatchDimensionMap = this.beginRetrieval();
        // Walks the same files, types and periods again to turn the retrieved dimensions back into
        // per-key results.
        Set<QuotaRetrievalDimensionResult> qtRetrievalResults = handleQtRetrievalResult(retrievalRuleMatchDimensionMap, initRequest, qtTypeIds, attFileTimeSeqBoMap);
        return qtRetrievalResults;
    }

    /**
     * 初始化取数维度
     * */
    private void initQtRetrievalDimension(Long quotaId, AttFileModel attFileModel, Date endDate, CircleRestVo circleRestVo) {
        RetrievalRuleMatchDimension matchDimension = new RetrievalRuleMatchDimension();
        matchDimension.setAttPersonId(attFileModel.getAttPersonId());
        matchDimension.setAttFileId(attFileModel.getId());
        matchDimension.setAttFileBoId(attFileModel.getBid());
        matchDimension.setPersonBoId(attFileModel.getPersonBoid());
        matchDimension.setEmployeeBoId(attFileModel.getEmployeeId());
        matchDimension.setDepempBoId(attFileModel.getDepempBoid());
        // The own date is the earlier of the two ends: a period ending 31 March whose file version
        // ends 15 March gets 15 March. When both are equal, the period's end is used.
        Date ownDate = endDate.before(circleRestVo.getEndDate()) ? endDate : circleRestVo.getEndDate();
        matchDimension.setOwnDate(ownDate);
        matchDimension.setType(RetrievalRuleMatchType.entry);
        matchDimension.setEntryKey("wtp_qtgenconfig");
        matchDimension.setIndex(circleRestVo.getIndex());
        // The key joins file boid, quota type, cycle set id and period index, so one dimension
        // exists per file, type and period.
        String dimensionKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), quotaId, circleRestVo.getCycSetId(), circleRestVo.getIndex());
        matchDimension.setDimensionKey(dimensionKey);
        // Every dimension goes into a single list under the entry key; the map has at most one
        // entry.
        List<RetrievalRuleMatchDimension> matchDimensions = matchDimensionsMap.computeIfAbsent("wtp_qtgenconfig", item -> new ArrayList<>(16));
        matchDimensions.add(matchDimension);
    }

    /**
     * 开始取数
     */
    private Map<String, RetrievalRuleMatchDimension> beginRetrieval() {
        try {
            // A set, so the lists in matchDimensionsMap merge into one collection before
            // retrieval.
            Set<RetrievalRuleMatchDimension> allMatchDimension = Sets.newHashSetWithExpectedSize(16);
            Set<String> allItemUniqueCodes = Sets.newHashSetWithExpectedSize(16);
            //取出所有唯一维度
            matchDimensionsMap.values().forEach(allMatchDimension::addAll);
            //获取定额取数使用到的项目唯一码
            allItemUniqueCodes.addAll(this.qtItemUniqueCodes);
            LOG.info("QTTieRetrievalUtil.beginRetrieval,allItemUniqueCodes.size:{},allMatchDimension.size:{}",
                    allItemUniqueCodes.size(), allMatchDimension.size());
            // Retrieval runs only when there is at least one dimension and one code; otherwise the
            // empty map at the end is returned.
            if (WTCCollections.isNotEmpty(allMatchDimension) && WTCCollections.isNotEmpty(allItemUniqueCodes)) {
                RetrievalService<RetrievalRuleMatchDimension> retrievalService = (RetrievalService) new RetrievalRuleMatchService();
                retrievalService.addRetrievalUnicode(allItemUniqueCodes);
                retrievalService.addRetrievalDimension(Lists.newArrayList(allMatchDimension));
                // Fetches data for every code across all dimensions added just above; codes and
                // dimensions must be added before this call.
                retrievalService.retrievalData();
                // The map holds the same dimension objects handed to the service, now after
                // retrievalData has run. Duplicate keys keep the first dimension met.
                return allMatchDimension.stream()
                        .collect(Collectors.toMap(RetrievalRuleMatchDimension::getDimensionKey, Function.identity(),
                                (o1, o2) -> o1));
            }
        } catch (KDBizException exception) {
            // Business errors keep their message but are rethrown as WtesBizException.
            throw new WtesBizException(exception.getMessage());
        } catch (Exception exception) {
            // Any other failure is logged with its stack trace and replaced by a localized generic
            // message, so the cause is only in the log.
            LOG.warn("QTTieRetrievalUtil.beginRetrieval exception", exception);
            String msg = ResManager.loadKDString("定额生成规则取数异常。", "QTTieRetrievalUtil_0", "wtc-wtes-business", new Object[0]);
            throw new WtesBizException(msg);
        }
        // Collections.emptyMap is immutable; callers only read from it.
        return Collections.emptyMap();
    }

    /**
     * 处理取数结果
     *
     * @param retrievalRuleMatchDimensionMap 取数维度map
     */
    private Set<QuotaRetrievalDimensionResult> handleQtRetrievalResult(Map<String, RetrievalRuleMatchDimension> retrievalRuleMatchDimensionMap, QuotaInitParamRequest initRequest, List<Long> qtTypeIds, Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap) {
        Set<QuotaRetrievalDimensionResult> qtRetrievalResults = Sets.newHashSetWithExpectedSize(16);
        // With no retrieved dimensions there is nothing to match, so an empty, mutable set is
        // returned.
        if (WTCCollections.isEmpty(retrievalRuleMatchDimensionMap)) {
            return qtRetrievalResults;
        }
        AttRecordDetailHolder holder =
                (AttRecordDetailHolder) initRequest.getInitParams().get("QT_ATT_RECORD_DETAIL");
        Map<String, QuotaCycInfo> holderMap = holder.getCycSetMap();
        for (Map.Entry<Long, List<TimeSeqBo<AttFileModel>>> entry : attFileTimeSeqBoMap.entrySet()) {
            List<TimeSeqBo<AttFileModel>> attFileModels = entry.getValue();
            for (TimeSeqBo<AttFileModel> attFileModelTimeSeqBo : attFileModels) {
                Long fileBoid = attFileModelTimeSeqBo.getBid();
                for (Long quotaId : qtTypeIds) {
                    QuotaCycInfo quotaCycInfo = holderMap.get(fileBoid + "_" + quotaId);
                    if (quotaCycInfo == null) {
                        continue;
                    }
                    List<CircleRestVo> circleRestVos = quotaCycInfo.getRestVos();
                    for (CircleRestVo circleRestVo : circleRestVos) {
                        Date endDate = circleRestVo.getEndDate();
                        Date startDate = circleRestVo.getStartDate();
                        // Version selection repeats quotaBatchRetrieval step for step, so the keys
                        // rebuilt here equal the ones set on the dimensions.
                        AttFileModel attFileModel =
                                attFileModelTimeSeqBo.getVersionByDate(WTCDateUtils.toLocalDate(endDate));
                        if (attFileModel == null) {
                            List<AttFileModel> attFileModelList =
                                    attFileModelTimeSeqBo.getVersionsBetweenDate(
                                            WTCDateUtils.toLocalDate(startDate), WTCDateUtils.toLocalDate(endDate));
                            if (WTCCollections.isNotEmpty(attFileModelList)) {
                                attFileModelList.sort(Comparator.comparing(AttFileModel::getEndDate));
                                attFileModel = attFileModelList.get(attFileModelList.size() - 1);
                            }
                        }
                        if (attFileModel == null) {
                            continue;
                        }
                        // Built from the chosen version's boid, which the same selection gives as
                        // in initQtRetrievalDimension.
                        String dimensionKey = DetailLogicKey.getIndexKey(attFileModel.getBid(), quotaId, circleRestVo.getCycSetId(), circleRestVo.getIndex());
                        QuotaRetrievalDimensionResult dimensionResults = this.buildRetrievalDimensionResult(retrievalRuleMatchDimensionMap, dimensionKey);
                        // Keys without a retrieved dimension produce null and are left out.
                        if (dimensionResults != null) {
                            qtRetrievalResults.add(dimensionResults);
                        }
                    }
                }
            }
        }
        return qtRetrievalResults;
    }


    /**
     * 组装取数结果维度对象
     *
     * @param retrievalRuleMatchDimensionMap 取数维度map
     */
    private QuotaRetrievalDimensionResult buildRetrievalDimensionResult(Map<String,
            RetrievalRuleMatchDimension> retrievalRuleMatchDimensionMap, String dimensionKey) {
        // The lookup is by exact key; a key with no dimension returns null to the caller.
        RetrievalRuleMatchDimension entryMatchDimensions =
                retrievalRuleMatchDimensionMap.get(dimensionKey);
        if (entryMatchDimensions == null) {
            return null;
        }
        QuotaRetrievalDimensionResult qtRetrievalDimensionResult = new QuotaRetrievalDimensionResult();
        qtRetrievalDimensionResult.setDimensionKey(dimensionKey);
        qtRetrievalDimensionResult.setAttPersonId(entryMatchDimensions.getAttPersonId());
        // The roster date is the dimension's own date, so results are dated by the earlier of
        // period end and file version end.
        qtRetrievalDimensionResult.setRosterDate(WTCDateUtils.toLocalDate(entryMatchDimensions.getOwnDate()));
        qtRetrievalDimensionResult.setRetrievalDimension(entryMatchDimensions);
        return qtRetrievalDimensionResult;
    }

    /**
     * 获取规则配置信息
     */
    private AccessDto getRuleConditionInfo(String condition) {
        try {
            // A blank condition gives an empty DTO without trying to parse it.
            if (HRStringUtils.isEmpty(condition)) {
                return new AccessDto();
            }
            return SerializationUtils.fromJsonString(condition, AccessDto.class);
        } catch (Exception exception) {
            // Parse failures are logged and swallowed, so one malformed condition only drops its
            // own codes rather than stopping the batch.
            LOG.warn("QTTieRetrievalUtil.getRuleConditionInfo exception", exception);
            return new AccessDto();
        }
    }
}
