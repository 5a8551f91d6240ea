/*
 * Contract for an executor that runs one chain for one date and exposes the context that chain
 * needs: the request, scheme, attendance subject entry, engine, line and init variable maps, node
 * wrapper, id service and step factory. The chain date must be set before any run that can reach
 * an ERROR decision, because AbstractTieExecutorsExecutor formats it directly in that case.
 */
package kd.wtc.wtes.business.core.chain;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieAlarm;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.PhaseDataResult;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieSchemeIdentity;

public interface TieChainExecutor<T extends ITieDataNode<T>> extends TieExecutor<T> {
    DataPackage<T> makeDataPackage();

    /**
     * Narrows the executed children to phase executors, so the direct children of a chain are
     * phases.
     */
    List<TiePhaseExecutor<T>> getExecutedExecutors();

    /**
     * Formatted as yyyy-MM-dd in the ERROR warning built by AbstractTieExecutorsExecutor.
     */
    LocalDate getChainDate();

    void setChainDate(LocalDate chainDate);

    TieAlarm getAlarm();

    void setLineExporter(ITieLineExporter lineExporter);

    Map<String, Object> getEngineVariable();

    void setEngineVariable(Map<String, Object> engineVariable);

    void setInitParams(Map<String, Object> initParams);

    Map<String, Object> getInitParams();

    Map<String, Object> getLineVariable();

    void setLineVariable(Map<String, Object> lineVariable);

    AttSubject.AttSubjectEntry getAttSubjectEntry();

    void setAttSubjectEntry(AttSubject.AttSubjectEntry attSubjectEntry);

    TieRequest getTieRequest();

    void setTieRequest(TieRequest tieRequest);

    TieScheme getTieScheme();

    void setTieScheme(TieScheme tieScheme);

    void setDataNodeWrapper(TieDataNodeWrapper<T> dataNodeWrapper);

    TieDataNodeWrapper<T> getDataNodeWrapper();

    void setIdService(TieIdService idService);

    TieIdService getIdService();

    /**
     * Supplies the step executors that the chain's phases run.
     */
    TieStepExecutorUnitFactory<T> getStepExecutorUnitFactory();

    void setStepExecutorUnitFactory(TieStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    TieSchemeIdentity getSchemeIdentity();

    List<PhaseDataResult<T>> getPhaseDataResults();
}
