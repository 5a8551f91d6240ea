/*
 * Collects per-subtask write records in an in-memory list and hands them off in batches to
 * asynchronous store tasks, which run the configured store services on each batch. store appends a
 * record and flushes once the list reaches THRESHOLD, while storeImmediately flushes whatever
 * remains, so a caller should invoke it after the last store or those records are never submitted.
 * The service list is resolved lazily from a project parameter and shared by flushing, error
 * cleanup and data cleanup. Batch count, record count and first flush time feed getCostData, and
 * the futures of submitted batches accumulate for the caller to wait on through getStoreResult.
 */
package kd.wtc.wtes.business.storage;

import java.util.ArrayList;
import java.util.Date;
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
import kd.wtc.wtes.business.model.DataPackageInfo;
import kd.wtc.wtes.business.service.IDataPackageStoreService;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 写表时总的入口类，用于收集数据
 */
public class VersionDataPackageStore {

    private static Log logger = LogFactory.getLog(VersionDataPackageStore.class);

    /**
     * Batch size read from the project parameter, defaulting to 600 records; with the default, the
     * 600th stored record triggers a flush.
     */
    private static final int THRESHOLD = WTCAppContextHelper.getProjectParams().
            getInteger("tie.dataPackage.store.threshold", 600);
    /**
     * Pending records not yet submitted, accessed through the synchronized store and flush
     * methods.
     */
    private List<RecordAndPackageWrapper>  localItemCache = new ArrayList<>(10);
    /**
     * Built once on first use by getStoreServices and reused afterwards.
     */
    private List<IDataPackageStoreService> serviceList;
    /**
     * One future per submitted batch, appended in flush order and never removed here.
     */
    private List<Future<DataPackageStoreResult>> storeResult= new ArrayList<>(16);

    /**
     * storeBatchNum counts flush attempts and storeTotalCount counts the records in them; both
     * rise even when submission throws.
     */
    private int storeBatchNum, storeTotalCount;
    /**
     * Time of the first non-empty flush, zero until one happens.
     */
    private long firstStartTime;

    /**
     * When true, batches go to the shared priority executor instead of an executor chosen by
     * version and sharding index.
     */
    private final boolean usePriorityService = WTCAppContextHelper.getProjectParams().
            getBoolean("tie.data.package.pool.usepriority", false);

    /**
     * 收集子任务的表写数据，如果收集到一定数量的数据后，就直接存入表库
     *
     * @param recordAndPackageWrapper 表数据
     */
    public synchronized void store(RecordAndPackageWrapper recordAndPackageWrapper) {
        logger.debug("size before {}",localItemCache.size());
        toLocalChe(recordAndPackageWrapper);
        // The check uses >= and flushes at once, so the pending list never holds more than
        // THRESHOLD records between calls.
        if (localItemCache.size() >= THRESHOLD) {
            storeImmediately();
        }
        logger.debug("size after {}",localItemCache.size());
    }

    private void toLocalChe(RecordAndPackageWrapper recordAndPackageWrapper) {
        localItemCache.add(recordAndPackageWrapper);
    }

    /**
     * 将已收集的数据直接提交存入表库
     */
    public synchronized void storeImmediately() {
        if (isNotEmpty()) {
            if(firstStartTime == 0L) {
                firstStartTime = System.currentTimeMillis();
            }
            List<IDataPackageStoreService> storeServices = getStoreServices();
            @SuppressWarnings("unchecked")
            List<RecordAndPackageWrapper> list = (List<RecordAndPackageWrapper>) ((ArrayList)localItemCache).clone();
            // Version, sharding index and priority of the first record route the whole batch, so
            // every record in it goes to that record's executor.
            DataPackageInfo packageInfo = list.get(0).getPackageInfo();
            try {
                // Counted before submission, so records from a batch whose submission fails are
                // still included in the total.
                storeTotalCount += localItemCache.size();
                if (storeServices != null) {
                    if (!usePriorityService) {
                        // Executors are looked up per version and sharding index, so batches with
                        // the same pair go to the same executor.
                        ExecutorService executorService = DataPackageStoreManager.getInstance().getExecutorService(packageInfo.getVersion(),
                                packageInfo.getShardingIndex());
                        // TaskTracer.wrap carries tracing into the worker, and the RequestContext
                        // of the calling thread is captured and handed to the task.
                        storeResult.add(executorService.submit(
                                TaskTracer.wrap(new DataPackageStoreExecutor(storeServices, list, RequestContext.get())))
                        );
                    } else {
                        PriorityExecutorService executorService = PriorityExecutorService.getStoreInstance();
                        // The batch priority comes from the first record's package info and is
                        // passed with the task to the priority executor.
                        storeResult.add(executorService.submit(
                                TaskTracer.wrap(new DataPackageStoreExecutor(storeServices, list, RequestContext.get())), packageInfo.getPriority()));
                    }
                }
            } catch (Exception ex) {
                logger.warn("storeBatch error", ex);
                // Any failure is wrapped with the original kept as cause and its message placed in
                // the error code.
                throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
            } finally {
                // Runs whether or not submission succeeded, so a batch that failed to submit is
                // dropped from the pending list rather than resubmitted on the next flush.
                clear();
                storeBatchNum ++ ;
            }
        }
    }

