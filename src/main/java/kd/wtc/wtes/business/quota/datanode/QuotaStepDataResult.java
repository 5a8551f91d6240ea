/*
 * Describes one step's result in a phase: the data nodes it produced plus its id, number, name and
 * status.
 */
package kd.wtc.wtes.business.quota.datanode;

import java.util.List;

import kd.wtc.wtes.business.core.TieStatus;

/**
 * 配额步骤数据
 */
public interface QuotaStepDataResult<T extends IQuotaDataNode<T>> {

    List<T> getDataNodes();

    long getId();
    String getNumber();
    TieStatus getResultStatus();
    String getName();
}
