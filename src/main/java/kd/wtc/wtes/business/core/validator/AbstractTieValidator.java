/*
 * Base of all validators, holding the state their validate methods read: engine variables, init
 * params and the request. Instances are cloned and then filled through initValidator.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.common.lang.TypeCloneable;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 校验器基类
 */
public abstract class AbstractTieValidator implements TieParaValidator, TypeCloneable<AbstractTieValidator> {

    /**
     * 引擎变量表
     */
    protected Map<String, Object> engineVariable;

    /**
     * 初始化参数
     */
    protected Map<String, Object> initParams;

    protected TieRequest tieRequest;


    /**
     * Object.clone makes a shallow copy, so a clone shares the same maps and request until
     * initValidator assigns new ones; the checked CloneNotSupportedException is rethrown as
     * WtesException.
     */
    @Override
    public AbstractTieValidator clone() {
        try {
            return (AbstractTieValidator) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new WtesException(e);
        }
    }

    public TieRequest getTieRequest() {
        return tieRequest;
    }

    public void setTieRequest(TieRequest tieRequest) {
        this.tieRequest = tieRequest;
    }

    public Map<String, Object> getEngineVariable() {
        return engineVariable;
    }

    public void setEngineVariable(Map<String, Object> engineVariable) {
        this.engineVariable = engineVariable;
    }

    /**
     * Each subclass decides which of these arguments it keeps.
     */
    public abstract void initValidator(TieRequest tieRequest,
                                       Map<String, Object> engineVariable,
                                       Map<String, Object> initParams,
                                       AttSubject attSubject,
                                       Map<String, Object> lineVariable);
}
