/*
 * Collects the outcome of each person's calculation pipeline into task-detail records, keeps
 * atomic counters of succeeded, failed and waiting persons and files, and writes everything to
 * storage when the engine reaches a final state. The expected order of calls is: setTieRequest and
 * setPersonRangeMap first, then setAttSubjects and setAttExcludeSubjects, which together start the
 * counters. While the engine runs, addCacheLine stores each person's line state. Then
 * finishOneSubject or errorOneSubject reads that cached state to derive last-calculated dates and
 * build details. afterStateChanged adds details for excluded and never-finished files, saves them
 * through WTCTaskServiceHelper, and moves the subtask to its final status. Shared state is held in
 * concurrent maps keyed by person id or attendance file.
 */
package kd.wtc.wtes.business.exporter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieCalTaskDetail;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.subject.AttExcludeSubject;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.model.TieEngineState;
import kd.wtc.wtes.business.model.TieLineState;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.std.AbstractTieExporter;

/**
 * kd.wtc.wtes.business.exporter<br>
 * <p>
 * JAVA标准引擎实现的上报器。<br>
 * 一个计算命令({@link WTCCalSubTaskEntity})由一个上报器负责执行。上报器负责维护整个计算任务的明细数据与子任务状态。<br>
 * 为了并行执行流水线，上报器在设计时应该考虑线程安全。<br>
 * <p>
 */
public class TieExporterStdImpl extends AbstractTieExporter {

    private final static Log LOGGER = LogFactory.getLog(TieExporterStdImpl.class);
    /**核算成功的主体的个数*/
    private final AtomicInteger succeedAttSubjectCount = new AtomicInteger(0);
    /**核算失败的主体的个数*/
    private final AtomicInteger failAttSubjectCount = new AtomicInteger(0);
    /**只包含不核算的bo的主体的个数*/
    private int excludeAttSubjectCount;
    /**等待执行的主体的个数*/
    private final AtomicInteger waitRunAttSubjectCount = new AtomicInteger(0);

    /**bo的数量*/
    private final AtomicInteger succeedAttFileBoCount = new AtomicInteger(0);
    /**
     * Per-file counterparts of the person counters. Files move from waiting to succeeded or failed
     * one at a time in finishOneSubject and errorOneSubject. Any files still waiting are added to
     * failed when the engine ends in ERROR or TERMINATED.
     */
    private final AtomicInteger failAttFileBoCount = new AtomicInteger(0);
    /**
     * Set once in tryInitStaticsInfo to the size of the exclude list, so it counts exclude entries
     * rather than distinct files.
     */
    private int excludeAttFileBoCount;
    private final AtomicInteger waitRunAttFileBoCount = new AtomicInteger(0);
    /**
     * Kept here as well as in the superclass so tryInitStaticsInfo and
     * getEngineCauseFailDetailList can read it. It stays null until setAttSubjects runs.
     */
    private List<AttSubject> attSubjects;
    /**
     * Files that take no part in calculation. Each entry becomes one NOT_ACCOUNT detail when the
     * engine reaches a final state.
     */
    private List<AttExcludeSubject> excludeBoList;

    /**
     * 核算范围map<br>
     * 每个主体有可能有多个档案，每个档案的核算范围都需要记录，因此这里保留这个数据<br>
     * Key：核算boId<br>
     * Value:每个核算范围信息
     */
    private Map<Long,List<AttPersonRange>> personRangeMap;

    /**各人员流水线状态缓存*/
    private final Map<Long, TieLineState> cacheMap = new ConcurrentHashMap<>(16);
    /**
     * 各档案的最后核算日期
     * */
    private final Map<AttSubject.AttFileBo, LocalDate> lastTieDateMap = new ConcurrentHashMap<>(16);
    /*
     * 核算失败档案的最后核算日期
     */
    private final Map<AttSubject.AttFileBo, LocalDate> errorDateMap = new ConcurrentHashMap<>(16);
    /** 按人员累积的明细数据，引擎结束时使用此处明细刷新明细表 */
    private final Map<Long, List<WTCCalTaskDetailEntity>> detailAccumulator = new ConcurrentHashMap<>(16);
    /** 异常信息map，保存进行核算时的错误信息，构建失败明细时填入*/
    private final Map<Long, String> personErrorMsg = new ConcurrentHashMap<>(16);

