// Stand-in for the sibling module wtp's bill entry deduction record (kd.wtc.wtp.business.cumulate.trading.model).
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QTBillEntryDeal implements Serializable {
    private long billEntryId;
    private long deductRuleId;
    private Date startDate;
    private Date endDate;
    private BigDecimal applyValue = BigDecimal.ZERO;
    private List<QTBillEntryDealDetail> detailList = new ArrayList<>();

    public long getBillEntryId() {
        return billEntryId;
    }

    public void setBillEntryId(long billEntryId) {
        this.billEntryId = billEntryId;
    }

    public long getDeductRuleId() {
        return deductRuleId;
    }

    public void setDeductRuleId(long deductRuleId) {
        this.deductRuleId = deductRuleId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getApplyValue() {
        return applyValue;
    }

    public void setApplyValue(BigDecimal applyValue) {
        this.applyValue = applyValue;
    }

    public List<QTBillEntryDealDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(List<QTBillEntryDealDetail> detailList) {
        this.detailList = detailList;
    }

    @Override
    public String toString() {
        return "QTBillEntryDeal{entryId=" + billEntryId + ", rule=" + deductRuleId + ", apply=" + applyValue + ", details=" + detailList + "}";
    }
}
