/*
 * Writes an error code and its filled message to a log at warn level as [code]:message.
 */
package kd.wtc.wtes.common.util;

import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;

/**
 * 日志工具：按 "[错误码]:消息" 的格式输出错误码日志
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void warning(Log log, ErrorCode errorCode, Object... args) {
        // A null log or code is ignored, and the message is built only when warn is enabled.
        if (log == null || errorCode == null || !log.isWarnEnabled()) {
            return;
        }
        log.warn(format(errorCode, args));
    }

    private static String format(ErrorCode errorCode, Object... args) {
        return "[" + errorCode.getCode() + "]:" + ErrorCodeUtils.getMessage(errorCode, args);
    }
}
