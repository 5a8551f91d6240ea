// Stand-in for the sibling module wtp's formula run result (kd.wtc.wtp.business.formula.adapt.result): success flag, error and the values by result code.
package kd.wtc.wtp.business.formula.adapt.result;

import java.util.LinkedHashMap;
import java.util.Map;

public class WTCCalResultDetailVO {
    private boolean success = true;
    private String errorMsg;
    private String errorTraceInfo;
    private Map<String, WTCCalResultVO> sumResultMap = new LinkedHashMap<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorTraceInfo() {
        return errorTraceInfo;
    }

    public void setErrorTraceInfo(String errorTraceInfo) {
        this.errorTraceInfo = errorTraceInfo;
    }

    public Map<String, WTCCalResultVO> getSumResultMap() {
        return sumResultMap;
    }

    @Override
    public String toString() {
        return "WTCCalResultDetailVO{success=" + success + ", errorMsg=" + errorMsg + ", results=" + sumResultMap.values() + "}";
    }
}
