// Stand-in for the sibling module wtp's formula scene enum (kd.wtc.wtp.business.formula.adapt.provider): daily records or period totals.
package kd.wtc.wtp.business.formula.adapt.provider;

public enum SceneEnum {
    ATTRECORD("attrecord"),
    ATTTOTAL("atttotal");

    private final String code;

    SceneEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
