// Stand-in for the Cosmic SDK event before quota cycles are computed: an extension may supply the cycles or ask for none.
package kd.sdk.wtc.wtes.business.qte.init;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.qte.init.model.CircleConfig;
import kd.sdk.wtc.wtes.business.qte.init.model.CircleRest;

public class BeforeQteCycSetInitEvent {
    private final long attPersonId;
    private final long attFileBoId;
    private final CircleConfig circleConfig;
    private final Map<String, Object> initParams;
    private List<CircleRest> circleRestValues = new ArrayList<>();
    private boolean emptyCircleTag;

    public BeforeQteCycSetInitEvent(long attPersonId, long attFileBoId, CircleConfig circleConfig,
                                    Map<String, Object> initParams) {
        this.attPersonId = attPersonId;
        this.attFileBoId = attFileBoId;
        this.circleConfig = circleConfig;
        this.initParams = initParams;
    }

    public long getAttPersonId() { return attPersonId; }
    public long getAttFileBoId() { return attFileBoId; }
    public CircleConfig getCircleConfig() { return circleConfig; }
    public Map<String, Object> getInitParams() { return initParams; }
    public List<CircleRest> getCircleRestValues() { return circleRestValues; }
    public void setCircleRestValues(List<CircleRest> circleRestValues) { this.circleRestValues = circleRestValues; }
    public boolean isEmptyCircleTag() { return emptyCircleTag; }
    public void setEmptyCircleTag(boolean emptyCircleTag) { this.emptyCircleTag = emptyCircleTag; }
}
