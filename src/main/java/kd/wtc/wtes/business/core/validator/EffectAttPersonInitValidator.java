/*
 * Parameter-stage check that throws a parameter validation exception when the EFF_ATT_PERINFO init
 * parameter is absent, before any per-person check reads it.
 */
package kd.wtc.wtes.business.core.validator;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤参数校验器
 */
public class EffectAttPersonInitValidator extends AbstractTieParamValidator {

    @Override
    public void validate() {
        //必填校验
        Object attPeriod = initParams.get("EFF_ATT_PERINFO");
        if (attPeriod == null) {
            throw new TieParamValidatorException(ResManager.loadKDString(
                    "缺少必要初始化参数：生效中考勤人。",
                    "EffectAttValidator_0",
                    "wtc-wtes-business"));
        }
    }
}
