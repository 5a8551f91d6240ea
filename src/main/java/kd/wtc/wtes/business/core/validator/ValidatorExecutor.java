/*
 * Template that runs the engine's validators in three stages: parameter checks on the init
 * parameters alone, line checks for an attendance subject, and chain checks for one subject entry.
 * Each public entry asks the subclass for its validator list and runs it in list order,
 * initialising each validator with the request, engine variables and init parameters before
 * calling validate. The first exception stops the loop and propagates to the caller, so later
 * validators do not run. Elapsed time per validator is logged at debug level, including when
 * validation fails.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.log.TieLogFactory;

/**
 * 初始化校验器执行器
 */
public abstract class ValidatorExecutor {

    /**
     * The logger is created for the concrete subclass, so debug lines carry its class.
     */
    protected final Log log = TieLogFactory.getLog(getClass());
    /**
     * 引擎初始化参数校验
     *
     * @param request
     * @param engineVariable
     * @param initParams
     * @throws TieParamValidatorException
     */
    public void validateParams(TieRequest request, Map<String, Object> engineVariable, Map<String, Object> initParams) throws TieParamValidatorException {
        // Subject and line variables are passed as null, so parameter validators can rely only on
        // the request, engine variables and init parameters.
        doValidate(request, engineVariable, initParams, null, null, getParaValidators());
    }

    /**
     * 引擎初始化校验
     *
     * @param request
     * @param engineVariable
     * @param initParams
     * @throws TieParamValidatorException
     */
    public void validateLine(TieRequest request, Map<String, Object> engineVariable, Map<String, Object> initParams, AttSubject attSubject, Map<String, Object> lineVariable) throws TieParamValidatorException {
        // The line stage adds the subject and its line variables, which line validators read for
        // the attendance person id and date range.
        doValidate(request, engineVariable, initParams, attSubject, lineVariable, getLineValidators());
    }

    /**
     * 引擎链校验
     *
     * @param request
     * @param engineVariable
     * @param initParams
     * @throws TieParamValidatorException
     */
    public void validateTieChain(TieRequest request, Map<String, Object> engineVariable, Map<String, Object> initParams, AttSubject attSubject, Map<String, Object> lineVariable, AttSubject.AttSubjectEntry attSubjectEntry) throws TieParamValidatorException {
        // The chain stage also passes the subject entry, from which chain validators take the
        // person id and current date.
        doTieChainValidate(request, engineVariable, initParams, attSubject, lineVariable, getTieChainValidators(), attSubjectEntry);
    }

    /**
     * 执行校验
     *
     * @param request
     * @param engineVariable
     * @param initParams
     * @param attSubject
     * @param lineVariable
     */
    private void doValidate(TieRequest request, Map<String, Object> engineVariable, Map<String, Object> initParams, AttSubject attSubject, Map<String, Object> lineVariable, List<AbstractTieValidator> validators) {
        for (AbstractTieValidator validator : validators) {
            // Initialising before validate is required because validators read the request,
            // parameters and subject from fields set here.
            validator.initValidator(request, engineVariable, initParams, attSubject, lineVariable);
            long startTime = System.nanoTime();
            try {
                validator.validate();
            } finally {
                if (log.isDebugEnabled()) {
                    log.debug("#TIE# [validatorName {}] [Elapsed {}] #TIE#", validator.getClass().getName(), System.nanoTime() - startTime);
                }
            }
        }
    }

    /**
     * 执行校验
     * @param request
     * @param engineVariable
     * @param initParams
     * @param attSubject
     * @param lineVariable
     * @param validators
     */
    private void doTieChainValidate(TieRequest request, Map<String, Object> engineVariable, Map<String, Object> initParams, AttSubject attSubject, Map<String, Object> lineVariable, List<AbstractTieChainValidator> validators, AttSubject.AttSubjectEntry attSubjectEntry) {
        for (AbstractTieChainValidator validator : validators) {
            // Same order as the other stage, with the subject entry passed so chain validators can
            // read it.
            validator.initValidator(request, engineVariable, initParams, attSubject, lineVariable, attSubjectEntry);
            long startTime = System.nanoTime();
            try {
                validator.validate();
            } finally {
                if (log.isDebugEnabled()) {
                    log.debug("#TIE# [validatorName {}] [Elapsed {}] #TIE#", validator.getClass().getName(), System.nanoTime() - startTime);
                }
            }
        }
    }


    ////////////////////////////////////////// Template Method /////////////////////////////////////

    /**
     * 获取引擎初始化参数校验器
     */
    public abstract List<AbstractTieValidator> getParaValidators();

    /**
     * 获取引擎考勤人校验器
     */
    public abstract List<AbstractTieValidator> getLineValidators();

    /**
     * 获取引擎链校验器
     */
    public abstract List<AbstractTieChainValidator> getTieChainValidators();

    /**
     * 获取配置属性定义的获取引擎初始化类名称
     * @param spTieInitInitialises
     * @return
     */
    public abstract List<String> getTieParamBeanNames(String spTieInitInitialises);

    /**
     * 获取校验器
     * @param initialises
     * @param tieValidatorClass
     * @return
     */
    public abstract List<AbstractTieValidator> getValidators(List<String> initialises, Class<AbstractTieValidator> tieValidatorClass);

    /**
     * 获取链式校验器
     * @param initialises
     * @param tieValidatorClass
     * @return
     */
    public abstract List<AbstractTieChainValidator> getChainValidators(List<String> initialises, Class<AbstractTieChainValidator> tieValidatorClass);
}
