// Stand-in for the storage switches kept in the system parameters of the task app (kd.wtc.wtbs.common.enums).
package kd.wtc.wtbs.common.enums;

public enum StoreSystemParamConfigEnum {

    COUNT_MSG("countmsg");

    private final String key;

    StoreSystemParamConfigEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
