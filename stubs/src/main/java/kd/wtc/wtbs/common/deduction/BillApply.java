// Stand-in for the sibling module wtbs' bill request model (kd.wtc.wtbs.common.deduction): a leave bill with its entries, as the quota deduction sees it.
package kd.wtc.wtbs.common.deduction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillApply implements Serializable {
    private long id;
    private String billNo;
    private long parentId;
    private long personId;
    private long attFileBoId;
    private long attFileVId;
    private long orgId;
    private int billType;
    private boolean loggingProcess;
    private Date applyTime;
    private List<BillApplyEntry> entryEntities = new ArrayList<>();

    public long getId() {
        return id;
    }

    public BillApply setId(long id) {
        this.id = id;
        return this;
    }

    public String getBillNo() {
        return billNo;
    }

    public BillApply setBillNo(String billNo) {
        this.billNo = billNo;
        return this;
    }

    public long getParentId() {
        return parentId;
    }

    public BillApply setParentId(long parentId) {
        this.parentId = parentId;
        return this;
    }

    public long getPersonId() {
        return personId;
    }

    public BillApply setPersonId(long personId) {
        this.personId = personId;
        return this;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public BillApply setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
        return this;
    }

    public long getAttFileVId() {
        return attFileVId;
    }

    public BillApply setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
        return this;
    }

    public long getOrgId() {
        return orgId;
    }

    public BillApply setOrgId(long orgId) {
        this.orgId = orgId;
        return this;
    }

    public int getBillType() {
        return billType;
    }

    public BillApply setBillType(int billType) {
        this.billType = billType;
        return this;
    }

    public boolean isLoggingProcess() {
        return loggingProcess;
    }

    public BillApply setLoggingProcess(boolean loggingProcess) {
        this.loggingProcess = loggingProcess;
        return this;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public BillApply setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
        return this;
    }

    public List<BillApplyEntry> getEntryEntities() {
        return entryEntities;
    }

    public BillApply setEntryEntities(List<BillApplyEntry> entryEntities) {
        this.entryEntities = entryEntities;
        return this;
    }

    /** The deduction rule ids of the entries that carry one (0 = no rule), without repeats. */
    public List<Long> getNonZeroDeductRuleVidList() {
        List<Long> res = new ArrayList<>();
        if (entryEntities != null) {
            for (BillApplyEntry entry : entryEntities) {
                if (entry.getDeductionRuleId() != 0L && !res.contains(entry.getDeductionRuleId())) {
                    res.add(entry.getDeductionRuleId());
                }
            }
        }
        return res;
    }

    @Override
    public String toString() {
        return "BillApply{id=" + id + ", billNo=" + billNo + ", parentId=" + parentId + ", attFileBoId=" + attFileBoId
                + ", applyTime=" + applyTime + ", entries=" + entryEntities + "}";
    }
}
