/*
 * Holds one VersionDataPackageStore and one thread pool for each account, version and sharding
 * index, created lazily and shared through concurrent maps. store routes a wrapped package to its
 * store by the package's own version and shard, and storeImmediately asks that store to write at
 * once. clearVersionStoreInstance drops both entries and shuts the pool down, so later lookups
 * create fresh ones. Every key is built from the current RequestContext, so these methods must run
 * on a thread that has one set.
 */
package kd.wtc.wtes.business.storage;

import java.util.Date;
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
import kd.wtc.wtes.business.model.DataPackageInfo;

/**
 * 数据包入库管理器
 */
@SingletonBean
public class DataPackageStoreManager {

    private static Log logger = LogFactory.getLog(DataPackageStoreManager.class);

    /**
     * Store per key, filled by computeIfAbsent so concurrent callers share one instance.
     */
    private final Map<String, VersionDataPackageStore> versionMap = new ConcurrentHashMap<>(16);

    /**
     * Executor per key, using the same keys as versionMap.
     */
    private final Map<String, ExecutorService> poolMap = new ConcurrentHashMap<>(16);

    //引擎结果线程池大小
    private final int ENGINE_POOL_SIZE = WTCAppContextHelper.getProjectParams().getIntValue("tie.data.package.pool.size", Runtime.getRuntime().availableProcessors() + 1);

    //引擎结果线程池名称
    private final String ENGINE_POOL_NAME = WTCAppContextHelper.getProjectParams().getString("tie.data.package.pool.name", "DataPackagePool");

    public DataPackageStoreManager() {
        logger.debug("cpu core: {}", Runtime.getRuntime().availableProcessors());
    }

    /**
     * Resolved through the application context when the class is initialised, not through the
     * public constructor.
     */
    private static final DataPackageStoreManager instance = (DataPackageStoreManager) WTCAppContextHelper.getBean(DataPackageStoreManager.class);
    public static DataPackageStoreManager getInstance() {
        return instance;
    }

    public void store(RecordAndPackageWrapper recordAndPackageWrapper) {
        DataPackageInfo packageInfo = recordAndPackageWrapper.getPackageInfo();
        // The version and shard come from the package itself, so packages of different versions go
        // to different stores.
        VersionDataPackageStore versionDataPackageStore = getVersionDataPackageStore(packageInfo.getVersion(), packageInfo.getShardingIndex());
        versionDataPackageStore.store(recordAndPackageWrapper);
    }

    public void storeImmediately(String version, int shardingIndex) {
        VersionDataPackageStore versionDataPackageStore = getVersionDataPackageStore(version, shardingIndex);
        versionDataPackageStore.storeImmediately();
    }


    public void clearVersionStoreInstance(String version, int shardingIndex) {
        String key = getKey(version, shardingIndex);
        logger.debug("clearVersionStoreInstance key={}", key);
        // Removing the map entries does not flush them, so any buffered data must be written with
        // storeImmediately before this is called.
        versionMap.remove(key);
        ExecutorService executorService = poolMap.remove(key);
        if (executorService != null){
            // shutdown lets already submitted batches finish but accepts no new ones.
            executorService.shutdown();
        }
    }

    private String getKey(String version, int shardingIndex) {
        // Joins account id, version and shard index with underscores, e.g. account 100, version
        // v1, shard 3 gives "100_v1_3", so versions are kept apart per account.
        return RequestContext.get().getAccountId() + '_' + version + '_' + shardingIndex;
    }


    public VersionDataPackageStore getVersionDataPackageStore(String versionId, int shardingIndex) {
        String key = getKey(versionId, shardingIndex);
        logger.debug("getVersionDataPackageStore key={}", key);
        return versionMap.computeIfAbsent(key, value -> new VersionDataPackageStore());
    }

    public ExecutorService getExecutorService(String versionId, int shardingIndex) {
        String key = getKey(versionId, shardingIndex);
        logger.debug("getVersionDataPackageStore key={}", key);
        // The pool name is the configured name plus the key, so each version and shard gets a
        // distinctly named pool.
        return poolMap.computeIfAbsent(key, value -> ThreadPools.newExecutorService(ENGINE_POOL_NAME+key, ENGINE_POOL_SIZE));
    }


    /**
     * 清除指定考勤档案指定日期之后的日期的打散记录
     * @param attFileBoId 考勤档案BoId
     * @param errorDate 起始日期
     */
    public void clearAfterErrorDate(Long attFileBoId, Date errorDate){
        // Uses a new, uncached store, so no buffered state of any version is touched.
        VersionDataPackageStore versionDataPackageStore = new VersionDataPackageStore();
        versionDataPackageStore.clearAfterError(attFileBoId,errorDate);
    }

    /**
     * Like clearAfterErrorDate, this works on a fresh store, not on the keyed ones.
     */
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        VersionDataPackageStore versionDataPackageStore = new VersionDataPackageStore();
        versionDataPackageStore.doCalDataClean(attSubjects, version);
    }
}
