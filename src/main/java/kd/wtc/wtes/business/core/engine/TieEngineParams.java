package kd.wtc.wtes.business.core.engine;

public interface TieEngineParams {

    //region init
    String BEAN_TIE_INIT_EXECUTOR_SERVICE = "tie.init.executor.service";
    String SP_TIE_INIT_POOL_NAME = "tie.init.pool.name";
    String SP_TIE_INIT_POOL_SIZE = "tie.init.pool.size";
    //endregion

    //region line
    String BEAN_TIE_LINE = "tie.line";
    String BEAN_TIE_LINE_EXECUTOR_SERVICE = "tie.line.executor.service";
    String SP_TIE_LINE_POOL_NAME = "tie.line.pool.name";
    String SP_TIE_LINE_POOL_SIZE = "tie.line.pool.size";
    //endregion

    //region chain
    String BEAN_TIE_CHAIN_EXECUTOR = "tie.chain.executor";
    //endregion

}
