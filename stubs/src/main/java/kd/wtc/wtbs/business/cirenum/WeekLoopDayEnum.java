// Stand-in for the sibling module wtbs' week day enum (kd.wtc.wtbs.business.cirenum): key 1..7 = Monday..Sunday.
package kd.wtc.wtbs.business.cirenum;

public enum WeekLoopDayEnum {
    MONDAY(1, "星期一"), TUESDAY(2, "星期二"), WEDNESDAY(3, "星期三"), THURSDAY(4, "星期四"),
    FRIDAY(5, "星期五"), SATURDAY(6, "星期六"), SUNDAY(7, "星期日");

    private final int key;
    private final String name;

    WeekLoopDayEnum(int key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static WeekLoopDayEnum getByKey(int key) {
        for (WeekLoopDayEnum value : values()) {
            if (value.key == key) {
                return value;
            }
        }
        throw new IllegalArgumentException("no week day with key " + key);
    }
}
