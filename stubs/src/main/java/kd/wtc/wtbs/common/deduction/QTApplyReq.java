// Stand-in for the sibling module wtbs' quota apply request (kd.wtc.wtbs.common.deduction): bills whose quota use is to be applied.
package kd.wtc.wtbs.common.deduction;

import java.util.ArrayList;
import java.util.List;

public class QTApplyReq {
    private String billType;
    private String operateType;
    private List<BillApply> billApplyList = new ArrayList<>();

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public List<BillApply> getBillApplyList() {
        return billApplyList;
    }

    public void setBillApplyList(List<BillApply> billApplyList) {
        this.billApplyList = billApplyList;
    }

    @Override
    public String toString() {
        return "QTApplyReq{billType=" + billType + ", operateType=" + operateType + ", bills=" + billApplyList + "}";
    }
}
