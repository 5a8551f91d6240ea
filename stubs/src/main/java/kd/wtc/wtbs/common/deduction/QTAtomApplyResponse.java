// Stand-in for the sibling module wtbs' quota apply response (kd.wtc.wtbs.common.deduction).
package kd.wtc.wtbs.common.deduction;

public class QTAtomApplyResponse {
    private boolean success;
    private String errCode;
    private String errMsg;

    public boolean isSuccess() {
        return success;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public static QTAtomApplyResponse ok() {
        QTAtomApplyResponse res = new QTAtomApplyResponse();
        res.success = true;
        return res;
    }

    public static QTAtomApplyResponse fail(String errCode, String errMsg) {
        QTAtomApplyResponse res = new QTAtomApplyResponse();
        res.errCode = errCode;
        res.errMsg = errMsg;
        return res;
    }

    @Override
    public String toString() {
        return "QTAtomApplyResponse{success=" + success + ", errCode=" + errCode + ", errMsg=" + errMsg + "}";
    }
}
