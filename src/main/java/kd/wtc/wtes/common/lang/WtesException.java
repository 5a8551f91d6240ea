/*
 * Base runtime exception of the engine, built on the platform KDException. Constructors that take
 * a cause but no error code route their text through COMMON_ERROR.
 */
package kd.wtc.wtes.common.lang;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * 考勤核算引擎（wtes）的运行异常基类。
 * <p>
 * 既可以携带错误码（消息中的 {0}、{1} 等占位符由参数填充），也可以直接携带消息文本。
 */
public class WtesException extends KDException {

    private static final long serialVersionUID = 2417836905721635471L;

    /**
     * 未指定错误码时使用的通用错误码，消息原样输出
     */
    protected static final ErrorCode COMMON_ERROR = ErrorCode.of("W00000", "WtesException_0", "wtc-wtes-business", "{0}");

    public WtesException(String message) {
        super(message);
    }

    public WtesException(Throwable cause) {
        // The cause's toString becomes the message, and a null cause passes null as the argument
        // instead of failing here.
        super(cause, COMMON_ERROR, cause == null ? null : cause.toString());
    }

    public WtesException(Throwable cause, String message) {
        super(cause, COMMON_ERROR, message);
    }

    public WtesException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public WtesException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
