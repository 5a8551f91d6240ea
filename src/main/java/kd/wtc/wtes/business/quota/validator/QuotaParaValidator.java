package kd.wtc.wtes.business.quota.validator;

/**
 * 定额校验参数接口
 */
public interface QuotaParaValidator {
  /**
   * 逻辑检验入口
   */
  void validate();

}
