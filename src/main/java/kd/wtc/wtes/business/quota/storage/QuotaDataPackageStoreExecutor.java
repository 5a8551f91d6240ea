/*
 * Stores one batch of quota records on a worker thread. call first sets the captured request
 * context on the thread. It then passes the same batch to each store service in list order, timing
 * each one in its own trace span nested inside a batch span. An exception from any service stops
 * the remaining services and becomes a failure result carrying the message and the distinct
 * attendance person ids of the batch.
 */
package kd.wtc.wtes.business.quota.storage;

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
import kd.wtc.wtes.business.quota.service.IQuotaDataPackageStoreService;
import kd.wtc.wtes.business.storage.DataPackageStoreResult;

/**
 * 数据包存储执行器
 *
 */
public class QuotaDataPackageStoreExecutor implements Callable<DataPackageStoreResult> {
    private final List<IQuotaDataPackageStoreService> storeServices;
    private final RequestContext requestContext;
    private final List<QuotaRecordAndPackageWrapper> recordAndPackageWrappers;
    private static Log LOG = LogFactory.getLog(QuotaDataPackageStoreExecutor.class);


    public QuotaDataPackageStoreExecutor(List<IQuotaDataPackageStoreService> storeServices, List<QuotaRecordAndPackageWrapper> list, RequestContext requestContext) {
        this.storeServices = storeServices;
        this.recordAndPackageWrappers = list;
        this.requestContext = requestContext;
    }

    @Override
    public DataPackageStoreResult call() throws Exception {
        try {
            // The context captured by the caller is set on this thread before any service runs, so
            // the services see that caller's account and user.
            RequestContext.copyAndSet(requestContext);

            try (Span span = TaskTracer.newSpan(CalcReportConstants.ONCE_STORE_BATCH_TIME)) {
                // Records the batch size, the number of wrappers, on the batch span.
                span.info(CalcReportConstants.STORE_BATCH_NUM, this.recordAndPackageWrappers.size());
                for (IQuotaDataPackageStoreService storeService : storeServices) {
                    long start = System.currentTimeMillis();
                    try (Span s = TaskTracer.newSpan(storeService.getServiceReportNodeName())) {
                        LOG.debug("storeServices: {} storeImmediately start ", storeService.getClass());
                        storeService.storeBatch(recordAndPackageWrappers);
                        LOG.debug("storeServices: {}storeImmediately end ,cost time : {} ", storeService.getClass(), System.currentTimeMillis() - start);
                    }
                }
            }
            // Reached only when every service stored the batch without throwing.
            return DataPackageStoreResult.success();
        } catch (Exception ex) {
            LOG.warn("storeBatch error", ex);
            // Duplicate ids collapse in the set. For example, a batch of three wrappers covering
            // two people reports two ids.
            Set<Long> attPersonId = recordAndPackageWrappers.stream().map(en -> en.getPackageInfo().getAttPersonId()).collect(Collectors.toSet());
            return DataPackageStoreResult.fail(ex.getMessage(),attPersonId );
        }
    }

}
