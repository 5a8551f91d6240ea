package kd.wtc.wtes.business.core.validator;

/**
 * Tie参数校验器接口
 */
public interface TieParaValidator {

    /**
     * 校验方法
     * @throws TieParamValidatorException
     */
    void validate() throws TieParamValidatorException;

}
