package kd.wtc.wtes.business.quota.chain;

import java.util.List;

import kd.wtc.wtes.business.quota.service.QuotaResult;

/**
 * 计算步骤的数据结果，表达步骤已执行完毕有了明确的执行结果，数据结果可以为空 {@link List#isEmpty()},表达正常执行后无数据结果
 **/
public interface QuotaDataResult<T> extends QuotaResult {

    /**
     * 获取计算数据结果项
     *
     * @return 额度数据结果项
     */
    List<T> getDataNodes();
}
