// Stand-in for the result of an incremental bill calculation (kd.wtc.wtbs.common.model.bill).
package kd.wtc.wtbs.common.model.bill;

public class BillIncrCalcRes implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success;
    private String code;
    private boolean retry;

    public BillIncrCalcRes() {
    }

    public static BillIncrCalcRes success() {
        BillIncrCalcRes res = new BillIncrCalcRes();
        res.success = true;
        return res;
    }

    public static BillIncrCalcRes failure(String code) {
        BillIncrCalcRes res = new BillIncrCalcRes();
        res.success = false;
        res.code = code;
        return res;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public boolean isRetry() {
        return retry;
    }

    public BillIncrCalcRes setRetry(boolean retry) {
        this.retry = retry;
        return this;
    }

    @Override
    public String toString() {
        return "BillIncrCalcRes{success=" + success + ", code='" + code + "', retry=" + retry + "}";
    }

}