    /**
     * Limits how many characters of alarmsBuffer are copied into an engine-failure message. Longer
     * text is cut at 200 characters and ends with "...".
     */
    private static final int MAX_EXPORT_SIZE = 200;

    @Override
    public void pushSubjectErrorMsg(Long attPersonId, String msg) {
        // Removes one trailing locale-specific semicolon and then trims, so "x;" is stored as "x".
        // A later call for the same person replaces the earlier message. errorOneSubject uses the
        // stored text in preference to its default "calculation error on day" text.
        final String emdWithStr = WTCSymbolMultiLanguageUtil.getSemicolonSymbol();
        if (msg.endsWith(emdWithStr)) {
            msg = msg.substring(0, msg.length() - emdWithStr.length());
        }
        personErrorMsg.put(attPersonId, WTCStringUtils.trim(msg));
    }

    /**
     * 保存所有的警告信息，用于生成引擎出错时明细的异常信息
     * */
    private final StringBuffer alarmsBuffer = new StringBuffer();

    /**
     * Becomes true the first time a line reports TERMINATING or TERMINATED. From then on
     * addCacheLine caches nothing for the rest of the run.
     */
    private boolean isStop = false;

    /**
     * Carries task id, subtask id and version from setTieRequest. Every detail copies its subtask
     * id from here, and afterStateChanged reads the ids and timing from it.
     */
    private final TieEngineState engineState = new TieEngineState();

    @Override
    public TieEngineState getEngineState() {
        return engineState;
    }

    @Override
    public void setTieRequest(TieRequest request) {
        engineState.setTaskid(request.getTaskId());
        engineState.setSubTaskId(request.getSubTaskId());
        // 设置版本号
        engineState.setVersion(request.getVersion());
    }

    /**
     * Must be set before any detail is built, because buildDate looks ranges up in this map by
     * attendance file id.
     */
    public void setPersonRangeMap(Map<Long, List<AttPersonRange>> personRangeMap) {
        this.personRangeMap = personRangeMap;
    }

    public Map<Long, List<AttPersonRange>> getPersonRangeMap(){
        return personRangeMap;
    }

    @Override
    public void setAttSubjects(List<AttSubject> attSubjects) {
        super.setAttSubjects(attSubjects);
        this.attSubjects = attSubjects;
        tryInitStaticsInfo();
    }

    @Override
    public void setAttExcludeSubjects(List<AttExcludeSubject> attExcludeSubjects) {
        excludeBoList = attExcludeSubjects;
        tryInitStaticsInfo();
    }

    /**
     * Does nothing until both lists are set. The waiting counters use addAndGet, so each setter
     * must be called once; a second call would count everything again. Example: subjects for
     * persons 1 and 2 with three files, and exclude entries for persons 2 and 3. Result:
     * excludeAttSubjectCount 1 (only person 3), waitRunAttSubjectCount 2, excludeAttFileBoCount 2,
     * waitRunAttFileBoCount 3.
     */
    private void tryInitStaticsInfo() {
        if (excludeBoList == null || attSubjects == null) {
            return;
        }

        Map<Long, List<AttExcludeSubject>> excludeSubjectMap = excludeBoList.stream().collect
                (Collectors.groupingBy(excludeBo -> excludeBo.getAttPersonId()));
        // Collectors.toMap throws IllegalStateException on duplicate keys, so each person id may
        // appear only once in attSubjects.
        Map<Long, AttSubject> allSubjectMap = attSubjects.stream().collect(Collectors.toMap(ele -> ele.getAttPersonId(), ele -> ele));

        Set<Long> excludeSubjectId = new HashSet<>(16);
        for (Map.Entry<Long, List<AttExcludeSubject>> entry : excludeSubjectMap.entrySet()) {
            Long attPersonId = entry.getKey();
            // A person counts as excluded-only when it has exclude entries but is absent from the
            // calculated subjects.
            if (!allSubjectMap.containsKey(attPersonId)) {
                excludeSubjectId.add(attPersonId);
                excludeAttSubjectCount ++;
            }
        }

        waitRunAttSubjectCount.addAndGet(attSubjects.size());
        excludeAttFileBoCount = excludeBoList.size();
        // Every file of every calculated subject starts out counted as waiting.
        waitRunAttFileBoCount.addAndGet((int) attSubjects.stream().
                flatMap(ele -> ele.getAttFileBos().stream()).count());
        LOGGER.debug(ResManager.loadKDString("引擎上报器初始化，不参与计算的BO数量={}；不参与计算的bo集合excludeBoList={}。","TieExporterStdImpl_0",
                "wtc-wtes-business"), excludeAttFileBoCount, excludeBoList);
        LOGGER.debug(ResManager.loadKDString("引擎上报器初始化，不参与计算的主体数量={}；不参与计算的主体ID集合excludeSubjectId={}。",
                "TieExporterStdImpl_1", "wtc-wtes-business"), excludeAttSubjectCount, excludeSubjectId);
        LOGGER.debug(ResManager.loadKDString("引擎上报器初始化，参与计算的主体数量={}；参与计算的主体集合excludeSubjectId={}",
                "TieExporterStdImpl_2", "wtc-wtes-business"),waitRunAttSubjectCount.get(), attSubjects);
    }


