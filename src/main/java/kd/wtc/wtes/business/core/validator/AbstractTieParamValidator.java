/*
 * Base for validators that check only initialization parameters, not per-line data.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;

/**
 * 参数模式校验器基类
 */
public abstract class AbstractTieParamValidator extends AbstractTieValidator{
    /**
     * Stores just the request, engine variables and init params; attSubject and lineVariable are
     * dropped.
     */
    public void initValidator(TieRequest tieRequest,
                              Map<String, Object> engineVariable,
                              Map<String, Object> initParams,
                              AttSubject attSubject,
                              Map<String, Object> lineVariable) {
        this.tieRequest =tieRequest;
        this.engineVariable = engineVariable;
        this.initParams = initParams;
    }
}
