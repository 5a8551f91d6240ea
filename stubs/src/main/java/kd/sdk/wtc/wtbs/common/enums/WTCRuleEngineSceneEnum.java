// Stand-in for the Cosmic SDK enum of the rule-engine scenes whose input parameters may be extended (engine scene numbers).
package kd.sdk.wtc.wtbs.common.enums;

public enum WTCRuleEngineSceneEnum {
    VACATION("wtc_scene_vacation_v2"),
    TRAVEL("wtc_scene_tp_v2"),
    OVERTIME("wtc_scene_otp_v2"),
    OVERTIME_V3("wtc_scene_otp_v3"),
    EXCEPTION("wtc_scene_exception_v2"),
    INCR_DECR("wtc_scene_idp_v2"),
    ATTEND("wtc_scene_attendplan_v2"),
    ADJUST("wtc_scene_ad_v2");

    private final String number;

    WTCRuleEngineSceneEnum(String number) {
        this.number = number;
    }

    public static WTCRuleEngineSceneEnum getPlanEnumByNumber(String number) {
        for (WTCRuleEngineSceneEnum e : values()) {
            if (e.number.equals(number)) {
                return e;
            }
        }
        return null;
    }
}
