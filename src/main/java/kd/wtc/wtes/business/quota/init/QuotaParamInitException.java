/*
 * The failure type declared by QuotaParamInitializer.init, holding an ErrorCode with its message
 * arguments and, optionally, a wrapped cause.
 */
package kd.wtc.wtes.business.quota.init;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.business.quota.QuotaException;

public class QuotaParamInitException extends QuotaException {

    private static final long serialVersionUID = -6204009876913621416L;

    public QuotaParamInitException(ErrorCode code, Object... messageArgs) {
        super(code, messageArgs);
    }

    public QuotaParamInitException(Throwable cause, ErrorCode code, Object... messageArgs) {
        super(cause, code, messageArgs);
    }
}
