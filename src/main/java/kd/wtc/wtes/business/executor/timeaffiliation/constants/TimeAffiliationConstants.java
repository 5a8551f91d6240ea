/*
 * String constants for the time ascription rule entity and its non-holiday ascription field, with
 * mode codes for shift begin day, shift end day and a custom split point.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.constants;

public interface TimeAffiliationConstants {

    /**
     * 时间归属规则实体编码
     */
    String WTP_MHSASCRIPTION = "wtp_mhsascription";

    /**
     * 非节假日归属模式
     */
    String NO_HOLIDAY_ASCRIPTION = "noholidayascription";

    /**
     * 归属模式=班次开始日
     */
    String NHA_MODE_OF_SHIFT_BEGIN_DAY = "A";

    /**
     * 归属模式=班次结束日
     */
    String NHA_MODE_OF_SHIFT_END_DAY = "B";

    /**
     * 归属模式=自定义节点
     */
    String NHA_MODE_OF_SPLIT_POINT_CUSTOM = "C";

    /**
     * 归属模式=自定义节点（分界点时间）
     */
    String NHA_SPLIT_POINT = "nhbegintime";
}
