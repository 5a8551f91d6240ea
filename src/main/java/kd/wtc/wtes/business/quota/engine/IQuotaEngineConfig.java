package kd.wtc.wtes.business.quota.engine;

import java.util.List;

import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouterFactory;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.service.IQuotaExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.std.QuotaDataNodeStd;

public interface IQuotaEngineConfig {
    /**
     * 获取 导出器
     * @return
     */
    IQuotaExporter getExporter();

    /**
     * 获取 定额方案服务
     * @return
     */
    ITieSchemeService getQuotaSchemeService();

    /**
     * 获取 路由 工厂
     * @return
     */
    QuotaDataPackageRouterFactory<QuotaDataNodeStd> getDataPackageRouterFactory();

    /**
     * 获取 考勤档案范围检查器
     * @return
     */
    QuotaRangeChecker getRangeChecker();

    /**
     * 获取 完成后的 回调
     *
     * @return
     */
    List<QuotaEngineCompletedCallback> getCompletedCallbackList();

    /**
     * 获取 引擎的初始化器
     * @return
     */
    List<List<QuotaParamInitializer>> getInitialises();

    /**
     * 获取 数据节点包装
     * @return
     */
    QuotaDataNodeWrapper<QuotaDataNodeStd> getDataNodeWrapper();

    /**
     * 获取 id生成器
     * @return
     */
    QuotaIdService getIdService();

    /**
     * 获取 步骤执行单元工厂
     * @return
     */
    QuotaStepExecutorUnitFactory<QuotaDataNodeStd> getStepExecutorUnitFactory();
}
