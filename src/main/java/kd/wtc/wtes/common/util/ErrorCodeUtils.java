package kd.wtc.wtes.common.util;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

/**
 * 错误码工具
 */
public final class ErrorCodeUtils {

    private ErrorCodeUtils() {
    }

    /**
     * 获取错误码的消息，消息中的 {0}、{1} 等占位符按顺序由参数填充
     *
     * @param errorCode 错误码
     * @param args      消息参数
     * @return 填充后的消息，错误码为 null 时返回 null
     */
    public static String getMessage(ErrorCode errorCode, Object... args) {
        if (errorCode == null) {
            return null;
        }
        return ResManager.fill(errorCode.getMessage(), args);
    }
}
