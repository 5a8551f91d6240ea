/*
 * Exception type for failures while a chain runs, carrying a platform error code plus formatting
 * arguments, with an optional cause.
 */
package kd.wtc.wtes.business.core.chain;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.business.core.TieException;

/** 张弛执行异常
 *
 */
public class TieExecutionException extends TieException {
    private static final long serialVersionUID = -5936958208325094028L;

    public TieExecutionException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }

    /**
     * Keeps the underlying failure as the cause in addition to the error code and arguments.
     */
    public TieExecutionException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(cause, errorCode, args);
    }

}
