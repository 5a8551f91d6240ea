/*
 * Holds the string keys under which the accounting engine's project parameters and beans are
 * looked up, covering initializers, engine mode, thread pools, default components, validators,
 * callbacks and data-package storage. Some of them match the literal keys used in
 * TieEngineConfigs: "tie.init.initialises" and "tie.init.callBackList" are read there as raw
 * strings. The grouped-initializer and callback lists are read from these parameters at call time.
 * The two engine-mode values are compared directly against the argument of getEngine.
 */
package kd.wtc.wtes.business.engine;

public interface TieEngineParamsStd {
    /**
     * 考勤核算初始化器
     */
    String SP_TIE_INIT_INITIALISES = "tie.init.initialises";
    /**
     * 考勤核算引擎
     */
    String BEAN_ENGINE = "tie.engine";

    /**
     * TieEngineConfigs.DEFAULT.getEngine compares its argument with this exact value to choose the
     * serialized engine.
     */
    String BEAN_ENGINE_SERIALIZED = "SERIALIZED";
    /**
     * This value is not compared in getEngine; it reaches the concurrent engine only because every
     * value other than SERIALIZED falls through to it.
     */
    String BEAN_ENGINE_CONCURRENT = "CONCURRENT";

    /**
     * 考勤核算范围检查器
     */
    String BEAN_TIE_RANGE_CHECKER = "tie.range.checker";

    /**
     * 引擎线程池（TieEngineContext）名称
     */

    String SP_ENGINE_POOL_NAME = "tie.engine.pool.name";

    /**
     * 引擎线程池（TieEngineContext）大小
     */
    String SP_ENGINE_POOL_SIZE = "tie.engine.pool.size";
    /**
     * 数据包执行线程池大小
     */
    String SP_DATA_PACKAGE_POOL_SIZE = "tie.data.package.pool.size";
    /**
     * 数据包执行线程池是否使用优先级
     */
    String SP_DATA_PACKAGE_POOL_USE_PRIORITY = "tie.data.package.pool.usepriority";

    /**
     * 引擎初始化线程池是否使用优先级
     */
    String SP_INIT_POOL_USE_PRIORITY = "tie.init.pool.usepriority";

    /**
     * 数据包执行线程池名称
     */
    String SP_DATA_PACKAGE_POOL_NAME = "tie.data.package.pool.name";

    /**
     * 引擎线程池（TieEngineContext）执行服务
     */

    String BEAN_ENGINE_EXECUTOR_SERVICE = "tie.engine.executor.service";

    /**
     * 考勤核算当前默认使用的数据包路由器工厂
     */
    String BEAN_DATA_PACKAGE_ROUTER_FACTORY_DEFAULT = "tie.data_package.router.factory.default";
    /**
     * 考勤核算当前默认使用的方案创建器
     */
    String BEAN_SCHEME_SERVICE_DEFAULT = "tie.scheme.service.default";
    /**
     * 考勤核算当前默认使用的结果输出器
     */
    String BEAN_EXPORTER_DEFAULT = "tie.exporter.default";
    /**
     * 考勤核算当前默认使用的数据节点包装器
     */
    String BEAN_DATA_NODE_WRAPPER_DEFAULT = "tie.data_node.wrapper.default";
    /**
     * 考勤核算数据节点ID服务
     */
    String BEAN_DATA_NODE_ID_SERVICE_DEFAULT = "tie.data_node.id.service.default";
    /**
     * 考勤核算步骤执行工厂
     */
    String BEAN_STEP_EXECUTOR_UNIT_FACTORY_DEFAULT = "tie.step.executor.unit.factory.default";
    /**
     * 核算初始化参数验证器
     */
    String SP_TIE_INIT_PARA_VALIDATORS = "tie.init.paraValidators";

    /**
     * 单据行验证器
     */
    String SP_TIE_INIT_LINE_VALIDATORS = "tie.init.lineValidators";
    /**
     * 执行规则配置整体验证
     */
    String SP_TIE_INIT_CHAIN_VALIDATORS = "tie.init.tieChainValidators";
    /**
     * 考勤核算完成回调
     */
    String BEAN_TIE_CALL_BACKLIST = "tie.init.callBackList";
    /**
     * 核算存储
     */

    String BEAN_TIE_DATAPACKAGE_STORELIST = "tie.init.dataPackageStoreList";
    /**
     * 核算存储管理器
     */
    String BEAN_TIE_DATAPACKAGE_STORE_MANAGER = "tie.dataPackage.store.manager";
    /**
     * 核算存储阈值
     */
    String TIE_DATAPACKAGE_STORE_THRESHOLD = "tie.dataPackage.store.threshold";

    /**
     * 单人多天计算完成回调
     */
    String  BEAN_TIE_CAL_FINISH_CALL_BACK_LIST = "tie.init.cal.finish.callBackList";
}
