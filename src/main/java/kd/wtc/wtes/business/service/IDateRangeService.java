package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.List;

import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * 应用层使用权及生效期间接口
 */
public interface IDateRangeService {
    /**
     * 过滤非自然日且缺排班日期的时间数据节点
     * @param dateRangeSource
     * @param context
     * @param packDatanode
     * @param promission
     * @param attFileId
     */
    List<TimeBucket> filterDataNode(WTCDateRangeSource dateRangeSource, TieContextStd context, TimeBucketStd packDatanode, String promission, Long attFileId);


    /**
     * 过滤非自然日且缺排班日期的时间数据节点
     * @param context
     * @param packDatanodeList
     * @param promission
     * @param attFileId
     */
    List<TimeBucket> filterDataNodes(WTCDateRangeSource dateRangeSource, TieContextStd context, List<TimeBucketStd> packDatanodeList, String promission, Long attFileId);

    /**
     * 过滤非自然日且缺排班日期的时间数据节点(AccessDto)
     * @param dateRangeSource
     * @param context
     * @param packDatanode
     * @param accessDto
     */
    List<TimeBucket> filterDataNode(WTCDateRangeSource dateRangeSource, TieContextStd context, TimeBucketStd packDatanode, AccessDto accessDto);

    /**
     * 过滤非自然日且缺排班日期的时间数据节点(AccessDto)
     * @param context
     * @param packDatanodeList
     * @param accessDto
     */
    List<TimeBucket> filterDataNodes(WTCDateRangeSource dateRangeSource, TieContextStd context, List<TimeBucketStd> packDatanodeList, AccessDto accessDto);


    /***
     * 是否过滤无时间数组
     */
    boolean filterDataNodesWithoutTimeArr(WTCDateRangeSource dateRangeSource, TieContextStd context, AccessDto accessDto, ShiftTableSingle shiftTable, LocalDate date);

    /***
     * 过滤非自然日且缺排班日期的时间数据节点
     * @param context
     * @param packDatanodeList
     * @param accessDto
     * @param ruleConditionValues
     */
    List<TimeBucket> filterDataNode(WTCDateRangeSource dateRangeSource, TieContextStd context, TimeBucketStd packDatanodeList, AccessDto accessDto, RuleConditionValues ruleConditionValues);

}
