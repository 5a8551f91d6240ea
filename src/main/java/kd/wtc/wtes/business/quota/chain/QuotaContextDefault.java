/*
 * Builds one step's context from its step executor by walking up to the phase and chain executors,
 * then answers every accessor from final fields set in the constructor. The data package is built
 * around the chain executor itself. The variable object is assembled from five executor variable
 * maps, from engine level down to step level. The step executor must already be attached to a
 * phase executor, which must be attached to a chain executor; otherwise construction fails at the
 * asserts.
 */
package kd.wtc.wtes.business.quota.chain;

import java.util.Map;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.common.util.Assert;

public class QuotaContextDefault<T extends IQuotaDataNode<T>> implements QuotaContext<T> {

    private final TieStepIdentity tieStepIdentity;
    private final QuotaRequest tieRequest;
    private final QuotaDataPackage<T> dataPackage;
    private final QuotaVariable tieVariable;
    private final Map<String, Object> initParams;
    private final AttPersonRange attSubjectEntry;

    private final Long quotaTypeId;
    private final CircleRestVo circleRestVo;

    public QuotaContextDefault(QuotaStepExecutor<T> stepExecutor) {
        QuotaPhaseExecutor<T> phaseExecutor = stepExecutor.getPhaseExecutor();
        // The phase executor is checked before it is used to reach the chain executor, so a
        // detached step fails with a named assertion instead of a null dereference.
        Assert.nonNull(phaseExecutor, "phaseExecutor");
        QuotaChainExecutor<T> chainExecutor = phaseExecutor.getChainExecutor();
        Assert.nonNull(chainExecutor, "chainExecutor");

        // Each context gets its own wrapper around the chain executor, rather than sharing one
        // package object between steps.
        QuotaDataPackage<T> dataPackage = new QuotaWrappedDataPackage<>(chainExecutor);
        // Argument order runs from the broadest holder (engine, then line and chain) down to phase
        // and step. The five maps are passed in, not rebuilt here.
        QuotaVariable tieVariable = new QuotaVariable(
            chainExecutor.getEngineVariable(),
            chainExecutor.getLineVariable(),
            chainExecutor.getExecutorVariable(),
            phaseExecutor.getExecutorVariable(),
            stepExecutor.getExecutorVariable()
        );

        this.tieStepIdentity = stepExecutor.getStepIdentity();
        this.attSubjectEntry = chainExecutor.getAttSubjectEntry();
        this.tieRequest = chainExecutor.getQuotaRequest();
        this.dataPackage = dataPackage;
        this.tieVariable = tieVariable;
        this.initParams = chainExecutor.getInitParams();
        this.circleRestVo = chainExecutor.getCircleRestVo();
        this.quotaTypeId = chainExecutor.getQoutaTypeId();
    }

    @Override
    public AttPersonRange getAttSubjectEntry() {
        return attSubjectEntry;
    }

    @Override
    public QuotaRequest getRequest() {
        return this.tieRequest;
    }

    @Override
    public QuotaDataPackage<T> getDataPackage() {
        return this.dataPackage;
    }

    @Override
    public QuotaVariable getQuotaVariable() {
        return this.tieVariable;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return this.initParams;
    }

    @Override
    public TieStepIdentity getQuotaStepIdentity() {
        return this.tieStepIdentity;
    }

    @Override
    public Long getQuotaTypeId() {
        return this.quotaTypeId;
    }

    @Override
    public CircleRestVo getCircleRestVo() {
        return circleRestVo;
    }

    @Override
    public String toString() {
        // circleRestVo is not printed, and attSubjectEntry appears under the label
        // attPersonQuotaRange. The data package and variables use their own toString output.
        return "QuotaContextDefault{" +
                "tieStepIdentity=" + tieStepIdentity +
                ", attPersonQuotaRange=" + attSubjectEntry +
                ", tieRequest=" + tieRequest +
                ", dataPackage=" + dataPackage +
                ", tieVariable=" + tieVariable +
                ", quotaTypeId=" + quotaTypeId +
                ", initParams=" + initParams +
                '}';
    }
}
