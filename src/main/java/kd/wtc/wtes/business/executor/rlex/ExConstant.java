package kd.wtc.wtes.business.executor.rlex;

/**
 * 异常 常量
 *
 */
public interface ExConstant {

    /**
     * 数字2
     */
    Integer NUMBER_2 = 2;
    /**
     * 页面标识 异常方案
     */
    String PAGE_WTP_EXCONFIG = "wtp_exconfig";
    /**
     * 页面标识 异常规则
     */
    String PAGE_WTP_EXRULE = "wtp_exrule";

    /**
     * 页面标识 处理过程
     */
    String PAGE_WTP_EXPROCESS = "wtp_exprocess";
    /**
     * 规则id 字段
     */
    String FILE_RULE_ID = "rule.id";

    String LEFT_REGEX = "\\(";

    String RIGHT_REGEX = "\\)";

    /**
     * 规则实体分录
     */
    String FILE_RULEENTRYENTITY = "ruleentryentity";

    String FILE_EXCONFIGID_ID = "exconfigid.id";

    /**
     * 异常配置属性 标签
     */
    String EX_EX_ATTR = "ex_attr";

    /**
     * 原始打卡记录 标签
     */
    String EX_PUNCH_CARD = "ex_punchCard";

    /**
     * 班次记录 标签
     */
    String EX_SHIT_CARD = "ex_shitCard";

    /**
     * 异常处理过程 标签
     */
    String EX_EX_PROCESS = "exProcess";
    /**
     * 异常过滤类型 标签
     */
    String EX_FILTER_TYPE = "exFilterType";

    /**
     * 异常过滤类型 常规过滤
     */
    String EX_GENERAL = "exGeneral";


    /**
     * 异常过滤类型 转换过滤
     */
    String EX_CONVERT = "exConvert";

    /**
     * 原始考勤项 标识
     */
    String EX_ORIG_ATT = "origAttItem";

    /**
     * 原始考勤项 标签
     */
    String EX_ORIG_ATT_ITEM = "ex_origAttItem";

    /**
     * 原始考勤项原始值
     */
    String EX_ORIG_ATT_ITEM_V = "ex_origAttItem_v";

    /**
     * 异常转换 未使用的扣差项 是否导出
     */
    String EX_NO_EXPORT = "ex_no_export";

    /**
     * 设置规则方式
     */
    String SET_RULE_WAY = "setruleway";

    /**
     * 直接设置
     */
    String SET_RULE_WAY_DIRECT = "1";

    /**
     * 引用异常规则
     */
    String SET_RULE_WAY_RULE = "2";
    /**
     * 真值
     */
    boolean TRUE = true;
    /**
     * 假值
     */
    boolean FALSE = false;

    /**
     * 打点 标签
     */
    String EX_PUNCH_POINT = "ex_punchPoint";

    /**
     * 转换前的业务日 标签
     */
    String EX_SHIFT_DATE = "ex_shiftDate";

    /**
     * 处理过程过滤类型 异常过滤
     */
    String EX_FILTER_TYPE_OTHER = "5";

    /**
     * 异常考勤项 扩展数据key
     */
    String EXT_ATT_ITEM_EX = "EXT_ATT_ITEM_EX";

}
