/*
 * Tracks the progress and messages of one attendance person's quota run and hands a line-state
 * record to the shared exporter. The constructor sets the line's date span from the earliest start
 * date and latest end date across the person's file records. alarm collects messages and the
 * highest level seen, and forwards ERROR text to the exporter at once. stateChanged copies task
 * ids, timestamps, level and the text, cut to 200 characters, into the record, and passes it to
 * the exporter only for SUCCESS, ERROR or TERMINATED. finishOneChain counts completed chains in
 * the same record.
 */
package kd.wtc.wtes.business.quota.std;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.business.quota.QuotaState;
import kd.wtc.wtes.business.quota.exporter.QuotaExporterStdImpl;
import kd.wtc.wtes.business.quota.model.QuotaLineState;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;

/**
 * Description: 标准版行导出器
 */
public class QuotaLineExporterStdImpl implements IQuotaLineExporter {
    private static final Log LOGGER = LogFactory.getLog(QuotaLineExporterStdImpl.class);
    private QuotaExporterStdImpl quotaExporter;
    /**
     * One record is reused across all state changes, so each stateChanged overwrites the fields of
     * the previous call.
     */
    private final QuotaLineState quotaLineState = new QuotaLineState();
    /**
     * Collects every alarm as "LEVEL:message;" in arrival order; it is never reset, so each state
     * change reports all messages so far.
     */
    private final StringBuilder stringBuilder = new StringBuilder();
    private QuotaMsgLevel level = QuotaMsgLevel.INFO;
    private final AttPersonRange attSubject;
    private final Map<Long, LocalDate> lastQuotaDateMap;
    /**
     * Limit on the message text written into the line record; longer text is cut and marked with
     * "...".
     */
    private static final int MAX_EXPORT_SIZE = 200;

    public QuotaLineExporterStdImpl(QuotaExporterStdImpl quotaExporter, AttPersonRange attSubject) {
        // Sorting start dates by epoch millis ascending and taking the first gives the earliest;
        // with files starting on the 5th and the 1st, the line begins on the 1st. An empty file
        // list makes get() throw, so the person needs at least one file record.
        Date minStartDate = (Date) attSubject.getAttFileInfoList().stream().map(AttFileInfo::getStartDate).sorted(Comparator.comparing(Date::getTime)).findFirst().get();
        // The reversed comparator puts the latest end date first, so the line spans from the
        // earliest start to the latest end across all files.
        Date maxEndDate = (Date) attSubject.getAttFileInfoList().stream().map(AttFileInfo::getEndDate).sorted(Comparator.comparing(Date::getTime).reversed()).findFirst().get();
        this.quotaExporter = quotaExporter;
        quotaLineState.setAttPersonId(attSubject.getPersonId());
        quotaLineState.setLineBeginDate(WTCDateUtils.toLocalDate(minStartDate));
        quotaLineState.setLineEndDate(WTCDateUtils.toLocalDate(maxEndDate));

        this.attSubject = attSubject;
        // Starts empty; this class never writes to it, and getLastQuotaDateMap returns this same
        // map, so entries added by callers stay in it.
        lastQuotaDateMap = new HashMap<>(16);
    }

    @Override
    public void alarm(QuotaMsgLevel msgLevel, String msg) {
        stringBuilder.append(msgLevel).append(':');
        stringBuilder.append(msg).append(';');
        //最后保留最高级别的错误，ERROR>WARNING>INFO
        if (QuotaMsgLevel.ERROR == msgLevel) {
            this.level = msgLevel;
        }
        if (QuotaMsgLevel.WARNING == msgLevel && QuotaMsgLevel.INFO == this.level) {
            this.level = msgLevel;
        }
        if (QuotaMsgLevel.ERROR == msgLevel) {
            // Only ERROR messages are pushed to the exporter straight away under the person id;
            // INFO and WARNING reach it only through the line text in stateChanged.
            quotaExporter.pushQuotaSubjectErrorMsg(attSubject.getPersonId(), msg);
        }
    }

    @Override
    public void stateChanged(QuotaState oldState, QuotaState newState) {
        // Ids come from the exporter's current engine state, so the exporter must have that state
        // set before the first state change.
        this.quotaLineState.setEngineStateId(this.quotaExporter.getEngineState().getSubTaskId());
        this.quotaLineState.setTaskId(this.quotaExporter.getEngineState().getTaskid());
        this.quotaLineState.setEndTime(LocalDateTime.now());
        this.quotaLineState.setTaskStatusRefreshTime(LocalDateTime.now());
        this.quotaLineState.setMessageLevel(level.name());
        //限制值长度
        if (stringBuilder.length() > MAX_EXPORT_SIZE) {
            this.quotaLineState.setMessage(stringBuilder.substring(0, MAX_EXPORT_SIZE) + "...");
        } else {
            this.quotaLineState.setMessage(stringBuilder.toString());
        }

        this.quotaLineState.setStatus(newState.name());
        // Only these three states hand the record to the exporter's cache; any other new state
        // updates the record without passing it on.
        if (QuotaState.SUCCESS == newState || QuotaState.ERROR == newState || QuotaState.TERMINATED == newState) {
            this.quotaExporter.addCacheLine(this.quotaLineState, newState);
        }
    }

    @Override
    public Map<Long, LocalDate> getLastQuotaDateMap() {
        return lastQuotaDateMap;
    }

    @Override
    public void finishOneChain(AttPersonRange attSubjectEntry) {
        LOGGER.debug("finishOneChain:{}", attSubjectEntry);
        // Counts one finished chain per call in the record, so the next cached line carries the
        // running total.
        this.quotaLineState.setChainFinish(this.quotaLineState.getChainFinish() + 1);
    }

    @Override
    public void errorOneChain(AttPersonRange attSubjectEntry) {
        // Only logs the failed chain; the chain counter and message level stay as they were.
        LOGGER.debug(ResManager.loadKDString("流水线出现失败：errorOneChain:{}。", "QuotaLineExporterStdImpl_0", "wtc-wtes-business", new Object[0]), attSubjectEntry);
    }

}
