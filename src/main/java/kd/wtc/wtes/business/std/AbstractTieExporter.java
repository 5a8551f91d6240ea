/*
 * Base exporter that times each subject's finish or error callback and each state change, then
 * hands the real work to abstract hooks in subclasses. setAttSubjects indexes subjects by
 * attendance person id. setInitMap then collects the bo ids of attendance-file versions that have
 * a discarded employment relation and overlap that person's subject range. setAttSubjects must run
 * before setInitMap, because the overlap check reads the subject map, and initParams must hold an
 * AttFileCabinet under "ATT_FILE".
 */
package kd.wtc.wtes.business.std;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.TieState;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.TieEngineState;
import kd.wtc.wtes.business.model.TieLineState;

/**
 * description: 计算导出器抽象类<br>定义部分全局生效的事件处理方法，通过{@link ITieExporter}提供的接口实现导出
 */
public abstract class AbstractTieExporter implements ITieExporter {

    /**
     * 计算耗时统计
     */
    private long firstStartTime = 0L;
    /**
     * Total nanoseconds spent inside finishOneSubject and errorOneSubject.
     */
    private long elapsedInNano;
    /**
     * Total nanoseconds spent inside afterStateChanged, kept apart from the per-line time.
     */
    private long stateChangedElapsedInNano;
    private Map<Long, AttSubject> attSubjectMap;
    private Map<String, Object> initParams;

    /**
     * 人员关系表中离职人员的浮动档案ID
     */
    private Set<Long> epRelDiscardAttFileBoIds;

    @Override
    public void finishOneLine(AttSubject attSubject) {
        // A value of zero means no callback has run yet, so only the first callback of any kind
        // records the wall-clock start.
        if (this.firstStartTime == 0L) {
            this.firstStartTime = System.currentTimeMillis();
        }
        long sTime = System.nanoTime();
        finishOneSubject(attSubject);
        this.elapsedInNano += System.nanoTime() - sTime;
    }

    protected abstract void finishOneSubject(AttSubject attSubject);

    @Override
    public void errorOneLine(AttSubject attSubject) {
        if (this.firstStartTime == 0L) {
            this.firstStartTime = System.currentTimeMillis();
        }
        long sTime = System.nanoTime();
        errorOneSubject(attSubject);
        this.elapsedInNano += System.nanoTime() - sTime;
    }

    protected abstract void errorOneSubject(AttSubject attSubject);

    @Override
    public void stateChanged(TieState oldState, TieState newState) {
        if (this.firstStartTime == 0L) {
            this.firstStartTime = System.currentTimeMillis();
        }
        long sTime = System.nanoTime();
        afterStateChanged(oldState, newState);
        this.stateChangedElapsedInNano += System.nanoTime() - sTime;
    }

    protected abstract void afterStateChanged(TieState oldState, TieState newState);

    public abstract void pushSubjectErrorMsg(Long attPersonId, String msg);

    public abstract TieEngineState getEngineState();

    public abstract void addCacheLine(TieLineState lineState, TieState state);

    @Override
    public void setAttSubjects(List<AttSubject> attSubjects) {
        if (WTCCollections.isEmpty(attSubjects)) {
            this.attSubjectMap = Collections.emptyMap();
        } else {
            this.attSubjectMap =
                    attSubjects.stream().collect(Collectors.toMap(AttSubject::getAttPersonId, Function.identity()));
        }
    }

    @Override
    public void setInitMap(Map<String, Object> initParams) {
        // initParams is assigned first because initDiscardEpRelBoIds reads "ATT_FILE" from it.
        this.initParams = initParams;
        this.epRelDiscardAttFileBoIds = initDiscardEpRelBoIds();
    }

    /**
     * Walks every version of every time sequence for every person in the cabinet and keeps only
     * those that are discarded and overlap a subject.
     */
    private Set<Long> initDiscardEpRelBoIds() {
        Set<Long> attFileBoIds = Sets.newHashSetWithExpectedSize(10);
        final AttFileCabinet attFileCabinet = (AttFileCabinet) this.initParams.get("ATT_FILE");
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = attFileCabinet.getAttFileTimeSeqBoMap();

        for (List<TimeSeqBo<AttFileModel>> value : attFileTimeSeqBoMap.values()) {
            for (TimeSeqBo<AttFileModel> attFileSeq : value) {
                for (AttFileModel attFileModel : attFileSeq.getVersions()) {
                    if (attFileModel.epRelStatusDiscard() && isOverlap(attFileModel)) {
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

    /**
     * Closed-range overlap between a version's bsed..blsed and the subject's start..end. A version
     * for 10..20 against a subject for 15..30 overlaps, and touching ends count. A version ending
     * on 14 gives false, and so does a person with no subject.
     */
    private boolean isOverlap(AttFileModel attFileModel) {
        AttSubject attSubject = this.attSubjectMap.get(attFileModel.getAttPersonId());
        if (null == attSubject) {
            return false;
        }
        LocalDate bsed = attFileModel.getTimeSeqInfo().getBsed();
        LocalDate blsed = attFileModel.getTimeSeqInfo().getBlsed();

        LocalDate startDate = attSubject.getStartDate();
        LocalDate endDate = attSubject.getEndDate();
        if (blsed.isBefore(startDate) || endDate.isBefore(bsed)) {
            return false;
        }
        return true;
    }

}
