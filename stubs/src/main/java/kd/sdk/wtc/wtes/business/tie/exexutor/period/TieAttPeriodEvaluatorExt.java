// Stand-in for the Cosmic SDK interface of a customer period-summary step; without an extension it adds no item values.
package kd.sdk.wtc.wtes.business.tie.exexutor.period;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.PeriodAttItemInstanceExt;

public interface TieAttPeriodEvaluatorExt {
    default Map<Long, List<PeriodAttItemInstanceExt>> doEvaluate(TieAttPeriodContextExt context,
                                                                 Map<Long, List<PeriodAttItemInstanceExt>> itemInstances) {
        return Collections.emptyMap();
    }
}
