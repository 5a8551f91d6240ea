package kd.wtc.wtes.business.quota.engine;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import kd.bos.context.RequestContext;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouterFactory;
import kd.wtc.wtes.business.quota.init.QuotaParamInitializer;
import kd.wtc.wtes.business.quota.service.IQuotaExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaStateful;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;

/**
 * @Description: 定额引擎接口
 */


public interface QuotaEngine<T extends IQuotaDataNode<T>> extends QuotaStateful, Runnable {

    /**
     * 设置请求
     *
     * @param request 请求
     */
    void setRequest(final QuotaRequest request);

    /**
     * 设置导出器
     *
     * @param exporter 导出器
     */
    void setExporter(final IQuotaExporter exporter);

    /**
     * 设置 数据包路由 工厂
     *
     * @param dataPackageRouterFactory 数据包路由工厂
     */
    void setDataPackageRouterFactory(final QuotaDataPackageRouterFactory<T> dataPackageRouterFactory);

    /**
     * 设置完成后的 回调
     *
     * @param completedCallback 完成后的回调
     */
    void setCompletedCallback(final @Nullable QuotaEngineCompletedCallback completedCallback);

    /**
     * 设置定额项范围检查器
     *
     * @param rangeChecker 范围检查器
     */
    void setRangeChecker(final QuotaRangeChecker rangeChecker);

    /**
     * 定额项初始化器
     *
     * @param initialises 定额项初始化器
     */
    void setInitialises(@Nullable final List<List<QuotaParamInitializer>> initialises);

    /**
     * 设置数据节点包装器
     * @param dataNodeWrapper 数据节点包装器
     */
    void setDataNodeWrapper(final QuotaDataNodeWrapper<T> dataNodeWrapper);


    /**
     * 设置id生成器
     *
     * @param idService
     */
    void setIdService(final QuotaIdService idService);

    /**
     * 获取初始化参数
     *
     * @return
     */
    Map<String, Object> getInitParams();

    /**
     * 获取批次请求
     *
     * @return
     */
    QuotaRequest getQuotaRequest();

    /**
     * 获取人员范围
     *
     * @return
     */
    List<AttPersonRange> getAttSubjects();

    /**
     * 设置请求上下文，框架会根据上下文生成其它上下文
     *
     * @param requestContext 请求上下文
     */
    void setRequestContext(final RequestContext requestContext);

    /**
     * 获取请求上下文
     *
     * @return 请求上下文
     */
    RequestContext getRequestContext();

    /**
     * 获取导出器
     *
     * @return
     */
    IQuotaExporter getExporter();

    /**
     * 设置 步骤执行单元 工厂
     * @param stepExecutorUnitFactory
     */
    void setStepExecutorUnitFactory(final QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    /**
     * 设置校验执执行器
     *
     * @param validatorExecutor
     */
    void setValidatorExecutor(final QuotaValidatorExecutor validatorExecutor);

    /**
     * 设置定额方案服务
     *
     * @param quotaSchemeService
     */
    void setQuotaSchemeService(final ITieSchemeService quotaSchemeService);

    /**
     * 结果件成功的数据节点 Map
     *
     * @return
     */
    Map<Long, LocalDate> getLastQuotaDateMap();

    /**
     * 报错的数据节点 Map
     *
     * @return
     */
    Map<Long, LocalDate> getErrorDateMap();

}
