/*
 * Holds the string keys for reading attendance plan, rule and custom-interval configuration,
 * together with a few coded values. AttCustomDuration compares CALMETHOD_ADD and CALMETHOD_SUB
 * against the calculation method of each interval entry.
 */
package kd.wtc.wtes.business.model.attconfig;

/**
 * 考勤配置规则常量
 */
public interface AttConfigConst {
    String KEY_HISFIELDS = "id,name,boid,number,bsled,bsed";

    String KEY_SETRULEWAY = "setruleway";
    /**
     * This is the value of the setruleway field that selects rule-engine configuration. AttPlan
     * keeps the raw setruleway string as it was given.
     */
    String SETRULEWAY_RULEENGINE = "2";

    String KEY_ATTPLAN_ENTRY = "attplanruleentry";

    //考勤方案-入账、出账的日期范围配置
    String KEY_ATTDENCERULE = "attdencerule";

    //考勤方案-考勤规则配置
    String KEY_ATTENDCONFIG_RULE = "attendconfigrule";
    //入账考勤项分录
    String KEY_INATTITEM = "attitem1010";
    //出账考勤项分录
    String KEY_ORIATTITEM = "attitem1020";
    //日期范围条件配置分录
    String KEY_ATTRULE_ENTRY = "attendruleentity";
    //考勤自定义区间
    String KEY_ATTCUSTIMES = "attcustimes";
    //日期范围条件
    String KEY_DATERANGECONDITION = "daterangecondition";
    //人员限制条件
    String KEY_LIMITSCOPECONDITION = "limitscopecondition";
    //出勤日
    String KEY_ATTENDANCEDAY_RULE = "attendancedayrule";
    //出勤时长
    String KEY_ATTENDANCETIME_RULE = "attendancetimerule";

    String KEY_ISCONTAINOVERTIME = "iscontainovertime";
    String KEY_ISMULTIALLOW = "ismultiallow";

    //自定义区间考勤项
    String KEY_CUSTOMDURATION_ENTRY = "attcustimeattentity";
    String KEY_CUS_ATTITEM = "attitemcus";
    String KEY_CUS_CALCMETHOD = "calcmethod";

    //排除条件
    String KEY_CUSTOMDURATION_CONDENTRY = "condentity";
    String KEY_CUS_EXISTATT = "existatt";
    String KEY_CUS_NOCOUNTATT = "nocountatt";
    String KEY_ATTITEM = "attitem";
    /**
     * These are calculation-method codes. AttCustomDuration adds an entry coded "0", subtracts one
     * coded "1", and skips any entry with another code.
     */
    String CALMETHOD_ADD = "0";
    String CALMETHOD_SUB = "1";
    String KEY_SHIFTCONDITIONJSON = "shiftconditionjson";
}
