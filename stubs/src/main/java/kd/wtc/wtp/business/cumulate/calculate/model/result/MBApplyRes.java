// Stand-in for the sibling module wtp's deduction error result (kd.wtc.wtp.business.cumulate.calculate.model.result): the bill that failed and why.
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.HashMap;
import java.util.Map;

public class MBApplyRes {
    private long id;
    private String errCode;
    private String errMsg;
    private Map<String, Object> errEntryRetData = new HashMap<>();

    public long getId() {
        return id;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public Map<String, Object> getErrEntryRetData() {
        return errEntryRetData;
    }

    public static MBApplyRes error(long billId, String errCode, String errMsg) {
        MBApplyRes res = new MBApplyRes();
        res.id = billId;
        res.errCode = errCode;
        res.errMsg = errMsg;
        return res;
    }

    @Override
    public String toString() {
        return "MBApplyRes{id=" + id + ", errCode=" + errCode + ", errMsg=" + errMsg + ", data=" + errEntryRetData + "}";
    }
}
