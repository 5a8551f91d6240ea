/*
 * Holds the parameters of one quota calculation run: task, sub-task and shard ids, the people,
 * attendance files and subjects to cover, the date range, the number-pool version and flags such
 * as trial run and permission checking. Callers fill it through setters, and the calculation reads
 * it through the QuotaRequest and QteRequest getters. Most accessors only store and return a
 * field. The account mode is the exception: it must be set before getAccountMode or
 * isRealTimeComputingBills is called, and it decides, lazily and once, whether deduction bills are
 * computed in real time.
 */
package kd.wtc.wtes.business.quota.std;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtbs.common.model.AbstractExtendableObj;
import kd.sdk.wtc.wtes.business.qte.QteRequest;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * description:
 * 假勤计算请求参数
 */
public final class QuotaRequestStd extends AbstractExtendableObj implements QuotaRequest, QteRequest {
    /**
     * 计算任务ID
     */
    private long taskId;
    /**
     * 子任务ID
     * <p>-1：离线临时任务</p>
     */
    private long subTaskId;
    /**
     * 分片Id
     */
    private int shardingIndex;
    /**
     * 考勤人员ID
     */
    private List<Long> attPersonIds;
    /**
     * 考勤档案ID
     */
    private List<Long> attFileIds;
    /**
     * 考勤档案业务对象
     */
    private List<Long> attFileBoIds;
    /**
     * 科目
     */
    private List<AttPlainSubject> attPlainSubject;
    /**
     * 开始日期
     */
    private LocalDate startDate;
    /**
     * 结束日期
     */
    private LocalDate endDate;
    /**
     * 号池版本
     */
    private String version;
    /**
     * 是否试算
     */
    private boolean test;
    /**
     * 任务操作人
     */
    private long createUserId;
    /**
     * 创建时间
     */
    private LocalDateTime createTime;
    /**
     * 子任务下发时间
     */
    private LocalDateTime subTaskDispatchedTime;
    /**
     * 是否记录评估内容
     */
    private boolean saveEvaluationDetail;
    /**
     * 方案ID
     */
    private long planId;

    /**
     * 是否校验权限
     */
    private boolean checkAuth = true;
    /**
     * 登记假类ID
     */
    private List<Long> regQtTypeIds;
    /**
     * 对应假类ID
     */
    private List<Long> dyQtTypeIds;
    /**
     * 绑定方案ID
     */
    private long tiePlanId;
    /**
     * 扣减链类型
     */
    private String accountMode;
    /**
     * 是否实时计算扣减单据
     */
    private Boolean realTimeComputingBills;
    /**
     * 计算扣减分配单ID
     */
    private long computingBillId;

    @Override
    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    /**
     * Returns the stored list itself rather than a copy, so the caller shares it with whoever set
     * it; it is null until setAttPersonIds is called.
     */
    @Override
    public List<Long> getAttPersonIds() {
        return attPersonIds;
    }

    public List<Long> getAttFileIds() {
        return attFileIds;
    }

    public void setAttFileIds(List<Long> attFileIds) {
        this.attFileIds = attFileIds;
    }

    public void setAttPersonIds(List<Long> attPersonIds) {
        this.attPersonIds = attPersonIds;
    }

