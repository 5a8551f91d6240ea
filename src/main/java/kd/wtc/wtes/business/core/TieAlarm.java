/*
 * Gives alarm producers one abstract sink, `alarm(level, msg)`, and builds the other overloads on
 * it. They take a message object or an error code and format the code as a "[code]:message"
 * prefix.
 */
package kd.wtc.wtes.business.core;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.util.Assert;
import kd.wtc.wtes.common.util.ErrorCodeUtils;

/**
 * hr-wtc-wtes
 * 告警
 */
public interface TieAlarm {

    /**
     * 核心业务告警
     */
    void alarm(TieMsgLevel msgLevel, String msg);

    /**
     * 通用告警
     */
    default void alarm(TieMessage message) {
        // Unpacks the message object into level and text for the core method.
        this.alarm(message.getMsgLevel(), message.getMsg());
    }

    /**
     * 带错误代码告警
     */
    default void alarm(TieMsgLevel msgLevel, ErrorCode errorCode, Object... args) {

        // Level and code are checked before formatting, so a missing one fails here instead of
        // producing a half-built text.
        Assert.nonNull(msgLevel, "msgLevel");
        Assert.nonNull(errorCode, "errorCode");
        // With code "E001" and a resolved message "bad", the sink receives "[E001]:bad".
        alarm(msgLevel,
                "[" +
                        errorCode.getCode() +
                        "]:" +
                        ErrorCodeUtils.getMessage(errorCode, args));
    }

    /**
     * 带错误代码告警
     * 当不能出现@errorCode时，可以直接使用此方法告警
     */
    default void alarm(TieMsgLevel msgLevel, String errorNumber, @Nullable String errorMsg) {
        // Only the number must be non-blank; a null message is allowed.
        Assert.nonNull(msgLevel, "msgLevel");
        Assert.notBlank(errorNumber, "errorNumber");
        // A null message is concatenated as the text "null", giving "[E001]:null".
        alarm(msgLevel,
                "[" +
                        errorNumber +
                        "]:" +
                        errorMsg);
    }
}
