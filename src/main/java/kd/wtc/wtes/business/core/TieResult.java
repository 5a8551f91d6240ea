package kd.wtc.wtes.business.core;

import kd.wtc.wtes.common.lang.Nullable;

public interface TieResult {

    /**
     * 获取中间结果。
     *
     * @return 中间结果，如果没有中间结果，则返回null。
     */
    @Nullable TieMessage getMessage();

    /**
     * 是否有中间结果。
     *
     * @return true or false
     * @see #getMessage()
     */
    default boolean hasMessage() {
        return getMessage() != null;
    }
}
