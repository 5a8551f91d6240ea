/*
 * Returns a new console router on each create call, so each router keeps its own commit count.
 */
package kd.wtc.wtes.business.core.drouter;

import kd.wtc.wtes.business.core.datanode.ITieDataNode;

public class DataPackageRouterFactoryConsole<T extends ITieDataNode<T>> implements DataPackageRouterFactory<T> {

    @Override
    public DataPackageRouter<T> create() {
        return new DataPackageRouterConsole<>();
    }

}
