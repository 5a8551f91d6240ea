// Stand-in for the Cosmic SDK event after all quota initialisers ran; an extension may hand back its own init data.
package kd.sdk.wtc.wtes.business.qte.init;

import java.util.Map;

import kd.sdk.wtc.wtes.business.qte.QteRequest;

public class AfterQteAllParamInitEvent {
    private Object initDataExt;

    public AfterQteAllParamInitEvent(QteRequest request, Map<String, Object> initParams) {
    }

    public Object getInitDataExt() { return initDataExt; }
}
