/*
 * Base class for standard quota data nodes; it pairs a QuotaDataNodeCore with the QuotaDataNode
 * payload that the core carries. Structural queries (id, step identity, leaf flags and parents) go
 * to the core. Rule, attendance-item instance, category, label and matched-rule queries go to the
 * payload. The payload is cast once in the constructor, so a core whose data is not a
 * QuotaDataNode fails at construction with a ClassCastException.
 */
package kd.wtc.wtes.business.quota.std;

import java.util.List;

import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.IQuotaDataNodeExt;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNode;
import kd.wtc.wtes.business.quota.datanode.QuotaDataNodeCore;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 标准定额数据节点的公共父类，包装{@link QuotaDataNodeCore}及其{@link QuotaDataNode}数据
 */
public abstract class QuotaDataNodeStd implements IQuotaDataNode<QuotaDataNodeStd>, IQuotaDataNodeExt<QuotaDataNodeStd> {

    /**
     * 类内部可使用
     */
    private final QuotaDataNodeCore<QuotaDataNodeStd> dataNodeCore;

    /**
     * Payload obtained from the core's getData at construction.
     */
    private final QuotaDataNode ext;


    protected QuotaDataNodeStd(QuotaDataNodeCore<QuotaDataNodeStd> dataNodeCore){
        this.dataNodeCore=dataNodeCore;
        ext=(QuotaDataNode)dataNodeCore.getData();
    }

    /**
     * Clones the payload and casts the clone to clazz; if clazz does not match the clone's runtime
     * type, a ClassCastException is thrown.
     */
    public <T extends IQuotaDataNode> T unwrapAndCopyTo(Class<T> clazz){
        return (T)clazz.cast(ext.clone());
    }

    public QuotaDataNodeCore<QuotaDataNodeStd> getDataNodeCore() {
        return dataNodeCore;
    }

    @Override
    public long getId() {
        return dataNodeCore.getId();
    }


    @Override
    public TieStepIdentity getStepIdentity() {
        return dataNodeCore.getStepIdentity();
    }

    @Override
    public boolean isLeafInPhase() {
        return dataNodeCore.isLeafInPhase();
    }

    @Override
    public boolean isLeaf() {
        return dataNodeCore.isLeaf();
    }

    /**
     * The core already returns its parents typed as QuotaDataNodeStd, so no re-wrapping happens
     * here.
     */
    @Override
    public List<QuotaDataNodeStd> parentDataNodes() {
        return dataNodeCore.parentDataNodes();
    }

    @Override
    public List<EvaluationRuleModel> getEvaluationRule() {
        return ext.getEvaluationRule();
    }

    @Override
    public List<QuotaAttItemInstance> getAttItemInstances() {
        return ext.getAttItemInstances();
    }

    @Override
    public String getDataNodeCategory() {
        return ext.getDataNodeCategory();
    }

    @Override
    public LabelSet<ILabel> getLabelSet() {
        return ext.getLabelSet();
    }

    @Override
    public IEntity getMatchedRule() {
        return ext.getMatchedRule();
    }

    /**
     * 解压
     * @return
     */
    protected QuotaDataNodeCore<QuotaDataNodeStd> unwrap(){
        // Used by QuotaDataNodeWrapperStd to turn wrappers back into cores; returns the same core
        // as getDataNodeCore.
        return dataNodeCore;
    }

    @Override
    public String toString() {
        return "QuotaDataNodeStd{" +
                "dataNodeCore=" + dataNodeCore +
                ", ext=" + ext +
                '}';
    }

}
