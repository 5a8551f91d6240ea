/*
 * Fixed catalogue of rule-engine scenes. Each constant pairs a plan flag with a scene number, an
 * application identifier and, where one exists, the page name of the linked attendance-file plan
 * from AttFileRelateEnum. Callers read these values through the four getters, and nothing changes
 * them after class loading.
 */
package kd.wtc.wtes.business.model;

import kd.wtc.wtbs.common.enums.AttFileRelateEnum;

public enum RuleEngineEnum {

    /**
     * Every constant passes "wtp" as bizApp and repeats its own constant name as planFlag, so a
     * lookup by name and a lookup by planFlag give the same constant.
     */
    vp("vp", "wtc_scene_vacation_v2", "wtp", AttFileRelateEnum.VP.getPageName()),
    /**
     * A null fourth argument, as for qt, mhs, cp, cul and sfs, leaves scenePlanName null, so
     * callers must handle a scene with no linked page.
     */
    qt("qt", "wtc_scene_quota_v2", "wtp", null),
    tp("tp", "wtc_scene_tp_v2", "wtp", AttFileRelateEnum.TP.getPageName()),
    otp("otp", "wtc_scene_otp_v2", "wtp", AttFileRelateEnum.OTP.getPageName()),
    /**
     * otp3 has its own scene number but reuses the OTP page name that otp also uses.
     */
    otp3("otp3", "wtc_scene_otp_v3", "wtp", AttFileRelateEnum.OTP.getPageName()),
    exs("exs", "wtc_scene_exception_v2", "wtp", AttFileRelateEnum.EX.getPageName()),
    idp("idp", "wtc_scene_idp_v2", "wtp", AttFileRelateEnum.IDP.getPageName()),
    mhs("mhs", "wtc_scene_mhs", "wtp", null),
    cp("cp", "wtc_scene_cp", "wtp", null),
    cul("cul", "wtc_scene_cul", "wtp", null),
    att("att", "wtc_scene_attendplan_v2", "wtp", AttFileRelateEnum.ATT.getPageName()),
    sfs("sfs", "wtc_scene_selfservice", "wtp", null),
    ad("ad", "wtc_scene_ad_v2", "wtp", AttFileRelateEnum.AD.getPageName()),
    // 计算公式
    formula("formula", "wtc_scene_formula", "wtp", AttFileRelateEnum.FM.getPageName());

    /**
     * 方案标识
     */
    private final String planFlag;
    /**
     * 场景的编码值
     */
    private final String sceneNumber;

    /**
     * 业务应用标识
     */
    private final String bizApp;

    /**
     * 关联档案的方案页面名称，无关联时为空
     */
    private final String scenePlanName;

    RuleEngineEnum(String planFlag, String sceneNumber, String bizApp, String scenePlanName) {
        this.planFlag = planFlag;
        this.sceneNumber = sceneNumber;
        this.bizApp = bizApp;
        this.scenePlanName = scenePlanName;
    }

    public String getPlanFlag() {
        return planFlag;
    }

    public String getSceneNumber() {
        return sceneNumber;
    }

    public String getBizApp() {
        return bizApp;
    }

    public String getScenePlanName() {
        return scenePlanName;
    }
}
