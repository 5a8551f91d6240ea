// Stand-in for the Cosmic SDK event of QteVarConditionResolutionExtPlugin: the variable values by id, which an extension may replace.
package kd.sdk.wtc.wtes.business.qte.varcondition;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class AfterQteResolveVarConditionEvent {
    private final Map<Long, BigDecimal> varValues;

    public AfterQteResolveVarConditionEvent(long attPersonId, long attFileBid, long attFileVid, LocalDate calDate,
                                            Set<Long> varIds, Map<Long, BigDecimal> varValues, Date startDay, Date endDay,
                                            Object initDataExt, Map<String, Object> initParams) {
        this.varValues = varValues;
    }

    public BigDecimal getVarValue(Long varId) {
        return varValues.get(varId);
    }
}
