/*
 * Contract for quota initializers: init maps a request to a result; category must be non-null.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.common.lang.NotNull;

public interface QuotaParamInitializer {

    /**
     * 初始化参数
     */
    QuotaInitParamResult init(QuotaInitParamRequest request) throws QuotaParamInitException;

    /**
     * 该初始化器所属类别
     */
    @NotNull
    String category();
}
