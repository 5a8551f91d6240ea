/*
 * Exception raised when rule parameter initialisation fails. It passes an ErrorCode and its format
 * arguments to TieException, and the second constructor also keeps the underlying cause.
 */
package kd.wtc.wtes.business.core.init;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.business.core.TieException;

/**
 * description: 規則参数初始化异常
 **/
public class TieParamInitException extends TieException {

    private static final long serialVersionUID = 3450540173943223878L;

    public TieParamInitException(ErrorCode errorCode, Object... objects) {
        super(errorCode, objects);
    }

    public TieParamInitException(Throwable cause, ErrorCode errorCode, Object... objects) {
        super(cause, errorCode, objects);
    }
}
