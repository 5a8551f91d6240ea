/*
 * Describes a quota message as a level plus its text; hasMessage is true only when a level is set
 * and the text is not blank.
 */
package kd.wtc.wtes.business.quota.service;

import kd.wtc.wtes.business.quota.QuotaMsgLevel;
import kd.wtc.wtes.common.util.Strings;

/**
 * 定额消息
 */
public interface QuotaMessage {

	/**
	 * 消息级别
	 */
	QuotaMsgLevel getMsgLevel();

	/**
	 * 消息主体
	 */
	String getMsg();

	default boolean hasMessage() {
		return this.getMsgLevel() != null && Strings.isNotBlank(getMsg());
	}
}
