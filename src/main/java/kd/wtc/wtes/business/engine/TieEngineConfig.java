package kd.wtc.wtes.business.engine;

import java.util.List;

import kd.wtc.wtbs.business.report.TieReportDao;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouterFactory;
import kd.wtc.wtes.business.core.engine.TieEngine;
import kd.wtc.wtes.business.core.engine.TieEngineCompletedCallback;
import kd.wtc.wtes.business.core.engine.TieRangeChecker;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * Description: 考勤核算相关的依赖接口
 *
 */
public interface TieEngineConfig {
    /**
     * @return 考勤核算结果结果输出器
     */
    ITieExporter getExporter();

    /**
     * @return 核算方案生成程序
     */
    ITieSchemeService getTieSchemeService();


    /**
     * @return 数据包路由工厂（用来创建路由器）
     */
    DataPackageRouterFactory<TieDataNodeStd> getDataPackageRouterFactory();

    /**
     * @return 考勤核算范围检查器
     */
    TieRangeChecker getRangeChecker();

    /**
     * @return 考勤核算完成回调集合，用于计算后进行某些处理
     */
    List<TieEngineCompletedCallback> getCompletedCallbackList();

    /**
     * @return 考勤核算初始化器集合
     */
    List<List<TieParamInitializer>> getInitialises();

    /**
     *
     * @return 考勤核算数据节点包装类
     */
    TieDataNodeWrapper<TieDataNodeStd> getDataNodeWrapper();

    /**
     * @return 考勤核算数据节点ID服务
     */
    TieIdService getIdService();

    /**
     * @return 考勤核算步骤执行工厂
     */
    TieStepExecutorUnitFactory<TieDataNodeStd> getStepExecutorUnitFactory();

    /**
     * @return 考勤核算输出报告接口
     */
    TieReportDao getReportDao();

    /**
     *
     * @param engineType 引擎类型，并行还是串行
     * @return 考勤核算引擎
     */
    TieEngine<TieDataNodeStd> getEngine(String engineType);

    /**
     * @return 考勤核算验证执行器
     */
    ValidatorExecutor getValidatorExecutor();

    /**
     * @return 考勤核算回调执行容器
     */
    TieEngineCompletedCallback getCallbackExecutor();
}
