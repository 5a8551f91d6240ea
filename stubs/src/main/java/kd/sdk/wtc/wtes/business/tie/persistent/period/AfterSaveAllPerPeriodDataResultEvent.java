// Stand-in for the Cosmic SDK event after all period summaries are saved: the saved main/detail rows.
package kd.sdk.wtc.wtes.business.tie.persistent.period;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultRelExt;

public class AfterSaveAllPerPeriodDataResultEvent {

    public AfterSaveAllPerPeriodDataResultEvent(List<TieDataResultRelExt> dataResults, TieAttPeriodContextExt context) {
    }

}
