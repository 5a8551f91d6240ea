// Stand-in for the attendance (punch) modes of an attendance file (kd.wtc.wtbs.common.enums); "4" is the trial split mode the splitter knows.
package kd.wtc.wtbs.common.enums;

public enum AttModeEnum {

    MANY_CARD("1", "多次打卡", "Punch at every time point"),
    ONES_CARD("2", "一次打卡", "Punch once a day"),
    NO_CARD("3", "无需打卡", "No punch needed"),
    TRIAL_CARD("4", "试算打卡", "Trial calculation");

    private final String code;
    private final String description;
    private final String englishDescription;

    AttModeEnum(String code, String description, String englishDescription) {
        this.code = code;
        this.description = description;
        this.englishDescription = englishDescription;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /** Description in the language (Chinese for zh_*, English otherwise). */
    public String getDesc(String lang) {
        if (lang == null || lang.toLowerCase().startsWith("zh")) {
            return description;
        }
        return englishDescription;
    }

    public static AttModeEnum of(String code) {
        if (code == null) {
            return null;
        }
        for (AttModeEnum e : values()) {
            if (e.code.equals(code.trim())) {
                return e;
            }
        }
        return null;
    }
}
