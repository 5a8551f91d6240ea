// Stand-in for the Cosmic SDK event before daily results are saved: main/detail rows an extension may edit.
package kd.sdk.wtc.wtes.business.tie.persistent.daily;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContentPersistentExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultRelExt;

public class BeforeSaveDailyDataResultEvent {
    private final List<TieDataResultRelExt> dataResults;
    private final TieContentPersistentExt context;

    public BeforeSaveDailyDataResultEvent(List<TieDataResultRelExt> dataResults, TieContentPersistentExt context) {
        this.dataResults = dataResults;
        this.context = context;
    }

    public List<TieDataResultRelExt> getDataResults() { return dataResults; }
    public TieContentPersistentExt getContext() { return context; }
}
