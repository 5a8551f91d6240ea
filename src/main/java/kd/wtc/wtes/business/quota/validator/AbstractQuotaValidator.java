/*
 * Holds the state shared by all quota validators: the request, engine variables and init
 * parameters. The executor calls initValidator to fill these before calling validate. Subclasses
 * can also be copied through clone.
 */
package kd.wtc.wtes.business.quota.validator;

import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.common.lang.TypeCloneable;
import kd.wtc.wtes.common.lang.WtesException;

public abstract class AbstractQuotaValidator implements QuotaParaValidator, TypeCloneable<AbstractQuotaValidator> {
  protected Map<String,Object> engineVariable;
  protected Map<String, Object> initParams;
  protected QuotaRequest quotaRequest;

  @Override
  public AbstractQuotaValidator clone() {
    try {
      // Object.clone copies field references, so a clone shares the same request and maps as its
      // source.
      return (AbstractQuotaValidator) super.clone();
    } catch (CloneNotSupportedException e) {
      // Wraps the checked exception so that callers of clone need no handler.
      throw new WtesException(e);
    }
  }

  /**
   * Parameter validators receive null for attSubject and lineVariable. Line validators receive the
   * current person and that person's variables.
   */
  public abstract void initValidator(
      QuotaRequest request,
      Map<String, Object> engineVariable,
      Map<String, Object> initParams, AttPersonRange attSubject, Map<String, Object> lineVariable);

  public QuotaRequest getQuotaRequest() {
    return quotaRequest;
  }

  public void setQuotaRequest(QuotaRequest quotaRequest) {
    this.quotaRequest = quotaRequest;
  }

  public Map<String, Object> getEngineVariable() {
    return engineVariable;
  }

  public void setEngineVariable(Map<String, Object> engineVariable) {
    this.engineVariable = engineVariable;
  }
}
