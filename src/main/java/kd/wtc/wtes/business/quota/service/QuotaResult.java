/*
 * Exposes an optional quota message; hasMessage only checks whether that message is null.
 */
package kd.wtc.wtes.business.quota.service;

import kd.wtc.wtes.common.lang.Nullable;

/**
 * 定额结果
 */
public interface QuotaResult {

    @Nullable
    QuotaMessage getMessage();

    default boolean hasMessage() {
        return getMessage() != null;
    }
}
