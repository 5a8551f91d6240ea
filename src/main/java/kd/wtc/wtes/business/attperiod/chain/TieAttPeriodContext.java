/*
 * Builds the period-summary working state from an engine callback event, and exposes lookups over
 * it to the period-summary steps. The constructor runs three steps. First, each attendance
 * subject's periods are filtered to the subject's date range and turned into one summary request
 * per person. Next, persons whose task detail failed are collected. Last, each request is split by
 * calculation scheme, offered to an optional data provider, and schemes whose period-sum steps
 * match are merged. The accessors read engine init params by string key and resolve a period's
 * file, person data and item spec at the earlier of period end and file end.
 */
package kd.wtc.wtes.business.attperiod.chain;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.AttPeriodSummaryRequest;
import kd.wtc.wtes.business.attperiod.SchemeWrapper;
import kd.wtc.wtes.business.attperiod.SummaryDataProvider;
import kd.wtc.wtes.business.core.TieMessage;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimData;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtp.business.formula.adapt.FormulaService;

/**
 * 考勤计算结果,期间汇总结果的上下文，此处涉及数据流转，上一个结点传下一个结点的，可以通过setter或则为其单独设计方法
 *
 */
public class TieAttPeriodContext {

    private final static Log LOGGER = LogFactory.getLog(TieAttPeriodContext.class);

    /**
     * Single source for the engine, request, init params, messages and formula service; the
     * context holds no other outside reference.
     */
    private final TieEngineCallbackEvent callbackEvent;

    /**
     * Attendance person id to only those periods that overlap that subject's date range; persons
     * with no overlapping period have no entry.
     */
    private Map<Long, List<PerAttPeriod>> perAttPeriodMap;

    /**
     * Index by primary id over every period in the period table, not just the filtered ones; on
     * duplicate ids the later period wins.
     */
    private Map<Long, PerAttPeriod> perAttPeriodPrimaryIdMap;

    /**
     * Same index as the primary-id map, keyed by period id instead; the later period wins on
     * duplicates.
     */
    private Map<String, PerAttPeriod> perAttPeriodIdMap;

    /**
     * One request per kept person, in the order the distinct person ids are first met among the
     * subjects.
     */
    private List<AttPeriodSummaryRequest> summaryRequests;

    /**
     * Filled in step with the summary requests, so index i of each list belongs to the same
     * person.
     */
    private List<AttSubject> realAttSubject;

    private AttPeriodTable attPeriodTable;

    /**
     * Used as a set of failed attendance person ids; every value is null.
     */
    private Map<Long, Date> deathNameList;

    /**
     * Scheme wrapper to the per-person requests that share it, after merging.
     */
    private Map<SchemeWrapper, List<AttPeriodSummaryRequest>> periodSchemeMap;

    /**
     * initPeriodScheme reads the summary requests, so initPeriods must run first; the
     * failed-person list depends on neither.
     */
    public TieAttPeriodContext(TieEngineCallbackEvent callbackEvent) {
        this.callbackEvent = callbackEvent;
        initPeriods();
        initDeathNameList();
        this.initPeriodScheme();
    }

