/*
 * Carries the inputs of one bill accounting run as a TieRequest handed to the engine: person ids,
 * plain subjects, date range, plan id, version, trial flag, bill ids and the bill range-check
 * flag. Callers fill it through setters before submitting. BillAccountingRouter casts the engine's
 * request back to this type to read the bill ids. Several task-bookkeeping members of the
 * interface return fixed values instead of stored state.
 */
package kd.wtc.wtes.business.bill;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Nullable;

import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.util.TaskPriorityUtil;

public class BillAccountingRequest implements TieRequest {

    /**该任务优先级*/
    private int priority = TaskPriorityUtil.nextPriority();
    /**定额核算考勤人员*/
    private List<Long> attPersonIds;
    /**考勤定额项目*/
    private List<AttPlainSubject> attPlainSubject;
    /**定额核算开始日期*/
    private LocalDate startDate;
    /**定额核算截止日期*/
    private LocalDate endDate;
    /**方案id*/
    private long planId;
    /**是否为试算任务，true:试算，false:非试算*/
    private boolean test;
    /**考勤方案版本*/
    private String version;
    /**单据生效范围校验*/
    private boolean billCheckRule;
    /**单据*/
    private List<Long> billIds;

    /**
     * Returns null rather than a list; the persons of this run are held in attPersonIds instead.
     */
    @Override
    public List<Long> getAttFileIds() {
        return null;
    }

    @Override
    public boolean isTest() {
        // Defaults to false, meaning a real, non-trial run, until setTest is called.
        return test;
    }

    @Override
    public LocalDateTime getCreateTime() {
        return null;
    }

    /**
     * Does nothing, so a time passed here is never kept or returned later.
     */
    @Override
    public void setSubTaskDispatchedTime(LocalDateTime now) {

    }

    /**
     * Fixed at 0; this request stores no task id.
     */
    @Override
    public long getTaskId() {
        return 0;
    }

    @Nullable
    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Reads the clock on each call, so two calls give different times and neither matches a time
     * passed to setSubTaskDispatchedTime.
     */
    @Override
    public LocalDateTime getSubTaskDispatchedTime() {
        return LocalDateTime.now();
    }

    /**
     * Fixed at 0 for every request of this type.
     */
    @Override
    public int getShardingIndex() {
        return 0;
    }

    /**
     * The priority is drawn once from TaskPriorityUtil.nextPriority() when the object is
     * constructed and has no setter, so it stays fixed for this request.
     */
    @Override
    public int getTaskPriority() {
        return priority;
    }

    public void setAttPersonIds(List<Long> attPersonIds) {
        this.attPersonIds = attPersonIds;
    }

    public List<AttPlainSubject> getAttPlainSubject() {
        return attPlainSubject;
    }

    public void setAttPlainSubject(List<AttPlainSubject> attPlainSubject) {
        this.attPlainSubject = attPlainSubject;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    @Override
    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    @Override
    public List<Long> getAttPersonIds() {
        return attPersonIds;
    }

    /**
     * Returns the same list object as getAttPlainSubject, since both getters read one field.
     */
    @Override
    public List<AttPlainSubject> getAttPlainSubjects() {
        return attPlainSubject;
    }
	
    public void setTest(boolean test) {
        this.test = test;
    }

    public List<Long> getBillIds() {
        return billIds;
    }

    public void setBillIds(List<Long> billIds) {
        this.billIds = billIds;
    }

    /**
     * Defaults to false until setBillCheckRule is called.
     */
    public boolean getBillCheckRule() {
        return billCheckRule;
    }

    public void setBillCheckRule(boolean billCheckRule) {
        this.billCheckRule = billCheckRule;
    }
}
