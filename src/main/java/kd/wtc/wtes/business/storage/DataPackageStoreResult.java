/*
 * Carries the outcome of storing one batch: a success flag and, on failure, the message and the
 * attendance person ids of that batch. The no-argument constructor and success() both mean
 * success, while fail() fills in all three fields.
 */
package kd.wtc.wtes.business.storage;

import java.util.Set;

/**
 * 数据包存储结果
 */
public class DataPackageStoreResult {

    /**
     * Set only by fail or the setter, and null on success.
     */
    private Set<Long> attPersonIds;
    private boolean isSuccess;
    private String failMsg;

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

    public DataPackageStoreResult() {
        // Defaults to success, with no message or person ids.
        this.isSuccess = true;
    }

    public DataPackageStoreResult(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public DataPackageStoreResult(boolean isSuccess, String failMsg, Set<Long> attPersonIds) {
        this.isSuccess = isSuccess;
        this.failMsg = failMsg;
        this.attPersonIds = attPersonIds;
    }

    public static DataPackageStoreResult success(){
        // Message and person ids stay null, so callers must check isSuccess before reading them.
        return new DataPackageStoreResult(true, null, null);
    }

    public static DataPackageStoreResult fail(String failMsg, Set<Long> attPersonIds){
        return new DataPackageStoreResult(false, failMsg,attPersonIds);
    }

    public Set<Long> getAttPersonIds() {
        return attPersonIds;
    }

    /**
     * Replaces the whole set, which is not copied.
     */
    public void setAttPersonId(Set<Long> attPersonIds) {
        this.attPersonIds = attPersonIds;
    }

}
