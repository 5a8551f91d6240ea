/*
 * Tracks one attendance subject's pipeline line. It collects every alarm into one message and
 * keeps the highest level seen. It counts finished chains, records the latest finished date, and
 * records the last date for each attendance file. Every state change writes times, level, message
 * and status into its TieLineState. A final state hands that record to the shared exporter's
 * cache. On ERROR, and on errorOneChain, stored results are cleared from the line begin date, or
 * from the last finished date if any chain has finished.
 */
package kd.wtc.wtes.business.exporter;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.model.TieLineState;
import kd.wtc.wtes.business.std.AbstractTieExporter;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;

/**
 * <h1> 引擎流水线状态导出器 </h1>
 *
 */
public class TieLineExporterStdImpl implements ITieLineExporter {

    private static final Log LOGGER = LogFactory.getLog(TieLineExporterStdImpl.class);

    private AbstractTieExporter tieExporter;

    /**
     * 流水线状态
     **/
    private final TieLineState tieLineState;

    /**
     * 消息级别日志收集器
     **/
    private final StringBuilder stringBuilder;

    /**
     * Starts at INFO and only rises: WARNING replaces INFO, ERROR replaces any level.
     */
    private TieMsgLevel level;

    private final AttSubject attSubject;

    /**
     * Filled by pushLastDate, keyed by attendance file; sized to the subject's file count.
     */
    private final Map<AttSubject.AttFileBo, LocalDate> lastTieDateMap;

    private static final int MAX_EXPORT_SIZE = 200;

    public TieLineExporterStdImpl(AbstractTieExporter tieExporter, AttSubject attSubject) {
        // Person id and line date range come from the subject here; engine and task ids are filled
        // later, on each state change.
        this.tieLineState = new TieLineState();
        this.stringBuilder = new StringBuilder();
        this.level = TieMsgLevel.INFO;
        this.tieExporter = tieExporter;
        this.tieLineState.setAttPersonId(attSubject.getAttPersonId());
        this.tieLineState.setLineBeginDate(attSubject.getStartDate());
        this.tieLineState.setLineEndDate(attSubject.getEndDate());
        this.attSubject = attSubject;
        this.lastTieDateMap = new HashMap<>(attSubject.getAttFileBos().size());
    }

    @Override
    public void alarm(TieMsgLevel msgLevel, String msg) {
        // 收集所有消息 级别取已出现的最高级别
        stringBuilder.append(msgLevel).append(WTCSymbolMultiLanguageUtil.getColonSymbol());
        // Every alarm adds "LEVEL:message;" using the localized colon and semicolon symbols. The
        // builder grows without limit and is cut only when copied into the state.
        stringBuilder.append(msg).append(WTCSymbolMultiLanguageUtil.getSemicolonSymbol());
        if (TieMsgLevel.ERROR == msgLevel) {
            level = msgLevel;
        }
        // WARNING raises the level only from INFO, so it cannot lower an ERROR.
        if (TieMsgLevel.WARNING == msgLevel && TieMsgLevel.INFO == level) {
            level = msgLevel;
        }
        // 记录该考勤人的错误信息
        if (TieMsgLevel.ERROR == msgLevel) {
            // Error messages are also pushed to the shared exporter under the person id.
            tieExporter.pushSubjectErrorMsg(attSubject.getAttPersonId(), msg);
        }
    }

    @Override
    public void stateChanged(TieState oldState, TieState newState) {
        tieLineState.setEngineStateId(tieExporter.getEngineState().getSubTaskId());
        tieLineState.setTaskId(tieExporter.getEngineState().getTaskid());
        tieLineState.setEndTime(LocalDateTime.now());
        tieLineState.setTaskStatusRefreshTime(LocalDateTime.now());
        tieLineState.setMessageLevel(level.name());
        // Example: a 250-character log is stored as its first 200 characters plus "...", 203 in
        // all; exactly 200 characters are stored whole.
        if (stringBuilder.length() > 200) {
            tieLineState.setMessage(stringBuilder.substring(0, MAX_EXPORT_SIZE) + "...");
        } else {
            tieLineState.setMessage(stringBuilder.toString());
        }
        tieLineState.setStatus(newState.name());
        if (TieState.SUCCESS == newState || TieState.ERROR == newState || TieState.TERMINATED == newState) {
            // Only SUCCESS, ERROR and TERMINATED reach the shared cache; other states only update
            // the in-memory record.
            tieExporter.addCacheLine(tieLineState, newState);
            if (TieState.ERROR == newState) {
                // 出错时清除后续日期的计算结果
                clearAfterErrorDate(null);
            }
        }
    }

