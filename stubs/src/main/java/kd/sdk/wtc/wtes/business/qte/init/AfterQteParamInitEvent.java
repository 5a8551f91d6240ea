// Stand-in for the Cosmic SDK event after one quota initialiser ran: its category and the extendable data it produced.
package kd.sdk.wtc.wtes.business.qte.init;

import java.util.Map;

import kd.sdk.wtc.wtbs.common.model.Extendable;

public class AfterQteParamInitEvent {
    private final String category;
    private final Extendable initData;
    private final QteParamInitRequest request;
    private final Map<String, Object> initParams;

    public AfterQteParamInitEvent(String category, Extendable initData, QteParamInitRequest request,
                                  Map<String, Object> initParams) {
        this.category = category;
        this.initData = initData;
        this.request = request;
        this.initParams = initParams;
    }

    public String getCategory() { return category; }
    public Extendable getInitData() { return initData; }
    public QteParamInitRequest getRequest() { return request; }
    public Map<String, Object> getInitParams() { return initParams; }
}
