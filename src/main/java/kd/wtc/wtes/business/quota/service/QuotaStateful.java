/*
 * Derives status checks from a single QuotaState: success and error compare it against fixed
 * constants, while alive, done and terminating ask the state itself, so getState must not return
 * null for those three.
 */
package kd.wtc.wtes.business.quota.service;

import kd.wtc.wtes.business.quota.QuotaState;

public interface QuotaStateful {

	QuotaState getState();

	default boolean isSuccess() {
		return this.getState() == QuotaState.SUCCESS;
	}

	default boolean isError() {
		return this.getState() == QuotaState.ERROR;
	}

	default boolean isAlive() {
		return this.getState().isAlive();
	}

	default boolean isDone() {
		return this.getState().isDone();
	}

	default boolean isTerminating() {
		return this.getState().isTerminating();
	}
}