    /**
     * 将不参与计算的明细一次性写入中间集合
     */
    private void pushAllExcludeDetail2Accumulator() {
        // Called from afterStateChanged on final states. Details are appended to the person's
        // list, so a person with both calculated and excluded files ends up with both kinds of
        // detail. Once added, they also make getEngineCauseFailDetailList skip that person.
        if (null != excludeBoList) {
            for (AttExcludeSubject exBo : excludeBoList) {
                List<WTCCalTaskDetailEntity> detailList = detailAccumulator.computeIfAbsent(exBo.getAttPersonId(), key -> new ArrayList<>(16));

                WTCCalTaskDetailEntity detail = newTaskDetail();
                detail.setSubTaskId(engineState.getSubTaskId());
                detail.setAttFileBoId(exBo.getAttFileBoid());

                detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
                detail.setExCode(exBo.getExCode());
                detail.setExInfo(exBo.getExMsg());

                // Runs after all subjects have reported, so lastTieDateMap and errorDateMap
                // already hold dates for any calculated file with the same id.
                buildDate((TieCalTaskDetail) detail);
                detailList.add(detail);
            }
        }
    }

    /**
     * 构建一个默认的核算明细
     *
     * @return 核算明细
     */
    private TieCalTaskDetail newTaskDetail() {
        return new TieCalTaskDetail();
    }

    /**
     * 构建明细的核算日期与档案日期
     *
     * @param detail 核算明细
     */
    private void buildDate(TieCalTaskDetail detail) {
        // Merges both date maps into one file-id-to-date lookup. Success dates go in first and
        // error dates overwrite them, so a file present in both takes its error date. Only the
        // first range listed for the file is used, and nothing is set when the file has no range.
        Map<Long, LocalDate> accountDateMap = Maps.newHashMapWithExpectedSize(16);
        //核算成功的档案对应的最后核算时间
        Map<AttSubject.AttFileBo, LocalDate> successDateMap = getLastTieDateMap();
        if (WTCCollections.isNotEmpty(successDateMap)) {
            successDateMap.forEach((k, v) -> {
                LocalDate date = accountDateMap.put(k.getAttFileBoid(), v);
            });
        }
        Map<AttSubject.AttFileBo, LocalDate> errorDateMap = getErrorDateMap();
        //核算失败的档案的最后核算时间覆盖上面的值
        if (WTCCollections.isNotEmpty(errorDateMap)) {
            errorDateMap.forEach((k,v) -> {
                LocalDate date = accountDateMap.put(k.getAttFileBoid(), v);
            });
        }
        List<AttPersonRange> attPersonRanges = personRangeMap.get(detail.getAttFileBoId());
        if (WTCCollections.isNotEmpty(attPersonRanges)) {
            AttPersonRange personRange = attPersonRanges.get(0);
            //档案最后核算日期；没有时取核算范围中的核算截止日期
            Date accountDate = WTCDateUtils.toDate(accountDateMap.get(detail.getAttFileBoId()));
            if (null == accountDate) {
                detail.setAccountTo(personRange.getCalculateTo());
            } else {
                //档案开始日期不早于最后核算日期时，核算日期置空
                if (null != personRange.getAttFileStartDate() && personRange.getAttFileStartDate().compareTo(accountDate) >= 0) {
                    detail.setAccountTo(null);
                } else {
                    detail.setAccountTo(accountDate);
                }
            }
            // The lock date, file start and end dates, and recalculation date are copied from the
            // range whatever branch was taken above.
            detail.setLockTo(personRange.getLockTo());
            detail.setAttFileStartDate(personRange.getAttFileStartDate());
            detail.setAttFileEndDate(personRange.getAttFileEndDate());
            detail.setAllowReAccountTime(personRange.getReCalDate());
        }
    }


