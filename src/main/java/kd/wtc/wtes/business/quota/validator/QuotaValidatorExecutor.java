/*
 * Runs the quota validators named in project parameters, in list order. validateParams uses the
 * list under quota.init.paraValidators and passes no person. validateLine uses
 * quota.init.lineValidators for one person and that person's variables. Each validator is
 * initialised immediately before its validate call. An exception from any validator stops the rest
 * and propagates to the caller.
 */
package kd.wtc.wtes.business.quota.validator;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

public class QuotaValidatorExecutor {
  protected final Log log = LogFactory.getLog(QuotaValidatorExecutor.class);

  public void validateParams(QuotaRequest request, Map<String, Object> engineVariable, Map<String, Object> initParams) {
    doValidate(request, engineVariable, initParams, null, null, getParaValidators());
  }


  public void validateLine(QuotaRequest request, Map<String, Object> engineVariable, Map<String, Object> initParams,
      AttPersonRange attSubject, Map<String, Object> lineVariable) {
    doValidate(request, engineVariable, initParams, attSubject, lineVariable, getLineValidators());
  }

  private void doValidate(
      QuotaRequest request,
      Map<String, Object> engineVariable,
      Map<String, Object> initParams, AttPersonRange attSubject, Map<String, Object> lineVariable,
      List<AbstractQuotaValidator> validators) {
    for (AbstractQuotaValidator validator : validators) {
      validator.initValidator(request, engineVariable, initParams, attSubject, lineVariable);
      final long startTime = System.nanoTime();
      // The finally block still logs the elapsed nanoseconds when validate throws.
      try {
        validator.validate();
      } finally {
        if (log.isDebugEnabled()) {
          log.debug("#TIE# [validatorName {}] [Elapsed {}] #TIE#", validator.getClass().getName(),
              System.nanoTime() - startTime);
        }
      }
    }
  }

  /**
   * Bean names and beans are looked up again on every call; nothing is cached here.
   */
  private List<AbstractQuotaValidator> getParaValidators() {
    final List<String> quotaParamBeanNames = getQuotaParamBeanNames("quota.init.paraValidators");
    return getValidators(quotaParamBeanNames, AbstractQuotaValidator.class);
  }

  private List<AbstractQuotaValidator> getLineValidators() {
    final List<String> quotaParamBeanNames = getQuotaParamBeanNames("quota.init.lineValidators");
    return getValidators(quotaParamBeanNames, AbstractQuotaValidator.class);
  }


  @SuppressWarnings("unchecked")
  private List<String> getQuotaParamBeanNames(String spQuotaInitInitialises) {
    // A missing key yields an empty list, so no validators run. A value that is not a List fails
    // the cast with ClassCastException.
    final Object initialises = WTCAppContextHelper.getProjectParams().get(spQuotaInitInitialises);
    if (initialises == null) {
      return Collections.emptyList();
    }
    return (List<String>) initialises;
  }

  private List<AbstractQuotaValidator> getValidators(List<String> initialises,
      Class<AbstractQuotaValidator> quotaValidatorClass) {
    // Each name is resolved as a bean of the base validator type, and the configured order is
    // kept.
    return initialises.stream()
        .map(initializerBeanName -> (AbstractQuotaValidator) WTCAppContextHelper.getBean(initializerBeanName, quotaValidatorClass))
        .collect(Collectors.toList());
  }

}
