// Stand-in for the value retrieval ways of rule conditions (kd.wtc.wtbs.common.retrieval): "1" = retrieved from a configured object.
package kd.wtc.wtbs.common.retrieval;

public enum RetrievalTypeEnum {

    CONFIG("1");

    private final String value;

    RetrievalTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
