/*
 * Builds tie engines from a TieEngineConfig and runs them either on a shared thread pool or on the
 * caller's thread. The static initializer reads the pool size and name from project parameters
 * once. A concurrent map links each asynchronous run's "taskId_subTaskId" key to its Future.
 * terminate uses that map to cancel one sub-task, or every sub-task of a task, and removes the
 * entries. Both run paths get their engine from buildTieEngine, which picks it by the "tie.engine"
 * parameter and sets every collaborator from the config.
 */
package kd.wtc.wtes.business.engine;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.threads.ThreadPools;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.engine.TieEngine;
import kd.wtc.wtes.business.std.TieRequestStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * <p>引擎服务, 负责提交执行引擎任务</p>
 **/
public final class TieEngineServiceSupport {
    /**
     * Fallback when "tie.engine.pool.size" is not set: a machine reporting 8 processors gets 9
     * threads.
     */
    static final int DEFAULT_POOL_SIZE = Runtime.getRuntime().availableProcessors() + 1;

    /**
     * 线程池大小
     */
    static final int ENGINE_POOL_SIZE;
    static final String DEFAULT_POOL_NAME = "TieEnginePool";

    /**
     * 线程池名称
     */
    static final String ENGINE_POOL_NAME;

    /**
     * 执行服务
     */
    private static final ExecutorService EXECUTOR_SERVICE;

    static {
        // A failure while reading the parameters or creating the pool becomes a WtesException, so
        // class initialization fails and nothing can be submitted.
        try {
            ENGINE_POOL_SIZE = WTCAppContextHelper.getProjectParams()
                .getIntValue("tie.engine.pool.size", DEFAULT_POOL_SIZE);
            ENGINE_POOL_NAME = WTCAppContextHelper.getProjectParams()
                .getString("tie.engine.pool.name", DEFAULT_POOL_NAME);
            EXECUTOR_SERVICE = ThreadPools.newExecutorService(ENGINE_POOL_NAME, ENGINE_POOL_SIZE);
        } catch (Exception e) {
            throw new WtesException(e, ResManager
                .loadKDString("引擎初始化参数加载异常。", "TieEngineServiceSupport_0", "wtc-wtes-business", new Object[] {}));
        }
    }

    /**
     * 任务和任务执行引擎映射
     * key: 任务Id_子任务Id
     * value: 执行这个子任务的执行器
     */
    private static final Map<String, Future<?>> TASK_ID2FUTURE_MAP = new ConcurrentHashMap<>();


    static void submit(final TieEngineConfig engineConfig, final TieRequestStd request) {
        String key = genKey(request.getTaskId(), request.getSubTaskId());

        // 防止无用的旧任务
        TASK_ID2FUTURE_MAP.remove(key);

        // The removal above drops the Future of an earlier run of the same sub-task without
        // cancelling it, so from here on terminate reaches only this new run.
        TieEngine<TieDataNodeStd> tieEngine = buildTieEngine(engineConfig, request);
        Future<?> future = EXECUTOR_SERVICE.submit(tieEngine);
        TASK_ID2FUTURE_MAP.put(key, future);
    }

    /**
     * Runs on the calling thread and registers no Future, so terminate cannot stop it.
     */
    public static void submitSync(final TieEngineConfig engineConfig, final TieRequest request) {
        TieEngine<TieDataNodeStd> tieEngine = buildTieEngine(engineConfig, request);
        tieEngine.run();
    }

    static void terminate(long taskId, long subTaskId) {
        String key = genKey(taskId, subTaskId);
        terminateInner(key);
    }

    private static void terminateInner(String key) {
        // Returning null from computeIfPresent removes the entry in the same atomic step.
        // cancel(true) interrupts the worker if the engine is already running. An unknown key does
        // nothing.
        TASK_ID2FUTURE_MAP.computeIfPresent(key, (key0, future) -> {
            future.cancel(true);
            return null;
        });
    }

    /**
     * 退出这个任务的所有子任务执行
     *
     * @param taskId 任务Id
     */
    static void terminate(long taskId) {
        // The trailing underscore keeps task 12 from matching sub-tasks of task 123, whose keys
        // start with "123_" rather than "12_".
        String keyPrefix = genKeyPrefix(taskId);
        TASK_ID2FUTURE_MAP.keySet().stream()
            .filter(key -> key.startsWith(keyPrefix))
            .forEach(TieEngineServiceSupport::terminateInner);
    }

    private static String genKey(long taskId, long subTaskId) {
        return genKeyPrefix(taskId) + subTaskId;
    }

    private static String genKeyPrefix(long taskId) {
        return taskId + "_";
    }

    private TieEngineServiceSupport() {
    }

    public static TieEngine<TieDataNodeStd> buildTieEngine(final TieEngineConfig engineConfig, final TieRequest request) {
        // Falls back to the "CONCURRENT" engine key when "tie.engine" is not configured.
        String serialized = WTCAppContextHelper.getProjectParams().getString("tie.engine", "CONCURRENT");
        TieEngine<TieDataNodeStd> engine = engineConfig.getEngine(serialized);

        // 这里实现赋值
        request.setSubTaskDispatchedTime(LocalDateTime.now());
        engine.setDataPackageRouterFactory(engineConfig.getDataPackageRouterFactory());
        engine.setExporter(engineConfig.getExporter());
        engine.setRequest(request);
        engine.setRangeChecker(engineConfig.getRangeChecker());
        engine.setTieSchemeService(engineConfig.getTieSchemeService());
        engine.setInitialises(engineConfig.getInitialises());
        engine.setIdService(engineConfig.getIdService());
        engine.setDataNodeWrapper(engineConfig.getDataNodeWrapper());
        engine.setStepExecutorUnitFactory(engineConfig.getStepExecutorUnitFactory());
        engine.setValidatorExecutor(engineConfig.getValidatorExecutor());
        engine.setCompletedCallback(engineConfig.getCallbackExecutor());
        engine.setReportDao(engineConfig.getReportDao());
        // Captures the RequestContext of the thread building the engine. For submit, that is the
        // caller, not the pool thread that later runs the engine.
        engine.setRequestContext(RequestContext.get());

        return engine;
    }
}
