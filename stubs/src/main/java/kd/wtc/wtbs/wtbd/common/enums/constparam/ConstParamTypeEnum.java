// Stand-in for the value types of constant parameters (kd.wtc.wtbs.wtbd.common.enums.constparam).
package kd.wtc.wtbs.wtbd.common.enums.constparam;

public enum ConstParamTypeEnum {

    DATE("date"),
    NUMBER("number"),
    STRING("string"),
    BOOLEAN("boolean");

    private final String code;

    ConstParamTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
