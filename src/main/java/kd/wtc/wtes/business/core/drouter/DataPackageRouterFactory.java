/*
 * Creates DataPackageRouter instances for node type T.
 */
package kd.wtc.wtes.business.core.drouter;

import kd.wtc.wtes.business.core.datanode.ITieDataNode;

public interface DataPackageRouterFactory<T extends ITieDataNode<T>> {

    DataPackageRouter<T> create();

}
