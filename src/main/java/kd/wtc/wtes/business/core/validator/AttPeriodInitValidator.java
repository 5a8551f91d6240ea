/*
 * Fails when the ATT_PERIOD init parameter is absent, before any subject line is processed.
 */
package kd.wtc.wtes.business.core.validator;

import kd.bos.dataentity.resource.ResManager;

/**
 * 个人考勤期间初始化校验器
 */
public class AttPeriodInitValidator extends AbstractTieParamValidator {

    @Override
    public void validate() {
        Object attPeriod = initParams.get("ATT_PERIOD");
        if (attPeriod == null) {
            throw new TieParamValidatorException(ResManager.loadKDString("缺少必要初始化参数：考勤期间。", "AttPeriodInitValidator_0", "wtc-wtes-business", new Object[0]));
        }
    }

}
