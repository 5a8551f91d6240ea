/*
 * Builds localized validation messages for accounting checks. Each method passes a Chinese default
 * text, its own resource key and the project name to ResManager.loadKDString. The arguments fill
 * the {0} and {1} placeholders in order, and methods without arguments return fixed messages.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;

import kd.bos.dataentity.resource.ResManager;

/**
 * 核算校验的多语言提示
 */
public final class ValiteKDStringUtil {

    /**
     * Resource project that, together with each key, identifies the translated text; the keys run
     * from ValiteKDStringUtil_0 to ValiteKDStringUtil_13 and must stay unique so translations do
     * not collide.
     */
    private static final String PROJECT = "wtc-wtes-business";

    private ValiteKDStringUtil() {
    }

    /**
     * The date fills {0}, so the message reads as the date followed by the text saying there is no
     * shift information.
     */
    public static String noShift(LocalDate date) {
        return ResManager.loadKDString("{0}无排班信息。", "ValiteKDStringUtil_0", PROJECT, date);
    }

    public static String noAttMode(LocalDate date) {
        return ResManager.loadKDString("{0}无考勤方式。", "ValiteKDStringUtil_1", PROJECT, date);
    }

    public static String noTimeZone(LocalDate date) {
        return ResManager.loadKDString("{0}无时区信息。", "ValiteKDStringUtil_2", PROJECT, date);
    }

    public static String noAccountPlan(LocalDate date) {
        return ResManager.loadKDString("{0}无有效的核算方案。", "ValiteKDStringUtil_3", PROJECT, date);
    }

    public static String noPerAttPeriod(LocalDate date) {
        return ResManager.loadKDString("{0}无考勤期间。", "ValiteKDStringUtil_4", PROJECT, date);
    }

    public static String noRuleEngine(String scenePlanName) {
        return ResManager.loadKDString("{0}未匹配到规则引擎的规则。", "ValiteKDStringUtil_5", PROJECT, scenePlanName);
    }

    public static String formulaMatchErr(String name) {
        return ResManager.loadKDString("{0}公式匹配失败。", "ValiteKDStringUtil_6", PROJECT, name);
    }

    /**
     * name fills {0} and number fills {1}, giving a message of the form "accounting step name
     * (number) has no implementation".
     */
    public static String noAccountStep(String name, String number) {
        return ResManager.loadKDString("核算步骤{0}（{1}）未找到实现。", "ValiteKDStringUtil_7", PROJECT, name, number);
    }

    public static String notSupportNonTimeBill(String billType, String billNo) {
        return ResManager.loadKDString("不支持无起止时间的{0}：{1}。", "ValiteKDStringUtil_8", PROJECT, billType, billNo);
    }

    /**
     * Both dates arrive as strings, so the caller decides their format before the message is
     * built.
     */
    public static String attRangeOverErr(String startDate, String endDate) {
        return ResManager.loadKDString("核算范围{0}至{1}超过允许的最大范围。", "ValiteKDStringUtil_9", PROJECT, startDate,
                endDate);
    }

    public static String noAttFileAuth() {
        return ResManager.loadKDString("无考勤档案的权限。", "ValiteKDStringUtil_10", PROJECT);
    }

    public static String allowReAccountTimeErr() {
        return ResManager.loadKDString("超出允许重算的时间范围。", "ValiteKDStringUtil_11", PROJECT);
    }

    public static String notNeedCal() {
        return ResManager.loadKDString("无需核算。", "ValiteKDStringUtil_12", PROJECT);
    }

    public static String discardAttFile() {
        return ResManager.loadKDString("考勤档案已废弃。", "ValiteKDStringUtil_13", PROJECT);
    }
}
