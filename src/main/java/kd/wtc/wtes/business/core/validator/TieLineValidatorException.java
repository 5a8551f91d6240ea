/*
 * Line-level validation exception: it reuses the parameter exception type but carries the line
 * validation error code, so code catching TieParamValidatorException also catches it.
 */
package kd.wtc.wtes.business.core.validator;

import kd.wtc.wtes.business.core.TieEngineErrorCodes;

/**
 * 引擎校验异常
 */
public class TieLineValidatorException extends TieParamValidatorException {

    private static final long serialVersionUID = 480241290031873573L;

    public TieLineValidatorException(String message) {
        super(TieEngineErrorCodes.getLineValidateErr(), message);
    }

}
