/*
 * Fails when the ATT_ITEM_SPEC init parameter is absent.
 */
package kd.wtc.wtes.business.core.validator;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤项目校验器
 */
public class AttItemValidator extends AbstractTieParamValidator {

    @Override
    public void validate() {
        // Only null fails; the object's type and contents are not inspected.
        Object attItemSpecData = initParams.get("ATT_ITEM_SPEC");
        if (attItemSpecData == null) {
            throw new TieParamValidatorException(ResManager.loadKDString("缺少必要初始化参数：考勤项目。", "AttItemValidator_0", "wtc-wtes-business", new Object[0]));
        }
    }
}
