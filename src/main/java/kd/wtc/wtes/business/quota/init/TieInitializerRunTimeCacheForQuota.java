/*
 * Builds a new quota runtime cache from the request's attendance person count, its version and its
 * attendance file BO ids, and returns it as a success result under the fixed category
 * QT_RUN_TIME_CACHE.
 */
package kd.wtc.wtes.business.quota.init;

import kd.wtc.wtes.business.quota.model.QuotaRunTimeCache;

/**
 * 假勤初始化加载运行时缓存
 *
 */
public class TieInitializerRunTimeCacheForQuota implements QuotaParamInitializer {

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest)
            throws QuotaParamInitException {
        String version = initRequest.getRequest().getVersion();
        return QuotaInitParamResult.success(QuotaRunTimeCache.of(initRequest.getAttPersonIds().size(), version, initRequest.getRequest().getAttFileBoids()));
    }

    @Override
    public String category() {
        return "QT_RUN_TIME_CACHE";
    }
}
