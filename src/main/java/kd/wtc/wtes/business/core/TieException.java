/*
 * Checked exception whose message ErrorCodeUtils builds from an error code and its arguments; it
 * keeps the code string for getErrorNumber.
 */
package kd.wtc.wtes.business.core;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.common.util.ErrorCodeUtils;

/**
 * the root exception of tie engine.
 **/
public class TieException extends Exception {

    private static final long serialVersionUID = -607461938610646072L;

    private String errorNumber;

    public TieException(ErrorCode errorCode, Object... args) {
        super(ErrorCodeUtils.getMessage(errorCode, args));
        errorNumber = errorCode.getCode();
    }

    public TieException(Throwable cause, ErrorCode errorCode, Object... args) {
        // Chains the underlying cause while the message still comes from the error code.
        super(ErrorCodeUtils.getMessage(errorCode, args), cause);
        errorNumber = errorCode.getCode();
    }

    public String getErrorNumber() {
        return errorNumber;
    }
}
