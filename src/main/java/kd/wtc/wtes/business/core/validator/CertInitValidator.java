/*
 * Parameter-stage check that throws a parameter validation exception when the CERT init parameter
 * is absent, so that the per-person CERT check has a set to read.
 */
package kd.wtc.wtes.business.core.validator;

import kd.bos.dataentity.resource.ResManager;

/**
 * 许可校验
 */
public class CertInitValidator extends AbstractTieParamValidator {

    @Override
    public void validate(){
        //必填校验
        Object cert = initParams.get("CERT");
        if (cert == null) {
            throw new TieParamValidatorException(ResManager.loadKDString(
                    "许可校验异常，请联系管理员。",
                    "CertValidator_0",
                    "wtc-wtes-business"));
        }
    }
}
