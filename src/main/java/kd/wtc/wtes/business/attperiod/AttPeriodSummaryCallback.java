/*
 * Runs the period-summary stage after an attendance calculation finishes, then saves what it
 * produces. completedCallback builds a TieAttPeriodContext from the engine event. invokeSummary
 * runs each scheme's period-summary phase over that scheme's group of requests, and dealResult
 * merges the per-scheme entities and saves adjustment rows, current summary rows and, when a
 * system switch is on, history copies. The map of persons whose calculation failed is written by
 * dealResult, which records the latest saved period end for each, and is read by clearSummaryItem,
 * called last, which deletes those persons' rows from that date onward. Extension plugins run just
 * before and just after the current summary rows are saved.
 */
package kd.wtc.wtes.business.attperiod;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtes.business.tie.exexutor.period.TieAttPeriodEvaluatorExt;
import kd.sdk.wtc.wtes.business.tie.persistent.period.AfterSaveAllPerPeriodDataResultEvent;
import kd.sdk.wtc.wtes.business.tie.persistent.period.BeforeSavePerPeriodDataResultEvent;
import kd.sdk.wtc.wtes.business.tie.persistent.period.TieSaveAllAttPeriodDataExtPlugin;
import kd.sdk.wtc.wtes.business.tie.persistent.period.TieSavePerPeriodDataExtPlugin;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultRelExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultUtils;
import kd.wtc.wtbs.business.accountplan.AccountPlanBuryPointUtil;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseIdentity;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.ext.utils.TiePeriodContextExtUtil;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.AttPeriodEntity;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordAdjust;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.business.util.AttRecordTrimUtil;
import kd.wtc.wtes.business.util.PeriodContextUtil;
import kd.wtc.wtes.business.util.WtesHRBaseTimeWatchUtil;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * Every instance shares the static service helpers below, so all reads, saves and deletes for the
 * summary entities go through the same objects.
 */
public class AttPeriodSummaryCallback implements ICalFinishAfterProcessService {
    private static final Log LOGGER = LogFactory.getLog(AttPeriodSummaryCallback.class);
    /**
     * Helper for current summary header rows; clearSummaryItem deletes through it and then removes
     * the matching detail rows by their attmain link.
     */
    private static HRBaseServiceHelper attPeriodSummaryService = WtesHRBaseTimeWatchUtil.create(AttPeriodSummaryCallback.class.getName() + "." + "wtctd_atttotalbase", "wtctd_atttotalbase");
    /**
     * Helper for current summary detail rows, each pointing at its header row through the attmain
     * field.
     */
    private static HRBaseServiceHelper attPeriodDetailSummaryService = WtesHRBaseTimeWatchUtil.create(AttPeriodSummaryCallback.class.getName() + "." + "wtdtd_attrecorddetail", "wtctd_atttotaldetail");
    /**
     * Helper for history copies of header rows, written by saveHisPeriodTotal only when the
     * history switch is on.
     */
    private static HRBaseServiceHelper attPeriodSummaryHisService = WtesHRBaseTimeWatchUtil.create(AttPeriodSummaryCallback.class.getName() + "." + "wtdtd_attrecordbasehis", "wtctd_atttotalbasehis");
    /**
     * Helper for history copies of detail rows, whose attmain holds the history header id given
     * out in builtAttPeriodEntity.
     */
    private static HRBaseServiceHelper attPeriodDetailHisSummaryService = WtesHRBaseTimeWatchUtil.create(AttPeriodSummaryCallback.class.getName() + "." + "wtctd_atttotaldetailhis", "wtctd_atttotaldetailhis");
    /**
     * Helper for period adjustment rows: saveAttRecordTrimResult saves them from trim results, and
     * clearSummaryItem deletes them for failed persons.
     */
    private static HRBaseServiceHelper periodMoveDetailService = WtesHRBaseTimeWatchUtil.create(AttPeriodSummaryCallback.class.getName() + "." + "wtte_periodmovedetail", "wtte_periodmovedetail");
    /**
     * Entity type that setData uses to create each new adjustment row before filling and saving
     * it.
     */
    public static MainEntityType adjustRecord = MetadataServiceHelper.getDataEntityType("wtte_periodmovedetail");

    /**
     * Summaries are computed and saved first. Clearing for failed persons has to run afterwards,
     * because dealResult first sets each failed person's clear-from date to the end of the latest
     * summary period saved for them.
     */
    @Override
    public void completedCallback(TieEngineCallbackEvent callbackEvent) {
        // The version is used only in the begin and end log lines.
        String version = callbackEvent.getRequest().getVersion();
        LOGGER.debug("AttPeriodSummaryCallback_begin_version_{}", version);
        // The calls below read from this context: invokeSummary reads its scheme-grouped requests,
        // and clearSummaryItem reads its failed-person map.
        TieAttPeriodContext tieAttPeriodContext = new TieAttPeriodContext(callbackEvent);
        invokeSummary(tieAttPeriodContext);
        clearSummaryItem(tieAttPeriodContext.getDeathNameList(), callbackEvent);
    }

