package kd.wtc.wtes.business.quota.service;

import kd.wtc.wtes.business.quota.QuotaState;

/**
 * 定额状态监听器，监听定额状态改变
 */
public interface QuotaStateListener {

	/**
	 * 定额状态改变
	 */
	void stateChanged(QuotaState oldState, QuotaState newState);
}
