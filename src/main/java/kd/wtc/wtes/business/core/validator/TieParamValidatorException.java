/*
 * Validation exception for the engine, carrying an error code and message arguments through
 * WtesBizException.
 */
package kd.wtc.wtes.business.core.validator;

import kd.bos.exception.ErrorCode;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * 引擎校验异常
 */
public class TieParamValidatorException extends WtesBizException {

    private static final long serialVersionUID = -7054052438775117132L;

    public TieParamValidatorException(String message) {
        // The message becomes the single argument of the parameter validation error code.
        super(TieEngineErrorCodes.getParamValidateErr(), new Object[]{message});
    }

    /**
     * 支持外界自定义错误码
     * @param errorCode
     * @param args
     */
    protected TieParamValidatorException(ErrorCode errorCode, Object... args) {
        // Lets subclasses and callers in this package choose a different error code, such as the
        // line validation code.
        super(errorCode, args);
    }

}
