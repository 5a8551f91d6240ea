package kd.wtc.wtes.business.model.rlra;

/**
* @Description 描述上下班时间的类型：上班时间计划，下班时间计划，核心时段-开始，核心时段-结束，休息-开始，休息-结束
*
*/
public interface CardType {
	/** 上班时间计划 */
	int ONDUTY_SUPPOSED = 1;
	/** 下班时间计划 */
	int OFFDUTY_SUPPOSED = 2;
	/** 休息-开始 */
	int REST_START = 3;
	/** 休息-结束 */
	int REST_END = 4;
	/** 核心时段-开始 */
	int CORE_TIME_START = 5;
	/** 核心时段-结束 */
	int CORE_TIME_END = 6;
	/** 单据加班-开始 */
	int BILL_OT_START = 7;
	/** 单据加班-结束 */
	int BILL_OT_END = 8;
	/** 休假-开始 */
	int BILL_VA_START = 9;
	/** 休假-结束 */
	int BILL_VA_END = 10;
	/** 出差-开始 */
	int BILL_TL_START = 11;
	/** 出差-结束 */
	int BILL_TL_END = 12;
}
