/*
 * Adapts the generic router contract to the std types. The two inherited default methods cast
 * their arguments to the std classes and forward them to the abstract std methods that
 * implementers supply.
 */
package kd.wtc.wtes.business.std.drouter;

import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.drouter.DataPackageRouter;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public interface DataPackageRouterStd extends DataPackageRouter<TieDataNodeStd> {

    @Override
    default void setTieRequest(TieRequest tieRequest){
        // A request that is not a TieRequestStd fails here with ClassCastException.
        setTieRequestStd((TieRequestStd) tieRequest);
    }

    @Override
    default void commit(DataPackage<TieDataNodeStd> packageT){
        commitStd((DataPackageStd) packageT);
    }

    void setTieRequestStd(TieRequestStd request);

    void commitStd(DataPackageStd packageStd);
}