    public List<AttExcludeSubject> getAttExcludeSubjects() {
        return excludeBoList;
    }


    /**
     * 当主体(人员)的流水线完成时，此方法被调用。此处会将此人员的所有档案的结果构建到明细中。
     *
     * @param attSubject 人员主体
     */
    @Override
    public void finishOneSubject(AttSubject attSubject) {
        // Depends on addCacheLine having cached this person's line state, because
        // pushOne2LastTieDateMap reads it from cacheMap.
        LOGGER.debug(ResManager.loadKDString("核算主体的流水线执行成功，attSubject={}。","TieExporterStdImpl_3",
                "wtc-wtes-business"), attSubject);
        // 1 更新主体数量
        succeedAttSubjectCount.incrementAndGet();
        waitRunAttSubjectCount.decrementAndGet();

        // 2 更新最后核算时间
        pushOne2LastTieDateMap(attSubject, false);


        // 3 处理数量, 构建明细
        long attPersonId = attSubject.getAttPersonId();
        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();

        List<WTCCalTaskDetailEntity> detailList = detailAccumulator.computeIfAbsent(attPersonId,key -> new ArrayList<>(16 ));
        for (AttSubject.AttFileBo attFileBo : attFileBos) {
            WTCCalTaskDetailEntity detail = newTaskDetail();
            detail.setSubTaskId(engineState.getSubTaskId());
            detail.setAttFileBoId(attFileBo.getAttFileBoid());
            detail.setAttPersonId(attFileBo.getAttSubject().getAttPersonId());
            detail.setTaskDetailState(WTCTaskDetailStatus.SUCCESS);
            // Because the whole subject succeeded, each file's real calculated range is its full
            // start-to-end span.
            detail.setRealCalStartDate(WTCDateUtils.toDate(attFileBo.getStartDate()));
            detail.setRealCalEndDate(WTCDateUtils.toDate(attFileBo.getEndDate()));
            // The id set comes from the superclass. Such files still count as successes but carry
            // a message that the linked employment history was deleted.
            if (getEpRelDiscardAttFileBoIds().contains(attFileBo.getAttFileBoid())) {
                detail.setExInfo(ResManager.loadKDString("核算成功，但是考勤档案对应的核心人力的任职经历已删除，考勤档案关联的岗位信息不准确，建议调整考勤档案的岗位信息。",
                        "TieExporterStdImpl_16", "wtc-wtes-business"));
            }
            buildDate((TieCalTaskDetail) detail);
            detailList.add(detail);
            waitRunAttFileBoCount.decrementAndGet();
            succeedAttFileBoCount.incrementAndGet();
        }

    }

