/*
 * Holds the parameters of a quota calculation request for a single person: bill ids, the person id
 * and that person's attendance-file BoId, a start and end date, and a process-logging flag. Every
 * setter returns this, so a request can be built by chaining. The no-arg constructor leaves every
 * reference field null and the flag false. QuotaCalBatchReq maps many person ids to BoIds; this
 * class holds exactly one such pair.
 */
package kd.wtc.wtes.business.model.quotacal.va;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.List;

/**
 * 申请核算请求对象
 */
public class QuotaCalReq implements Serializable {
    /**
     * Keeps the serialization identity fixed; changing it makes previously serialized requests
     * fail to deserialize.
     */
    private static final long serialVersionUID = -4388923122161109730L;
    /**
     * 单据Id
     */
    private List<Long> billIds;
    /**
     * 人员id
     */
    private Long personId;
    /**
     * 考勤档案BoId
     */
    private Long attFileBoId;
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

    public QuotaCalReq(){}

    /**
     * The parameter named setAttFileBoId is stored in attFileBoId. The bill id list is kept by
     * reference, not copied.
     */
    public QuotaCalReq(List<Long> billIds, Long personId, Long setAttFileBoId, LocalDate startDate, LocalDate endDate, boolean isLoggingProcess) {
        this.billIds = billIds;
        this.personId = personId;
        this.attFileBoId = setAttFileBoId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.isLoggingProcess = isLoggingProcess;
    }

    public List<Long> getBillIds() {
        return billIds;
    }

    public QuotaCalReq setBillIds(List<Long> billIds) {
        this.billIds = billIds;
        return this;
    }

    /**
     * personId and attFileBoId are boxed Long values, so they can be null, for example after the
     * no-arg constructor. Unboxing them in calling code would then throw.
     */
    public Long getPersonId() {
        return personId;
    }

    public QuotaCalReq setPersonId(Long personId) {
        this.personId = personId;
        return this;
    }

    public Long getAttFileBoId() {
        return attFileBoId;
    }

    public QuotaCalReq setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
        return this;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public QuotaCalReq setStartDate(LocalDate startDate) {
        this.startDate = startDate;
        return this;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public QuotaCalReq setEndDate(LocalDate endDate) {
        this.endDate = endDate;
        return this;
    }

    public boolean isLoggingProcess() {
        return isLoggingProcess;
    }

    public QuotaCalReq setLoggingProcess(boolean loggingProcess) {
        isLoggingProcess = loggingProcess;
        return this;
    }

    /**
     * attFileBoId is printed under the label setAttFileBoId, which matters when searching logs for
     * it.
     */
    @Override
    public String toString() {
        return "QuotaCalReq{" +
                "billIds=" + billIds +
                ", personId=" + personId +
                ", setAttFileBoId=" + attFileBoId +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", isLoggingProcess=" + isLoggingProcess +
                '}';
    }
}
