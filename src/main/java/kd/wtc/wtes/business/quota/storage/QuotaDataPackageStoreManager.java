/*
 * Keeps one buffered QuotaVersionDataPackageStore and one thread pool per account, calculation
 * version and shard, so parallel runs do not share buffers or workers. store routes a wrapper to
 * the store for the version and shard in its package info. storeImmediately flushes that store.
 * clearVersionStoreInstance drops both entries and shuts the pool down. Every key includes the
 * account id of the current request context, so each call must run with a context set.
 */
package kd.wtc.wtes.business.quota.storage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;
import kd.wtc.wtes.business.storage.VersionDataPackageStore;

@SingletonBean
public class QuotaDataPackageStoreManager {
    private static Log logger = LogFactory.getLog(QuotaDataPackageStoreManager.class);
    /**
     * Both maps use the same key. computeIfAbsent on a ConcurrentHashMap gives threads of one run
     * the same store or pool without extra locking.
     */
    private final Map<String, QuotaVersionDataPackageStore> versionMap = new ConcurrentHashMap<>(16);
    private final Map<String, ExecutorService> poolMap = new ConcurrentHashMap<>(16);

    /**
     * When the project parameter is absent, the size defaults to the processor count plus one; for
     * example, 8 processors give 9 threads.
     */
    private final int ENGINE_POOL_SIZE = WTCAppContextHelper.getProjectParams().getIntValue("tie.data.package.pool.size",
            (Runtime.getRuntime().availableProcessors() + 1));
    private final String ENGINE_POOL_NAME = WTCAppContextHelper.getProjectParams()
            .getString("tie.data.package.pool.name", "QuotaDataPackagePool");

    /**
     * Resolved once through the application context, so getInstance always returns that bean.
     */
    private static final QuotaDataPackageStoreManager instance = WTCAppContextHelper.getBean(QuotaDataPackageStoreManager.class);

    public static QuotaDataPackageStoreManager getInstance() {
        return instance;
    }

    /**
     * 存储假期计算明细信息
     *
     * @param wrapper 计算明细及数据包信息
     */
    public void store(QuotaRecordAndPackageWrapper wrapper) {
        QuotaDataPackageInfo quotaDataPackageInfo = wrapper.getPackageInfo();
        QuotaVersionDataPackageStore versionDataPackageStore = getVersionDataPackageStore(quotaDataPackageInfo.getVersion(),
                quotaDataPackageInfo.getShardingIndex());
        versionDataPackageStore.store(wrapper);
    }

    /**
     * 立即存储，不论缓存是否满
     *
     * @param version 计算版本号
     */
    public void storeImmediately(String version, int shardingIndex) {
        // If no store exists yet for the key, an empty one is created first and then flushed.
        QuotaVersionDataPackageStore versionDataPackageStore = getVersionDataPackageStore(version, shardingIndex);
        versionDataPackageStore.storeImmediately();
    }

    public void clearVersionStoreInstance(String version, int shardingIndex) {
        String key = getKey(version, shardingIndex);
        logger.debug("clearVersionStoreInstance key={}", key);
        versionMap.remove(key);
        // shutdown lets queued tasks finish but rejects new ones. A later getExecutorService call
        // for the same key creates a fresh pool.
        ExecutorService executorService = poolMap.remove(key);
        if (executorService != null) {
            executorService.shutdown();
        }
    }

    private String getKey(String version, int shardingIndex) {
        // Joins the account id, version and shard index with underscores, so the same version on
        // another shard or account gets its own store and pool.
        return RequestContext.get().getAccountId() + '_' + version + '_' + shardingIndex;
    }

    public QuotaVersionDataPackageStore getVersionDataPackageStore(String versionId, int shardingIndex) {
        String key = getKey(versionId, shardingIndex);
        logger.debug("getQuotaVersionDataPackageStore key={}", key);
        return versionMap.computeIfAbsent(key, k -> new QuotaVersionDataPackageStore());
    }

    public ExecutorService getExecutorService(String versionId, int shardingIndex) {
        String key = getKey(versionId, shardingIndex);
        logger.debug("getQuotaVersionDataPackageStore key={}", key);
        // The pool is named with the configured prefix followed by the key, and every pool gets
        // ENGINE_POOL_SIZE threads.
        return poolMap.computeIfAbsent(key, k -> ThreadPools.newExecutorService(ENGINE_POOL_NAME + key, ENGINE_POOL_SIZE));
    }

    /**
     * 执行数据清理service
     *
     * @param attSubjects 考勤科目
     * @param version     版本号
     */
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        // Uses a new general VersionDataPackageStore rather than a per-version quota store from
        // versionMap, and keeps no reference to it.
        VersionDataPackageStore versionDataPackageStore = new VersionDataPackageStore();
        versionDataPackageStore.doCalDataClean(attSubjects, version);
    }
}
