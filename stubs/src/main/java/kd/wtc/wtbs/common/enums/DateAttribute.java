// Stand-in for the date attributes (kd.wtc.wtbs.common.enums): workday, rest day, holiday; code = number of the date property base data.
package kd.wtc.wtbs.common.enums;

public enum DateAttribute {

    WORKDAY("1", 1010L, "工作日", "Workday"),
    OFFDAY("2", 1020L, "休息日", "Rest day"),
    HOLIDAY("3", 1030L, "节假日", "Holiday");

    public final String code;
    private final Long id;
    private final String name;
    private final String englishName;

    DateAttribute(String code, Long id, String name, String englishName) {
        this.code = code;
        this.id = id;
        this.name = name;
        this.englishName = englishName;
    }

    public String getCode() {
        return code;
    }

    /** Id of the date property base data. */
    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** Name in the language (Chinese for zh_*, English otherwise). */
    public String getName(String lang) {
        if (lang == null || lang.toLowerCase().startsWith("zh")) {
            return name;
        }
        return englishName;
    }

    public static DateAttribute from(String code) {
        if (code == null) {
            return null;
        }
        for (DateAttribute e : values()) {
            if (e.code.equals(code.trim())) {
                return e;
            }
        }
        return null;
    }
}
