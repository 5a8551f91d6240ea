// Stand-in for the Cosmic SDK enum of duration units shown to extensions (codes as the engine's DurationUnitEnum).
package kd.sdk.wtc.wtes.business.tie.model.ex.enums;

public enum DurationUnitEnumExt {
    UNIT_SECOND("second"),
    UNIT_MINUTE("minute"),
    UNIT_HOUR("hour"),
    UNIT_DAY("day"),
    UNIT_ERROR("error");

    private final String code;

    DurationUnitEnumExt(String code) {
        this.code = code;
    }

    /** The unit with this code; UNIT_ERROR when the code is unknown, null when it is null. */
    public static DurationUnitEnumExt getByCode(String code) {
        if (code == null) {
            return null;
        }
        for (DurationUnitEnumExt value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return UNIT_ERROR;
    }
}
