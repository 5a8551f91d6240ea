// Stand-in for the Cosmic SDK event before period summaries are saved: main/detail rows an extension may edit.
package kd.sdk.wtc.wtes.business.tie.persistent.period;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultRelExt;

public class BeforeSavePerPeriodDataResultEvent {

    public BeforeSavePerPeriodDataResultEvent(List<TieDataResultRelExt> dataResults, TieAttPeriodContextExt context) {
    }

}
