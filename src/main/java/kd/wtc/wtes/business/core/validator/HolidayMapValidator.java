/*
 * Parameter-stage check that throws a parameter validation exception when the HOLIDAY_MAP init
 * parameter is absent, so that later steps reading it get a value.
 */
package kd.wtc.wtes.business.core.validator;

import kd.bos.dataentity.resource.ResManager;

/**
 * 假期规则校验器
 */
public class HolidayMapValidator extends AbstractTieParamValidator {

    @Override
    public void validate()  {
        //必填校验
        Object holidayMap = initParams.get("HOLIDAY_MAP");
        if (holidayMap == null) {
            throw new TieParamValidatorException(ResManager.loadKDString(
                    "缺少必要初始化参数：假期。",
                    "HolidayMapValidator_0",
                    "wtc-wtes-business"));
        }
    }
}