    /**
     * Builds the failed-person map: one key per person that has at least one task detail in FAIL
     * state, each mapped to null, meaning no last successful date is known yet. Several failures
     * for one person collapse into a single key, and clearSummaryItem later falls back to the
     * subject start date for a null value.
     */
    protected Map<Long, Date> initDeathNameList(TieEngineCallbackEvent callbackEvent) {
        ITieExporter exporter = callbackEvent.getEngine().getExporter();
        List<WTCCalTaskDetailEntity> errorBoList = exporter.getResult().stream().filter(entity -> entity.getTaskDetailState() == WTCTaskDetailStatus.FAIL).collect(Collectors.toList());
        Map<Long, Date> deathNameList = new HashMap<>(errorBoList.size());
        for (WTCCalTaskDetailEntity errorBo : errorBoList) {
            deathNameList.put(errorBo.getAttPersonId(), null);
        }
        LOGGER.debug("AttPeriodSummaryCallback find DeathNameList size={}, detail={}", deathNameList.size(), deathNameList);
        return deathNameList;
    }

    /**
     * 清理开始计算的人员的汇总数据。
     *
     * @param deathNameList
     * @param callbackEvent
     */
    protected void clearSummaryItem(Map<Long, Date> deathNameList, TieEngineCallbackEvent callbackEvent) {
        // 本次执行的人员（包括失败的）
        List<AttSubject> attSubjects = callbackEvent.getEngine().getAttSubjects();
        // Deletes, for each failed person, the current summary headers whose period begins on or
        // after that person's clear-from date, the details of those headers, and the adjustment
        // rows of the person's file records from the same date. Example: a failed person with a
        // null map value and subject start day 10 loses every summary whose period begins on day
        // 10 or later.
        LOGGER.debug("before clear SummaryItem: attSubjects.size={}, deathNameList.size()={}", attSubjects.size(), deathNameList.size());
        // 1.维护每个人员对应的起始日期
        Map<Long, Date> person2BeginDateMap = new HashMap<>(16);
        for (AttSubject attSubject : attSubjects) {
            // 人员id
            long attPersonId = attSubject.getAttPersonId();
            // 本次计算的起始日期
            LocalDate beginTieDate = attSubject.getStartDate();
            Date subjectStartDate = WTCDateUtils.toDate(beginTieDate);
            // A subject without a start date is stored with null; if its person also has no last
            // calculation date, that person is skipped below.
            if (subjectStartDate == null) {
                LOGGER.debug("before clear SummaryItem: find subject[{}] not exist startDate", attSubject);
            }
            person2BeginDateMap.put(attPersonId, subjectStartDate);
        }
        // 2.按照起始日期维护人员id，方便删除
        Map<Date, List<Long>> reserveMap = new HashMap<>(deathNameList.size());
        for (Map.Entry<Long, Date> entry : deathNameList.entrySet()) {
            Long attPersonId = entry.getKey();
            // 失败前成功的最后计算日期
            Date lastOperateDate = entry.getValue();
            // 兜底逻辑：没有最后计算日期时使用本次计算的起始日期
            if (lastOperateDate == null) {
                // Example: person 7 with null in the failed map and subject start day 10 is
                // grouped under day 10.
                lastOperateDate = person2BeginDateMap.get(attPersonId);
                LOGGER.debug("before clear SummaryItem: find subject[{}] not exist lastOperateDate, now use subjectStartDate[{}] replace it.",
                        attPersonId, lastOperateDate);
            }
            // 兜底逻辑
            if (lastOperateDate == null) {
                // With neither date there is no lower bound, so no rows are deleted for this
                // person.
                continue;
            }
            List<Long> sameDatePersonIdList = reserveMap.computeIfAbsent(lastOperateDate, key -> new ArrayList<>(16));
            sameDatePersonIdList.add(attPersonId);
        }
        // 3.开始清理
        if (reserveMap.isEmpty()) {
            LOGGER.debug("before clear SummaryItem: not exist any person need clear SummaryItem");
            return;
        }
        // 核算期间汇总数据清理
        QFilter deleteCondition = null;
        // 异动调整记录集合清理
        QFilter deleteAdjust = null;
        // Each date group adds one OR branch to both filters. Example: groups day 10 → [7] and day
        // 20 → [8, 9] give (begin >= day 10 and personid = 7) or (begin >= day 20 and personid in
        // [8, 9]).
        for (Map.Entry<Date, List<Long>> entry : reserveMap.entrySet()) {
            Date lastOperateDate = entry.getKey();
            List<Long> personIdList = entry.getValue();
            deleteCondition = setDeleteCondition(personIdList, deleteCondition, lastOperateDate, "personid", "perperiodbegindate", null);
            // 业务unique数据id
            List<Long> attFileBoIds = getAttFileBoidByPersonId(attSubjects, personIdList);
            // The adjustment filter matches on the file record ids of the group's persons, not on
            // person ids, and also requires the revision status to equal "1", so rows with any
            // other status stay.
            deleteAdjust = setDeleteCondition(attFileBoIds, deleteAdjust, lastOperateDate, "attfilebase", "attperiodid.begindate", "revisionhisid.datastatus");
        }
        if (deleteCondition != null) {
            // Header ids are fetched first because details are deleted by their attmain link to
            // these ids, not by person and date.
            DynamicObject[] dynArr = attPeriodSummaryService.query("id", deleteCondition.toArray());
            Object[] pkValue = Arrays.stream(dynArr).map(DataEntityBase::getPkValue).toArray();
            // When no header matches, neither headers nor details are touched.
            if (pkValue.length != 0) {
                attPeriodSummaryService.delete(pkValue);
                attPeriodDetailSummaryService.deleteByFilter(new QFilter[]{new QFilter("attmain", "in", pkValue)});
                LOGGER.debug("clear SummaryItem success, delete range:{}", Arrays.asList(pkValue));
            }
        }

        // Adjustment rows are deleted by filter, whether or not any header matched above.
        if (deleteAdjust != null) {
            periodMoveDetailService.deleteByFilter(new QFilter[]{deleteAdjust});
        }

    }

