/*
 * Contract for the top-level quota executor, which runs the phases of a scheme for one person
 * range entry and one chain date. Beyond the executor lifecycle, it carries the context the phases
 * read: scheme, request, variable maps, alarm target, id service, step factory and person range,
 * most of them supplied through setters before execute. After a run, it exposes the executed phase
 * executors and their phase data results.
 */
package kd.wtc.wtes.business.quota.chain;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeWrapper;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.datanode.QuotaPhaseDataResult;
import kd.wtc.wtes.business.quota.service.IQuotaLineExporter;
import kd.wtc.wtes.business.quota.service.QuotaAlarm;
import kd.wtc.wtes.business.quota.service.QuotaIdService;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * description: 核算链执行器
 *
 */
public interface QuotaChainExecutor<T extends IQuotaDataNode<T>> extends QuotaExecutor<T> {
    QuotaDataPackage<T> makeDataPackage();

    /**
     * Phase executors in the order they were started, including one whose result stopped the
     * chain.
     */
    List<QuotaPhaseExecutor<T>> getExecutedExecutors();

    LocalDate getChainDate();

    void setChainDate(LocalDate chainDate);

    /**
     * Where alarm messages for this chain are sent; in the default implementation this is the line
     * exporter.
     */
    QuotaAlarm getAlarm();

    /**
     * In the default implementation the same exporter is also returned by getAlarm.
     */
    void setLineExporter(IQuotaLineExporter recorder);

    Map<String, Object> getEngineVariable();

    void setEngineVariable(Map<String, Object> refreshVariable);

    void setInitParams(Map<String, Object> initParams);

    Map<String, Object> getInitParams();

    Map<String, Object> getLineVariable();

    void setLineVariable(Map<String, Object> lineVariable);

    AttPersonRange getAttSubjectEntry();

    void setAttSubjectEntry(AttPersonRange attSubjectEntry);

    QuotaRequest getQuotaRequest();

    void setQuotaRequest(QuotaRequest tieRequest);

    TieScheme getQuotaScheme();

    void setQuotaScheme(TieScheme tieScheme);

    void setDataNodeWrapper(QuotaDataNodeWrapper<T> dataNodeWrapper);

    QuotaDataNodeWrapper<T> getDataNodeWrapper();

    void setIdService(QuotaIdService idService);

    QuotaIdService getIdService();

    QuotaStepExecutorUnitFactory<T> getStepExecutorUnitFactory();

    void setStepExecutorUnitFactory(QuotaStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    /**
     * In the default implementation this is built during init, so it is null until execute has
     * started.
     */
    TieSchemeIdentity getSchemeIdentity();

    /**
     * Derived from getExecutedExecutors, giving one result per started phase.
     */
    List<QuotaPhaseDataResult<T>> getPhaseDataResults();

    Long getQoutaTypeId();

    void setQoutaTypeId(Long quotaTypeId);

    void setCircleRestVo(CircleRestVo circleRestVo);

    CircleRestVo getCircleRestVo();
}
