/*
 * When an engine run completes, asks the singleton DataPackageStoreManager to store immediately
 * the data for the finished request's version and sharding index.
 */
package kd.wtc.wtes.business.storage;

import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.engine.TieEngineCallbackEvent;
import kd.wtc.wtes.business.service.ICalFinishAfterProcessService;

public class TieEngineCompletedStoreCallback implements ICalFinishAfterProcessService {

    @Override
    public void completedCallback(TieEngineCallbackEvent callbackEvent) {
        DataPackageStoreManager dataPackageStoreManager = DataPackageStoreManager.getInstance();
        TieRequest tieRequest = callbackEvent.getEngine().getTieRequest();
        dataPackageStoreManager.storeImmediately(tieRequest.getVersion(), tieRequest.getShardingIndex());
    }

}
