/*
 * A tie-run message made of a level and a text. AbstractTieExecutor collects these and passes each
 * one to its alarm.
 */
package kd.wtc.wtes.business.core;

import kd.wtc.wtes.common.util.Strings;

public interface TieMessage {
    TieMsgLevel getMsgLevel();

    String getMsg();

    /**
     * 是否有中间结果，即message不全为空。
     *
     * @return true or false
     */
    default boolean hasMessage() {
        return getMsgLevel() != null && Strings.isNotBlank(getMsg());
    }
}
