/*
 * Names each parameter initializer category for task tracing. Every constant pairs the category
 * string with a multi-language name built from a Chinese default text, a resource key and the
 * project "wtc-wtes-business". getNamefromCode looks up the category and loads its localized name.
 * Categories outside the list still get a readable name through a placeholder text.
 */
package kd.wtc.wtes.common.enums;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * 参数初始化器的类别（initializer.category()）及其在任务追踪中的名称
 */
public enum InitVariableEnum {
    /**
     * Each constant's code equals its own constant name, and the resource keys run from
     * InitVariableEnum_0 to InitVariableEnum_43 in declaration order. InitVariableEnum_44 is taken
     * by the fallback in getNamefromCode, so a new category needs a fresh key to avoid colliding
     * with an existing translation.
     */
    ACCOUNT_PLAN("ACCOUNT_PLAN", new MultiLangEnumBridge("初始化核算方案", "InitVariableEnum_0", "wtc-wtes-business")),
    ATT_FILE("ATT_FILE", new MultiLangEnumBridge("初始化考勤档案", "InitVariableEnum_1", "wtc-wtes-business")),
    ATT_FOUMULA_INSTANCE("ATT_FOUMULA_INSTANCE", new MultiLangEnumBridge("初始化考勤公式", "InitVariableEnum_2", "wtc-wtes-business")),
    ATT_ITEM_SPEC("ATT_ITEM_SPEC", new MultiLangEnumBridge("初始化考勤项目", "InitVariableEnum_3", "wtc-wtes-business")),
    ATT_LABEL_RELATION("ATT_LABEL_RELATION", new MultiLangEnumBridge("初始化考勤项目标签关系", "InitVariableEnum_4", "wtc-wtes-business")),
    ATT_PERINFO("ATT_PERINFO", new MultiLangEnumBridge("初始化考勤人员信息", "InitVariableEnum_5", "wtc-wtes-business")),
    ATT_PERIOD("ATT_PERIOD", new MultiLangEnumBridge("初始化考勤期间", "InitVariableEnum_6", "wtc-wtes-business")),
    ATT_RECORD_DETAIL("ATT_RECORD_DETAIL", new MultiLangEnumBridge("初始化考勤记录明细", "InitVariableEnum_7", "wtc-wtes-business")),
    ATT_RECORD_TRIM("ATT_RECORD_TRIM", new MultiLangEnumBridge("初始化考勤记录调整", "InitVariableEnum_8", "wtc-wtes-business")),
    ATT_STATUS_RELATION("ATT_STATUS_RELATION", new MultiLangEnumBridge("初始化考勤状态关系", "InitVariableEnum_9", "wtc-wtes-business")),
    BILL_DYNAMICOBJECT("BILL_DYNAMICOBJECT", new MultiLangEnumBridge("初始化单据数据", "InitVariableEnum_10", "wtc-wtes-business")),
    BILL_TIME_BUCKET("BILL_TIME_BUCKET", new MultiLangEnumBridge("初始化单据时段", "InitVariableEnum_11", "wtc-wtes-business")),
    CERT("CERT", new MultiLangEnumBridge("初始化许可校验", "InitVariableEnum_12", "wtc-wtes-business")),
    CHECKPOINT_TAG("CHECKPOINT_TAG", new MultiLangEnumBridge("初始化打卡标签关系", "InitVariableEnum_13", "wtc-wtes-business")),
    CONFIG_MIX("CONFIG_MIX", new MultiLangEnumBridge("初始化综合配置", "InitVariableEnum_14", "wtc-wtes-business")),
    CONST_PARAM("CONST_PARAM", new MultiLangEnumBridge("初始化常量参数", "InitVariableEnum_15", "wtc-wtes-business")),
    DASO_CONF("DASO_CONF", new MultiLangEnumBridge("初始化数据来源配置", "InitVariableEnum_16", "wtc-wtes-business")),
    DATE_RANGE("DATE_RANGE", new MultiLangEnumBridge("初始化日期范围", "InitVariableEnum_17", "wtc-wtes-business")),
    EFF_ATT_PERINFO("EFF_ATT_PERINFO", new MultiLangEnumBridge("初始化有效考勤人员信息", "InitVariableEnum_18", "wtc-wtes-business")),
    EXT_PLUGIN("EXT_PLUGIN", new MultiLangEnumBridge("初始化扩展插件", "InitVariableEnum_19", "wtc-wtes-business")),
    EX_CONFIG_STATUS("EX_CONFIG_STATUS", new MultiLangEnumBridge("初始化异常确认状态", "InitVariableEnum_20", "wtc-wtes-business")),
    FIRST_EMPLOYEE_STARTDAY("FIRST_EMPLOYEE_STARTDAY", new MultiLangEnumBridge("初始化首次入职日期", "InitVariableEnum_21", "wtc-wtes-business")),
    HOLIDAY_MAP("HOLIDAY_MAP", new MultiLangEnumBridge("初始化节假日", "InitVariableEnum_22", "wtc-wtes-business")),
    LIMIT_SCOPE("LIMIT_SCOPE", new MultiLangEnumBridge("初始化限定范围", "InitVariableEnum_23", "wtc-wtes-business")),
    LOGIC_CARD("LOGIC_CARD", new MultiLangEnumBridge("初始化有效卡", "InitVariableEnum_24", "wtc-wtes-business")),
    PUNCHCARD_DATA("PUNCHCARD_DATA", new MultiLangEnumBridge("初始化原始卡", "InitVariableEnum_25", "wtc-wtes-business")),
    PUNCH_CARD_PAIR("PUNCH_CARD_PAIR", new MultiLangEnumBridge("初始化取卡规则卡对", "InitVariableEnum_26", "wtc-wtes-business")),
    /**
     * From here to QT_TYPE the categories are quota initializers, and their tracing names all
     * describe quota data.
     */
    QTRETRIEVEL("QTRETRIEVEL", new MultiLangEnumBridge("初始化定额取数", "InitVariableEnum_27", "wtc-wtes-business")),
    QT_ADD("QT_ADD", new MultiLangEnumBridge("初始化定额追加明细", "InitVariableEnum_28", "wtc-wtes-business")),
    QT_ATT_RECORD_DETAIL("QT_ATT_RECORD_DETAIL", new MultiLangEnumBridge("初始化定额周期考勤记录", "InitVariableEnum_29", "wtc-wtes-business")),
    QT_DEDUCT_CHAIN_EVN("QT_DEDUCT_CHAIN_EVN", new MultiLangEnumBridge("初始化定额扣减环境", "InitVariableEnum_30", "wtc-wtes-business")),
    QT_DETAIL_ADJUST("QT_DETAIL_ADJUST", new MultiLangEnumBridge("初始化定额明细调整", "InitVariableEnum_31", "wtc-wtes-business")),
    QT_DETAIL_CARRY_AJ("QT_DETAIL_CARRY_AJ", new MultiLangEnumBridge("初始化定额结转调整", "InitVariableEnum_32", "wtc-wtes-business")),
    QT_DETAIL_EXTENSION("QT_DETAIL_EXTENSION", new MultiLangEnumBridge("初始化定额延期明细", "InitVariableEnum_33", "wtc-wtes-business")),
    QT_EXT_PLUGIN("QT_EXT_PLUGIN", new MultiLangEnumBridge("初始化定额扩展插件", "InitVariableEnum_34", "wtc-wtes-business")),
    QT_POOL("QT_POOL", new MultiLangEnumBridge("初始化定额池", "InitVariableEnum_35", "wtc-wtes-business")),
    QT_RUN_TIME_CACHE("QT_RUN_TIME_CACHE", new MultiLangEnumBridge("初始化定额运行缓存", "InitVariableEnum_36", "wtc-wtes-business")),
    QT_TYPE("QT_TYPE", new MultiLangEnumBridge("初始化定额类型", "InitVariableEnum_37", "wtc-wtes-business")),
    RETRIEVEL("RETRIEVEL", new MultiLangEnumBridge("初始化单据取数", "InitVariableEnum_38", "wtc-wtes-business")),
    ROSTER("ROSTER", new MultiLangEnumBridge("初始化排班", "InitVariableEnum_39", "wtc-wtes-business")),
    ROUND_SPEC("ROUND_SPEC", new MultiLangEnumBridge("初始化取整规则", "InitVariableEnum_40", "wtc-wtes-business")),
    RULE_ENGINE("RULE_ENGINE", new MultiLangEnumBridge("初始化规则引擎", "InitVariableEnum_41", "wtc-wtes-business")),
    SHIFT_PERIOD("SHIFT_PERIOD", new MultiLangEnumBridge("初始化班次时段", "InitVariableEnum_42", "wtc-wtes-business")),
    TIME_CUT("TIME_CUT", new MultiLangEnumBridge("初始化时间切分", "InitVariableEnum_43", "wtc-wtes-business")),
    ;

    /**
     * Category string compared with the initializer's category value; the match is exact and
     * case-sensitive.
     */
    private final String code;

    /**
     * Multi-language name; its text is loaded anew on every getNamefromCode call rather than
     * cached in the constant.
     */
    private final MultiLangEnumBridge name;

    InitVariableEnum(String code, MultiLangEnumBridge name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 按初始化器类别取追踪名称，无法识别的类别返回 "初始化[类别]"
     *
     * @param code 初始化器类别
     * @return 追踪名称
     */
    public static String getNamefromCode(String code) {
        // Linear scan over the 44 constants; a null code matches nothing, because equals is called
        // on the constant's code.
        for (InitVariableEnum variableEnum : InitVariableEnum.values()) {
            if (variableEnum.code.equals(code)) {
                return variableEnum.name.loadKDString();
            }
        }
        // The fallback key InitVariableEnum_44 formats the category into "初始化{0}", so an unknown
        // category "FOO" is traced as 初始化FOO.
        return new MultiLangEnumBridge("初始化{0}", "InitVariableEnum_44", "wtc-wtes-business").loadKDString(code);
    }
}
