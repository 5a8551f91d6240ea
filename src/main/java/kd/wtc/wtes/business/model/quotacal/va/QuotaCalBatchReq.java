/*
 * Carries the parameters of a batch quota calculation request: bill ids, a map from person id to
 * attendance-file BoId, a start and end date, a process-logging flag, a plan id and a deprecated
 * map of extra parameters. Most setters return this, so a request can be built in one chained
 * expression. setTiePlanId and setInitParams return nothing, so they cannot take part in such a
 * chain. The class is Serializable with a fixed serialVersionUID, so its fields form part of the
 * serialized form.
 */
package kd.wtc.wtes.business.model.quotacal.va;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

/**
 * 申请核算请求对象
 */
public class QuotaCalBatchReq implements Serializable {
    /**
     * Keeps the serialization identity fixed; changing it makes previously serialized requests
     * fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = -8818829099877349106L;
    /**
     * 单据Id
     */
    private List<Long> billIds;
    /**
     * 需要核算的人员数据
     * key ：人员id
     * value ： 考勤档案BoId
     */
    private Map<Long, Long> personInfos;
    /**
     * 开始日期
     */
    private LocalDate startDate;
    /**
     * 结束日期
     */
    private LocalDate endDate;
    /**
     * 是否输出过程日志
     */
    private boolean isLoggingProcess;

    /**
     * 排班方案id
     */
    private long tiePlanId;


    /**
     * 核算所需的额外数据，使用Map存储
     */
    private Map<String, Object> initParams;


    public QuotaCalBatchReq(){}

    /**
     * Leaves tiePlanId at 0 and initParams at null, so callers that need them must set them
     * afterwards. The list and map are stored by reference, so later changes the caller makes to
     * them show through this request.
     */
    public QuotaCalBatchReq(List<Long> billIds, Map<Long, Long> personInfos, LocalDate startDate, LocalDate endDate, boolean isLoggingProcess) {
        this.billIds = billIds;
        this.startDate = startDate;
        this.endDate = endDate;
        this.isLoggingProcess = isLoggingProcess;
        this.personInfos = personInfos;
    }

    public List<Long> getBillIds() {
        return billIds;
    }

    public QuotaCalBatchReq setBillIds(List<Long> billIds) {
        this.billIds = billIds;
        return this;
    }

    public Map<Long, Long> getPersonInfos() {
        return personInfos;
    }

    public QuotaCalBatchReq setPersonInfos(Map<Long, Long> personInfos) {
        this.personInfos = personInfos;
        return this;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public QuotaCalBatchReq setStartDate(LocalDate startDate) {
        this.startDate = startDate;
        return this;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public QuotaCalBatchReq setEndDate(LocalDate endDate) {
        this.endDate = endDate;
        return this;
    }

    public boolean isLoggingProcess() {
        return isLoggingProcess;
    }

    public QuotaCalBatchReq setLoggingProcess(boolean loggingProcess) {
        isLoggingProcess = loggingProcess;
        return this;
    }

    public long getTiePlanId() {
        return tiePlanId;
    }

    /**
     * Returns void, unlike the fluent setters above, so it must be called as a separate statement
     * and not at the end of a setter chain.
     */
    public void setTiePlanId(long tiePlanId) {
        this.tiePlanId = tiePlanId;
    }

    @Deprecated
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    @Deprecated
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    /**
     * The output starts with the label QuotaCalReq and leaves out initParams. Keep this in mind
     * when searching logs for batch requests.
     */
    @Override
    public String toString() {
        return "QuotaCalReq{" +
                "billIds=" + billIds +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", isLoggingProcess=" + isLoggingProcess +
                ", tiePlanId=" + tiePlanId +
                "personInfos=" + personInfos +
                '}';
    }
}