    /**
     * 获取人员对应的人员档案子集记录id
     *
     * @param attSubjects
     * @param personIdList
     * @return
     */
    private List<Long> getAttFileBoidByPersonId(List<AttSubject> attSubjects, List<Long> personIdList) {
        // Collects the file record ids of every subject whose person is in the list. Membership is
        // a linear scan of the list per subject, and a person with several subjects contributes
        // the ids of each of them, so duplicates are possible.
        List<Long> attFileBoIds = Lists.newArrayListWithExpectedSize(16);
        for (AttSubject attSubject : attSubjects) {
            if (personIdList.contains(attSubject.getAttPersonId())) {
                // 人员档案子集集合 != 人员档案记录
                List<Long> addBoIdList = attSubject.getAttFileBos().stream().map(AttSubject.AttFileBo::getAttFileBoid).collect(Collectors.toList());
                attFileBoIds.addAll(addBoIdList);
            }
        }

        return attFileBoIds;
    }

    /**
     * Builds one clause, "begin field >= date and person field matches", and ORs it onto the
     * running filter. One id uses "=" and more than one uses "in". A non-empty dataStatusKey adds
     * the condition that the field equals "1". A non-null deleteCondition is extended in place and
     * returned, while a null one returns the new clause alone, so callers must keep the returned
     * value.
     */
    protected QFilter setDeleteCondition(List<Long> personIdList, QFilter deleteCondition, Date lastOperateDate, String personKey, String perperiodBegindate, String dataStatusKey) {
        QFilter tmp = new QFilter(perperiodBegindate, ">=", lastOperateDate);
        if (personIdList.size() == 1) {
            tmp.and(personKey, "=", personIdList.get(0));
        } else {
            tmp.and(personKey, "in", personIdList);
        }
        // 异动调整去掉历史数据
        if (!HRStringUtils.isEmpty(dataStatusKey)) {
            tmp.and(dataStatusKey, "=", "1");
        }
        if (deleteCondition != null) {
            deleteCondition.or(tmp);
            return deleteCondition;
        } else {
            return tmp;
        }
    }

    /**
     * 生成汇总任务请求
     *
     * @param callbackEvent
     * @param realAttSubject
     * @return
     */
    protected List<AttPeriodSummaryRequest> genSummaryRequests(TieEngineCallbackEvent callbackEvent, List<AttSubject> realAttSubject) {
        // Builds one request per distinct person in the run from the period table and account plan
        // the engine was initialised with. Each request keeps the person's periods that overlap
        // the subject's date range and the scheme chosen for each kept period. Persons with no
        // periods, or none overlapping, get no request and are not added to realAttSubject, which
        // collects the subjects that did get one.
        AttPeriodTable attPeriodTable = (AttPeriodTable) callbackEvent.getEngine().getInitParams().get("ATT_PERIOD");
        List<AttSubject> attSubjects = callbackEvent.getEngine().getAttSubjects();
        // When one person has several subjects, the merge function keeps the last one, so its
        // start and end dates bound the overlap filter below.
        Map<Long, AttSubject> attSubjectMap = attSubjects.stream().collect(Collectors.toMap(AttSubject::getAttPersonId, Function.identity(), (key1, key2) -> key2));
        // distinct keeps the order in which persons first appear, so requests follow subject
        // order.
        List<Long> involvedAttPersonIds = attSubjects.stream().map(AttSubject::getAttPersonId).distinct().collect(Collectors.toList());
        AccountPlanData accountPlanData = (AccountPlanData) callbackEvent.getEngine().getInitParams().get("ACCOUNT_PLAN");
        List<AttPeriodSummaryRequest> list = Lists.newArrayListWithExpectedSize(involvedAttPersonIds.size());
        for (Long attPersonId : involvedAttPersonIds) {
            AttPeriodSummaryRequest summaryRequest = new AttPeriodSummaryRequest();
            AttSubject attSubject = attSubjectMap.get(attPersonId);
            List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriodList(attPersonId);
            if (WTCCollections.isEmpty(perAttPeriodList)) {
                LOGGER.debug("AttPeriodSummaryCallback_PerAttPeriod_isnull_attPersonId_{}", attPersonId);
                continue;
            }
            Date startDate = WTCDateUtils.toDate(attSubject.getStartDate());
            Date endDate = WTCDateUtils.toDate(attSubject.getEndDate());
            // A period is kept when it begins no later than the subject's end and ends no earlier
            // than its start, both inclusive. Example: a subject range of day 20 to day 40 keeps
            // periods day 1–31 and day 32–62, but drops day 63–93.
            List<PerAttPeriod> filerList = perAttPeriodList.stream().filter(period -> period.getPerAttBeginDate().getTime() <= endDate.getTime() && period.getPerAttEndDate().getTime() >= startDate.getTime()).collect(Collectors.toList());
            if (WTCCollections.isEmpty(filerList)) {
                LOGGER.debug("AttPeriodSummaryCallback_PerAttPeriod_filerList_isnull_attPersonId_{}_startDate{}_endDate_{}", attPersonId, startDate, endDate);
                continue;
            }
            List<String> attPeriodIds = filerList.stream().map(PerAttPeriod::getId).collect(Collectors.toList());
            LOGGER.debug("AttPeriodSummaryCallback_PerAttPeriod_startDate_{}_endDate_{}_attPeriodIds_{}", startDate, endDate, attPeriodIds);
            // A set, so several kept periods sharing one file record yield that id once.
            Set<Long> fileBoIdSet = filerList.stream().map(PerAttPeriod::getFileBoId).collect(Collectors.toSet());
            // This lookup covers all of the person's periods, not only the overlapping ones; for a
            // repeated id the later period wins.
            Map<String, PerAttPeriod> perAttPeriodMap = perAttPeriodList.stream().collect(Collectors.toMap(PerAttPeriod::getId, Function.identity(), (key1, key2) -> key2));
            summaryRequest.setAttFileBoId(fileBoIdSet);
            summaryRequest.setAttPersonId(attPersonId);
            summaryRequest.setAttPeriodIds(attPeriodIds);
            summaryRequest.setPerAttPeriodMap(perAttPeriodMap);
            // Only kept periods are mapped, and any of them without a scheme are left out.
            summaryRequest.setAttPeriodIdToSchemeMap(generalAttPeriodIdToSchemeMap(filerList, accountPlanData));
            list.add(summaryRequest);
            realAttSubject.add(attSubject);
        }
        return list;
    }

