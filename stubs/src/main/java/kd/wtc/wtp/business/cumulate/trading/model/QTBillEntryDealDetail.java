// Stand-in for the sibling module wtp's deduction detail (kd.wtc.wtp.business.cumulate.trading.model): an amount one bill entry took from one quota line on one day.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class QTBillEntryDealDetail implements Serializable {
    private long qtSummaryDetailId;
    private long attFileBoId;
    private long qtTypeId;
    private long cycleId;
    private int periodNum;
    private Date date;
    private BigDecimal value = BigDecimal.ZERO;
    private String useType;

    public long getQtSummaryDetailId() {
        return qtSummaryDetailId;
    }

    public void setQtSummaryDetailId(long qtSummaryDetailId) {
        this.qtSummaryDetailId = qtSummaryDetailId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public long getCycleId() {
        return cycleId;
    }

    public void setCycleId(long cycleId) {
        this.cycleId = cycleId;
    }

    public int getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(int periodNum) {
        this.periodNum = periodNum;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public String getUseType() {
        return useType;
    }

    public void setUseType(String useType) {
        this.useType = useType;
    }

    /** useType: the line value the amount was taken from */
    public static final String USE = "USE";
    public static final String FREEZE = "FREEZE";
    public static final String OVERDRAFT = "OD";
    public static final String OVERDRAFT_FREEZE = "ODFREEZE";

    public DetailLogicKey logicKey() {
        return new DetailLogicKey(attFileBoId, qtTypeId, cycleId, periodNum);
    }

    @Override
    public String toString() {
        return "Detail{line=" + qtSummaryDetailId + ", " + date + ", " + value + ", " + useType + "}";
    }
}
