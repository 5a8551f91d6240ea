// Stand-in for the WTC task framework's boot result (kd.wtc.wtbs): success, or a system or business error with its message.
package kd.wtc.wtbs.business.task.base;

import java.io.Serializable;

public class BootTaskRes implements Serializable {
    private static final long serialVersionUID = 1L;

    private long requestTaskId;
    private boolean sysError;
    private boolean bizError;
    private String sysErrMsg;
    private String bizErrMsg;

    public long getRequestTaskId() {
        return requestTaskId;
    }

    public void setRequestTaskId(long requestTaskId) {
        this.requestTaskId = requestTaskId;
    }

    public void markSysError(String msg) {
        this.sysError = true;
        this.sysErrMsg = msg;
    }

    public void markBizError(String msg) {
        this.bizError = true;
        this.bizErrMsg = msg;
    }

    public boolean isSuccess() {
        return !sysError && !bizError;
    }

    public boolean isSysError() {
        return sysError;
    }

    public boolean isBizError() {
        return bizError;
    }

    public String getSysErrMsg() {
        return sysErrMsg;
    }

    public String getBizErrMsg() {
        return bizErrMsg;
    }

    @Override
    public String toString() {
        return "BootTaskRes{taskId=" + requestTaskId + ", sysError=" + sysError + ", bizError=" + bizError
                + ", sysErrMsg=" + sysErrMsg + ", bizErrMsg=" + bizErrMsg + "}";
    }
}