    /**
     * 初始化周期数据
     */
    private void initPeriods() {
        this.attPeriodTable = (AttPeriodTable) callbackEvent.getEngine().getInitParams().get("ATT_PERIOD");
        List<AttSubject> attSubjects = callbackEvent.getEngine().getAttSubjects();
        // Subjects are grouped data and a person can repeat; the merge keeps the later subject, so
        // its start and end dates drive the period filter.
        Map<Long, AttSubject> attSubjectMap = attSubjects.stream().collect(Collectors.toMap(AttSubject::getAttPersonId, Function.identity(), (key1, key2) -> key2));
        // 拿到实际需要统计的人事业务主键列表(startDate、endDate、attPersonId等数据是每组人员的数据，需要去除重复的人员数据)
        List<Long> involvedAttPersonIds = attSubjects.stream().map(AttSubject::getAttPersonId).distinct().collect(Collectors.toList());
        AccountPlanData accountPlanData = (AccountPlanData) callbackEvent.getEngine().getInitParams().get("ACCOUNT_PLAN");

        this.summaryRequests = Lists.newArrayListWithExpectedSize(involvedAttPersonIds.size());
        this.realAttSubject = Lists.newArrayListWithExpectedSize(involvedAttPersonIds.size());

        this.perAttPeriodMap = Maps.newHashMapWithExpectedSize(involvedAttPersonIds.size());
        // Both indexes cover the whole table, so lookups by id also reach periods that fall
        // outside every subject's range.
        this.perAttPeriodPrimaryIdMap = this.attPeriodTable.getPerAttPeriodMap().values().stream().flatMap(Collection::stream).collect(Collectors.toMap(PerAttPeriod::getPrimaryId, Function.identity(), (key1, key2) -> key2));
        this.perAttPeriodIdMap = this.attPeriodTable.getPerAttPeriodMap().values().stream().flatMap(Collection::stream).collect(Collectors.toMap(PerAttPeriod::getId, Function.identity(), (key1, key2) -> key2));
        for (Long attPersonId : involvedAttPersonIds) {
            AttPeriodSummaryRequest summaryRequest = new AttPeriodSummaryRequest();
            AttSubject attSubject = attSubjectMap.get(attPersonId);
            List<PerAttPeriod> perAttPeriodList = this.attPeriodTable.getPerAttPeriodList(attPersonId);
            // A person with no periods gets no request and no subject entry, which keeps the two
            // lists aligned.
            if (WTCCollections.isEmpty(perAttPeriodList)) {
                LOGGER.debug("AttPeriodSummaryCallback_PerAttPeriod_isnull_attPersonId_{}", attPersonId);
                continue;
            }
            Date startDate = WTCDateUtils.toDate(attSubject.getStartDate());
            Date endDate = WTCDateUtils.toDate(attSubject.getEndDate());
            // Inclusive overlap test: begin <= subject end and end >= subject start. For a subject
            // running from the 10th to the 20th, a period from the 15th to the 25th is kept, and
            // one ending on the 9th is dropped.
            List<PerAttPeriod> filerList = perAttPeriodList.stream()
                    .filter(period -> period.getPerAttBeginDate().getTime() <= endDate.getTime()
                            && period.getPerAttEndDate().getTime() >= startDate.getTime())
                    .collect(Collectors.toList());
            if (WTCCollections.isEmpty(filerList)) {
                LOGGER.debug("AttPeriodSummaryCallback_PerAttPeriod_filerList_isnull_attPersonId_{}_startDate{}_endDate_{}", attPersonId, startDate, endDate);
                continue;
            }
            this.perAttPeriodMap.put(attPersonId, filerList);
            List<String> attPeriodIds = filerList.stream().map(PerAttPeriod::getId).collect(Collectors.toList());
            LOGGER.debug("AttPeriodSummaryCallback_PerAttPeriod_startDate_{}_endDate_{}_attPeriodIds_{}", startDate, endDate, attPeriodIds);
            // 整个周期对应的所有考勤档案ID，可直接根据该ID联查考勤档案
            Set<Long> fileBoIdSet = filerList.stream().map(PerAttPeriod::getFileBoId).collect(Collectors.toSet());
            // Local map that shadows the field; it is built from the person's full unfiltered
            // list, so the request can resolve every period while attPeriodIds names only the
            // overlapping ones.
            Map<String, PerAttPeriod> perAttPeriodMap = perAttPeriodList.stream().collect(Collectors.toMap(PerAttPeriod::getId, Function.identity(), (key1, key2) -> key2));
            summaryRequest.setAttFileBoId(fileBoIdSet);
            summaryRequest.setAttPersonId(attPersonId);
            summaryRequest.setAttPeriodIds(attPeriodIds);
            summaryRequest.setPerAttPeriodMap(perAttPeriodMap);

            // key-perAttPeriodId
            summaryRequest.setAttPeriodIdToSchemeMap(generalAttPeriodIdToSchemeMap(filerList, accountPlanData));

            this.summaryRequests.add(summaryRequest);
            // Added only after a request is added, preserving index alignment with
            // summaryRequests.
            this.realAttSubject.add(attSubject);
        }
    }

