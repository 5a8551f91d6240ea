package kd.wtc.wtes.business.quota;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.common.util.ErrorCodeUtils;

/**
 * 定额异常
 */
public class QuotaException extends Exception {

    /**
     * The field <code>serialVersionUID</code>
     */
    private static final long serialVersionUID = 7971715337645481716L;

    /**
     * 错误码字符串
     */
    private String errorNumber;

    /**
     * 新建一个错误码的新异常
     *
     * @param errorCode 错误码, 不能为空
     * @param objs 额外的一些参数，可选
     */
    public QuotaException(ErrorCode errorCode, Object... objs) {
        super(ErrorCodeUtils.getMessage(errorCode, objs));
        // errorCode must not be null, because getCode is called on it directly.
        this.errorNumber = errorCode.getCode();
    }

    /**
     * 指定错误码以及初始原因的新异常
     *
     * @param cause 异常原因
     * @param errorCode 错误码
     * @param args 额外的参数，可选
     */
    public QuotaException(Throwable cause, ErrorCode errorCode, Object... args) {
        // The message comes from the error code and args, not from the cause.
        super(ErrorCodeUtils.getMessage(errorCode, args), cause);
        this.errorNumber = errorCode.getCode();
    }

    /**
     * This is the code string of the constructor's ErrorCode, kept apart from the formatted
     * message.
     */
    public String getErrorNumber() {
        return errorNumber;
    }
}
