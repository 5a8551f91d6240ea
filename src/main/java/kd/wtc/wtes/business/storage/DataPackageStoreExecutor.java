/*
 * Runs one batch of wrapped data packages through each store service in turn, as a Callable that
 * can be handed to a thread pool. The caller's request context is set on the running thread first,
 * and the batch and each service are timed in nested trace spans. Any exception is turned into a
 * failed DataPackageStoreResult that lists the affected attendance person ids, so call itself
 * never throws.
 */
package kd.wtc.wtes.business.storage;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.trace.Span;
import kd.wtc.wtbs.business.task.trace.TaskTracer;
import kd.wtc.wtbs.wtes.common.calreport.CalcReportConstants;
import kd.wtc.wtes.business.service.IDataPackageStoreService;

/**
 * 数据包入库执行器
 */
public class DataPackageStoreExecutor implements Callable<DataPackageStoreResult> {

    /**
     * Services run in list order, and a failure in one skips the services after it.
     */
    private final List<IDataPackageStoreService> storeServices;
    private final RequestContext requestContext;
    /**
     * The same list is passed to every service, so each one sees the whole batch.
     */
    private final List<RecordAndPackageWrapper> recordAndPackageWrappers;
    private static Log LOG = LogFactory.getLog(DataPackageStoreExecutor.class);

    public DataPackageStoreExecutor(List<IDataPackageStoreService> storeServices, List<RecordAndPackageWrapper> list,RequestContext requestContext) {
        this.storeServices = storeServices;
        this.recordAndPackageWrappers = list;
        this.requestContext = requestContext;
    }


    @Override
    public DataPackageStoreResult call() throws Exception {
        try {
            // Installs the context captured from the submitting thread, so that context-dependent
            // code run by the services works on this pool thread.
            RequestContext.copyAndSet(requestContext);
            // 使用TaskTracer的Span来包装
            try (Span storeBatchSpan = TaskTracer.newSpan(CalcReportConstants.ONCE_STORE_BATCH_TIME)) {
                // Records the batch size, i.e. the number of wrappers, on the outer span.
                storeBatchSpan.info(CalcReportConstants.STORE_BATCH_NUM, recordAndPackageWrappers.size());
                for (IDataPackageStoreService service : storeServices) {
                    long startTime = System.currentTimeMillis();
                    // Each service gets its own child span, named by the service, inside the batch
                    // span.
                    try (Span singleStoreSpan = TaskTracer.newSpan(service.getServiceReportNodeName())) {
                        LOG.debug("storeServices: {} storeImmediately start ", service.getClass());
                        service.storeBatch(recordAndPackageWrappers);
                        LOG.debug("storeServices:{}storeImmediately end ,cost time :{} ", service.getClass(), System.currentTimeMillis() - startTime);
                    }
                }
            }
            // An empty service list still gives success.
            return DataPackageStoreResult.success();
        }
        catch (Exception ex){
            LOG.warn("storeBatch error", ex);
            // Collects every wrapper's person id into a set, so duplicates collapse: wrappers for
            // persons 5, 5 and 7 give {5, 7}.
            Set<Long> attPersonId = recordAndPackageWrappers.stream().map(en -> en.getPackageInfo().getAttPersonId()).collect(Collectors.toSet());
            return DataPackageStoreResult.fail(ex.getMessage(), attPersonId);
        }
    }
}
