// Stand-in for the Cosmic SDK event before daily results are saved: main/detail rows an extension may edit.
package kd.sdk.wtc.wtes.business.tie.persistent.daily;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContentPersistentExt;
import kd.sdk.wtc.wtes.business.tie.persistent.utils.TieDataResultRelExt;

public class BeforeSaveDailyDataResultEvent {

    public BeforeSaveDailyDataResultEvent(List<TieDataResultRelExt> dataResults, TieContentPersistentExt context) {
    }

}