    /**
     * Looks up the plan's scheme at each period's end date and pairs it with that date. Periods
     * without a scheme are skipped, so the map can be smaller than the input or empty. Protected,
     * so a subclass can override the mapping.
     */
    protected Map<String, SchemeWrapper> generalAttPeriodIdToSchemeMap(List<PerAttPeriod> perAttPeriodList, AccountPlanData planData) {

        Map<String, SchemeWrapper> result = new HashMap<>(perAttPeriodList.size());
        for (PerAttPeriod perAttPeriod : perAttPeriodList) {
            LocalDate localDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate());
            TieScheme versionByDate = planData.getTieSchemeByTotalAndDate(localDate);
            if (versionByDate == null) {
                continue;
            }
            result.put(perAttPeriod.getId(), new SchemeWrapper(versionByDate, localDate));
        }
        return result;
    }

    /**
     * 获取异常人员列表
     */
    private void initDeathNameList() {
        ITieExporter exporter = callbackEvent.getEngine().getExporter();
        // Only entries in FAIL state count; every other state is ignored.
        List<WTCCalTaskDetailEntity> errorBoList = exporter.getResult().stream().filter(bo -> bo.getTaskDetailState() == WTCTaskDetailStatus.FAIL).collect(Collectors.toList());
        this.deathNameList = new HashMap<>(errorBoList.size());
        for (WTCCalTaskDetailEntity errorBo : errorBoList) {
            // Repeated failures for one person collapse into a single key.
            this.deathNameList.put(errorBo.getAttPersonId(), null);
        }
        LOGGER.debug("AttPeriodSummaryCallback find DeathNameList size={}, detail={}", this.deathNameList.size(), this.deathNameList);
    }


    /**
     * Splits each person's request into one request per scheme wrapper. For example, periods A and
     * B mapped to W1 and C mapped to W2 yield two requests: {A, B} under W1 and {C} under W2.
     * Period ids come from a HashSet, so the original period order is not kept.
     */
    private void initPeriodScheme() {

        Map<SchemeWrapper, List<AttPeriodSummaryRequest>> schemeMap = Maps.newHashMapWithExpectedSize(16);
        for (AttPeriodSummaryRequest summaryRequest : this.getSummaryRequests()) {
            // { schemeWrapper，该人员的考勤期间ID集合 }
            Map<SchemeWrapper, Set<String>> schemeToAttPeriodIdMap = Maps.newHashMapWithExpectedSize(16);
            Map<String, SchemeWrapper> attPeriodIdToSchemeMap = summaryRequest.getAttPeriodIdToSchemeMap();
            for (Map.Entry<String, SchemeWrapper> entry : attPeriodIdToSchemeMap.entrySet()) {
                String attPeriodId = entry.getKey();
                SchemeWrapper schemeWrapper = entry.getValue();
                Set<String> AttPeriodIdSet = schemeToAttPeriodIdMap.computeIfAbsent(schemeWrapper, ob -> new HashSet<>());
                AttPeriodIdSet.add(attPeriodId);
            }
            for (Map.Entry<SchemeWrapper, Set<String>> tieSchemeSetEntry : schemeToAttPeriodIdMap.entrySet()) {
                AttPeriodSummaryRequest attPeriodSummaryRequest = new AttPeriodSummaryRequest();
                attPeriodSummaryRequest.setAttPersonId(summaryRequest.getAttPersonId());
                // The split requests receive the same file id set and period map references as the
                // source request, not copies.
                attPeriodSummaryRequest.setAttFileBoId(summaryRequest.getAttFileBoId());
                attPeriodSummaryRequest.setPerAttPeriodMap(summaryRequest.getPerAttPeriodMap());
                attPeriodSummaryRequest.setAttPeriodIds(new ArrayList<>(tieSchemeSetEntry.getValue()));
                SchemeWrapper schemeWrapper = tieSchemeSetEntry.getKey();
                List<AttPeriodSummaryRequest> attPeriodSummaryRequests = schemeMap.computeIfAbsent(schemeWrapper, ob -> new ArrayList<>());
                attPeriodSummaryRequests.add(attPeriodSummaryRequest);
            }
        }

        // 为数据提供者准备查询参数
        SummaryDataProvider summaryDataProvider = getSummaryDataProvider();
        // The provider is optional. It sees the flat list of split requests before merging, so it
        // is called once per person and scheme pair.
        if (summaryDataProvider != null) {
            List<AttPeriodSummaryRequest> providerList = new ArrayList<>(schemeMap.size());
            for (List<AttPeriodSummaryRequest> value : schemeMap.values()) {
                providerList.addAll(value);
            }
            summaryDataProvider.prepareQueryParams(getAttPeriodTable(), providerList);
        }

        // 合并tieScheme
        this.periodSchemeMap = mergeScheme(schemeMap);
    }

    /**
     * The first wrapper met for each TieScheme becomes that scheme's anchor, chosen by HashMap
     * iteration order. A later wrapper with the same scheme is merged into the anchor's list when
     * its period-sum steps match the anchor's; otherwise it stays as its own key. It is compared
     * only with the anchor, never with other unmerged wrappers.
     */
    private Map<SchemeWrapper, List<AttPeriodSummaryRequest>> mergeScheme(Map<SchemeWrapper, List<AttPeriodSummaryRequest>> schemeMap) {
        Map<SchemeWrapper, List<AttPeriodSummaryRequest>> mergedSchemeMap = Maps.newHashMapWithExpectedSize(16);
        Map<TieScheme, SchemeWrapper> map = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<SchemeWrapper, List<AttPeriodSummaryRequest>> tieSchemeListEntry : schemeMap.entrySet()) {
            SchemeWrapper schemeWrapper = tieSchemeListEntry.getKey();
            List<AttPeriodSummaryRequest> attPeriodSummaryRequestList = tieSchemeListEntry.getValue();
            SchemeWrapper wrapper = map.get(schemeWrapper.getTieScheme());
            if (wrapper == null) {
                mergedSchemeMap.put(schemeWrapper, attPeriodSummaryRequestList);
                map.put(schemeWrapper.getTieScheme(), schemeWrapper);
                continue;
            }
            if (compareSchemeWrapper(schemeWrapper, wrapper)) {
                List<AttPeriodSummaryRequest> attPeriodSummaryRequestList1 = mergedSchemeMap.get(wrapper);
                // Appends to the list object taken from schemeMap for the anchor, so the input
                // map's list is changed in place.
                attPeriodSummaryRequestList1.addAll(tieSchemeListEntry.getValue());
            } else {
                mergedSchemeMap.put(schemeWrapper, attPeriodSummaryRequestList);
            }
        }
        return mergedSchemeMap;
    }

    /**
     * Both dates are evaluated against the anchor's scheme, not the scheme of schemeWrapper. Only
     * phases numbered "PHASE_PRRIOD_SUM" are checked. If there are none, the result is true. Step
     * lists are compared with List.equals, so order matters.
     */
    private boolean compareSchemeWrapper(SchemeWrapper schemeWrapper, SchemeWrapper wrapper) {
        TieScheme tieScheme = wrapper.getTieScheme();
        LocalDate localDate1 = wrapper.getLocalDate();
        LocalDate localDate2 = schemeWrapper.getLocalDate();
        List<TiePhaseConfig> phaseProperties = tieScheme.getPhaseProperties();
        List<TiePhaseConfig> phasePeriodSum = phaseProperties.stream().filter(ob -> ob.getNumber().equals("PHASE_PRRIOD_SUM")).collect(Collectors.toList());
        for (TiePhaseConfig tiePhaseConfig : phasePeriodSum) {
            List<TieStepConfig> stepConfigs1 = tiePhaseConfig.getStepConfigsByDate(localDate1);
            List<TieStepConfig> stepConfigs2 = tiePhaseConfig.getStepConfigsByDate(localDate2);
            if (!stepConfigs1.equals(stepConfigs2)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Contains only persons with at least one overlapping period.
     */
    public Map<Long, List<PerAttPeriod>> getPerAttPeriodMap() {
        return perAttPeriodMap;
    }

    public List<AttPeriodSummaryRequest> getSummaryRequests() {
        return summaryRequests;
    }

    public List<AttSubject> getRealAttSubject() {
        return realAttSubject;
    }

    /**
     * Read through on each call from the callback request; nothing is cached.
     */
    public String getVersion() {
        return this.callbackEvent.getRequest().getVersion();
    }

    public AttPeriodTable getAttPeriodTable() {
        return attPeriodTable;
    }

    public Map<Long, Date> getDeathNameList() {
        return deathNameList;
    }

    public SummaryDataProvider getSummaryDataProvider() {
        return callbackEvent.getSummaryDataProvider();
    }

    public Map<SchemeWrapper, List<AttPeriodSummaryRequest>> getPeriodSchemeMap() {
        return periodSchemeMap;
    }

    /**
     * Reads the init-param entry "ATT_ITEM_SPEC" and casts it; the later typed getters read their
     * own keys the same way.
     */
    public AttItemSpecData getAttItemSpecData() {
        return (AttItemSpecData) this.callbackEvent.getInitParams().get("ATT_ITEM_SPEC");
    }

    public AttRecordTrimData getAttRecordTrimData() {
        return (AttRecordTrimData) this.callbackEvent.getInitParams().get("ATT_RECORD_TRIM");
    }

    public AttendPersonData getAttendPersonData() {
        return (AttendPersonData) this.callbackEvent.getInitParams().get("ATT_PERINFO");
    }

    public TieRequest getRequest() {
        return this.callbackEvent.getRequest();
    }

    public AttFileCabinet getAttFileCabinet() {
        return (AttFileCabinet) this.callbackEvent.getInitParams().get("ATT_FILE");
    }

    public RuleEngineMetaData getRuleEngineMetaData() {
        return (RuleEngineMetaData) this.callbackEvent.getInitParams().get("RULE_ENGINE");
    }

    public List<TieMessage> getTieMessages() {
        return this.callbackEvent.getTieMessages();
    }

    /**
     * Looks in the whole-table index, so the period need not be in any summary request.
     */
    public PerAttPeriod getPerAttPeriodByPrimaryId(Long primaryId) {
        return perAttPeriodPrimaryIdMap.get(primaryId);
    }

    /**
     * Returns null and logs a warning if either the period or its attendance file cannot be found.
     */
    public AttendPersonModel getAttendPersonByPerAttPeriodId(Long primaryId) {
        PerAttPeriod perAttPeriod = getPerAttPeriodByPrimaryId(primaryId);
        if (null == perAttPeriod) {
            LOGGER.warn("TieAttPeriodContext_getAttendPersonByPerAttPeriodId_not_find_PerAttPeriod_{}", primaryId);
            return null;
        }
        AttFileModel attFileModel = getAttFileModelById(perAttPeriod.getPersonId(), perAttPeriod.getFileId());
        if (null == attFileModel) {
            LOGGER.warn("TieAttPeriodContext_getAttendPersonByPerAttPeriodId_not_find_attFile_={},perAttPeriod={}", primaryId, perAttPeriod);
            return null;
        }
        // Person data is taken at the earlier of the period end date and the file's time-sequence
        // end.
        return getAttendPersonData().getByBidAndDate(attFileModel, getPeriodData(perAttPeriod, attFileModel));
    }

    /**
     * Same lookup as getAttendPersonByPerAttPeriodId, stopping at the file; null when the period
     * is unknown.
     */
    public AttFileModel getAttFileByPerAttPeriodId(Long primaryId) {
        PerAttPeriod perAttPeriod = getPerAttPeriodByPrimaryId(primaryId);
        if (null == perAttPeriod) {
            LOGGER.warn("TieAttPeriodContext_getAttFileByPerAttPeriodId_not_find_PerAttPeriod_{}", primaryId);
            return null;
        }
        return getAttFileModelById(perAttPeriod.getPersonId(), perAttPeriod.getFileId());
    }

    /**
     * Flattens the filtered periods of all persons; the order follows HashMap iteration.
     */
    public List<PerAttPeriod> getPerAttPeriodList() {
        return this.perAttPeriodMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
    }

    /**
     * 取考勤期间结束日期与档案时序结束日期中较早的日期
     */
    public LocalDate getPeriodData(PerAttPeriod perAttPeriod, AttFileModel attFileModel) {
        // Unlike the one-argument overload, this version reads the file's time-sequence info
        // directly, so the caller must supply a resolved file.
        return WTCDateUtils.toLocalDate(WTCDateUtils.getMinDate(perAttPeriod.getPerAttEndDate(), WTCDateUtils.toDate(attFileModel.getTimeSeqInfo().getBlsed())));
    }

    /**
     * Resolves period, then file, then the item spec for the given bid at the same clamped date
     * used for person data; null when the period or file is missing.
     */
    public AttItemSpec getAttItemSpec(Long bid, Long primaryId) {
        PerAttPeriod perAttPeriod = getPerAttPeriodByPrimaryId(primaryId);
        if (null == perAttPeriod) {
            LOGGER.warn("TieAttPeriodContext_getAttItemSpec_not_find_PerAttPeriod_{}", primaryId);
            return null;
        }
        AttFileModel attFileModel = getAttFileModelById(perAttPeriod.getPersonId(), perAttPeriod.getFileId());
        if (null == attFileModel) {
            LOGGER.warn("TieAttPeriodContext_getAttItemSpec_not_find_attFile_={},perAttPeriod={}", primaryId, perAttPeriod);
            return null;
        }
        return getAttItemSpecData().getByBidAndDate(bid, getPeriodData(perAttPeriod, attFileModel));
    }

    public Map<String, Object> getInitParams() {
        return this.callbackEvent.getInitParams();
    }

    public FormulaService getFormulaService() {
        return this.callbackEvent.getFormulaService();
    }

    public Map<String, PerAttPeriod> getPerAttPeriodIdMap() {
        return perAttPeriodIdMap;
    }

    /**
     * Fetches the cabinet from init params on every call and delegates the lookup to it.
     */
    public AttFileModel getAttFileModelById(long personId, long attFileId) {
        AttFileCabinet attFileCabinet = getAttFileCabinet();
        return attFileCabinet.getByAttPersonIdAndDate(personId, attFileId);
    }


    public AttendPersonModel getAttendPersonModel(AttFileModel attFileModel, LocalDate inDate) {
        return getAttendPersonData().getByBidAndDate(attFileModel, inDate);
    }

    /**
     * Same clamped date as the two-argument version, but it falls back to the plain period end
     * date when no attendance file is found.
     */
    public LocalDate getPeriodData(PerAttPeriod perAttPeriod) {
        AttFileModel attFileModel = getAttFileModelById(perAttPeriod.getPersonId(), perAttPeriod.getFileId());
        if (null == attFileModel) {
            return WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate());
        }
        return WTCDateUtils.toLocalDate(WTCDateUtils.getMinDate(perAttPeriod.getPerAttEndDate(), WTCDateUtils.toDate(attFileModel.getTimeSeqInfo().getBlsed())));
    }
}
