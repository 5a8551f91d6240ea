// Stand-in for the Cosmic SDK event before quota cycles are computed: an extension may supply the cycles or ask for none.
package kd.sdk.wtc.wtes.business.qte.init;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.qte.init.model.CircleConfig;
import kd.sdk.wtc.wtes.business.qte.init.model.CircleRest;

public class BeforeQteCycSetInitEvent {
    private List<CircleRest> circleRestValues = new ArrayList<>();
    private boolean emptyCircleTag;

    public BeforeQteCycSetInitEvent(long attPersonId, long attFileBoId, CircleConfig circleConfig,
                                    Map<String, Object> initParams) {
    }

    public List<CircleRest> getCircleRestValues() { return circleRestValues; }
    public boolean isEmptyCircleTag() { return emptyCircleTag; }
}
