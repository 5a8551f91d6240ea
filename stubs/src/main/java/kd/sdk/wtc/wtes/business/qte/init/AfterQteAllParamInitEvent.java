// Stand-in for the Cosmic SDK event after all quota initialisers ran; an extension may hand back its own init data.
package kd.sdk.wtc.wtes.business.qte.init;

import java.util.Map;

import kd.sdk.wtc.wtes.business.qte.QteRequest;

public class AfterQteAllParamInitEvent {
    private final QteRequest request;
    private final Map<String, Object> initParams;
    private Object initDataExt;

    public AfterQteAllParamInitEvent(QteRequest request, Map<String, Object> initParams) {
        this.request = request;
        this.initParams = initParams;
    }

    public QteRequest getRequest() { return request; }
    public Map<String, Object> getInitParams() { return initParams; }
    public Object getInitDataExt() { return initDataExt; }
    public void setInitDataExt(Object initDataExt) { this.initDataExt = initDataExt; }
}
