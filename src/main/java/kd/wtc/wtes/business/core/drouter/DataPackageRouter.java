/*
 * Contract for routers that receive packages of tie data nodes: the request, subject and init
 * parameters arrive through setters, then each package is handed over through commit.
 */
package kd.wtc.wtes.business.core.drouter;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;

/**
 * 考勤智分析引擎输出路由
 *
 */
public interface DataPackageRouter<T extends ITieDataNode<T>> {

    void setTieRequest(TieRequest tieRequest);

    void setAttSubject(AttSubject attSubject);

    void setInitParams(Map<String, Object> initParams);

    void commit(DataPackage<T> tiedataPackage);

    /**
     * Returns null by default, so callers must allow for routers without span data.
     */
    default Map<String, Object> getSpanData() {
        return null;
    }

    default void close() {
    }
}
