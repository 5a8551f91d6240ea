/*
 * Builds the context for one step by walking from the step executor to its phase executor and then
 * to the chain executor, copying what the step needs. Each field is set once in the constructor,
 * so the context reflects the chain as it stood at construction, apart from the maps and package
 * it shares.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.datanode.DataPackage;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.common.util.Assert;

/**
 * 默认的张弛上下文
 * @param <T>
 */
public class TieContextDefault<T extends ITieDataNode<T>> implements TieContext<T> {
    private final TieStepIdentity tieStepIdentity;
    private final TieRequest tieRequest;
    private final DataPackage<T> dataPackage;
    private final TieVariable tieVariable;
    private final Map<String, Object> initParams;
    private final AttSubject.AttSubjectEntry attSubjectEntry; // 考勤制度实体

    /**
     * The step must already be attached to a phase, and the phase to a chain; either link missing
     * fails the asserts below.
     */
    public TieContextDefault(TieStepExecutor<T> stepExecutor) {
        TiePhaseExecutor<T> phaseExecutor = stepExecutor.getPhaseExecutor();
        Assert.nonNull(phaseExecutor, "phaseExecutor");
        TieChainExecutor<T> chainExecutor = phaseExecutor.getChainExecutor();
        Assert.nonNull(chainExecutor, "chainExecutor");

        // A new wrapper over the chain, so node reads go through the chain rather than through a
        // copy.
        DataPackage<T> dataPackage = new WrappedDataPackage<>(chainExecutor);
        // Layers variables from broadest to narrowest: engine, line, then the chain's, phase's and
        // step's own executor variables; VScope later picks one layer.
        TieVariable tieVariable = new TieVariable(chainExecutor.getEngineVariable(),
                chainExecutor.getLineVariable(),
                chainExecutor.getExecutorVariable(),
                phaseExecutor.getExecutorVariable(),
                stepExecutor.getExecutorVariable());
        tieStepIdentity = stepExecutor.getStepIdentity();
        attSubjectEntry = chainExecutor.getAttSubjectEntry();
        tieRequest = chainExecutor.getTieRequest();
        this.dataPackage = dataPackage;
        this.tieVariable = tieVariable;
        // Shares the chain's init-params map itself.
        this.initParams = chainExecutor.getInitParams();
    }

    @Override
    public AttSubject.AttSubjectEntry getAttSubjectEntry() {
        return attSubjectEntry;
    }

    @Override
    public TieRequest getRequest() {
        return tieRequest;
    }

    @Override
    public DataPackage<T> getDataPackage() {
        return dataPackage;
    }

    @Override
    public TieVariable getTieVariable() {
        return tieVariable;
    }

    @Override
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    @Override
    public TieStepIdentity getTieStepIdentity() {
        return tieStepIdentity;
    }

    @Override
    public String toString() {
        return "TieContextDefault{" +
                "tieStepIdentity=" + tieStepIdentity +
                ", attPersonTieRange=" + attSubjectEntry +
                ", tieRequest=" + tieRequest +
                ", dataPackage=" + dataPackage +
                ", tieVariable=" + tieVariable +
                ", initParams=" + initParams +
                '}';
    }
}
