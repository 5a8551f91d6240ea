package kd.wtc.wtes.business.quota.service;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.ErrorCodeUtils;

/**
 * 定额引擎警报, 监听定额引擎异常或失败情况
 */
public interface QuotaAlarm {

	/**
	 * 自定义错误输出
	 * @param msgLevel 错误级别
	 * @param msg 错误原因
	 */
	void alarm(QuotaMsgLevel msgLevel, String msg);

	/**
	 * 子类警报,调整不同的alarm方法
	 * @param quotaMessage
	 */
	default void alarm(QuotaMessage quotaMessage) {
		alarm(quotaMessage.getMsgLevel(), quotaMessage.getMsg());
	}

	/**
	 * 自定义错误输出
	 * @param msgLevel 错误级别
	 * @param errorCode 错误码
	 * @param args 用于格式化{@link ErrorCode}消息的参数
	 */
	default void alarm(QuotaMsgLevel msgLevel, ErrorCode errorCode, Object... args) {
		Assert.nonNull(msgLevel, "msgLevel");
		Assert.nonNull(errorCode, "errorCode");
		alarm(msgLevel, String.format("[%s]:%s", errorCode.getCode(), ErrorCodeUtils.getMessage(errorCode, args)));
	}

	/**
	 * 自定义错误输出
	 * @param msgLevel 错误级别
	 * @param errorNumber 错误码
	 * @param errorMsg 错误信息
	 */
	default void alarm(QuotaMsgLevel msgLevel, String errorNumber, @Nullable String errorMsg) {
		Assert.nonNull(msgLevel, "msgLevel");
		Assert.notBlank(errorNumber, "errorNumber");
		alarm(msgLevel, String.format("[%s]:%s", errorNumber, errorMsg));
	}



}
