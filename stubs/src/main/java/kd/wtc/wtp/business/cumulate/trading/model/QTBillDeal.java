// Stand-in for the sibling module wtp's bill deduction record (kd.wtc.wtp.business.cumulate.trading.model): what one bill took from which quota lines; stored in wtp_qtbilldeal.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QTBillDeal implements Serializable {
    private long id;
    private long billId;
    private String billNumber;
    private long parentBillId;
    private long chainID;
    private long attFileBoId;
    private Date applyTime;
    private boolean frozen;
    private String version;
    private Date createTime;
    private List<QTBillEntryDeal> entryDealList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public void setBillNumber(String billNumber) {
        this.billNumber = billNumber;
    }

    public long getParentBillId() {
        return parentBillId;
    }

    public void setParentBillId(long parentBillId) {
        this.parentBillId = parentBillId;
    }

    public long getChainID() {
        return chainID;
    }

    public void setChainID(long chainID) {
        this.chainID = chainID;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public Date getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(Date applyTime) {
        this.applyTime = applyTime;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public List<QTBillEntryDeal> getEntryDealList() {
        return entryDealList;
    }

    public void setEntryDealList(List<QTBillEntryDeal> entryDealList) {
        this.entryDealList = entryDealList;
    }

    @Override
    public String toString() {
        return "QTBillDeal{id=" + id + ", billId=" + billId + ", billNumber=" + billNumber + ", chainID=" + chainID + ", attFileBoId=" + attFileBoId
                + ", frozen=" + frozen + ", entries=" + entryDealList + "}";
    }
}
