/*
 * Buffers quota record wrappers in memory and, once a configured count is reached, hands a shallow
 * copy of the buffer to an executor chosen by version and sharding index, which runs
 * QuotaDataPackageStoreExecutor with the configured store services. store and storeImmediately are
 * synchronized and share the buffer and the batch counters. The store services are resolved lazily
 * from a project parameter listing bean names and then kept. Callers can collect the futures
 * through getStoreResult, read counts through getCostData, and run every service's cleanup through
 * doCalDataClean.
 */
package kd.wtc.wtes.business.quota.storage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.quota.model.QuotaDataPackageInfo;
import kd.wtc.wtes.business.quota.service.IQuotaDataPackageStoreService;
import kd.wtc.wtes.business.storage.DataPackageStoreManager;
import kd.wtc.wtes.business.storage.DataPackageStoreResult;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 定额记录数据暂存及批量入库管理
 *
 */
public class QuotaVersionDataPackageStore {
    private static Log logger = LogFactory.getLog(QuotaVersionDataPackageStore.class);
    /**
     * 暂存数量达到阈值后批量入库，减少数据库频繁操作
     */
    private static final int DATAPACKAGE_STORE_THRESHOLD_DEFAULT = 600;

    /**
     * Cleared after each submit; only the synchronized methods change it.
     */
    private List<QuotaRecordAndPackageWrapper> localItemCache = new ArrayList<>(10);
    /**
     * Read from the project parameter "tie.dataPackage.store.threshold" in the constructor; it
     * defaults to 600.
     */
    private final int threshold;
    /**
     * 存储服务列表
     */
    private List<IQuotaDataPackageStoreService> serviceList;
    /**
     * Futures are kept for the life of the instance and are never removed here.
     */
    private List<Future<DataPackageStoreResult>> storeResult = new ArrayList<>(16);


    /**
     * 计数
     */
    private int storeBatchNum;
    /**
     * Counts wrappers handed off, while storeBatchNum counts flush attempts.
     */
    private int storeTotalCount;
    /**
     * Zero means no flush has started yet.
     */
    private long firstStartTime;

    public QuotaVersionDataPackageStore() {
        threshold = WTCAppContextHelper.getProjectParams().getInteger("tie.dataPackage.store.threshold",DATAPACKAGE_STORE_THRESHOLD_DEFAULT);
    }

    /**
     * 数据暂存，达到阈值则立即存储。
     *
     * @param recordAndPackageWrapper
     */
    public synchronized void store(QuotaRecordAndPackageWrapper recordAndPackageWrapper) {
        logger.debug("size before {}", localItemCache.size());
        this.toLocalChe(recordAndPackageWrapper);

        // With the default threshold of 600, the 600th buffered wrapper triggers a flush and the
        // buffer is empty afterwards.
        if (localItemCache.size() >= threshold) {
            this.storeImmediately();
        }
        logger.debug("size after {}", localItemCache.size());
    }

    private void toLocalChe(QuotaRecordAndPackageWrapper recordAndPackageWrapper) {
        localItemCache.add(recordAndPackageWrapper);
    }

    /**
     * 立即进行数据保存
     */
    public synchronized void storeImmediately() {
        if (this.isNotEmpty()) {
            // Set only on the first non-empty flush.
            if (firstStartTime == 0) {
                firstStartTime = System.currentTimeMillis();
            }
            List<IQuotaDataPackageStoreService> storeServices = this.getStoreServices();
            //浅拷贝当前暂存数据，供异步存储使用
            List<QuotaRecordAndPackageWrapper> list = (List) ((ArrayList) localItemCache).clone();
            // The first wrapper's version and sharding index choose the executor for the whole
            // batch.
            QuotaDataPackageInfo packageInfo = list.get(0).getPackageInfo();
            ExecutorService executorService = DataPackageStoreManager.getInstance().getExecutorService(packageInfo.getVersion(), packageInfo.getShardingIndex());
            try {
                // The count is added before submit, so a batch whose submit throws is still
                // counted.
                storeTotalCount += localItemCache.size();
                if (storeServices != null) {
                    // The request context is taken on the calling thread and passed to the
                    // executor task, and TaskTracer.wrap wraps the task before it is submitted.
                    storeResult.add(executorService.submit(TaskTracer.wrap(new QuotaDataPackageStoreExecutor(storeServices, list, RequestContext.get()))));
                }

            } catch (Exception ex) {
                logger.warn("storeBatch error", ex);
                // Any failure is logged and rethrown as a KDBizException with an empty code and
                // the original message.
                throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
            } finally {
                // The buffer is cleared and the batch counted even on failure, so a failed batch's
                // wrappers are dropped.
                this.clear();
                storeBatchNum++;
            }
        }
    }

    private void clear() {
        localItemCache.clear();
    }

    /**
     * 获取定额数据存储服务
     *
     * @return storeServices
     */
    private List<IQuotaDataPackageStoreService> getStoreServices() {
        // If the parameter is missing, serviceList stays null, the check below throws, and the
        // lookup is tried again on the next call.
        if (serviceList == null) {
            Object initialises = WTCAppContextHelper.getProjectParams().get("quota.init.dataPackageStoreList");
            if (initialises != null) {
                @SuppressWarnings("unchecked")
                List<String> initializerList = (List<String>) initialises;
                serviceList = initializerList.stream().map(initializerBeanName -> WTCAppContextHelper.getBean(initializerBeanName, IQuotaDataPackageStoreService.class)).collect(Collectors.toList());
            }
        }
        if (CollectionUtils.isEmpty(serviceList)) {
            throw new WtesException("count not get store service by param:tie.init.dataPackageStoreList");
        }
        return serviceList;
    }

    /**
     * Before any flush, startTime is the current time.
     */
    public synchronized Map<String, Object> getCostData() {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        if (firstStartTime == 0) {
            map.put("startTime", System.currentTimeMillis());
        } else {
            map.put("startTime", firstStartTime);
        }
        map.put("storeBatchNum", storeBatchNum);
        map.put("storeTotalCount", storeTotalCount);
        return map;
    }


    private boolean isNotEmpty() {
        return localItemCache.size() > 0;
    }


    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        List<IQuotaDataPackageStoreService> storeServices = this.getStoreServices();
        try {
            if (storeServices != null) {
                // Services run in configured order; a failure in one skips the rest and is
                // rethrown after logging.
                for (IQuotaDataPackageStoreService service : storeServices) {
                    String callbackTag = service.getClass().getName();
                    // Each service's cleanup runs inside a span named by its class, closed when
                    // that call ends.
                    try (Span callbackTagSpan = TaskTracer.newSpan(callbackTag)) {
                        service.doCalDataClean(attSubjects, version);
                    }

                }
            }
        } catch (Exception ex) {
            logger.warn("doCalDataClean error", ex);
            throw ex;
        }
    }

    /**
     * Returns the live list, so later submits show up in it.
     */
    public List<Future<DataPackageStoreResult>> getStoreResult() {
        return storeResult;
    }
}