    /**
     * Picks the scheme for each period by the period's end date. A period whose end date has no
     * scheme in the plan gets no entry, so the map can be smaller than the input. The end date
     * also goes into the wrapper, where it later selects which step configs apply.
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
     * 调用汇总方法
     *
     * @param tieAttPeriodContext
     */
    protected void invokeSummary(TieAttPeriodContext tieAttPeriodContext) {
        // Runs one summary per scheme group, in the map's iteration order, then hands every result
        // to dealResult together so saving happens once per callback.
        String version = tieAttPeriodContext.getVersion();
        Map<SchemeWrapper, List<AttPeriodSummaryRequest>> periodSchemeMap = tieAttPeriodContext.getPeriodSchemeMap();
        List<AttPeriodEntity> result = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<SchemeWrapper, List<AttPeriodSummaryRequest>> tieSchemeListEntry : periodSchemeMap.entrySet()) {
            SchemeWrapper schemeWrapper = tieSchemeListEntry.getKey();
            List<AttPeriodSummaryRequest> attPeriodSummaryRequestList = tieSchemeListEntry.getValue();
            // A null entry here means the scheme has no period-summary phase; dealResult skips it.
            result.add(summaryByScheme(schemeWrapper, attPeriodSummaryRequestList, tieAttPeriodContext));
        }
        dealResult(version, result, tieAttPeriodContext);
    }

    /**
     * 根据方案批量执行汇总
     *
     * @param attPeriodSummaryRequestList
     * @return
     */
    protected AttPeriodEntity summaryByScheme(SchemeWrapper schemeWrapper, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, TieAttPeriodContext tieAttPeriodContext) {
        // Runs the scheme's phases from the period-summary phase onward, and each phase's steps in
        // order. Every step evaluates the whole request list and appends its model to result.
        // After each step, the phase's executor decision for that step's status, applied through
        // dealDecision, says whether to go on. The accumulated models then become header and
        // detail rows, duplicate headers per period are merged, history copies are made and trim
        // results attached.
        TieScheme scheme = schemeWrapper.getTieScheme();
        LocalDate localDate = schemeWrapper.getLocalDate();
        List<TiePhaseConfig> phaseProperties = scheme.getPhaseProperties();
        // The phase is found by its number; when the scheme lacks it, null is returned and nothing
        // is summarised for this group.
        Integer index = phaseProperties.stream().filter(ob -> ob.getNumber().equals("PHASE_PRRIOD_SUM")).map(TiePhaseConfig::getIndex).findFirst().orElse(null);
        if (index == null) {
            return null;
        }
        List<DecisionConfig> decisionConfigList = scheme.getPhaseDecisions();
        // Phases whose index is at or after the summary phase's index are run, in list order.
        List<TiePhaseConfig> phasePeriodSum = phaseProperties.stream().filter(ob -> ob.getIndex() >= index).collect(Collectors.toList());
        //处理完返回结果
        List<AttPeriodSpliteModel> result = Lists.newArrayListWithExpectedSize(16);
        // tuple holds the latest step decision and carries over between phases; it stays null
        // until some step returns a model.
        Tuple<Boolean, TieStatus> tuple = null;
        int phaseIndex = 0;
        TiePointer phaseTiePointer = null;
        TieSchemeIdentity schemeIdentity = new TieSchemeIdentity(scheme.getId(), scheme.getBid(), scheme.getNumber(), 0L, null);
        for (TiePhaseConfig phaseProperty : phasePeriodSum) {
            // Steps are selected by the wrapper's date, the end date of the period that chose this
            // scheme.
            List<TieStepConfig> stepConfigs = phaseProperty.getStepConfigsByDate(localDate);
            if (CollectionUtils.isEmpty(stepConfigs)) {
                // A phase with no steps for that date still advances phaseIndex, so the position
                // passed to the phase pointer lookup matches the phase's place in this list.
                phaseIndex++;
                continue;
            }

            // This phase's pointer is derived from the latest step decision, the previous pointer
            // and the phase position.
            phaseTiePointer = PeriodContextUtil.getPhaseTiePointer(tuple, phaseTiePointer, phaseIndex, decisionConfigList);
            // When the pointer says not to continue, this phase and all later ones are skipped.
            if (!PeriodContextUtil.isContinue(tuple, phaseTiePointer)) {
                break;
            }
            TiePhaseIdentity phaseIdentity = new TiePhaseIdentity(phaseProperty.getNumber(), schemeIdentity,
                    phaseProperty.getIndex(), phaseProperty.getSaveFlag(), phaseProperty.getResult(), phaseProperty.getId());
            int stepIndex = 0;
            for (TieStepConfig stepConfig : stepConfigs) {
                if (stepConfig == null) {
                    continue;
                }
                AttPeriodSummaryService evaluator;
                // A step whose number equals AccountPlanBuryPointUtil.getPointStepNum(false) is
                // served by an extension bean wrapped in a proxy; every other step uses the bean
                // named by its evaluator name.
                if (WTCStringUtils.equals(stepConfig.getNumber(), AccountPlanBuryPointUtil.getPointStepNum(false))) {
                    TieAttPeriodEvaluatorExt attPeriodEvaluatorExt = WTCAppContextHelper.getBean(stepConfig.getEvaluatorName(), TieAttPeriodEvaluatorExt.class);
                    evaluator = new TieAttPeriodEvaluatorExtProxy(attPeriodEvaluatorExt);
                } else {
                    evaluator = createEvaluator(stepConfig);
                }
                TieStepIdentity stepIdentity = new TieStepIdentity(stepConfig.getId(), stepConfig.getBid(),
                        stepConfig.getNumber(), phaseIdentity, stepConfig.getStepEntryId(), stepConfig.getTieUnitType());
                evaluator.setTieStepIdentity(stepIdentity);
                // doExecute turns evaluator exceptions into an EXCLUSION model, which then passes
                // through the decision like any other status.
                AttPeriodSpliteModel attPeriodSpliteModel = doExecute(evaluator, attPeriodSummaryRequestList, tieAttPeriodContext, result);
                if (attPeriodSpliteModel == null) {
                    // A null model skips the decision and leaves stepIndex unchanged, so the next
                    // step is looked up at the same decision position.
                    continue;
                }
                TieStatus tieStatus = attPeriodSpliteModel.getResultStatus();
                // The decision is looked up by the step's position among steps that returned a
                // model, the phase's executor decision and the step status.
                TiePointer stepTiePointer = PeriodContextUtil.getDecision(stepIndex, phaseProperty.getExecutorDecision(), tieStatus);
                tuple = PeriodContextUtil.dealDecision(stepTiePointer, result, attPeriodSpliteModel, tieAttPeriodContext, phaseProperty);
                // A false key stops the remaining steps of this phase, and the same tuple then
                // decides whether the next phase starts.
                if (!tuple.getKey()) {
                    break;
                }
                stepIndex++;
            }
            phaseIndex++;
            // The ERROR check comes after the phase's steps have run. The exception carries the
            // messages gathered in the context and propagates out of completedCallback, so neither
            // dealResult nor clearSummaryItem runs.
            if (TiePointer.ERROR == phaseTiePointer) {
                throw new KDException(TieEngineErrorCodes.getLineBreak(), PeriodContextUtil.getErrorMsg(tieAttPeriodContext.getTieMessages()));
            }
        }
        List<DynamicObject> detailDynamicObjectList = Lists.newArrayListWithExpectedSize(16);
        // Detail rows are collected from all accumulated models and then used to derive the header
        // rows.
        PeriodContextUtil.dealDetailDynamicObjectList(result, detailDynamicObjectList);
        List<DynamicObject> mainDynamicObjectList = PeriodContextUtil.getMainDysByDetail(detailDynamicObjectList, result);
        // Merging happens before history copies are built, so history details follow the merged
        // header links.
        mainDynamicObjectList = getMainDynamicObjectList(mainDynamicObjectList, detailDynamicObjectList);
        AttPeriodEntity attPeriodEntity = builtAttPeriodEntity(mainDynamicObjectList, detailDynamicObjectList);
        // Trim results are gathered from every model, whatever each step's status was.
        setAttRecordTrimResultList(attPeriodEntity, result);
        return attPeriodEntity;
    }

    /**
     * 拆分后相同核算期间可能含有多条数据，需要合并主表数据
     *
     * @param mainDynamicObjectList
     * @param detailDynamicObjectList
     * @return
     */
    private List<DynamicObject> getMainDynamicObjectList(List<DynamicObject> mainDynamicObjectList, List<DynamicObject> detailDynamicObjectList) {
        // 按核算期间分组，相同期间只保留第一条主表数据，明细挂到该主表上
        Map<String, List<DynamicObject>> mainMap = mainDynamicObjectList.stream().filter(ob -> ob.getString("attperattperiodid") != null).collect(Collectors.groupingBy((ob) -> {
            return ob.getString("attperattperiodid");
        }));
        // Example: headers with ids 10 and 11 for the same period form one group; 10 is kept and
        // details pointing at 11 are relinked to 10. Headers without a period id are filtered out
        // before grouping and are not returned. Group order follows the hash map, not the input.
        List<DynamicObject> mainDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        for (Map.Entry<String, List<DynamicObject>> entry : mainMap.entrySet()) {
            String perPeriodId = entry.getKey();
            if (perPeriodId == null) {
                continue;
            }
            List<DynamicObject> dynamicObjectList = entry.getValue();
            List<Long> idList = dynamicObjectList.stream().map((ob) -> {
                return ob.getLong("id");
            }).collect(Collectors.toList());
            List<DynamicObject> filterDynamicObject = detailDynamicObjectList.stream().filter((ob) -> {
                return idList.contains(ob.getLong("attmain"));
            }).collect(Collectors.toList());
            // The first header of each group in stream order survives; the others are not returned
            // and so are never saved.
            DynamicObject dynamicObject = dynamicObjectList.get(0);
            mainDynamicObjects.add(dynamicObject);
            for (DynamicObject detail : filterDynamicObject) {
                // The detail objects are changed in place, so the caller's detail list carries the
                // new links.
                detail.set("attmain", dynamicObject.getLong("id"));
            }
        }
        return mainDynamicObjects;
    }

    /**
     * 批量执行汇总
     *
     * @param evaluator
     * @param attPeriodSummaryRequestList
     * @param result
     * @return
     */
    protected AttPeriodSpliteModel doExecute(AttPeriodSummaryService evaluator, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSpliteModel> result) {
        // Any exception from the evaluator is logged and replaced by an empty model with EXCLUSION
        // status and an ERROR message holding the exception text. A failing step therefore feeds
        // the decision rules instead of stopping the scheme. The evaluator also receives the list
        // of earlier steps' models.
        AttPeriodSpliteModel attPeriodSpliteModel;
        try {
            attPeriodSpliteModel = evaluator.sumBatch(tieAttPeriodContext, attPeriodSummaryRequestList, result);
        } catch (Exception e) {
            attPeriodSpliteModel = new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
            attPeriodSpliteModel.setResultStatus(TieStatus.EXCLUSION);
            attPeriodSpliteModel.getTieMessages().add(new TieMessageStd(TieMsgLevel.ERROR, e.getMessage()));
            LOGGER.warn("attPeriodSummaryCallback error", e);
        }
        return attPeriodSpliteModel;
    }


    /**
     * Flattens the trim results of every model into one list on the entity; models with empty
     * lists add nothing.
     */
    protected void setAttRecordTrimResultList(AttPeriodEntity attPeriodEntity, List<AttPeriodSpliteModel> result) {
        List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
        result.forEach((splitModel) -> {
            List<AttRecordTrimResult> keyAttRecordTrimResultList = splitModel.getAttRecordTrimResultList();
            if (!CollectionUtils.isEmpty(keyAttRecordTrimResultList)) {
                attRecordTrimResultList.addAll(splitModel.getAttRecordTrimResultList());
            }
        });
        attPeriodEntity.setAttRecordTrimResultList(attRecordTrimResultList);
    }

    /**
     * 构建汇总数据对象
     *
     * @param mainDynamicObjectList
     * @param detailDynamicObjectList
     * @return
     */
    protected AttPeriodEntity builtAttPeriodEntity(List<DynamicObject> mainDynamicObjectList, List<DynamicObject> detailDynamicObjectList) {
        // Makes a history copy of every header and detail. One new id per header is drawn in a
        // single batch, and headers and ids are paired by position. The map from header id to
        // history id lets each detail copy point at its header's copy. Example: header 10 gets
        // history id 500, so a detail with attmain 10 becomes a history detail with attmain 500.
        List<DynamicObject> mainHisDynamicObjectList = Lists.newArrayListWithExpectedSize(mainDynamicObjectList.size());
        Map<Long, Long> map = Maps.newHashMapWithExpectedSize(mainDynamicObjectList.size());
        long[] longIds = DB.genLongIds("wtctd_atttotalbasehis", mainDynamicObjectList.size());
        int num = 0;
        for (DynamicObject mainDynamicObject : mainDynamicObjectList) {
            DynamicObject baseAttTotalHisDy = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotalbasehis");
            HRDynamicObjectUtils.copy(mainDynamicObject, baseAttTotalHisDy);
            long id = longIds[num];
            // The id is set after copying so the history row does not keep the current header's
            // id.
            baseAttTotalHisDy.set("id", id);
            map.put(mainDynamicObject.getLong("id"), id);
            mainHisDynamicObjectList.add(baseAttTotalHisDy);
            num++;
        }
        List<DynamicObject> detailHisDynamicObjectList = Lists.newArrayListWithExpectedSize(detailDynamicObjectList.size());
        for (DynamicObject detailDynamicObject : detailDynamicObjectList) {
            Long attmainId = detailDynamicObject.getLong("attmain");
            // A detail whose header is not in the list finds no map entry, and its copy gets a
            // null link.
            Long attmainHisId = map.get(attmainId);
            DynamicObject deatilAttTotalHisDy = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetailhis");
            HRDynamicObjectUtils.copy(detailDynamicObject, deatilAttTotalHisDy);
            deatilAttTotalHisDy.set("attmain", attmainHisId);
            detailHisDynamicObjectList.add(deatilAttTotalHisDy);
        }
        return new AttPeriodEntity(mainDynamicObjectList, mainHisDynamicObjectList, detailDynamicObjectList, detailHisDynamicObjectList);
    }

    /**
     * Appends only when the source list is non-empty.
     */
    private void addAll(DynamicObjectCollection dynamicObjects, List<DynamicObject> addDynamicObjects) {
        if (CollectionUtils.isNotEmpty(addDynamicObjects)) {
            dynamicObjects.addAll(addDynamicObjects);
        }
    }

    /**
     * 批量处理汇总结果
     *
     * @param version
     * @param result
     */
    protected void dealResult(String version, List<AttPeriodEntity> result, TieAttPeriodContext tieAttPeriodContext) {
        // With no entities at all, nothing is saved and the failed-person map is left as it was.
        if (CollectionUtils.isEmpty(result)) {
            return;
        }
        // This map is updated below; completedCallback later passes the context's map to
        // clearSummaryItem.
        Map<Long, Date> deathNameList = tieAttPeriodContext.getDeathNameList();
        DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection mainHisDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailHisDynamicObjects = new DynamicObjectCollection();
        List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
        for (AttPeriodEntity attPeriodEntity : result) {
            // 方案没有期间汇总阶段时无汇总结果
            if (attPeriodEntity == null) {
                continue;
            }
            addAll(mainDynamicObjects, attPeriodEntity.getMainDynamicObjects());
            addAll(detailDynamicObjects, attPeriodEntity.getDetailDynamicObjects());

            addAll(mainHisDynamicObjects, attPeriodEntity.getMainHisDynamicObjects());
            addAll(detailHisDynamicObjects, attPeriodEntity.getDetailHisDynamicObjects());

            List<AttRecordTrimResult> periodAttRecordTrimResultList = attPeriodEntity.getAttRecordTrimResultList();
            if (!CollectionUtils.isEmpty(periodAttRecordTrimResultList)) {
                attRecordTrimResultList.addAll(periodAttRecordTrimResultList);
            }
        }

        //计算失败人员自动处理
        if (!mainDynamicObjects.isEmpty()) {
            // For each failed person, keeps the latest period end date among their saved headers.
            // Example: headers ending day 31 and day 60 leave day 60, and clearSummaryItem then
            // deletes that person's rows whose period begins on or after day 60.
            for (DynamicObject periodSummaryBaseRecord : mainDynamicObjects) {
                long personId = periodSummaryBaseRecord.getLong("personid");
                Date periodEndDate = periodSummaryBaseRecord.getDate("perperiodenddate");
                if (needHandle(deathNameList, personId)) {
                    Date lastOpDate = deathNameList.get(personId);
                    // A stored date at or after this end is kept, so a person's date can only move
                    // later here.
                    if (lastOpDate != null && periodEndDate.compareTo(lastOpDate) <= 0) {
                        continue;
                    }
                    // 计算日期覆盖最大值
                    deathNameList.put(personId, periodEndDate);
                }
            }
        }

        // 异动调整数据集合
        saveAttRecordTrimResult(attRecordTrimResultList);
        // 保存汇总数据
        savePeriodTotal(mainDynamicObjects, detailDynamicObjects, tieAttPeriodContext);
        // 保存汇总历史数据
        saveHisPeriodTotal(mainHisDynamicObjects, detailHisDynamicObjects);

        LOGGER.debug("AttPeriodSummaryServiceImpl_end_version_{}", version);
    }


    /**
     * A null map means there are no failed persons to track.
     */
    private static boolean needHandle(Map<Long, Date> deathNameList, long personId) {
        if (deathNameList == null) {
            return false;
        } else {
            return deathNameList.containsKey(personId);
        }
    }

    /**
     * Saves nothing when the list is empty.
     */
    protected void saveAttRecordTrimResult(List<AttRecordTrimResult> attRecordTrimResultList) {
        if (CollectionUtils.isNotEmpty(attRecordTrimResultList)) {
            periodMoveDetailService.save(setData(attRecordTrimResultList));
        }
    }

    /**
     * Builds one adjustment row for each trim result that is non-null and has an adjustment. The
     * period id is set here and AttRecordTrimUtil.builtTrimDy fills the remaining fields; any
     * other results are skipped.
     */
    private DynamicObjectCollection setData(List<AttRecordTrimResult> attRecordTrimResultList) {
        DynamicObjectCollection dynamicObjectLists = new DynamicObjectCollection();
        if (CollectionUtils.isEmpty(attRecordTrimResultList)) {
            return dynamicObjectLists;
        }
        attRecordTrimResultList.forEach(attRecordTrimResult -> {
            if (attRecordTrimResult != null) {
                DynamicObject adjustDyn = new DynamicObject(adjustRecord);
                AttRecordAdjust attRecordAdjust = attRecordTrimResult.getAttRecordAdjust();
                if (attRecordAdjust != null) {
                    adjustDyn.set("attPeriodId", attRecordTrimResult.getAttperiodId());
                    AttRecordTrimUtil.builtTrimDy(adjustDyn, attRecordTrimResult);
                    dynamicObjectLists.add(adjustDyn);
                }
            }
        });
        return dynamicObjectLists;
    }


    /**
     * 保存汇总数据
     *
     * @param mainDynamicObjects
     * @param detailDynamicObjects
     */
    protected void savePeriodTotal(List<DynamicObject> mainDynamicObjects, List<DynamicObject> detailDynamicObjects, TieAttPeriodContext tieAttPeriodContext) {
        // The before-save plugin runs ahead of both saves and the after-save plugin after them;
        // headers are saved before details.
        beforeSavePeriodDataResult(mainDynamicObjects, detailDynamicObjects, tieAttPeriodContext);
        if (CollectionUtils.isNotEmpty(mainDynamicObjects)) {
            attPeriodSummaryService.save(mainDynamicObjects.toArray(new DynamicObject[0]));
        }
        if (CollectionUtils.isNotEmpty(detailDynamicObjects)) {
            attPeriodDetailSummaryService.save(detailDynamicObjects.toArray(new DynamicObject[0]));
        }
        afterSaveAllPerPeriodDataResult(mainDynamicObjects, detailDynamicObjects, tieAttPeriodContext);
    }

    /**
     * Wraps each header with its details, which are grouped by attmain and matched against the
     * header id, and passes them with the period context in an event to the before-save plugin.
     * Headers without details get an empty list, and each wrapper gets the main or detail black
     * list from TieDataResultUtils.
     */
    private void beforeSavePeriodDataResult(List<DynamicObject> mainDynamicObjects, List<DynamicObject> detailDynamicObjects, TieAttPeriodContext tieAttPeriodContext) {
        WTCPluginProxyFactory.create(TieSavePerPeriodDataExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.persistent.period.TieSavePerPeriodDataExtPlugin")
                .invokeReplace(plugin -> {
            List<TieDataResultRelExt> tieDataResultRelExtList = new ArrayList<>(mainDynamicObjects.size());
            //明细数据分批
            Map<Object, List<DynamicObject>> detailObjectListMap = detailDynamicObjects.stream()
                    .collect(Collectors.groupingBy(ob -> ob.getLong("attmain")));

            mainDynamicObjects.forEach(mainObject -> {
                TieDataResultExt tieDataResultExt = new TieDataResultExt(TieDataResultUtils.periodMainBlackList, mainObject);
                List<DynamicObject> dynamicObjects = detailObjectListMap.getOrDefault(mainObject.getLong("id"), Collections.emptyList());
                List<TieDataResultExt> tieDataResultExtList = dynamicObjects.stream().map(item -> {
                    TieDataResultExt itemTieDataResultExt = new TieDataResultExt(TieDataResultUtils.periodDetailBlackList, item);
                    return itemTieDataResultExt;
                }).collect(Collectors.toList());
                TieDataResultRelExt tieDataResultRelExt = new TieDataResultRelExt(tieDataResultExt, tieDataResultExtList);
                tieDataResultRelExtList.add(tieDataResultRelExt);
            });
            BeforeSavePerPeriodDataResultEvent beforeSavePerPeriodDataResultEvent = new BeforeSavePerPeriodDataResultEvent(tieDataResultRelExtList, TiePeriodContextExtUtil.getTieAttPeriodContextExt(tieAttPeriodContext));
            TieSavePerPeriodDataExtPlugin beforeSavePerPeriodDataExtPlugin = (TieSavePerPeriodDataExtPlugin) plugin;
            beforeSavePerPeriodDataExtPlugin.beforeSavePerPeriodDataResult(beforeSavePerPeriodDataResultEvent);
        });
    }

    /**
     * Builds the same header-and-details pairing as the before hook and delivers it to the
     * after-save plugin once this callback's current rows are written.
     */
    private void afterSaveAllPerPeriodDataResult(List<DynamicObject> mainDynamicObjects, List<DynamicObject> detailDynamicObjects, TieAttPeriodContext tieAttPeriodContext) {
        WTCPluginProxyFactory.create(TieSaveAllAttPeriodDataExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.persistent.period.TieSaveAllAttPeriodDataExtPlugin")
                .invokeReplace(plugin -> {
            List<TieDataResultRelExt> tieDataResultRelExtList = new ArrayList<>(mainDynamicObjects.size());
            //明细数据分批
            Map<Object, List<DynamicObject>> detailObjectListMap = detailDynamicObjects.stream()
                    .collect(Collectors.groupingBy(ob -> ob.getLong("attmain")));
            mainDynamicObjects.forEach(mainObject -> {
                TieDataResultExt tieDataResultExt = new TieDataResultExt(TieDataResultUtils.periodMainBlackList, mainObject);
                List<DynamicObject> dynamicObjects = detailObjectListMap.getOrDefault(mainObject.getLong("id"), Collections.emptyList());
                List<TieDataResultExt> tieDataResultExtList = dynamicObjects.stream().map(item -> {
                    TieDataResultExt itemTieDataResultExt = new TieDataResultExt(TieDataResultUtils.periodDetailBlackList, item);
                    return itemTieDataResultExt;
                }).collect(Collectors.toList());
                TieDataResultRelExt tieDataResultRelExt = new TieDataResultRelExt(tieDataResultExt, tieDataResultExtList);
                tieDataResultRelExtList.add(tieDataResultRelExt);
            });
            AfterSaveAllPerPeriodDataResultEvent afterSaveAllPerPeriodDataResultEvent = new AfterSaveAllPerPeriodDataResultEvent(tieDataResultRelExtList, TiePeriodContextExtUtil.getTieAttPeriodContextExt(tieAttPeriodContext));
            TieSaveAllAttPeriodDataExtPlugin afterSaveAllPerPeriodDataExtPlugin = (TieSaveAllAttPeriodDataExtPlugin) plugin;
            afterSaveAllPerPeriodDataExtPlugin.afterSaveAllPerPeriodDataResult(afterSaveAllPerPeriodDataResultEvent);
        });

    }

    /**
     * Looks up the step's evaluator bean by the name configured on the step.
     */
    public AttPeriodSummaryService createEvaluator(TieStepConfig tieStepConfig) {
        String evaluatorName = tieStepConfig.getEvaluatorName();
        AttPeriodSummaryService object = WTCAppContextHelper.getBean(evaluatorName, AttPeriodSummaryService.class);
        return object;
    }

    /**
     * 保存汇总历史数据
     *
     * @param mainHisDynamicObjects
     * @param detailHisDynamicObjects
     */
    protected void saveHisPeriodTotal(List<DynamicObject> mainHisDynamicObjects, List<DynamicObject> detailHisDynamicObjects) {
        // History rows are written only when the switch is on; otherwise the copies from
        // builtAttPeriodEntity are dropped.
        if(isSaveSumHis()){
            if (CollectionUtils.isNotEmpty(mainHisDynamicObjects)) {
                attPeriodSummaryHisService.save(mainHisDynamicObjects.toArray(new DynamicObject[0]));
            }
            if (CollectionUtils.isNotEmpty(detailHisDynamicObjects)) {
                attPeriodDetailHisSummaryService.save(detailHisDynamicObjects.toArray(new DynamicObject[0]));
            }
        }
    }

    //获取是否保存历史信息开关
    private Boolean isSaveSumHis(){
       // Reads the history switch from app wtte's system parameters under key checkboxfield1.
       return (Boolean) SystemParamQueryUtil.getValueByAppNumAndKey("wtte","checkboxfield1");
    }

}
