/*
 * Returns formula rule sequences from AttFileFormulaPlanImpl only when the formula grayscale
 * switch is on.
 */
package kd.wtc.wtes.business.ruleengine.init;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.service.AttFileFormulaPlanImpl;

public class FormulaRuleInitializer implements IRuleInitializer {

    @Override
    public Map<Long, TimeSeqBo<FormulaRulePackage>> initRule(Set<Long> ruleIds, InitParam initRequest) {
        if (WTCGrayscaleUtils.isFormulaOpen()) {
            AttFileFormulaPlanImpl attFileFormulaPlan = new AttFileFormulaPlanImpl();
            return attFileFormulaPlan.getFormulaRuleSeq(ruleIds, initRequest);
        }
        // When the switch is off, this empty map is immutable, so callers must not add to the
        // result.
        return Collections.emptyMap();
    }
}
