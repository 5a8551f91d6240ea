/*
 * Collects per-person calculation task details for one quota subtask and, when the engine reaches
 * a final state, writes them to the wtte_qttie task detail store and refreshes the subtask's
 * status and counts. The engine first passes in the request, the init params and the calculated
 * and excluded person ranges, and tryInitStaticsInfo sets the waiting counters once both range
 * lists are present. While lines run, finishOneSubject and errorOneSubject turn each subject's
 * files into details in detailAccumulator, keyed by person ID, and alarm and addCacheLine gather
 * messages. afterStateChanged then adds excluded subjects, and on error or termination the
 * subjects never handled, persists everything, resets leftover ACCOUNTING rows and updates the
 * subtask.
 */
package kd.wtc.wtes.business.quota.exporter;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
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
import kd.wtc.wtbs.business.caltask.common.WTCCalSubTaskEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieCalTaskDetail;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCSubTaskStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskDetailStatus;
import kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.model.QuotaEngineState;
import kd.wtc.wtes.business.quota.model.QuotaLineState;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.std.AbstractQuotaExporter;
import kd.wtc.wtes.business.quota.std.QuotaLineExporterStdImpl;
import kd.wtc.wtes.common.util.CollectionUtils;

public class QuotaExporterStdImpl extends AbstractQuotaExporter {

    private static final Log LOGGER = LogFactory.getLog(QuotaExporterStdImpl.class);

    /**
     * Holds the task ID, subtask ID and version from setQuotaRequest. Every detail built here is
     * stamped with its subtask ID, and its begin, end and refresh times are copied into the
     * subtask update.
     */
    private final QuotaEngineState engineState = new QuotaEngineState();

    /**
     * 成功执行的考勤主体数。
     *  - 一个主体执行完成后，直接累加
     *  - 该主体被错误更新时，减一。
     */
    private final AtomicInteger succeedAttSubjectCount = new AtomicInteger(0);


    /**
     * Rises in errorOneSubject and in updateSubErrorResult. It also grows by the whole waiting
     * count when the engine ends in error or termination.
     */
    private final AtomicInteger failAttSubjectCount = new AtomicInteger(0);

    /**
     * Request window that initDiscardEpRelBoIds uses to pick attendance file versions; it stays
     * null until setQuotaRequest runs.
     */
    private LocalDate requstStartDate;

    private LocalDate requstendDate;

    /**
     * 所有考勤主体范围
     * - 相关的考勤主体，按 人员 进行分组，每组包含了该人在日期范围内所有的需要计算的BO
     */
    private List<AttPersonRange> attSubjects;
    /**
     * 不需要执行计算，直接输出的主体列表
     */
    private List<AttPersonRange> excludeBoList;

    /**
     * Number of excluded person IDs that do not also appear among the calculated subjects, set in
     * tryInitStaticsInfo.
     */
    private int excludeAttSubjectCount;

    /**
     * Starts at the number of calculated subjects and drops by one for each finished or failed
     * subject. Whatever remains at an error or termination is moved to the fail count.
     */
    private final AtomicInteger waitRunAttSubjectCount = new AtomicInteger(0);
    /**
     * 成功执行的BO数量
     */
    private final AtomicInteger succeedAttFileBoCount = new AtomicInteger(0);

    /**
     * 失败执行的BO数量
     */
    private final AtomicInteger failAttFileBoCount = new AtomicInteger(0);

    /**
     * Number of excluded person ranges, not of their individual files.
     */
    private int excludeAttFileBoCount;
    /**
     * 等待拉取执行的BO数据。
     */
    private final AtomicInteger waitRunAttFileBoCount = new AtomicInteger(0);

    /**
     * Per-person error text from pushQuotaSubjectErrorMsg, which errorOneSubject reads as the
     * failure reason.
     */
    private final Map<Long, String> personErrorMsg = new ConcurrentHashMap<>(16);

    /**
     * Accumulates "LEVEL:msg;" entries from alarm and error lines from addCacheLine. Its text, cut
     * to MAX_EXPORT_SIZE, becomes the reason on details failed by the engine.
     */
    private final StringBuffer alarmsBuffer = new StringBuffer();

