package kd.wtc.wtes.business.core.engine;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.business.report.TieReportDao;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieStateful;
import kd.wtc.wtes.business.core.TieTerminable;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouterFactory;
import kd.wtc.wtes.business.core.exporter.ITieExporter;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;

@SuppressWarnings("rawtypes")
public interface TieEngine<T extends ITieDataNode<T>> extends TieStateful, TieTerminable, Runnable {

    void setRequest(TieRequest request);

    /**
     * 设置核算过程中的信息出口。
     * <p>
     * 核算过程中有许多不同类型的信息需要输出到外部，出口的作用在于解耦外部使用者的具体实现，简化对核心算法和组件的依赖。
     *
     * @param exporter 具体出口实现
     */
    void setExporter(ITieExporter exporter);

    /**
     * 设置本次核算使用的公式方案BO。
     *
     * @param schemeBO 方案BO
     */
    @Deprecated
    default void setSchemeBO(TimeSeqBo<TieScheme> schemeBO) {
    }

    /**
     * 设置本次核算使用的公式方案服务。
     *
     * @param tieSchemeService 公式方案服务
     */
    void setTieSchemeService(ITieSchemeService tieSchemeService);

    /**
     * 设置本次核算使用的数据包路由器配置。
     *
     * @param dataPackageRouterFactory 数据包路由器配置
     */
    void setDataPackageRouterFactory(DataPackageRouterFactory<T> dataPackageRouterFactory);

    /**
     * 设置本次核算结束后的回调函数。
     *
     * @param completedCallback 回调函数
     */
    void setCompletedCallback(@Nullable TieEngineCompletedCallback completedCallback);

    /**
     * 设置本次核算的人员日期范围检查器。
     *
     * @param rangeChecker 范围检查器
     */
    void setRangeChecker(TieRangeChecker rangeChecker);

    /**
     * 设置本次核算使用的参数初始器。
     *
     * @param initialises 初始器列表
     */
    void setInitialises(@Nullable List<List<TieParamInitializer>> initialises);

    /**
     * 设置本次核算使用的数据节点包装器。
     *
     * @param dataNodeWrapper 节点包装器
     */
    void setDataNodeWrapper(TieDataNodeWrapper<T> dataNodeWrapper);

    /**
     * 设置本次核算使用的Id服务。
     *
     * @param idService Id服务
     */
    void setIdService(TieIdService idService);

    /**
     * 设置本次核算使用的步骤执行单元工厂。
     *
     * @param stepExecutorUnitFactory 执行单元工厂
     */
    void setStepExecutorUnitFactory(TieStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    /**
     * 获取本次核算使用的初始化参数。
     *
     * @return 初始化参数
     */
    Map<String, Object> getInitParams();

    /**
     * 设置校验执行器，各个引擎子类可自己实现校验逻辑
     * @param validatorExecutor 校验执行器
     */
    void setValidatorExecutor(ValidatorExecutor validatorExecutor);

    TieRequest getTieRequest();

    List<AttSubject> getAttSubjects();

    Map<AttSubject.AttFileBo, LocalDate> getLastTieDateMap();

    Map<AttSubject.AttFileBo, LocalDate> getErrorDateMap();

    void setReportDao( TieReportDao reportDao);

    void setRequestContext(RequestContext requestContext);

    RequestContext getRequestContext();

    ITieExporter getExporter();

    DataPackageRouterFactory<T> getDataPackageRouterFactory();

}
