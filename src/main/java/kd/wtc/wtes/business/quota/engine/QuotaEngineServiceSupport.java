/*
 * Owns one process-wide executor for quota engines and a concurrent map from a task/sub-task key
 * to the Future of each engine submitted asynchronously. The pool size and name come from project
 * parameters when the class first loads; a failure there is rethrown as WtesException, so class
 * initialisation fails. submit builds an engine from the config and request, queues it on the pool
 * and records its Future. submitSync builds the same engine but runs it on the calling thread and
 * records nothing. The terminate methods cancel with interruption and drop matching entries,
 * either for one sub-task or for every sub-task of a task.
 */
package kd.wtc.wtes.business.quota.engine;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.threads.ThreadPools;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;
import kd.wtc.wtes.business.quota.std.QuotaEngineCallbackExecutor;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 定额引擎服务
 */
final class QuotaEngineServiceSupport {
    /**
     * For example, 8 available processors give a default pool of 9 threads.
     */
    static final int DEFAULT_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;
    static final int ENGINE_POOL_SIZE;
    static final String DEFAULT_POOL_NAME = "WTC_WTES_QuotaEnginePool";
    static final String ENGINE_POOL_NAME;
    private static final ExecutorService EXECUTOR_SERVICE;
    /**
     * Entries leave the map only through a resubmit of the same key or a terminate; a finished
     * engine's Future stays until then.
     */
    private static final Map<String, Future<?>> TASK_ID2FUTURE_MAP;

    static {
        try {
            ENGINE_POOL_SIZE = WTCAppContextHelper.getProjectParams().getIntValue(
                    QuotaEngineParamsStd.SP_ENGINE_POOL_SIZE, DEFAULT_POOL_SIZE);
            ENGINE_POOL_NAME = WTCAppContextHelper.getProjectParams().getString(
                    QuotaEngineParamsStd.SP_ENGINE_POOL_NAME, DEFAULT_POOL_NAME);
            // 引擎提交线程池
            EXECUTOR_SERVICE =
                    ThreadPools.newExecutorService(ENGINE_POOL_NAME, ENGINE_POOL_SIZE);
        } catch (Exception e) {
            throw new WtesException(e, ResManager.loadKDString("引擎初始化参数加载异常", "QuotaEngineServiceSupport_0",
                    "wtc-wtes-business", new Object[0]));
        }
        // 主任务key:任务引擎
        TASK_ID2FUTURE_MAP = new ConcurrentHashMap<>();
    }

    static void submit(IQuotaEngineConfig engineConfig, QuotaRequestStd request) {

        // Task 12, sub-task 5 gives the key "12_5"; a previous Future under that key is discarded
        // without being cancelled.
        String key = genKey(request.getTaskId(), request.getSubTaskId());

        // 从任务引擎映射中删除旧记录
        TASK_ID2FUTURE_MAP.remove(key);
        QuotaEngine<QuotaDataNodeStd> tieEngine = buildQuotaEngine(engineConfig, request);
        // The engine is a Runnable, so the Future carries no result and serves only for
        // cancellation.
        Future<?> future = EXECUTOR_SERVICE.submit(tieEngine);

        // future进行记录管理
        TASK_ID2FUTURE_MAP.put(key, future);
    }

    static void submitSync(IQuotaEngineConfig engineConfig, QuotaRequestStd request) {
        QuotaEngine<QuotaDataNodeStd> tieEngine = buildQuotaEngine(engineConfig, request);
        // Runs on the current thread with no map entry, so terminate(...) finds nothing to cancel
        // for this run.
        tieEngine.run();
    }

    static void terminate(long taskId, long subTaskId) {

        String key = genKey(taskId, subTaskId);
        terminateInner(key);
    }

    private static void terminateInner(String key) {
        // Returning null from computeIfPresent removes the entry in the same atomic step as
        // cancel(true), which interrupts a running engine; an absent key does nothing.
        TASK_ID2FUTURE_MAP.computeIfPresent(key, (currentKey, future) -> {
            future.cancel(true);
            return null;
        });
    }

    static void terminate(long taskId) {
        String keyPrefix = genKeyPrefix(taskId);
        // The prefix ends in "_", so taskId 1 ("1_") does not match "12_5". Removing entries while
        // streaming keySet is allowed because ConcurrentHashMap iterators are weakly consistent.
        TASK_ID2FUTURE_MAP.keySet().stream()
                .filter(key -> key.startsWith(keyPrefix))
                .forEach(QuotaEngineServiceSupport::terminateInner);
    }

    private static String genKey(long taskId, long subTaskId) {
        return genKeyPrefix(taskId) + subTaskId;
    }

    private static String genKeyPrefix(long taskId){
        return taskId + "_";
    }

    private QuotaEngineServiceSupport() {
    }

    /**
     * 构建定额计算引擎
     *
     * @param engineConfig 配置参数
     * @param quotaRequest 定额计算方案信息
     * @return 定额计算引擎
     */
    private static QuotaEngine<QuotaDataNodeStd> buildQuotaEngine(IQuotaEngineConfig engineConfig, QuotaRequestStd quotaRequest) {

        // 引擎类型参数，当前固定使用并发引擎
        WTCAppContextHelper.getProjectParams().getString(QuotaEngineParamsStd.BEAN_ENGINE,
                QuotaEngineParamsStd.BEAN_ENGINE_CONCURRENT);
        // Each build takes its engine from the application context and casts the raw type to the
        // node-typed QuotaEngine.
        QuotaEngine<QuotaDataNodeStd> engine = (QuotaEngine) WTCAppContextHelper.getBean(QuotaEngineConcurrent.class);
        // 记录子任务派发时间
        quotaRequest.setSubTaskDispatchedTime(LocalDateTime.now());
        // 定额计算分包路由器工厂
        engine.setDataPackageRouterFactory(engineConfig.getDataPackageRouterFactory());
        engine.setExporter(engineConfig.getExporter());

        engine.setRequest(quotaRequest);
        engine.setRangeChecker(engineConfig.getRangeChecker());

        // 初始化校验执行器
        engine.setInitialises(engineConfig.getInitialises());
        engine.setIdService(engineConfig.getIdService());

        engine.setDataNodeWrapper(engineConfig.getDataNodeWrapper());
        engine.setStepExecutorUnitFactory(engineConfig.getStepExecutorUnitFactory());
        // Each engine gets its own validator executor and its own callback executor, wrapping the
        // config's completed-callback list.
        engine.setValidatorExecutor(new QuotaValidatorExecutor());
        engine.setCompletedCallback(new QuotaEngineCallbackExecutor(engineConfig.getCompletedCallbackList()));
        // Captures the submitting thread's RequestContext so that it travels with the engine when
        // it runs on a pool thread.
        engine.setRequestContext(RequestContext.get());
        return engine;
    }


}
