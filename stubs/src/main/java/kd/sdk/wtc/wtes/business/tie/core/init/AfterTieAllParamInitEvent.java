// Stand-in for the Cosmic SDK event after all attendance-calculation parameters are loaded; an extension may hand back init data.
package kd.sdk.wtc.wtes.business.tie.core.init;

import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;

public class AfterTieAllParamInitEvent {
    private final TieRequestExt request;
    private final Map<String, Object> initParams;
    private Object initDataExt;

    public AfterTieAllParamInitEvent(TieRequestExt request, Map<String, Object> initParams) {
        this.request = request;
        this.initParams = initParams;
    }

    public TieRequestExt getRequest() { return request; }
    public Map<String, Object> getInitParams() { return initParams; }
    public Object getInitDataExt() { return initDataExt; }
    public void setInitDataExt(Object initDataExt) { this.initDataExt = initDataExt; }
}
