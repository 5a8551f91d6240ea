package kd.wtc.wtes.business.core.datanode;

import kd.wtc.wtes.business.core.scheme.TieStepIdentity;

/**
 * 考勤数据节点
 */
public interface ITieDataNode<T extends ITieDataNode<T>> extends ITieTraceable<T> {

        /**
         * 数据节点唯一标识
         *
         * @return ID
         */
        long getId();

        /**
         * 获取节点所属的步骤标识
         *
         * @return 步骤标识
         */
        TieStepIdentity getStepIdentity();

        /**
         * 数据节点在阶段中是否是尾节点
         *
         * @return boolean
         */
        boolean isLeafInPhase();

        /**
         * 数据节点在整个处理链中是否是尾节点
         *
         * @return boolean
         */
        boolean isLeaf();

}
