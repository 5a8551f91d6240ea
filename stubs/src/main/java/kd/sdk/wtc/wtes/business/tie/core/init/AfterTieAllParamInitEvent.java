// Stand-in for the Cosmic SDK event after all attendance-calculation parameters are loaded; an extension may hand back init data.
package kd.sdk.wtc.wtes.business.tie.core.init;

import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;

public class AfterTieAllParamInitEvent {
    private Object initDataExt;

    public AfterTieAllParamInitEvent(TieRequestExt request, Map<String, Object> initParams) {
    }

    public Object getInitDataExt() { return initDataExt; }
}
