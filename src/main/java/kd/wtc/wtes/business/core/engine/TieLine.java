/*
 * Defines a calculation line for one attendance subject. The engine configures it through these
 * setters, runs it as a Runnable, reads its state through TieStateful, and can stop it through
 * TieTerminable. getExceptionStr gives the failure text the engine records in the line's trace
 * span.
 */
package kd.wtc.wtes.business.core.engine;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.TieStateful;
import kd.wtc.wtes.business.core.TieTerminable;
import kd.wtc.wtes.business.core.chain.TieIdService;
import kd.wtc.wtes.business.core.chain.TieStepExecutorUnitFactory;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeWrapper;
import kd.wtc.wtes.business.core.drouter.DataPackageRouter;
import kd.wtc.wtes.business.core.exporter.ITieLineExporter;
import kd.wtc.wtes.business.core.scheme.ITieSchemeService;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.validator.ValidatorExecutor;

public interface TieLine<T extends ITieDataNode<T>> extends TieStateful, TieTerminable, Runnable {

    /**
     * The default does nothing; TieLineDefault does not override it and takes each day's scheme
     * from the ACCOUNT_PLAN init param instead.
     */
    @Deprecated
    default void setTieSchemeBO(TimeSeqBo<TieScheme> tieScheme) {
    }

    void setTieSchemeService(ITieSchemeService tieSchemeService);

    void setAttSubject(AttSubject attSubject);

    AttSubject getAttSubject();

    void setTieRequest(TieRequest tieRequest);

    void setEngineVariable(Map<String, Object> engineVariable);

    void setLineExporter(ITieLineExporter lineExporter);

    void setDataPackageRouter(DataPackageRouter<T> dataPackageRouter);

    void setDataNodeWrapper(TieDataNodeWrapper<T> dataNodeWrapper);

    void setIdService(TieIdService idService);

    void setStepExecutorUnitFactory(TieStepExecutorUnitFactory<T> stepExecutorUnitFactory);

    void setInitParams(Map<String, Object> initParams);

    void setValidatorExecutor(ValidatorExecutor validatorExecutor);

    /**
     * The engine reads the router back after the line has run.
     */
    DataPackageRouter<T> getDataPackageRouter();

    void setRequestContext(RequestContext requestContext);

    RequestContext getRequestContext();

    /**
     * Failure description of the last run; the engine logs it to the line span when isError is
     * true.
     */
    String getExceptionStr();
}