    @Override
    public void errorOneSubject(AttSubject attSubject) {
        LOGGER.debug(ResManager.loadKDString("核算主体的流水线执行失败，errorOneLine={}。","TieExporterStdImpl_4",
                "wtc-wtes-business"), attSubject);
        failAttSubjectCount.incrementAndGet();

        waitRunAttSubjectCount.decrementAndGet();
        pushOne2LastTieDateMap(attSubject, true);


        // 处理数量, 构建明细
        long attPersonId = attSubject.getAttPersonId();
        // The tie-to date is the last day this line calculated successfully; it is null when no
        // day succeeded.
        TieLineState tieLineState = cacheMap.get(attSubject.getAttPersonId());
        LocalDate lastSuccessDate = tieLineState.$getTieToDate();
        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
        List<WTCCalTaskDetailEntity> detailList = detailAccumulator.computeIfAbsent(attPersonId,key -> new ArrayList<>(16 ));
        for (AttSubject.AttFileBo attFileBo : attFileBos) {
            WTCCalTaskDetailEntity detail = newTaskDetail();
            detail.setAttPersonId(attPersonId);
            detail.setSubTaskId(engineState.getSubTaskId());
            detail.setAttFileBoId(attFileBo.getAttFileBoid());

            buildDate((TieCalTaskDetail) detail);

            // Example with last success on the 15th: a file ending on the 10th succeeds with its
            // full range. A file from the 5th to the 20th fails with real range 5th to 15th. A
            // file starting on the 18th fails with an empty real range.
            boolean error;
            if (lastSuccessDate == null) {
                error = true;
            } else {
                error = attFileBo.getEndDate().isAfter(lastSuccessDate) ;
            }

            if (error) {
                //档案结束日期晚于最后成功日期，判为失败
                failAttFileBoCount.incrementAndGet();
                detail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                if (lastSuccessDate != null && attFileBo.getStartDate().isBefore(lastSuccessDate)) {
                    detail.setRealCalStartDate(WTCDateUtils.toDate(attFileBo.getStartDate()));
                    detail.setRealCalEndDate(WTCDateUtils.toDate(lastSuccessDate));
                } else {
                    detail.setRealCalStartDate(null);
                    detail.setRealCalEndDate(null);
                }
                detail.setExCode(null);
                // A message stored by pushSubjectErrorMsg takes priority. Otherwise the default
                // names the first failing day: the line's begin date when nothing succeeded, else
                // the day after the last success (the 16th in the example above).
                String exInfo = personErrorMsg.get(attSubject.getAttPersonId());
                if (lastSuccessDate == null) {
                    detail.setExInfo(exInfo);
                    if (exInfo == null) {
                        detail.setExInfo(ResManager.loadKDString("{0}日计算出错。", "TieExporterStdImpl_5", "wtc-wtes-business",
                                new Object[]{WTCDateUtils.date2Str(tieLineState.getLineBeginDate(), "yyyy-MM-dd")}));
                    }
                } else {
                    detail.setExInfo(exInfo);
                    if (exInfo == null) {
                        detail.setExInfo(ResManager.loadKDString("{0}日计算出错。", "TieExporterStdImpl_5", "wtc-wtes-business",
                                new Object[]{WTCDateUtils.date2Str(WTCDateUtils.toDate(lastSuccessDate.plusDays(1)), "yyyy-MM-dd")}));
                    }
                }
            } else {
                // Files that ended on or before the last successful day count as succeeded even
                // though the subject failed.
                succeedAttFileBoCount.incrementAndGet();
                detail.setTaskDetailState(WTCTaskDetailStatus.SUCCESS);
                detail.setRealCalStartDate(WTCDateUtils.toDate(attFileBo.getStartDate()));
                detail.setRealCalEndDate(WTCDateUtils.toDate(attFileBo.getEndDate()));
            }

            detailList.add(detail);
            waitRunAttFileBoCount.decrementAndGet();
        }
    }


    @Override
    public ITieLineExporter newLineExporter(AttSubject attSubject) {
        // Each subject gets its own line exporter, bound to this shared exporter.
        return new TieLineExporterStdImpl(this, attSubject);
    }

