/*
 * Fails when the ATT_FILE init parameter is absent, before any line is processed.
 */
package kd.wtc.wtes.business.core.validator;

import kd.bos.dataentity.resource.ResManager;

/**
 * 考勤档案校验器
 */
public class AttFileValidator extends AbstractTieParamValidator {

    @Override
    public void validate() {
        Object attFileCabinet = initParams.get("ATT_FILE");
        // Only presence is checked, not the value's type.
        if (attFileCabinet == null) {
            throw new TieParamValidatorException(ResManager.loadKDString("缺少必要初始化参数：考勤档案。", "AttFileValidator_0", "wtc-wtes-business", new Object[0]));
        }
    }

}
