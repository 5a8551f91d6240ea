/*
 * Quota calculation exception that passes an error code and its format parameters, optionally with
 * a cause, straight to TieException.
 */
package kd.wtc.wtes.business.quota.chain;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.business.core.TieException;

/**
 * 额度计算异常
 **/
public class QuotaExecutionException extends TieException {

    private static final long serialVersionUID = -8085111070108658804L;

    public QuotaExecutionException(ErrorCode errorCode, Object... params) {
        super(errorCode, params);
    }

    public QuotaExecutionException(Throwable cause, ErrorCode errorCode, Object... params) {
        super(cause, errorCode, params);
    }
}
