/*
 * Marks engine failures caused by business data or configuration. Every constructor passes its
 * arguments unchanged to WtesException, so the error-code handling there applies.
 */
package kd.wtc.wtes.common.lang;

import kd.bos.exception.ErrorCode;

/**
 * 业务异常：由业务数据或业务配置不满足核算要求引起，消息直接面向用户。
 */
public class WtesBizException extends WtesException {

    private static final long serialVersionUID = -3270921436358861204L;

    public WtesBizException(String message) {
        super(message);
    }

    public WtesBizException(Throwable cause) {
        super(cause);
    }

    public WtesBizException(Throwable cause, String message) {
        super(cause, message);
    }

    /**
     * args fill the error code's placeholders in order.
     */
    public WtesBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    public WtesBizException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }
}
