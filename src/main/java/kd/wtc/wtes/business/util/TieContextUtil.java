/*
 * Builds per-attendance-item totals for an accounting context by merging existing standard data
 * nodes with newly produced raw data nodes, then passing the combined list to
 * TieContextUtilForDayDetail. Each new node is wrapped in a core that carries a freshly generated
 * id and the current step identity. While the new nodes are added, any parent in the same phase
 * loses its leaf-in-phase mark, so the later handle-flag pass treats the new nodes as the leaves.
 * The current-phase variant first narrows the existing nodes to the current step's phase and then
 * takes the same path.
 */
package kd.wtc.wtes.business.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.datanode.TieDataNodeCore;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.engine.TieEngineConfigs;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.TieDataNode;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeWrapperStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;

/**
 * 核算环境工具类
 *
 */
public final class TieContextUtil {

    private static final Log LOG = LogFactory.getLog(TieContextUtil.class);


	private TieContextUtil() {
    }

    /**
     * 获取每个考勤项的汇总值（已有数据节点与新增数据节点合并后计算）
     */
	public static Map<Long, AttItemValue> getAllHandleResultAndAttItemValue(List<TieDataNodeStd> dataNodes,
                                                                            ShiftSpec shiftSpec, List<? extends TieDataNode> tieDataNodeList,
                                                                            TieStepIdentity stepIdentity) {
        // Returns an immutable empty map only when both inputs are null or empty; either list on
        // its own may be empty.
        if (WTCCollections.isEmpty(dataNodes) && WTCCollections.isEmpty(tieDataNodeList)) {
            return Collections.emptyMap();
        }
        // Existing nodes go first and new nodes are appended after them, so in the reversed order
        // used downstream the new nodes are scanned before the existing ones.
        List<TieDataNodeStd> tieDataNodeStdList =
            Lists.newArrayListWithExpectedSize(dataNodes == null ? 0 : dataNodes.size());
		if (!WTCCollections.isEmpty(dataNodes)) {
            tieDataNodeStdList.addAll(dataNodes);
        }
		if (!WTCCollections.isEmpty(tieDataNodeList)) {
            // One id is requested per new node, so ids lines up index-for-index with
            // tieDataNodeList.
            long[] ids = TieEngineConfigs.DEFAULT.getIdService().genLongIds(tieDataNodeList.size());
            addTieDataNode(tieDataNodeStdList, ids, tieDataNodeList, stepIdentity);
        }
        return getAllHandleResultAttItemValue(tieDataNodeStdList, shiftSpec);
    }

    /**
     * Nodes that are neither AttItemValue nor TimeBucket are not added to the list, but they still
     * use up an id and still trigger the parent marking below.
     */
    private static void addTieDataNode(List<TieDataNodeStd> tieDataNodeStdList, long[] ids,
                                       List<? extends TieDataNode> tieDataNodeList, TieStepIdentity stepIdentity) {
        TieDataNodeWrapperStd tieDataNodeWrapperStd = new TieDataNodeWrapperStd();
        int index = 0;
        for (TieDataNode tieDataNode : tieDataNodeList) {
            TieDataNodeCore<TieDataNodeStd> dataNodeCore = new TieDataNodeCore<>();
            dataNodeCore.setId(ids[index++]);
            dataNodeCore.setData(tieDataNode);
            dataNodeCore.setStepIdentity(stepIdentity);
            if (tieDataNode instanceof AttItemValue) {
                AttItemValueStd attItemValueStd = new AttItemValueStd(dataNodeCore);
                tieDataNodeStdList.add(attItemValueStd);
            } else if (tieDataNode instanceof TimeBucket) {
                TimeBucketStd timeBucketStd = new TimeBucketStd(dataNodeCore);
                tieDataNodeStdList.add(timeBucketStd);
            }
            // 重新设置父节点的叶子标志
            List<TieDataNodeStd> parentDataNode = tieDataNode.parentDataNodes();
            List<TieDataNodeCore<TieDataNodeStd>> parentDataNodeCodes =
                tieDataNodeWrapperStd.unwrap(parentDataNode);
            // Only parents whose phase id equals the current step's phase are demoted, because
            // leaf status is tracked within a phase; a parent from another phase keeps its flag.
            for (TieDataNodeCore<TieDataNodeStd> parentDataNodeCore : parentDataNodeCodes) {
                if (parentDataNodeCore.getStepIdentity().getPhaseIdentity()
                    .getId() == stepIdentity.getPhaseIdentity().getId()) {
                    parentDataNodeCore.setLeafInPhase(false);
                }
            }
        }
    }


    /**
     * 获取当前阶段的各个考勤项汇总后的值
     */
	public static Map<Long, AttItemValue> getCurPhaseHandleResultAndAttItemValue(List<TieDataNodeStd> dataNodes,
                                                                                 ShiftSpec shiftSpec, List<? extends TieDataNode> tieDataNodeList,
                                                                                 TieStepIdentity stepIdentity) {
        if (WTCCollections.isEmpty(dataNodes) && WTCCollections.isEmpty(tieDataNodeList)) {
            return Collections.emptyMap();
        }
        List<TieDataNodeStd> curPhaseTieDataNodeStdList;
		if (WTCCollections.isEmpty(dataNodes)) {
            // A null or empty list is passed through unchanged, and the delegate then works from
            // the new nodes alone.
            curPhaseTieDataNodeStdList = dataNodes;
        } else {
            // 仅保留与当前步骤同一阶段的数据节点
            curPhaseTieDataNodeStdList = dataNodes.stream()
                .filter(
                    ob -> ob.getStepIdentity().getPhaseIdentity()
                        .getId() == stepIdentity.getPhaseIdentity().getId())
                .collect(Collectors.toList());
        }
        return getAllHandleResultAndAttItemValue(curPhaseTieDataNodeStdList, shiftSpec, tieDataNodeList,
            stepIdentity);
    }


    /**
     * 获取每个考勤项的汇总值
     */
	public static Map<Long, AttItemValue> getAllHandleResultAttItemValue(List<TieDataNodeStd> dataNodes,
                                                                         ShiftSpec shiftSpec) {
        // Guards before delegating, so null or empty input yields an empty map without entering
        // the day-detail logic.
        if (WTCCollections.isEmpty(dataNodes)) {
            return Collections.emptyMap();
        }
        return TieContextUtilForDayDetail.getAllHandleResultAttItemValue(dataNodes, shiftSpec);
    }


    /**
     * 数据节点倒序排列
     */
	public static List<TieDataNodeStd> reverseNodeList(List<TieDataNodeStd> dataNodeStdList) {
        // Builds a new list from last to first and leaves the input untouched; for example, [a, b,
        // c] gives [c, b, a].
        List<TieDataNodeStd> tieDataNodeStdList =
            Lists.newArrayListWithExpectedSize(dataNodeStdList.size());
        for (int i = dataNodeStdList.size() - 1; i >= 0; i--) {
            tieDataNodeStdList.add(dataNodeStdList.get(i));
        }
        return tieDataNodeStdList;
    }

}
