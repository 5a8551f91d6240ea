/*
 * Holds the string keys under which the quota engine's project parameters and registered beans are
 * looked up, grouped by initialisers, engine type, range checker, thread pools, default beans,
 * validators and callbacks.
 */
package kd.wtc.wtes.business.quota.engine;

/**
 * Description 定额引擎参数
 */
public interface QuotaEngineParamsStd {

    // region 初始化校验器
    String SP_TIE_INIT_INITIALISES = "quota.init.initialises";
    String SP_TIE_INIT_ATT_FILE_PARAM = "quota.init.att.file.param";
    String SP_TIE_INIT_ATT_RULE_PARAM = "quota.init.att.rule.param";
    String SP_TIE_INIT_ATT_BILL_PARAM = "quota.init.att.bill.param";
    // endregion

    // region 引擎
    String BEAN_ENGINE = "quota.engine";
    /**
     * Candidate values for the BEAN_ENGINE parameter.
     */
    String BEAN_ENGINE_SERIALIZED = "SERIALIZED";
    /**
     * Passed as the default when QuotaEngineServiceSupport.buildQuotaEngine reads BEAN_ENGINE; the
     * builder then takes QuotaEngineConcurrent from the application context.
     */
    String BEAN_ENGINE_CONCURRENT = "CONCURRENT";
    // endregion

    // region 范围器
    String BEAN_TIE_RANGE_CHECKER = "quota.range.checker";
    // endregion

    // region 线程池
    String SP_ENGINE_POOL_NAME = "quota.engine.pool.name";
    /**
     * Read once when QuotaEngineServiceSupport is loaded; if absent, the pool size defaults to
     * availableProcessors() + 1.
     */
    String SP_ENGINE_POOL_SIZE = "quota.engine.pool.size";
    String SP_DATA_PACKAGE_POOL_SIZE = "quota.data.package.pool.size";
    /**
     * Pool-size and pool-name keys for data packages; these are separate from the engine pool keys
     * above and are not read by the engine submission class.
     */
    String SP_DATA_PACKAGE_POOL_NAME = "quota.data.package.pool.name";
    String BEAN_ENGINE_EXECUTOR_SERVICE = "quota.engine.executor.service";
    // endregion

    // region 注册的bean
    String BEAN_DATA_PACKAGE_ROUTER_FACTORY_DEFAULT = "quota.data_package.router.factory.default";
    String BEAN_SCHEME_SERVICE_DEFAULT = "quota.scheme.service.default";
    String BEAN_EXPORTER_DEFAULT = "quota.exporter.default";
    String BEAN_DATA_NODE_WRAPPER_DEFAULT = "quota.data_node.wrapper.default";
    String BEAN_DATA_NODE_ID_SERVICE_DEFAULT = "quota.data_node.id.service.default";
    String BEAN_STEP_EXECUTOR_UNIT_FACTORY_DEFAULT = "quota.step.executor.unit.factory.default";
    // endregion

    // region 校验器
    String SP_TIE_INIT_PARA_VALIDATORS = "quota.init.paraValidators";
    String SP_TIE_INIT_LINE_VALIDATORS = "quota.init.lineValidators";
    String SP_TIE_INIT_CHAIN_VALIDATORS = "quota.init.quotaChainValidators";
    // endregion

    // region 引擎回调
    String BEAN_TIE_CALL_BACKLIST = "quota.init.callBackList";
    String BEAN_TIE_DATAPACKAGE_STORELIST = "quota.init.dataPackageStoreList";
    String BEAN_TIE_DATAPACKAGE_STORE_MANAGER = "quota.dataPackage.store.manager";
    String TIE_DATAPACKAGE_STORE_THRESHOLD = "quota.dataPackage.store.threshold";
    String BEAN_TIE_CAL_FINISH_CALL_BACK_LIST = "quota.init.cal.finish.callBackList";
    // endregion

}
