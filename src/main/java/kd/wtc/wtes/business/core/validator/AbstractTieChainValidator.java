/*
 * Base for validators that check one line of a subject. Besides the request, engine variables and
 * init params from the parent, it keeps the subject, the line variables and optionally one subject
 * entry. Subclasses read the entry through getAttSubjectEntry to get the person and current date.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;

/**
 * 链条模式校验器基类
 */
public abstract class AbstractTieChainValidator extends AbstractTieValidator{

    protected Map<String, Object> lineVariable;

    protected AttSubject attSubject;

    protected AttSubject.AttSubjectEntry attSubjectEntry;

    /**
     * Leaves attSubjectEntry unchanged, so it stays null on a fresh instance and keeps the copied
     * value on a clone.
     */
    public void initValidator(TieRequest tieRequest,
                              Map<String, Object> engineVariable,
                              Map<String, Object> initParams,
                              AttSubject attSubject,
                              Map<String, Object> lineVariable) {
        this.tieRequest = tieRequest;
        this.engineVariable = engineVariable;
        this.initParams = initParams;
        this.attSubject = attSubject;
        this.lineVariable = lineVariable;
    }

    /**
     * Use this overload for validators that call getAttSubjectEntry, since they dereference the
     * entry without a null check.
     */
    public void initValidator(TieRequest tieRequest,
                              Map<String, Object> engineVariable,
                              Map<String, Object> initParams,
                              AttSubject attSubject,
                              Map<String, Object> lineVariable,
                              AttSubject.AttSubjectEntry attSubjectEntry) {
        this.tieRequest = tieRequest;
        this.engineVariable = engineVariable;
        this.initParams = initParams;
        this.attSubject = attSubject;
        this.lineVariable = lineVariable;
        this.attSubjectEntry = attSubjectEntry;
    }

    public AttSubject.AttSubjectEntry getAttSubjectEntry() {
        return attSubjectEntry;
    }
}