    /**
     * Set by addCacheLine once any line reports terminating or terminated, and never cleared
     * afterwards.
     */
    private boolean isStop = false;

    /**
     * Details per attendance person ID. getResult flattens this map, and updateSubErrorResult
     * edits its entries in place.
     */
    private final Map<Long, List<WTCCalTaskDetailEntity>> detailAccumulator = new ConcurrentHashMap<>(16);

    /**
     * Person IDs that reached finishOneSubject or errorOneSubject. getEngineCauseFailDetailList
     * skips them, so those files do not get a second, engine-failure detail.
     */
    private final Set<Long> handledAttPersonIds = ConcurrentHashMap.newKeySet();

    /**
     * Highest severity seen by alarm: it starts at INFO, moves to WARNING only from INFO, and
     * moves to ERROR from any level.
     */
    private QuotaMsgLevel level = QuotaMsgLevel.INFO;

    /**
     * Character limit for alarm text copied into an engine failure detail; longer text is cut and
     * gets "..." appended.
     */
    private static final int MAX_EXPORT_SIZE = 200;

    private Map<String, Object> initParams;

    /**
     * Base IDs of attendance files whose model reports epRelStatusDiscard within the request
     * window, built once in setInitParams.
     */
    private Set<Long> epRelDiscardAttFileBoIds;

    /**
     * Every detail this class builds comes from here, so all of them are TieCalTaskDetail
     * instances.
     */
    private WTCCalTaskDetailEntity newTaskDetail() {
        return new TieCalTaskDetail();
    }

    @Override
    public boolean loadInitParamsBeforeErrorOnLine() {
        return true;
    }

    @Override
    public void setInitParams(Map<String, Object> params) {
        this.initParams = params;
        // initDiscardEpRelBoIds reads the request dates and the ATT_FILE entry of these params. So
        // setQuotaRequest must run before this call, and params must hold an AttFileCabinet under
        // that key.
        this.epRelDiscardAttFileBoIds = initDiscardEpRelBoIds();
    }

    @Override
    public void setQuotaRequest(QuotaRequest request) {
        engineState.setTaskid(request.getTaskId());
        engineState.setSubTaskId(request.getSubTaskId());
        engineState.setVersion(request.getVersion());
        this.requstStartDate = request.getStartDate();
        this.requstendDate = request.getEndDate();
    }

    @Override
    public void setAttPersonRanges(List<AttPersonRange> attSubjects) {
        this.attSubjects = attSubjects;
        // Statistics are set up only once the excluded list has also been given. Calling either
        // setter again after both are set adds the waiting counts a second time.
        tryInitStaticsInfo();
    }

    @Override
    public void setAttExcludeSubjects(List<AttPersonRange> attExcludeSubjects) {
        this.excludeBoList = attExcludeSubjects;
        tryInitStaticsInfo();
    }

    @Override
    public IQuotaLineExporter newLineExporter(AttPersonRange attSubject) {
        // Each subject gets its own QuotaLineExporterStdImpl holding a reference to this shared
        // exporter.
        return new QuotaLineExporterStdImpl(this, attSubject);
    }


    @Override
    public Map<Long, LocalDate> getLastQuotaDateMap() {
        // Returns null, so no last quota date per person is supplied.
        return null;
    }

    @Override
    public Map<Long, LocalDate> getErrorDateMap() {
        /*
            标准版的不指定日期范围。
         */
        return null;
    }

    @Override
    public List<WTCCalTaskDetailEntity> getResult() {
        // Builds a new list on each call, so adding to the returned list leaves the accumulator
        // lists unchanged; the detail objects themselves are shared.
        return detailAccumulator.entrySet().stream()
                .flatMap(entry -> entry.getValue().stream())
                .collect(Collectors.toList());
    }

