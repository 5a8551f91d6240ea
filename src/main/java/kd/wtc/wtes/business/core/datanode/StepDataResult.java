package kd.wtc.wtes.business.core.datanode;

import java.util.List;

import kd.wtc.wtes.business.core.TieStatus;

/**
 * 步骤结果
 */
public interface StepDataResult<T extends ITieDataNode<T>> {

        /**
         * 该步骤产生的数据节点
         *
         * @return list of T
         */
        List<T> getDataNodes();

        /**
         * 获取步骤的唯一标识
         *
         * @return 返回步骤的标识
         */
        long getId();

        /**
         * 获取步骤的分录ID
         *
         * @return 步骤分录ID
         */
        long getStepEntryId();

        /**
         * 获取步骤的唯一编码
         *
         * @return 步骤uq编码
         */
        String getNumber();

        /**
         * 获取步骤的运行结果
         *
         * @return Status
         */
        TieStatus getResultStatus();

        /**
         * 获取步骤的显示名称
         *
         * @return 步骤名称
         */
        String getName();

}
