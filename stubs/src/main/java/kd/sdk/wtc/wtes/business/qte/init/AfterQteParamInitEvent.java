// Stand-in for the Cosmic SDK event after one quota initialiser ran: its category and the extendable data it produced.
package kd.sdk.wtc.wtes.business.qte.init;

import java.util.Map;

import kd.sdk.wtc.wtbs.common.model.Extendable;

public class AfterQteParamInitEvent {

    public AfterQteParamInitEvent(String category, Extendable initData, QteParamInitRequest request,
                                  Map<String, Object> initParams) {
    }

}
