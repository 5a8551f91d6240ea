/*
 * Lets callers obtain a router for data nodes of type T without naming a router class.
 */
package kd.wtc.wtes.business.quota.drouter;

import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;

/**
 * 结果路由器创建工厂
 */
public interface QuotaDataPackageRouterFactory<T extends IQuotaDataNode<T>> {
    QuotaDataPackageRouter<T> create();
}
