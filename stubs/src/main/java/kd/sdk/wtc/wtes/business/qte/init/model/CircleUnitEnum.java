// Stand-in for the Cosmic SDK enum of quota cycle units; looked up by the name code of the engine's own cycle-unit enum.
package kd.sdk.wtc.wtes.business.qte.init.model;

public enum CircleUnitEnum {
    CIRCLE_UNIT_DAY("day"),
    CIRCLE_UNIT_WEEK("week"),
    CIRCLE_UNIT_MONTH("month"),
    CIRCLE_UNIT_YEAR("year"),
    CIRCLE_UNIT_PERIOD("period");

    private final String nameCode;

    CircleUnitEnum(String nameCode) {
        this.nameCode = nameCode;
    }

    /** Matches the code ("month"), or the constant name with or without the CIRCLE_UNIT_ prefix, ignoring case. */
    public static CircleUnitEnum getByNameCode(String nameCode) {
        if (nameCode == null) {
            return null;
        }
        for (CircleUnitEnum e : values()) {
            if (e.nameCode.equalsIgnoreCase(nameCode) || e.name().equalsIgnoreCase(nameCode)
                    || e.name().equalsIgnoreCase("CIRCLE_UNIT_" + nameCode)) {
                return e;
            }
        }
        return null;
    }
}