    @Override
    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    @Override
    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    @Override
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }

    @Override
    public long getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(long createUserId) {
        this.createUserId = createUserId;
    }

    @Override
    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public boolean isSaveEvaluationDetail() {
        return saveEvaluationDetail;
    }

    public void setSaveEvaluationDetail(boolean saveEvaluationDetail) {
        this.saveEvaluationDetail = saveEvaluationDetail;
    }

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    /**
     * Reads the attPlainSubject field, which setAttPlainSubject writes.
     */
    @Override
    public List<AttPlainSubject> getAttPlainSubjects() {
        return attPlainSubject;
    }

    public void setAttPlainSubject(List<AttPlainSubject> attPlainSubject) {
        this.attPlainSubject = attPlainSubject;
    }

    public long getPlanId() {
        return planId;
    }

    /**
     * Returns the same field as isCheckAuth. The field starts as true, so permissions are checked
     * unless setCheckAuth(false) is called.
     */
    public boolean getCheckAuth() {
        return checkAuth;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    @Override
    public LocalDateTime getSubTaskDispatchedTime() {
        return subTaskDispatchedTime;
    }

    public void setSubTaskDispatchedTime(LocalDateTime subTaskDispatchedTime) {
        this.subTaskDispatchedTime = subTaskDispatchedTime;
    }

    @Override
    public int getShardingIndex() {
        return shardingIndex;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    public boolean isCheckAuth() {
        return checkAuth;
    }

    public void setCheckAuth(boolean checkAuth) {
        this.checkAuth = checkAuth;
    }

    @Override
    public List<Long> getRegQtTypeIds() {
        return regQtTypeIds;
    }

    public void setRegQtTypeIds(List<Long> regQtTypeIds) {
        this.regQtTypeIds = regQtTypeIds;
    }

    @Override
    public List<Long> getDyQtTypeIds() {
        return dyQtTypeIds;
    }

    public void setDyQtTypeIds(List<Long> dyQtTypeIds) {
        this.dyQtTypeIds = dyQtTypeIds;
    }

    @Override
    public long getTiePlanId() {
        return tiePlanId;
    }

    public void setTiePlanId(long tiePlanId) {
        this.tiePlanId = tiePlanId;
    }

    @Override
    public String getAccountMode() {
        // A missing mode is a hard error. Every caller of this getter, isRealTimeComputingBills
        // included, fails with KDBizException until setAccountMode has supplied a value.
        if (accountMode == null) {
            throw new KDBizException("account mode error.");
        }
        return accountMode;
    }

    /**
     * Computes the flag on the first call and caches it in realTimeComputingBills; later calls
     * return the cached value without querying again. The deduct-chain and generation-chain modes
     * give false. The full-chain mode gives true only when a wtbs_taskpara row with category
     * wtte_qttiesyn exists. Any other mode gives true.
     */
    @Override
    public boolean isRealTimeComputingBills() {
        if (realTimeComputingBills == null) {
            // getAccountMode is called for each branch test, so a null mode throws here before any
            // value is cached.
            if (QTAccountModeHelper.isDeductChain(getAccountMode())) {
                // 扣减链 不计算
                realTimeComputingBills = Boolean.FALSE;
            } else if (QTAccountModeHelper.isFullChain(getAccountMode())) {
                // 全链 参数 wtte_qttiesyn 假勤实时反馈
                String category = "wtte_qttiesyn";
                // The helper is bound to the wtbs_taskpara entity; only whether a row matches the
                // category filter matters, not what the row holds.
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbs_taskpara");

                // The lookup runs only while the cache is empty. Its boolean result is boxed into
                // the cached field.
                realTimeComputingBills = helper.isExists(new QFilter("category", "=", category));
            } else if (QTAccountModeHelper.isGenChain(getAccountMode())) {
                // 生成链 不计算
                realTimeComputingBills = Boolean.FALSE;
            } else {
                // 帐户服务模式 计算
                realTimeComputingBills = Boolean.TRUE;
            }
        }
        // Unboxed on return. It cannot be null at this point, because every branch above assigns
        // it.
        return realTimeComputingBills;
    }

    /**
     * Does not clear an already cached realTimeComputingBills value, so the mode must be set
     * before isRealTimeComputingBills is first called for it to take effect.
     */
    public void setAccountMode(String accountMode) {
        this.accountMode = accountMode;
    }

    @Override
    public long getComputingBillId() {
        return computingBillId;
    }

    public void setComputingBillId(long computingBillId) {
        this.computingBillId = computingBillId;
    }

    @Override
    public String toString() {
        // Builds a log string under the label TieRequestStd. realTimeComputingBills prints as null
        // until isRealTimeComputingBills has run. accountMode is read from the field directly, so
        // a null mode prints instead of throwing.
        return "TieRequestStd{" +
            "taskId=" + taskId +
            ", subTaskId=" + subTaskId +
            ", shardingIndex=" + shardingIndex +
            ", attPersonIds=" + attPersonIds +
            ", attFileIds=" + attFileIds +
            ", attFileBoIds=" + attFileBoIds +
            ", attPlainSubject=" + attPlainSubject +
            ", startDate=" + startDate +
            ", endDate=" + endDate +
            ", version='" + version + '\'' +
            ", test=" + test +
            ", createUserId=" + createUserId +
            ", createTime=" + createTime +
            ", subTaskDispatchedTime=" + subTaskDispatchedTime +
            ", saveEvaluationDetail=" + saveEvaluationDetail +
            ", planId=" + planId +
            ", checkAuth=" + checkAuth +
            ", regQtTypeIds=" + regQtTypeIds +
            ", dyQtTypeIds=" + dyQtTypeIds +
            ", accountMode=" + accountMode +
            ", realTimeComputingBills=" + realTimeComputingBills +
            ", computingBillId=" + computingBillId +
            '}';
    }
}
