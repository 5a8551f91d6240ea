// Stand-in for the plan types an attendance file is assigned (kd.wtc.wtbs.common.enums): sign, plan entity, plan field of the file schedule row, default plan id.
package kd.wtc.wtbs.common.enums;

public enum AttFilePlanEnum {

    VP("vp", "wtp_vacationplan", "vacationplan.id", 1010L),
    TP("tp", "wtp_taplan", "taplan.id", 1020L),
    OTP("otp", "wtp_otplan", "otplan.id", 1030L),
    IDP("idp", "wtp_incdecplan", "incdecplan.id", 1040L),
    EXS("exs", "wtp_exscheme", "exscheme.id", 1050L),
    ATT("att", "wtp_attendplan", "attendplan.id", 1060L),
    AD("ad", "wtp_suppleplan", "suppleplan.id", 1070L),
    FM("fm", "wtp_formulaplan", "formulaplan.id", 1080L),
    QT("qt", "wtp_qtscheme", "qtscheme.id", 1090L);

    private final String sign;
    private final String entityNumber;
    private final String entityId;
    private final Long defaultPlanId;

    AttFilePlanEnum(String sign, String entityNumber, String entityId, Long defaultPlanId) {
        this.sign = sign;
        this.entityNumber = entityNumber;
        this.entityId = entityId;
        this.defaultPlanId = defaultPlanId;
    }

    /** Key of the plan type (schedule key of the attendance file). */
    public String getSign() {
        return sign;
    }

    /** Entity number of the plan (history model). */
    public String getEntityNumber() {
        return entityNumber;
    }

    /** Field of the attendance-file schedule row that holds the plan boid. */
    public String getEntityId() {
        return entityId;
    }

    /** Boid of the preset default plan of this type. */
    public Long getDefaultPlanId() {
        return defaultPlanId;
    }

    public static AttFilePlanEnum getBySign(String sign) {
        for (AttFilePlanEnum e : values()) {
            if (e.sign.equalsIgnoreCase(sign)) {
                return e;
            }
        }
        return null;
    }
}
