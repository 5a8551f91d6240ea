/*
 * Declares filters that keep only the time data nodes or time buckets that may be used. The
 * person-based filter takes an attendance person id, and the condition-based filters take an
 * AccessDto.
 */
package kd.wtc.wtes.business.service;

import java.util.List;

import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;

/**
 * 时间数据节点是否有使用权判断
 */
public interface IAccessService {
    /**
     * 时间数据节点是否有使用权判断服务
     * @param dataNodes
     * @param attPersonId
     */
    List<TieDataNodeStd> accessFilter(List<TieDataNodeStd> dataNodes, Long attPersonId);

    /**
     * 时间数据节点是否有使用权判断服务（通用使用权及流程使用权）
     * @param dataNodes
     * @param accessDto
     * @return List<TieDataNodeStd>
     */
    List<TieDataNodeStd> accessFilterByCondition(List<TieDataNodeStd> dataNodes, AccessDto accessDto);

    /**
     * Condition-based filter for time buckets, taking the same AccessDto as
     * accessFilterByCondition.
     */
    List<TimeBucket> accessFilterByConditionI(List<TimeBucket> timeBuckets, AccessDto accessDto);
}
