/*
 * Prepares line validators for one attendance person: initValidator stores the request, the engine
 * and init maps, the person range and the line variables in fields, and each subclass's validate
 * then reads only those fields.
 */
package kd.wtc.wtes.business.quota.validator;

import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * 行数据校验器 抽象类
 * 在行数据校验时,首先使用initValidator方法对validator进行参数设置
 * 然后可在子类使用通用的全局变量，只需关注业务所需参数，
 * 其他参数通过读取筛选后模型的属性对应的值以及内部得到的中间参数
 */
public abstract class AbstractQuotaLineValidator extends AbstractQuotaValidator {
  protected Map<String, Object> lineVariable;
  protected AttPersonRange attSubject;

  /**
   * Each call replaces all five fields, so whatever validate runs next sees only the person passed
   * in most recently.
   */
  @Override
  public void initValidator(QuotaRequest request, Map<String, Object> engineVariable,
      Map<String, Object> initParams, AttPersonRange attSubject,
      Map<String, Object> variable) {
    this.quotaRequest = request;
    this.engineVariable = engineVariable;
    this.initParams = initParams;
    this.attSubject=attSubject;
    this.lineVariable = variable;
  }
}
