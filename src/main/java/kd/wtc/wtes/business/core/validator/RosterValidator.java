/*
 * Parameter-stage check that throws a parameter validation exception when the ROSTER init
 * parameter is absent, before per-person shift checks read it.
 */
package kd.wtc.wtes.business.core.validator;

import kd.bos.dataentity.resource.ResManager;

/**
 * 排班校验器
 */
public class RosterValidator extends AbstractTieParamValidator {

    @Override
    public void validate()  {
        //必填校验
        Object roster = initParams.get("ROSTER");
        if (roster == null) {
            throw new TieParamValidatorException(ResManager.loadKDString(
                    "缺少必要初始化参数：排班表。",
                    "RosterValidator_0",
                    "wtc-wtes-business"));
        }
    }
}