    /**
     * 删除异常日期之后的数据
     *
     * @param attFileBoId 档案Id
     * @param errorDate 异常日期
     */
    public synchronized void clearAfterError(Long attFileBoId, Date errorDate){
        // Every store service deletes the given file's records after errorDate, in list order; the
        // first failure stops the loop and is rethrown as KDBizException.
        List<IDataPackageStoreService> storeServices = getStoreServices();
        logger.warn("clearAfterError attFileBoId={}, errorDate={}", attFileBoId, errorDate);
        try {
            if (storeServices != null) {
                for (IDataPackageStoreService service : storeServices) {
                    long startTime = System.currentTimeMillis();
                    logger.debug("storeServices: {} clearAfterError start ", service.getClass());
                    service.deleteRecordByAttFileBoIdAfterErrorDate(attFileBoId, errorDate);
                    logger.debug("storeServices:{} clearAfterError end ,cost time :{} ",
                            service.getClass(), System.currentTimeMillis()-startTime);
                }
            }
        } catch (Exception ex) {
            logger.warn("clearAfterError error", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        }
    }

    /**
     * 将收集到的表数据清空
     */
    private void clear() {
        localItemCache.clear();
    }


    private List<IDataPackageStoreService> getStoreServices() {
        if (serviceList == null) {
            Object initialises = WTCAppContextHelper.getProjectParams().get("tie.init.dataPackageStoreList");
            if (initialises != null) {
                // The configured names are copied before adding, so the list held by the project
                // parameters is left as it is, and the extension service bean is appended last so
                // it runs after the configured ones.
                List<String> initializerList = new ArrayList<>((List<String>) initialises);
                initializerList.add("kd.wtc.wtes.business.storage.TieDataPackageStoreExtServiceImpl");
                serviceList = initializerList.stream().map(initializerBeanName -> (IDataPackageStoreService) WTCAppContextHelper
                        .getBean(initializerBeanName, IDataPackageStoreService.class))
                        .collect(Collectors.toList());
            }
        }
        // Throws when the parameter is absent or yields no beans, so callers never receive an
        // empty list.
        if (CollectionUtils.isEmpty(serviceList)) {
            throw new WtesException("count not get store service by param:tie.init.dataPackageStoreList");
        }
        return serviceList;
    }

    public synchronized Map<String, Object> getCostData() {
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
        // Before any batch has been flushed, the current time is reported as startTime.
        if(firstStartTime == 0L) {
            map.put("startTime", new Date().getTime());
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

    /**
     * Runs each service's cleanup inside a trace span named after the service class; the first
     * exception is logged and rethrown unchanged, skipping the remaining services.
     */
    public void doCalDataClean(List<AttSubject> attSubjects, String version) {
        List<IDataPackageStoreService> storeServices = getStoreServices();
        try {
            if (storeServices != null) {
                for (IDataPackageStoreService service : storeServices) {
                    String name = service.getClass().getName();
                    try (Span span = TaskTracer.newSpan(name)) {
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
     * Returns the live list, so futures added by later flushes appear in it too.
     */
    public List<Future<DataPackageStoreResult>> getStoreResult() {
        return storeResult;
    }
}
