// Stand-in for the WTC base module's business exception (kd.wtc.wtbs.common.lang): a KDBizException.
package kd.wtc.wtbs.common.lang;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class WTCBizException extends KDBizException {
    private static final long serialVersionUID = 1L;

    public WTCBizException(String message) {
        super(message);
    }

    public WTCBizException(ErrorCode errorCode, Object... args) {
        super(errorCode, args);
    }
}