    @Override
    public void updateSubErrorResult(Set<Long> personIds, String errorMsg) {
        // Persons with no accumulated details are skipped. For each person found, the subject
        // counters move by one and the file counters by one per detail; for example, a person with
        // three details raises failAttFileBoCount by three. Each detail is marked FAIL and gets
        // the given message, replacing any earlier reason.
        for (Long personId : personIds) {
            List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = detailAccumulator.get(personId);
            if (null != wtcCalTaskDetailEntities) {
                this.failAttSubjectCount.incrementAndGet();
                this.succeedAttSubjectCount.decrementAndGet();
                for (WTCCalTaskDetailEntity entity : wtcCalTaskDetailEntities) {
                    this.failAttFileBoCount.incrementAndGet();
                    this.succeedAttFileBoCount.decrementAndGet();
                    entity.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                    entity.setExInfo(errorMsg);
                }
            }
        }
    }


    /**
     * Worked order: WARNING followed by ERROR leaves level at ERROR, and ERROR followed by WARNING
     * also keeps ERROR, because WARNING only replaces INFO.
     */
    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
		/*
		记录 告警信息 。
		 */
        alarmsBuffer.append(msgLevel).append(':').append(msg).append(';');
		/*
		如果当前有 严重错误 则记录。
		 */
        if (QuotaMsgLevel.ERROR == msgLevel) {
            level = msgLevel;
        }
		/*
		如果当前有 告警 且没有严重错误 记录。
		 */
        if (QuotaMsgLevel.WARNING == msgLevel) {
            if (QuotaMsgLevel.INFO == level) {
                level = msgLevel;
            }
        }
    }

    /**
     * Called when a subject's line succeeds. It counts the subject, marks the person as handled
     * and adds one detail per attendance file to that person's list.
     */
    @Override
    protected void finishOneSubject(AttPersonRange attSubject) {
        LOGGER.debug(ResManager.loadKDString("核算主体的流水线执行成功，attSubject={}。",
                "TieExporterStdImpl_3", "wtc-wtes-business"), attSubject);
        this.succeedAttSubjectCount.incrementAndGet();
        this.waitRunAttSubjectCount.decrementAndGet();
        long attPersonId = attSubject.getPersonId();
        this.handledAttPersonIds.add(attPersonId);
        List<WTCCalTaskDetailEntity> detailList = this.detailAccumulator.computeIfAbsent(
                attPersonId, key -> new ArrayList<>(16));
        for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()) {
            WTCCalTaskDetailEntity detail = newTaskDetail();
            detail.setSubTaskId(engineState.getSubTaskId());
            detail.setAttFileBoId(attFileInfo.getAttFileBaseBoId());
            // Only an explicit FALSE means failure, and a null legal flag counts as success. For
            // example, a null flag gives SUCCESS with no reason, while FALSE gives FAIL with the
            // file's message.
            final WTCTaskDetailStatus taskDetailState = Boolean.FALSE.equals(attFileInfo.getLegal())
                    ? WTCTaskDetailStatus.FAIL
                    : WTCTaskDetailStatus.SUCCESS;
            detail.setTaskDetailState(taskDetailState);
            /*
                失败，写入原因
             */
            if (Boolean.FALSE.equals(attFileInfo.getLegal())) {
                detail.setExInfo(attFileInfo.getMessage());
            }
            /*
                设置 实际核算起始 结束日期。
             */
            detail.setRealCalStartDate(attFileInfo.getStartDate());
            detail.setRealCalEndDate(attFileInfo.getEndDate());

            /*
                核心人力 有变化 的人员。
             */
            if (Boolean.TRUE.equals(attFileInfo.getLegal())
                    && getEpRelDiscardAttFileBoIds().contains(attFileInfo.getAttFileBaseBoId())) {
                // The discard notice is added only to files explicitly marked legal. It is
                // appended after any existing reason, with an empty prefix when there is none.
                detail.setExInfo((null != detail.getExInfo() ? detail.getExInfo() : "") + getRpRelDiscardMessage());
            }
            detailList.add(detail);
        }
        // The file counters move by one per subject, not per file, which matches the per-subject
        // amount added in tryInitStaticsInfo.
        this.waitRunAttFileBoCount.decrementAndGet();
        this.succeedAttFileBoCount.incrementAndGet();
    }

    private String getRpRelDiscardMessage() {
        return ResManager.loadKDString("核算成功，但是考勤档案对应的核心人力的任职经历已删除，考勤档案关联的岗位信息不准确，建议调整考勤档案的岗位信息。",
                "QuotaExporterStdImpl_1", "wtc-wtes-business");
    }

    /**
     * Records a failed subject: each of its files gets a FAIL detail with the dates and exception
     * code cleared.
     */
    @Override
    protected void errorOneSubject(AttPersonRange attSubject) {
        this.failAttSubjectCount.incrementAndGet();
        this.waitRunAttSubjectCount.decrementAndGet();
        long attPersonId = attSubject.getPersonId();
        this.handledAttPersonIds.add(attPersonId);
        List<WTCCalTaskDetailEntity> detailList = this.detailAccumulator.computeIfAbsent(
                attPersonId, key -> new ArrayList<>(16));
        for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()) {
            WTCCalTaskDetailEntity detail = newTaskDetail();
            detail.setAttPersonId(attPersonId);
            detail.setSubTaskId(engineState.getSubTaskId());
            detail.setAttFileBoId(attFileInfo.getAttFileBaseBoId());
            detail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
            detail.setRealCalStartDate(null);
            detail.setRealCalEndDate(null);
            detail.setExCode(null);
            // The reason is looked up in personErrorMsg by the file's person ID; when there is no
            // entry, the generic calculation-error text is used.
            String exInfo = personErrorMsg.get(attFileInfo.getPersonId());
            detail.setExInfo(exInfo);
            if (exInfo == null) {
                detail.setExInfo(ResManager.loadKDString("计算出错。。", "QuotaExporterStdImpl_0", "wtc-wtes-business"));
            }
            detailList.add(detail);
        }
        // As in finishOneSubject, the file counters change once per subject.
        this.failAttFileBoCount.incrementAndGet();
        this.waitRunAttFileBoCount.decrementAndGet();
    }

    /**
     * 进入终态（成功、错误、终止）时，写入明细并更新子任务。
     *
     * @param oldState oldState
     * @param newState newState
     */
    @Override
    protected void afterStateChanged(QuotaState oldState, QuotaState newState) {
        // Runs only for the three final states; any other transition does nothing here.
        if (newState == QuotaState.SUCCESS
                || newState == QuotaState.ERROR
                || newState == QuotaState.TERMINATED
        ) {
            // Excluded subjects are added first, so getResult below already contains their
            // NOT_ACCOUNT details.
            pushAllExcludeDetail2Accumulator();
            List<WTCCalTaskDetailEntity> detailList = getResult();
            // 各种状态处理结果
            WTCSubTaskStatus subTaskStatus = null;
            if (newState == QuotaState.SUCCESS) {
				/*
				无未完成的，也不需要错误处理
				 */
                subTaskStatus = WTCSubTaskStatus.FINISHED;
            } else if (newState == QuotaState.ERROR) {
                subTaskStatus = WTCSubTaskStatus.ERROR;
                // 发生异常，将本次请求涉及的处于待计算状态的设置为失败。
                failAttFileBoCount.addAndGet(waitRunAttFileBoCount.get());
                waitRunAttFileBoCount.set(0);
                failAttSubjectCount.addAndGet(waitRunAttSubjectCount.get());
                waitRunAttSubjectCount.set(0);

                // Subjects never handled get FAIL details built from the alarm text. These go only
                // into this write list, not into detailAccumulator.
                List<WTCCalTaskDetailEntity> engineCauseFailDetailList = getEngineCauseFailDetailList();
                detailList.addAll(engineCauseFailDetailList);
                LOGGER.debug(ResManager.loadKDString("计算引擎推进到错误状态，由于引擎错误导致等待计算失败的明细：{}。",
                        "TieExporterStdImpl_6", "wtc-wtes-business"), engineCauseFailDetailList);
            } else if (newState == QuotaState.TERMINATED) {
                // Same bookkeeping as the error branch, with TERMINATED as the subtask status.
                subTaskStatus = WTCSubTaskStatus.TERMINATED;
                // 将本次请求涉及的处于待计算状态的设置为失败。
                failAttFileBoCount.addAndGet(waitRunAttFileBoCount.get());
                waitRunAttFileBoCount.set(0);
                failAttSubjectCount.addAndGet(waitRunAttSubjectCount.get());
                waitRunAttSubjectCount.set(0);

                List<WTCCalTaskDetailEntity> engineCauseFailDetailList = getEngineCauseFailDetailList();
                detailList.addAll(engineCauseFailDetailList);
                LOGGER.debug(ResManager.loadKDString("计算引擎推进到终止状态，由于引擎错误导致等待计算失败的明细：{}。",
                        "TieExporterStdImpl_7", "wtc-wtes-business"), engineCauseFailDetailList);
            }
            // Writes every collected detail, each matched by its subtask ID and attendance file
            // base ID.
            WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(detailList, "wtte_qttie");
            // 重置考勤档案 的计算状态为 未计算
            QFilter countingStatus = new QFilter("taskdetailstate", "=", WTCTaskDetailStatus.ACCOUNTING.code);
            // Any detail of this task and subtask still in ACCOUNTING after the write above is set
            // back to NOT_ACCOUNT and written again.
            List<WTCCalTaskDetailEntity> wtcCalTaskDetailEntities = WTCTaskServiceHelper.batchLoadTaskDetailByTaskIdAndSubTaskId("wtte_qttie", engineState.getTaskid(), engineState.getSubTaskId(), countingStatus);
            wtcCalTaskDetailEntities.forEach(detail -> {
                detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
            });
            WTCTaskServiceHelper.batchUpdateTaskDetailInfoBySubTaskIdAndAttFileBoId(wtcCalTaskDetailEntities, "wtte_qttie");
            /*
            更新子任务信息。
             */
            Map<String, Integer> stateMap = WTCTaskServiceHelper.taskDetailStateCount("wtte_qttie", 0L, engineState.getSubTaskId());
            // The file and person counts below come from stateMap, which is read back from the
            // stored details, not from this object's atomic counters.
            WTCCalSubTaskEntity subTask = new WTCCalSubTaskEntity();
            subTask.setId(engineState.getSubTaskId());
            subTask.setTaskId(engineState.getTaskid());
            // 状态
            subTask.setSubTaskStatus(subTaskStatus);
            // 开始和结束时间
            subTask.setStartDate(engineState.getBeginTime());
            subTask.setEndDate(engineState.getEndTime());

            // 刷新时间
            subTask.setRefreshTime(engineState.getTaskStatusRefreshTime());
            // 考勤档案
            subTask.setSucceedAttFile(stateMap.get("succeedattfile"));
            subTask.setFailedAttFile(stateMap.get("failedattfile"));
            // Run counts are succeeded plus failed. The sums unbox the Integer values, so stateMap
            // must contain these keys.
            subTask.setRunAttFile(subTask.getSucceedAttFile() + subTask.getFailedAttFile());
            subTask.setNotRunAttFile(stateMap.get("notrunattfile"));
            // 人员
            subTask.setSucceedAttPerson(stateMap.get("succeedattperson"));
            subTask.setFailedAttPerson(stateMap.get("failedattperson"));
            subTask.setRunAttPerson(subTask.getSucceedAttPerson() + subTask.getFailedAttPerson());
            subTask.setNotRunAttPerson(stateMap.get("notrunattperson"));
            // If the subtask cannot be moved to its new status, an IllegalArgumentException ends
            // the call, after the details have already been written.
            boolean success = WTCTaskStateTransfer.transferToSpecialStateSub(subTask.getId(), subTask.getTaskId(), subTask, "wtte_qttie");
            if (!success) {
                throw new IllegalArgumentException(ResManager.loadKDString("子任务状态异常。", "TieExporterStdImpl_8", "wtc-wtes-business"));
            }
            LOGGER.debug(ResManager.loadKDString("计算引擎刷新子任务与明细完成。", "TieExporterStdImpl_9", "wtc-wtes-business"));
        }
    }


    public QuotaEngineState getEngineState() {
        return engineState;
    }

    /**
     * Stores the person's error text with one trailing semicolon removed, so "a;b;" becomes "a;b".
     * msg must not be null, and a later call for the same person replaces the earlier text.
     */
    public void pushQuotaSubjectErrorMsg(Long attPersonId, String msg) {
        if (!msg.isEmpty() && msg.charAt(msg.length() - 1) == ';') {
            msg = msg.substring(0, msg.length() - 1);
        }
        personErrorMsg.put(attPersonId, msg);
    }

    /**
     * Error-level lines add the person ID and message to the alarm buffer. A terminating or
     * terminated line sets isStop, which then stays set.
     */
    public void addCacheLine(QuotaLineState tieLineState, QuotaState lineState) {
        if(QuotaMsgLevel.ERROR.name().equals(tieLineState.getMessageLevel())) {
            alarmsBuffer.append("pserson:").append(tieLineState.getAttPersonId()).append(' ');
            alarmsBuffer.append(tieLineState.getMessage());
        }
        if (lineState == QuotaState.TERMINATING || lineState == QuotaState.TERMINATED || isStop) {
            this.isStop = true;
        }
    }

    /**
     * Runs only when both range lists are set. toMap throws IllegalStateException if two
     * calculated subjects share a person ID. An excluded person counts only when absent from the
     * calculated subjects; for example, excluded {1,2} and calculated {2,3} give
     * excludeAttSubjectCount 1 and excludeSubjectId {1}.
     */
    private void tryInitStaticsInfo() {
        if (this.excludeBoList == null || this.attSubjects == null) {
            return;
        }
        Map<Long, List<AttPersonRange>> excludeSubjectMap = excludeBoList.stream().collect(Collectors.groupingBy(AttPersonRange::getPersonId));
        Map<Long, AttPersonRange> allSubjectMap = this.attSubjects.stream().collect(
                Collectors.toMap(AttPersonRange::getPersonId, ele -> ele)
        );

        Set<Long> excludeSubjectId = new HashSet<>(16);

        for (Map.Entry<Long, List<AttPersonRange>> entry : excludeSubjectMap.entrySet()) {
            Long attPersonId = entry.getKey();
            if (!allSubjectMap.containsKey(attPersonId)) {
                excludeSubjectId.add(attPersonId);
                this.excludeAttSubjectCount++;
            }
        }
        this.waitRunAttSubjectCount.addAndGet(this.attSubjects.size());


        this.excludeAttFileBoCount = this.excludeBoList.size();
        // Both waiting counters start from the number of calculated subjects, one unit per person
        // range.
        this.waitRunAttFileBoCount.addAndGet(this.attSubjects.size());

        LOGGER.debug(ResManager.loadKDString("引擎上报器初始化，不参与计算的BO数量={}；",
                "TieExporterStdImpl_14", "wtc-wtes-business"), this.excludeAttFileBoCount);
        LOGGER.debug(ResManager.loadKDString("引擎上报器初始化，不参与计算的主体数量={}；不参与计算的主体ID集合excludeSubjectId={}。",
                "TieExporterStdImpl_1", "wtc-wtes-business"), excludeAttSubjectCount, excludeSubjectId);
        LOGGER.debug(ResManager.loadKDString("引擎上报器初始化，参与计算的主体数量={}；",
                "TieExporterStdImpl_15", "wtc-wtes-business"), waitRunAttSubjectCount.get());
    }

    /**
     * Returns an empty list when no subjects were set, which is the case if the engine failed
     * before setAttPersonRanges.
     */
    private List<WTCCalTaskDetailEntity> getEngineCauseFailDetailList() {
        if (attSubjects == null) {
            LOGGER.debug(ResManager.loadKDString("上报器中的考勤主体未被初始化，引擎可能在初始化前出现错误。",
                    "TieExporterStdImpl_10", "wtc-wtes-business"));
            return Collections.emptyList();
        }
        List<WTCCalTaskDetailEntity> engineCauseFailDetailList = new ArrayList<>(attSubjects.size());
        for (AttPersonRange attSubject : attSubjects) {
            if (handledAttPersonIds.contains(attSubject.getPersonId())) {
                continue;
            }
            for (AttFileInfo attFileInfo : attSubject.getAttFileInfoList()) {
                WTCCalTaskDetailEntity detail = newTaskDetail();
                detail.setSubTaskId(this.engineState.getSubTaskId());
                detail.setAttFileBoId(attFileInfo.getAttFileBaseBoId());
                detail.setTaskDetailState(WTCTaskDetailStatus.FAIL);
                detail.setRealCalStartDate(null);
                detail.setRealCalEndDate(null);
                detail.setExCode(null);
                // Text longer than 200 characters is cut to 200 and gets "...", so a 250-character
                // buffer yields 203 characters. Otherwise one trailing semicolon is dropped, so
                // "ERROR:x;" becomes "ERROR:x".
                if (this.alarmsBuffer.length() > MAX_EXPORT_SIZE) {
					/*
						截取
					 */
                    detail.setExInfo(this.alarmsBuffer.substring(0, MAX_EXPORT_SIZE) + "...");
                } else {
					/*
							检查结尾
					 */
                    String exInfo = this.alarmsBuffer.toString();
                    if (!exInfo.isEmpty() && exInfo.charAt(exInfo.length() - 1) == ';') {
                        exInfo = exInfo.substring(0, exInfo.length() - 1);

                    }
                    detail.setExInfo(exInfo);

                }
                // An empty alarm buffer leaves no reason, so the generic engine-error text is used
                // instead.
                if (detail.getExInfo() == null || detail.getExInfo().isEmpty()) {
                    detail.setExInfo(ResManager.loadKDString("引擎出错。", "TieExporterStdImpl_11", "wtc-wtes-business"));

                }

                engineCauseFailDetailList.add(detail);
            }
        }
        return engineCauseFailDetailList;
    }

    /**
     * Adds a NOT_ACCOUNT detail for each file of every excluded range, keyed by the file's person
     * ID; ranges with no files are skipped.
     */
    private void pushAllExcludeDetail2Accumulator() {
        if (null != this.excludeBoList) {
            for (AttPersonRange exBo : excludeBoList) {
                if (LOGGER.isInfoEnabled()) {
                    LOGGER.info("AttPersonRange.getAttFileInfoList{}", JSON.toJSONString(exBo.getAttFileInfoList()));
                }
                if (CollectionUtils.isEmpty(exBo.getAttFileInfoList())) {
                    continue;
                }
                for (AttFileInfo attFileInfo : exBo.getAttFileInfoList()) {
                    List<WTCCalTaskDetailEntity> detailList = this.detailAccumulator.computeIfAbsent(
                            attFileInfo.getPersonId(), key -> new ArrayList<>(16));

                    WTCCalTaskDetailEntity detail = newTaskDetail();

                    detail.setSubTaskId(this.engineState.getSubTaskId());
                    detail.setAttFileBoId(attFileInfo.getAttFileBaseBoId());
                    detail.setTaskDetailState(WTCTaskDetailStatus.NOT_ACCOUNT);
                    // getLegal is unboxed here, so excluded files must carry a non-null flag. Only
                    // files flagged not legal get their message as the reason.
                    if (!attFileInfo.getLegal()) {
                        detail.setExInfo(attFileInfo.getMessage());
                    }
                    detailList.add(detail);
                }
            }
        }
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    /**
     * Walks every version of every attendance file time sequence within the request dates and
     * collects the base ID of each version whose epRelStatusDiscard is true; an empty set means
     * none matched.
     */
    private Set<Long> initDiscardEpRelBoIds() {
        final Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(10);
        final AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        final Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();
        for (final List<TimeSeqBo<AttFileModel>> value : attFileTimeSeqBoMap.values()) {
            for (final TimeSeqBo<AttFileModel> attFileSeq : value) {
                final List<AttFileModel> attFileModels = attFileSeq.getVersionsBetweenDate(requstStartDate, requstendDate);
                for (AttFileModel attFileModel : attFileModels) {
                    if (attFileModel.epRelStatusDiscard()) {
                        attFileBoIds.add(attFileModel.getTimeSeqInfo().getBid());
                    }
                }
            }
        }
        return attFileBoIds;
    }

    protected Set<Long> getEpRelDiscardAttFileBoIds() {
        return this.epRelDiscardAttFileBoIds;
    }

}
