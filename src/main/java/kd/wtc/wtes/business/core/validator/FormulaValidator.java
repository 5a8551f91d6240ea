/*
 * Parameter-stage check on the ATT_FOUMULA_INSTANCE init parameter: an absent value raises a fixed
 * initialisation error, and a value that is a TieMessageStd raises that object's message.
 */
package kd.wtc.wtes.business.core.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtes.business.std.TieMessageStd;

/**
 * 考勤计算公式校验器
 */
public class FormulaValidator extends AbstractTieParamValidator {

    @Override
    public void validate() throws TieParamValidatorException {
        //必填校验
        Object object = initParams.get("ATT_FOUMULA_INSTANCE");
        if (object == null) {
            throw new TieParamValidatorException(ResManager.loadKDString(
                    "考勤核算公式初始化异常。",
                    "TieInitializerAttFormula_0",
                    "wtc-wtes-business"));
        }
        // The slot may hold a message object instead of a formula instance; its text becomes the
        // error message.
        if(object instanceof TieMessageStd) {
            TieMessageStd tms = (TieMessageStd)object;
            throw new TieParamValidatorException(tms.getMsg());
        }
    }

}
