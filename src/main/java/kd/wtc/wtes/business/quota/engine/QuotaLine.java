/*
 * Declares a quota calculation line that runs over data nodes of type T and is stateful,
 * terminable and Runnable through its parent interfaces. The self-referential bound on T makes the
 * router, node wrapper and step executor unit factory all work on the same concrete node type.
 * Callers wire in collaborators through setters, those marked 必填 being required and those marked
 * 非必填 optional, then execute the line as a Runnable. Getters return the attendance subject, router
 * and request context for use by other components.
 */
package kd.wtc.wtes.business.quota.engine;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.chain.QuotaStepExecutorUnitFactory;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.drouter.QuotaDataPackageRouter;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.service.QuotaStateful;
import kd.wtc.wtes.business.quota.service.QuotaTerminable;
import kd.wtc.wtes.business.quota.validator.QuotaValidatorExecutor;

/**
 * 定额计算线
 */
public interface QuotaLine<T extends IQuotaDataNode<T>>
        extends QuotaStateful, QuotaTerminable, Runnable {

    /**
     * Takes the scheme service through the core ITieSchemeService type and has no matching getter
     * here.
     */
    void setQuotaSchemeService(ITieSchemeService quotaSchemeService);

    /**
     * 必填，设置考勤主体
     *
     * @param attSubject 考勤主体
     */
    void setAttSubject(AttPersonRange attSubject);

    /**
     * 获取考勤主体
     *
     * @return 考勤主体
     */
    AttPersonRange getAttSubject();

    /**
     * 必填，设置本次定额计算方案信息
     *
     * @param quotaRequest 定额计算方案信息
     */
    void setQuotaRequest(QuotaRequest quotaRequest);

    /**
     * 非必填，设置引擎变量
     *
     * @param engineVariable 引擎变量
     */
    void setEngineVariable(Map<String, Object> engineVariable);

    /**
     * 非必填，定额计算执行结果加工器
     *
     * @param lineExporter 定额计算执行结果加工器
     */
    void setLineExporter(IQuotaLineExporter lineExporter);

    /**
     * 必填，设置定额计算分包所需的路由器
     *
     * @param dataPackageRouter 定额计算分包路由器
     */
    void setDataPackageRouter(QuotaDataPackageRouter<T> dataPackageRouter);

    /**
     * 必填，设置数据节点包装器
     *
     * @param dataNodeWrapper 数据节点包装器
     */
    void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper);

    /**
     * 必填，设置ID生成器
     *
     * @param idService ID生成器
     */
    void setIdService(QuotaIdService idService);

    /**
     * 必填，设置计算步骤结点执行器单元工厂
     *
     * @param stepExecutorUnitFactory 计算步骤结点执行器单元工厂
     */
    void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    /**
     * 必填，设置初始化参数
     *
     * @param initParams 参数
     */
    void setInitParams(Map<String, Object> initParams);

    /**
     * 必填，设置校验执行器
     *
     * @param validatorExecutor 校验执行器
     */
    void setValidatorExecutor(QuotaValidatorExecutor validatorExecutor);

    /**
     * 必填，设置请求上下文信息
     *
     * @param requestContext 请求上下文
     */
    void setRequestContext(RequestContext requestContext);

    /**
     * Typed with the same T as setDataPackageRouter, so the router returned matches the line's
     * node type.
     */
    QuotaDataPackageRouter<T> getDataPackageRouter();

    /**
     * 获取请求上下文信息
     *
     * @return 请求上下文Context
     */
    RequestContext getRequestContext();

    /**
     * Gives the failure as text rather than as a Throwable.
     */
    String getExceptionStr();
}
