/*
 * Per-person check that the subject's attendance person id is in the set of ids stored under the
 * CERT init parameter. A missing parameter is reported as a parameter error and a missing person
 * as a line error.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 许可校验
 */
public class CertValidator extends AbstractTieLineValidator {

    @Override
    public void validate(){
        //必填校验
        Object object = initParams.get("CERT");
        if (object == null) {
            throw new TieParamValidatorException(ResManager.loadKDString(
                    "许可校验异常，请联系管理员。",
                    "CertValidator_0",
                    "wtc-wtes-business"));
        }
        // The CERT value is cast unchecked to a set of person ids; any other type fails here with
        // a ClassCastException.
        Set<Long> haveCertIds = (Set<Long>) object;
        long attPersonId = this.attSubject.getAttPersonId();
        //取不到有效许可
        if (!haveCertIds.contains(attPersonId)) {
            // Raised as a WtesException with the line validation error code and the message as its
            // only argument, which is the same code TieLineValidatorException carries.
            throw new WtesException(TieEngineErrorCodes.getLineValidateErr(), new Object[]{ResManager.loadKDString(
                    "人员无有效许可。",
                    "CertValidator_1",
                    "wtc-wtes-business")});
        }
    }
}
