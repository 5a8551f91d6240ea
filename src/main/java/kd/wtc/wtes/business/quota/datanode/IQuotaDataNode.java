/*
 * Declares a traceable quota data node with an id, the identity of the step that produced it, and
 * two leaf flags.
 */
package kd.wtc.wtes.business.quota.datanode;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

/**
 * 额度数据节点，参与额度规则执行的数据的最小粒度
 *
 */
public interface IQuotaDataNode<T extends IQuotaDataNode<T>> extends IQuotaTraceable<T> {

    long getId();

    TieStepIdentity getStepIdentity();

    boolean isLeafInPhase();

    boolean isLeaf();

}