    @Override
    public Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap() {
        return lastTieDateMap;
    }

    @Override
    public void finishOneChain(LocalDate chainDate) {
        tieLineState.setChainFinish(tieLineState.getChainFinish() + 1);
        LocalDate tieToDate = tieLineState.$getTieToDate();
        if (null == tieToDate || chainDate.isAfter(tieLineState.$getTieToDate())) {
            tieLineState.setTieToDate(chainDate);
        }
    }

    @Override
    public void finishOneChain(AttSubject.AttSubjectEntry attSubjectEntry) {
        LOGGER.debug("finishOneChain:{}", attSubjectEntry);
        LocalDate currentDate = attSubjectEntry.getCurrentDate();
        tieLineState.setChainFinish(tieLineState.getChainFinish() + 1);
        // Same forward-only rule as the date overload. It also records the date against its
        // attendance file.
        if (null == tieLineState.$getTieToDate() || currentDate.isAfter(tieLineState.$getTieToDate())) {
            tieLineState.setTieToDate(currentDate);
        }
        pushLastDate(currentDate);
    }

    @Override
    public void errorOneChain(AttSubject.AttSubjectEntry attSubjectEntry) {
        LOGGER.debug(ResManager.loadKDString("流水线出现失败：errorOneChain:{}。", "TieLineExporterStdImpl_0", "wtc-wtes-business", new Object[0]), attSubjectEntry);
        // The failing entry's own file id is used, so no lookup by date is needed.
        clearAfterErrorDate(attSubjectEntry.getAttFileBoid());
    }

    /**
     * 记录当前日期所在考勤档案的最后计算日期
     */
    private void pushLastDate(LocalDate currentDate) {
        List<AttSubject.AttFileBo> attFileBos = attSubject.getAttFileBos();
        for (AttSubject.AttFileBo attFileBo : attFileBos) {
            // A file matches when start <= currentDate < end, so a date equal to the end date
            // matches no file. The first match wins, and each later date for that file overwrites
            // its value.
            if ((attFileBo.getStartDate().isEqual(currentDate) || attFileBo.getStartDate().isBefore(currentDate))
                    && attFileBo.getEndDate().isAfter(currentDate)) {
                lastTieDateMap.put(attFileBo, currentDate);
                break;
            }
        }
    }

    /**
     * 计算过程中出现异常时 清除后续的已计算的日期结果
     */
    @Override
    public void clearAfterErrorDate(Long attFileBoId) {
        DataPackageStoreManager dataPackageStoreManager = DataPackageStoreManager.getInstance();
        // If no chain has finished, clearing starts at the line begin date. If some have finished
        // but the tie-to date is still before the line end, it starts at the tie-to date. If the
        // tie-to date has reached the line end, nothing is cleared.
        if (null == this.tieLineState.getTieToDate()
                && null != this.tieLineState.getLineBeginDate()) {
            // 尚未完成任何日期 从开始日期起清除
            attFileBoId = attFileBoId == null ? attSubject.getAttFileBoId(WTCDateUtils.toLocalDate(this.tieLineState.getLineBeginDate())) : attFileBoId;
            dataPackageStoreManager.clearAfterErrorDate(attFileBoId, this.tieLineState.getLineBeginDate());
        } else if (null != this.tieLineState.getTieToDate()
                && null != this.tieLineState.getLineEndDate()
                && this.tieLineState.getTieToDate().compareTo(this.tieLineState.getLineEndDate()) < 0) {
            // 未全部完成 从tieToDate起清除后续数据
            attFileBoId = attFileBoId == null ? attSubject.getAttFileBoId(WTCDateUtils.toLocalDate(this.tieLineState.getTieToDate())) : attFileBoId;
            dataPackageStoreManager.clearAfterErrorDate(attFileBoId, this.tieLineState.getTieToDate());
        }
    }
}
