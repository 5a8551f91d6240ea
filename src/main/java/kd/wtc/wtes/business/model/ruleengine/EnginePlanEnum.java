/*
 * Maps each rule-engine plan type to a short plan flag, a scene form number and a localized
 * display name, and offers lookups between them. getPlanEnum scans the constants by flag,
 * getSceneNumberByPlanFlag builds on it to turn a flag into a scene number, and
 * getPlanFlagByFormId turns a plan form id into a flag.
 */
package kd.wtc.wtes.business.model.ruleengine;

import kd.bos.config.client.util.StringUtils;
import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * <p>规则引擎方案标识,和场景、方案基础页面表单系统标识一致。
 */
public enum EnginePlanEnum {

    vp("vp","wtc_scene_vacation",new MultiLangEnumBridge("休假方案", "EnginePlanEnum_0", "wtc-wtes-business")),//休假方案

    /**
     * Unlike the other constants, this display name template holds a {0} placeholder and is given
     * a bill type constant alongside its key.
     */
    tp("tp", "wtc_scene_tp", new MultiLangEnumBridge("{0}方案", "EnginePlanEnum_1", "wtc-wtes-business", BillTypeEnum.EVECTIONBILL)),//{0}方案

    otp("otp", "wtc_scene_otp", new MultiLangEnumBridge("加班方案", "EnginePlanEnum_2", "wtc-wtes-business")),//加班方案

    exs("exs", "wtc_scene_exception", new MultiLangEnumBridge("异常方案", "EnginePlanEnum_3", "wtc-wtes-business")),//异常方案

    idp("idp","wtc_scene_idp",new MultiLangEnumBridge("增减方案", "EnginePlanEnum_4", "wtc-wtes-business")),//增减方案

    mhs("mhs","wtc_scene_mhs",new MultiLangEnumBridge("工时解析方案", "EnginePlanEnum_5", "wtc-wtes-business")),//工时解析方案

    cp("cp","wtc_scene_cp",new MultiLangEnumBridge("合规性方案", "EnginePlanEnum_6", "wtc-wtes-business")),//合规性方案

    cul("cul","wtc_scene_cul",new MultiLangEnumBridge("累计方案", "EnginePlanEnum_7", "wtc-wtes-business"));//累计方案

    private final String planFlag;
    private final String sceneNumber;
    private MultiLangEnumBridge planName;

    EnginePlanEnum(String code, String sceneNumber, MultiLangEnumBridge name) {
        this.planFlag = code;
        this.sceneNumber = sceneNumber;
        this.planName = name;
    }

    /**
     * Falls back to StringUtils.getEmpty() rather than null when getPlanEnum finds no constant
     * with this flag.
     */
    public static String getSceneNumberByPlanFlag(String code){
        EnginePlanEnum planEnum = getPlanEnum(code);
        if(planEnum == null){
            return StringUtils.getEmpty();
        }
        return planEnum.sceneNumber;
    }

    /**
     * A linear scan comparing each stored flag to the key; a null or unmatched key returns null,
     * since equals(null) is false.
     */
    public static EnginePlanEnum getPlanEnum(String key){
        EnginePlanEnum[] payTypes = values();
        for (EnginePlanEnum type:payTypes){
            if(type.getPlanFlag().equals(key)){
                return type;
            }
        }
        return null;
    }

    /**
     * Only six plan forms are mapped. mhs and cp have no form id here, so they, like any unknown
     * id, yield an empty string. A null formId throws NullPointerException from the string switch.
     */
    public static String getPlanFlagByFormId(String formId){
        switch (formId){
            case "wtp_vacationplan":
                return vp.getPlanFlag();
            case "wtp_culplan":
                return cul.getPlanFlag();
            case "wtp_exscheme":
                return exs.getPlanFlag();
            case "wtp_taplan":
                return tp.getPlanFlag();
            case "wtp_otplan":
                return otp.getPlanFlag();
            case "wtp_incdecplan":
                return idp.getPlanFlag();
            default:
                return "";
        }
    }

    public String getPlanFlag() {
        return planFlag;
    }

    public String getSceneNumber(){
        return sceneNumber;
    }

    /**
     * The text comes from the bridge's loadKDString each time this getter is called.
     */
    public String getPlanName() {
        return planName.loadKDString();
    }


}
