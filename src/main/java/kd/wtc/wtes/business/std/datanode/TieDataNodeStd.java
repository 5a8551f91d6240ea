/*
 * Presents one evaluation node by joining a TieDataNodeCore with the TieDataNode held as that
 * core's data. Id, step identity, leaf flags and parent nodes are read from the core, while the
 * evaluation rule, attendance item instances, category, labels and matched rule are read from the
 * extension. The unwrap methods give out the extension either as the same object or as a shallow
 * clone, and castTo narrows this wrapper to a concrete subclass.
 */
package kd.wtc.wtes.business.std.datanode;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.IEntity;
import kd.wtc.wtes.business.core.datanode.ITieDataNode;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 封装了评估步骤上的数据。
 */
public abstract class TieDataNodeStd implements ITieDataNode<TieDataNodeStd>, ITieDataNodeExt<TieDataNodeStd> {
    /**
     * 核心字段，包含各类型的数据节点的公有字段。
     */
    private final TieDataNodeCore<TieDataNodeStd> dataNodeCore;
    /**
     * 扩展了自有类型的字段
     */
    private final TieDataNode ext;

    protected TieDataNodeStd(TieDataNodeCore<TieDataNodeStd> dataNodeCore) {
        this.dataNodeCore = dataNodeCore;
        // The core's data must be a TieDataNode, or construction fails with ClassCastException.
        this.ext = (TieDataNode) dataNodeCore.getData();
    }

    /**
     * 拆箱，并且拷贝，以类型转换为目的。
     *
     * @param clazz 需要转换为
     * @param <T>   拆箱类型，需要相同/派生自 {@link TieDataNode}
     * @return 转换后的复制对象
     */
    public <T extends TieDataNode> T unwrapAndCopyTo(Class<T> clazz) {
        // The clone shares its parent list and label set with the wrapped node, so only reassigned
        // fields become independent; a class that does not match throws ClassCastException.
        return clazz.cast(ext.clone());
    }
    
    public <T extends TieDataNode> T unwrapAndCastTo(Class<T> clazz) {
        // Returns the wrapped instance itself, so changes made through the result show up in this
        // wrapper.
        return clazz.cast(ext);
    }
    

    public TieDataNodeCore<TieDataNodeStd> getDataNodeCore() {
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

    @Override
    public List<TieDataNodeStd> parentDataNodes() {
        // Parents come from the core, not from the extension's own parent list, so the two can
        // differ.
        return dataNodeCore.parentDataNodes();
    }

    @Override
    public EvaluationRuleModel getEvaluationRule() {
        return ext.getEvaluationRule();
    }

    @Override
    public List<AttItemInstance> getAttItemInstances() {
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

    protected TieDataNodeCore<TieDataNodeStd> unwrap() {
        return dataNodeCore;
    }

    /**
     * 父类转换为派生类
     */
    public <T extends TieDataNodeStd> T castTo(Class<T> clz) {
        // A failed check throws a localized KDBizException instead of the plain ClassCastException
        // that clz.cast would raise.
        if (clz.isInstance(this)) {
            return clz.cast(this);
        }
        String message = ResManager.loadKDString("类型转换异常，请检查数据!",
                "TieDataNodeStd_01",
                "wtc-wtes-business",
                new Object[0]);
        throw new KDBizException(message);
    }

    @Override
    public String toString() {
        return "TieDataNodeStd{" +
                "dataNodeCore=" + dataNodeCore +
                ", ext=" + ext +
                '}';
    }

}
