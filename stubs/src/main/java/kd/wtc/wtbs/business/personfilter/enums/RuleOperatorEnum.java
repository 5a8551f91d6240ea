// Stand-in for the condition operators of the WTC person/rule filter (kd.wtc.wtbs.business.personfilter.enums), keyed by the operator code in condition JSON.
package kd.wtc.wtbs.business.personfilter.enums;

public enum RuleOperatorEnum {

    EQUAL("=="),
    NOT_EQUAL("!="),
    IN("in"),
    NOT_IN("not_in"),
    IS_NULL("is_null"),
    IS_NOT_NULL("is_not_null");

    private final String code;

    RuleOperatorEnum(String code) {
        this.code = code;
    }

    /** The operator with the code; null for an unknown code. */
    public static RuleOperatorEnum getEnum(String code) {
        if (code == null) {
            return null;
        }
        for (RuleOperatorEnum e : values()) {
            if (e.code.equalsIgnoreCase(code.trim())) {
                return e;
            }
        }
        return null;
    }
}
