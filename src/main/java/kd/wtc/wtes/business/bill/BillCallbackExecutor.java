/*
 * Completion callback for the engine whose handler is empty, so no bill-specific work runs on
 * completion.
 */
package kd.wtc.wtes.business.bill;

import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.core.engine.TieEngineCompletedCallback;

public class BillCallbackExecutor implements TieEngineCompletedCallback {

    @Override
    public void completedCallback(TieEngineCallbackEvent callbackEvent) {
         // 暂未扩展

    }
}