    /**
     * 成功失败都进行调用
     * @param attSubject 人员主体
     * @param isError 是否核算失败
     */
    private void pushOne2LastTieDateMap(AttSubject attSubject, boolean isError) {
        // Called from both the success and failure paths. Example: last success on the 15th gives
        // a file ending on the 20th the date 15th, and a file ending on the 10th keeps the 10th,
        // i.e. the earlier of file end and last success.
        long attPersonId = attSubject.getAttPersonId();
        TieLineState tieLineState = cacheMap.get(attPersonId);
        LocalDate lastSuccessDate = tieLineState.$getTieToDate();
        // With no successful day, every file of the subject gets the day before the line's begin
        // date in errorDateMap. lastTieDateMap is not touched, and this happens even when called
        // from finishOneSubject.
        if (lastSuccessDate == null) {
            pushErrorDateMap(attSubject, WTCDateUtils.toLocalDate(WTCDateUtils.addDays(tieLineState.getLineBeginDate(), -1)));
            return ;
        }

        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
        for (AttSubject.AttFileBo attFileBo : attFileBos) {
            LocalDate endDate = attFileBo.getEndDate();
            LocalDate lastTieDate;
            if (endDate.isAfter(lastSuccessDate)) {
                //档案的结束日期超过最后成功日期时，最后核算日期取最后成功日期
                lastTieDate = lastSuccessDate;
            } else {
                lastTieDate = endDate;
            }
            lastTieDateMap.put(attFileBo, lastTieDate);
            // On failure the same date goes into both maps. buildDate lets the error map win, so
            // the result is the same either way.
            if (isError) {
                errorDateMap.put(attFileBo, lastTieDate);
            }
        }
    }

    /**
     * 没有核算成功日期时，将主体下所有档案的错误日期设为指定日期
     * @param attSubject 人员主体
     * @param beforeErrorDate 出错日期的前一天
     */
    private void pushErrorDateMap(AttSubject attSubject, LocalDate beforeErrorDate) {
        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
        for (AttSubject.AttFileBo attFileBo : attFileBos) {
            errorDateMap.put(attFileBo, beforeErrorDate);
        }
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        return lastTieDateMap;
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap() {
        return errorDateMap;
    }


    /**
     * Rises from INFO to WARNING to ERROR and never goes back down; a WARNING cannot replace
     * ERROR.
     */
    private TieMsgLevel level = TieMsgLevel.INFO;

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        // Each alarm adds "level:message;" to the buffer. genExInfo later turns this into the text
        // of engine-failure details.
        alarmsBuffer.append(msgLevel).append(':').append(msg).append(';');
        if (TieMsgLevel.ERROR == msgLevel) {
            level = msgLevel;
        }
        if (TieMsgLevel.WARNING == msgLevel && TieMsgLevel.INFO == level) {
            level = msgLevel;
        }
    }

    @Override
    public List<WTCCalTaskDetailEntity> getResult() {
        // Builds a new flattened list on each call, so afterStateChanged can add to it without
        // changing the accumulator.
        return detailAccumulator.entrySet().stream().flatMap(entry -> entry.getValue().stream())
                .collect(Collectors.toList());
    }

    @Override
    public void updateSubErrorResult(Set<Long> personIds, String msg) {
        // Persons without accumulated details are skipped. For each person with details, one
        // subject count and one file count per detail move from succeeded to failed, whatever
        // state each detail had. Every detail, excluded ones included, is rewritten as FAIL with
        // the given message.
        for(Long personId:personIds){
            List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = detailAccumulator.get(personId);
            if(wtcCalTaskDetailEntities!=null){
                failAttSubjectCount.incrementAndGet();
                succeedAttSubjectCount.decrementAndGet();
                for(WTCCalTaskDetailEntity entity:wtcCalTaskDetailEntities){
                    failAttFileBoCount.incrementAndGet();
                    succeedAttFileBoCount.decrementAndGet();
                    entity.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                    entity.setExInfo(msg);
                }
            }
        }
    }

