/*
 * Defines how a router is driven: it gets its request, person range and free-form parameters
 * through setters, then receives data packages one at a time through commit. It may report tracing
 * data through getSpanData and release resources in close, both of which do nothing by default.
 */
package kd.wtc.wtes.business.quota.drouter;

import java.util.Map;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * 配额结果转换器
 * 将配额数据包转发到对应的结果处理逻辑
 */
public interface QuotaDataPackageRouter<T extends IQuotaDataNode<T>> {

    /**
     * 设置配额请求
     */
    void setQuotaRequest(QuotaRequest quotaRequest);

    /**
     * 设置考勤人员范围
     */
    void setAttSubject(AttPersonRange attSubject);


    /**
     * 设置初始化参数
     * 说明： T的类型事先不确定，不能直接定义为针对性的参数子类型。
     * 每种类型的路由器中，通过从本Map查找个性化参数项。因此为Map<String,Object>。
     */
    void setInitParams(Map<String,Object> initParams);

    /**
     * 提交一个数据包进行处理
     */
    void commit(QuotaDataPackage<T> dataPackage);

    /**
     * Null by default means the router reports no span; AbstractQuotaDataPackageRouterStd
     * overrides this with its timing data.
     */
    default Map<String, Object> getSpanData() {
        return null;
    }

    /**
     * 默认空实现
     */
    default void close() {
    }
}
