// Stand-in for the units of attendance items (kd.wtc.wtbs.common.enums): the unit codes stored on the items.
package kd.wtc.wtbs.common.enums;

public enum AttitemUnitEnum {

    DAY("day"),
    HOUR("hour"),
    MINUTE("minute"),
    SECOND("second"),
    TIME("time");

    private final String unit;

    AttitemUnitEnum(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public static AttitemUnitEnum of(String unit) {
        if (unit == null) {
            return null;
        }
        for (AttitemUnitEnum e : values()) {
            if (e.unit.equalsIgnoreCase(unit.trim())) {
                return e;
            }
        }
        return null;
    }
}