    @Override
    public void afterStateChanged(TieState oldState, TieState newState) {
        // Only SUCCESS, ERROR and TERMINATED trigger saving; TERMINATING only clears the cache at
        // the end.
        if (newState == TieState.SUCCESS || newState == TieState.ERROR || newState == TieState.TERMINATED) {
            // 将不参与计算的明细一次性写入中间集合
            pushAllExcludeDetail2Accumulator();
            List<WTCCalTaskDetailEntity> detailList = getResult();
            WTCSubTaskStatus subTaskStatus = null;

            if (newState == TieState.SUCCESS) {
                subTaskStatus = WTCSubTaskStatus.FINISHED;
            } else if (newState == TieState.ERROR) {
                subTaskStatus = WTCSubTaskStatus.ERROR;

                // On ERROR, persons and files still waiting are counted as failed. Subjects that
                // never reported get FAIL details whose message comes from the alarm buffer.
                failAttFileBoCount.addAndGet(waitRunAttFileBoCount.get());
                waitRunAttFileBoCount.set(0);
                failAttSubjectCount.addAndGet(waitRunAttSubjectCount.get());
                waitRunAttSubjectCount.set(0);
                List<WTCCalTaskDetailEntity> engineCauseFailDetailList = getEngineCauseFailDetailList(WTCTaskDetailStatus.FAIL);
                detailList.addAll(engineCauseFailDetailList);
                LOGGER.debug(ResManager.loadKDString("计算引擎推进到错误状态，由于引擎错误导致等待计算失败的明细：{}。","TieExporterStdImpl_6",
                        "wtc-wtes-business"), engineCauseFailDetailList);
            } else if (newState == TieState.TERMINATED) {
                subTaskStatus = WTCSubTaskStatus.TERMINATED;

                // On TERMINATED the waiting counts are also folded into failed, but the generated
                // details are NOT_ACCOUNT with a timeout message.
                failAttFileBoCount.addAndGet(waitRunAttFileBoCount.get());
                waitRunAttFileBoCount.set(0);
                failAttSubjectCount.addAndGet(waitRunAttSubjectCount.get());
                waitRunAttSubjectCount.set(0);

                List<WTCCalTaskDetailEntity> engineCauseFailDetailList = getEngineCauseFailDetailList(WTCTaskDetailStatus.NOT_ACCOUNT);
                detailList.addAll(engineCauseFailDetailList);

                LOGGER.debug(ResManager.loadKDString("计算引擎推进到终止状态，由于引擎错误导致等待计算失败的明细：{}。","TieExporterStdImpl_7",
                        "wtc-wtes-business"), engineCauseFailDetailList);
            }

            final String OPERATION = "wtte_tie";
            // 1 更新明细
            WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(detailList, OPERATION);
            // 仍处于核算中的明细置为不核算
            QFilter countingStatus = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code);
            List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId(
                    OPERATION, engineState.getTaskid(), engineState.getSubTaskId(), countingStatus);
            wtcCalTaskDetailEntities.forEach(d -> {
                d.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
                d.setExInfo(ResManager.loadKDString("考勤档案在核算范围内不处于“正常考勤”状态，无法核算，请检查考勤档案开始和结束日期。", "TieExporterStdImpl_12", "wtc-wtes-business"));
            });
            WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(wtcCalTaskDetailEntities, OPERATION);
            // 2 更新子任务状态
            Map<String, Integer> stateMap = WTCTaskServiceHelper.taskDetailStateCount(OPERATION, 0L, engineState.getSubTaskId());
            WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
            subTask.setId(engineState.getSubTaskId());
            subTask.setTaskId(engineState.getTaskid());
            subTask.setSubTaskStatus(subTaskStatus);
            subTask.setStartDate(engineState.getBeginTime());
            subTask.setEndDate(engineState.getEndTime());
            subTask.setRefreshTime(engineState.getTaskStatusRefreshTime());

            // 统计档案数
            subTask.setSucceedAttFile(stateMap.get("succeedattfile").intValue());
            subTask.setFailedAttFile(stateMap.get("failedattfile").intValue());
            // Run counts are succeeded plus failed; the not-run counts come separately from the
            // stored rows.
            subTask.setRunAttFile(subTask.getSucceedAttFile() + subTask.getFailedAttFile());
            subTask.setNotRunAttFile(stateMap.get("notrunattfile").intValue());
            // 统计人数
            subTask.setSucceedAttPerson(stateMap.get("succeedattperson").intValue());
            subTask.setFailedAttPerson(stateMap.get("failedattperson").intValue());
            subTask.setRunAttPerson(subTask.getSucceedAttPerson() + subTask.getFailedAttPerson());
            subTask.setNotRunAttPerson(stateMap.get("notrunattperson").intValue());
            //子任务状态刷新
            boolean success = WTCTaskStateTransfer.transferToSpecialStateSub(subTask.getId(), subTask.getTaskId(), subTask, OPERATION);
            if (!success) {
                throw new IllegalArgumentException(ResManager.loadKDString("子任务状态异常。","TieExporterStdImpl_8",
                        "wtc-wtes-business"));
            }
            //归零
            cacheMap.clear();
            LOGGER.debug(ResManager.loadKDString("计算引擎刷新子任务与明细完成。","TieExporterStdImpl_9",
                    "wtc-wtes-business"));
        }
        // TERMINATED reaches both blocks and clears the cache twice; TERMINATING only clears it.
        if (newState == TieState.TERMINATING || newState == TieState.TERMINATED) {
            cacheMap.clear();
        }
    }

    /**
     * Covers only subjects with no accumulated details, meaning subjects that never reached
     * finishOneSubject or errorOneSubject. A person that has only excluded entries already has an
     * accumulator entry after pushAllExcludeDetail2Accumulator and is skipped.
     */
    private List<WTCCalTaskDetailEntity> getEngineCauseFailDetailList(WTCTaskDetailStatus status) {
        if (attSubjects == null) {
            LOGGER.debug(ResManager.loadKDString("上报器中的考勤主体未被初始化，引擎可能在初始化前出现错误。","TieExporterStdImpl_10",
                    "wtc-wtes-business"));
            return Collections.emptyList();
        }
        return attSubjects.stream()
                .filter(attSubject -> !detailAccumulator.containsKey(attSubject.getAttPersonId()))
                .flatMap(attSubject -> attSubject.getAttFileBos().stream().map(attFileBo -> {
                    WTCCalTaskDetailEntity detail = newTaskDetail();
                    detail.setSubTaskId(engineState.getSubTaskId());
                    detail.setAttFileBoId(attFileBo.getAttFileBoid());
                    buildDate((TieCalTaskDetail) detail);
                    detail.setTaskDetailState(status);
                    detail.setRealCalStartDate(null);
                    //实际核算结束日期为空
                    detail.setRealCalEndDate(null);
                    detail.setExCode(null);
                    genExInfo(detail, status);
                    return detail;
                })).collect(Collectors.toList());
    }

    /**
     * Example: buffer "ERROR:x;" becomes "ERROR:x" and then "x". Text over 200 characters is cut
     * and given "..." without removing the final semicolon. Only the first "ERROR:" is removed.
     */
    private void genExInfo(WTCCalTaskDetailEntity detail, WTCTaskDetailStatus status) {
        if (status == WTCTaskDetailStatus.NOT_ACCOUNT) {
            detail.setExInfo(ResManager.loadKDString("核算超时中止。","TieExporterStdImpl_13",
                    "wtc-wtes-business"));
            return;
        }
        if (alarmsBuffer.length() > MAX_EXPORT_SIZE) {
            detail.setExInfo(alarmsBuffer.substring(0, MAX_EXPORT_SIZE) + "...");
        } else {
            String exInfo = alarmsBuffer.toString();
            if (!exInfo.isEmpty() && exInfo.charAt(exInfo.length() -1) == ';') {
                exInfo = exInfo.substring(0, exInfo.length() - 1);
            }
            detail.setExInfo(exInfo);
        }
        if (detail.getExInfo() == null) {
            detail.setExInfo(ResManager.loadKDString("引擎出错。","TieExporterStdImpl_11",
                    "wtc-wtes-business"));
        }
        String exInfo = detail.getExInfo();
        if (!HRStringUtils.isEmpty(exInfo)) {
            detail.setExInfo(exInfo.replaceFirst("ERROR:", ""));
        }
    }

    @Override
    public void addCacheLine(TieLineState tieLineState, TieState lineState) {
        // Only ERROR-level line messages go into the buffer, each preceded by "pserson:", the
        // person id and a space.
        if (TieMsgLevel.ERROR.name().equals(tieLineState.getMessageLevel())) {
            alarmsBuffer.append("pserson:").append(tieLineState.getAttPersonId()).append(' ');
            alarmsBuffer.append(tieLineState.getMessage());
        }
        //只保存普通态
        if (lineState != TieState.TERMINATING && lineState != TieState.TERMINATED && !isStop) {
            //缓存该人员的流水线状态
            cacheMap.put(tieLineState.getAttPersonId(), tieLineState);
        } else {
            isStop = true;
            // 一旦有人停止了引擎，上报器就不再缓存数据
            cacheMap.clear();
        }
    }
}
