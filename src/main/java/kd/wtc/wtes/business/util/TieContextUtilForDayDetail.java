/*
 * Sums attendance-item values over a chain of data nodes for one day. Handle flags are set first,
 * from each phase's leaf nodes upward, so within a same-phase chain an item is flagged TRUE at the
 * lowest node that holds it and FALSE on the ancestors above. The nodes are then reversed,
 * optionally cut back to the phases from the DR_1010_S step onward, and grouped by item bid. Each
 * group is trimmed at its first overriding phase, and its durations, counts, trim results and
 * labels are summed into one AttItemValue. setDataNodesHandleFlag writes into the shared item
 * instances, so it must run before grouping, which reads those flags.
 */
package kd.wtc.wtes.business.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.model.attrecordadjust.AttRecordTrimResult;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.common.enums.AccountStepEnum;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 核算环境中考勤项汇总工具类
 */
public final class TieContextUtilForDayDetail {
	private TieContextUtilForDayDetail() {
	}

	/**
	 * 获取每个考勤项的汇总值
	 */
	public static Map<Long, AttItemValue> getAllHandleResultAttItemValue(List<TieDataNodeStd> dataNodes,
																   ShiftSpec shiftSpec) {
		if (WTCCollections.isEmpty(dataNodes)) {
			return Collections.emptyMap();
		}
		// 计算考勤项最终结果
		Map<Long, AttItemValue> attItemValueMap = Maps.newHashMapWithExpectedSize(16);
		// This must come before grouping, because nodeGroupByAttitem keeps only instances whose
		// handle flag is TRUE, and those flags are written here.
		setDataNodesHandleFlag(dataNodes);
		// After reversal the later nodes come first, so each findFirst below picks the last
		// matching node in input order.
		List<TieDataNodeStd> tieDataNodeStdList = reverseNodeList(dataNodes);

		// Finds the node made by the DR_1010_S step; a match needs both the phase code and the
		// step code.
		Optional<TieDataNodeStd> optional = tieDataNodeStdList.stream()
				.filter(
						ob -> ob.getStepIdentity().getPhaseIdentity().getNumber()
								.equals(AccountStepEnum.DR_1010_S.getPhaseCode()) && ob
								.getStepIdentity().getNumber().equals(AccountStepEnum.DR_1010_S.getCode()))
				.findFirst();


		Map<Long, List<TieDataNodeStd>> groupByAttitemMap = nodeGroupByAttitem(optional, tieDataNodeStdList);



		groupByAttitemMap.forEach((attitemBId, dataNodeList) -> {

			if (!WTCCollections.isEmpty(dataNodeList)) {
				// The spec is looked up only on the group's first node; if that node has no
				// instance with this bid, the group is skipped and gets no entry in the result.
				Optional<AttItemSpec> attItemSpecOptional = dataNodeList.get(0).getAttItemInstances().stream()
						.map(ob -> ob.getAttItemSpec()).filter(entry -> attitemBId.equals(entry.getBid()))
						.findFirst();
				if (attItemSpecOptional.isPresent()) {
					List<TieDataNodeStd> calNode = getCalNode(dataNodeList);
					attItemValueMap.put(attitemBId,
							getAttItemValue(calNode, attItemSpecOptional.get(), shiftSpec));
				}
			}
		});
		return attItemValueMap;
	}

	private static Map<Long, List<TieDataNodeStd>> nodeGroupByAttitem(Optional<TieDataNodeStd> optional,
			List<TieDataNodeStd> tieDataNodeStdList) {
		// When the DR_1010_S node exists, nodes from lower-indexed phases are dropped; for
		// example, with that node in phase index 2, nodes in phases 0 and 1 go and those in 2 and
		// 3 stay.
		if (optional.isPresent()) {
			TieDataNodeStd tieDataNodeStd = optional.get();
			int indexOptional = tieDataNodeStd.getStepIdentity().getPhaseIdentity().getIndex();
			tieDataNodeStdList = tieDataNodeStdList.stream().
					filter(ob -> ob.getStepIdentity().getPhaseIdentity().getIndex() >= indexOptional)
					.collect(Collectors.toList());
		}
		// 按考勤项bid分组的数据节点
		Map<Long, List<TieDataNodeStd>> groupByAttitemMap = Maps.newHashMapWithExpectedSize(16);

		// 将每个数据节点归入其所含考勤项的分组
		for (TieDataNodeStd tieDataNodeStd : tieDataNodeStdList) {
			List<AttItemInstance> attItemInstanceList = tieDataNodeStd.getAttItemInstances();
			// 同一数据节点对同一考勤项只加入一次
			Set<Long> attitemBIdSet = Sets.newHashSetWithExpectedSize(16);
			for (AttItemInstance attItemInstance : attItemInstanceList) {
				// The group is created before the flag check, so a bid whose instances are all
				// unflagged ends up with an empty list, which the caller skips.
				List<TieDataNodeStd> phaseNodeStdList = groupByAttitemMap
						.computeIfAbsent(attItemInstance.getAttItemSpec().getBid(), key -> new ArrayList<>());
				// 根据id去重
				Long attitemBid = attItemInstance.getAttItemSpec().getBid();
				// 只加入处理标识为true的考勤项
				if (!attitemBIdSet.contains(attitemBid) && attItemInstance.getHandleFlag() != null
						&& attItemInstance.getHandleFlag()) {
					phaseNodeStdList.add(tieDataNodeStd);
					attitemBIdSet.add(attItemInstance.getAttItemSpec().getBid());
				}
			}
		}
		return groupByAttitemMap;
	}

	/**
	 * 数据节点倒序排列
	 */
	public static List<TieDataNodeStd> reverseNodeList(List<TieDataNodeStd> dataNodeStdList) {
		List<TieDataNodeStd> tieDataNodeStdList =
				Lists.newArrayListWithExpectedSize(dataNodeStdList.size());
		for (int i = dataNodeStdList.size() - 1; i >= 0; i--) {
			tieDataNodeStdList.add(dataNodeStdList.get(i));
		}
		return tieDataNodeStdList;
	}


	private static TieDataNodeStd getFirstHandleFlagNode(List<TieDataNodeStd> dataNodes) {
		// Returns the first node in list order whose phase result is OVERROAD, or null when there
		// is none.
		for (TieDataNodeStd tieDataNodeStd : dataNodes) {
			if (tieDataNodeStd.getStepIdentity().getPhaseIdentity()
					.getResult() == TiePhaseRusultEnum.OVERROAD) {
				return tieDataNodeStd;
			}
		}
		return null;
	}

	public static void setDataNodesHandleFlag(List<TieDataNodeStd> allDataNodes) {
		// Work starts only at leaf-in-phase nodes: every instance on the leaf is flagged TRUE and
		// its bids are carried up to each parent. Each parent gets its own copy of the set, so
		// sibling branches do not affect one another.
		allDataNodes.stream()
				.filter(TieDataNodeStd::isLeafInPhase)
				.forEach(tieDataNodeStd -> {
					Set<Long> itemInstanceSet = Sets.newHashSetWithExpectedSize(16);
					List<AttItemInstance> attItemInstances = tieDataNodeStd.getAttItemInstances();
					for (AttItemInstance attItemInstance : attItemInstances) {
						attItemInstance.setHandleFlag(Boolean.TRUE);
						itemInstanceSet.add(attItemInstance.getAttItemSpec().getBid());
					}
					Long phaseId = tieDataNodeStd.getStepIdentity().getPhaseIdentity().getId();
					List<TieDataNodeStd> parentNodes = tieDataNodeStd.parentDataNodes();
					for (TieDataNodeStd parentNode : parentNodes) {
						setParentNodesHandleFlag(phaseId, parentNode, new HashSet<>(itemInstanceSet));
					}
				});
	}

	private static void setParentNodesHandleFlag(Long phaseId,
			TieDataNodeStd parentDataNode, Set<Long> itemInstanceSet) {
		Long parentId = parentDataNode.getStepIdentity().getPhaseIdentity().getId();
		// The walk goes up only while the parent is in the same phase as the child. For example,
		// with a leaf holding A under a parent holding A and B, the parent's A becomes FALSE, its
		// B becomes TRUE if still null, and {A, B} is passed up, so the grandparent's A and B
		// become FALSE.
		if (phaseId.equals(parentId)) {
			List<AttItemInstance> attItemInstances = parentDataNode.getAttItemInstances();
			Set<Long> tempSet = new HashSet<>();
			for (AttItemInstance attItemInstance : attItemInstances) {
				Long specId = attItemInstance.getAttItemSpec().getBid();
				if (itemInstanceSet.contains(specId)) {
					// Once an instance is FALSE it stays FALSE, because the else branch only
					// touches null flags, even when the parent is reached from several leaves.
					attItemInstance.setHandleFlag(Boolean.FALSE);
				} else {
					// 尚未标记过的考勤项才标记为需处理
					Boolean flag = attItemInstance.getHandleFlag();
					if (Objects.isNull(flag)) {
						attItemInstance.setHandleFlag(Boolean.TRUE);
						// Only bids flagged here are added to the set; a bid already set by
						// another visit is not passed upward from this node.
						tempSet.add(specId);
					}
				}
			}
			itemInstanceSet.addAll(tempSet);
			List<TieDataNodeStd> tieDataNodes = parentDataNode.parentDataNodes();
			for (TieDataNodeStd tieDataNodeStd : tieDataNodes) {
				setParentNodesHandleFlag(parentId, tieDataNodeStd, new HashSet<>(itemInstanceSet));
			}
		}
	}


	/**
	 * 获取有效计算结果的数据节点
	 */
	private static List<TieDataNodeStd> getCalNode(List<TieDataNodeStd> dataNodes) {
		// With an OVERROAD node present, only nodes whose phase index is at least its index are
		// kept; for example, OVERROAD in phase 3 drops phases 1 and 2. Without one, the whole
		// group is used.
		TieDataNodeStd firstTieDataNodeStd = getFirstHandleFlagNode(dataNodes);
		if (firstTieDataNodeStd != null) {
			int index = firstTieDataNodeStd.getStepIdentity().getPhaseIdentity().getIndex();
			return dataNodes.stream().filter(ob -> index <= ob.getStepIdentity().getPhaseIdentity().getIndex())
					.collect(Collectors.toList());
		}
		return dataNodes;
	}

	/**
	 * 获取数据节点中考勤项的汇总值
	 */
	private static AttItemValue getAttItemValue(List<TieDataNodeStd> attItemDataNodes,
												AttItemSpec attItemSpec, ShiftSpec shiftSpec) {
		// DURATION sums days and seconds, and TIMES sums item values; any other data type adds
		// nothing numeric but still links the node and collects labels.
		DataType dataType = attItemSpec.getDataType();
		BigDecimal dayValue = BigDecimal.ZERO;
		BigDecimal valueSecond = BigDecimal.ZERO;
		BigDecimal valueTimes = BigDecimal.ZERO;
		Set<TieDataNodeStd> linkParentNodeSet = Sets.newHashSetWithExpectedSize(16);
		// 标签信息
		LabelSet<ILabel> extraLabels = new LabelSet<>();

		List<AttRecordTrimResult> attRecordTrimResultList = Lists.newArrayListWithExpectedSize(16);
		List<AttRecordTrimResult> attRecordMoveTrimResultList = Lists.newArrayListWithExpectedSize(16);

		for (TieDataNodeStd tieDataNodeStd : attItemDataNodes) {
			List<AttItemInstance> attItemInstances = tieDataNodeStd.getAttItemInstances();
			for (AttItemInstance itemInstance : attItemInstances) {

				// Called before the spec check, but the helper itself copies trim results only
				// from instances of the same spec.
				addAttRecordTrimResult(itemInstance, attItemSpec, attRecordTrimResultList,
						attRecordMoveTrimResultList);

				if (!itemInstance.getAttItemSpec().equals(attItemSpec)) {
					continue;
				}
				switch (dataType) {
					case DURATION:
						dayValue = dayValue.add(itemInstance.getDay());
						valueSecond = valueSecond.add(itemInstance.getSecondDecimal());
						break;
					case TIMES:
						valueTimes = valueTimes.add(itemInstance.getItemValue());
						break;
					default:
						break;
				}
				// The set keeps each contributing node once, while every matching instance on that
				// node still adds to the sums.
				linkParentNodeSet.add(tieDataNodeStd);

				if (!CollectionUtils.isEmpty(itemInstance.getExtraLabels())) {
					extraLabels.addAll(itemInstance.getExtraLabels());
				}
			}
		}
		// With a shift spec, the day total is recomputed from the summed seconds and the summed
		// day values are discarded; for example, 3600 s plus 1800 s gives 5400 s, which the shift
		// converts to days. Without a shift spec, the summed days stand.
		if (null != shiftSpec) {
			// 计算天数
			dayValue = shiftSpec.secondsToDays(valueSecond);
		}

		AttItemInstance sumItemInstance =
				new AttItemInstance(attItemSpec, valueTimes, dayValue, valueSecond, attRecordMoveTrimResultList,
						null, attRecordTrimResultList);
		sumItemInstance.getExtraLabels().addAll(extraLabels);
		// The contributing nodes become the result's parents, so the total stays linked to the
		// nodes it came from.
		return AttItemValue.builder().parentDataNodes(linkParentNodeSet)
				.attItemInstance(sumItemInstance).build();
	}

	private static void addAttRecordTrimResult(AttItemInstance itemInstance, AttItemSpec attItemSpec,
											   List<AttRecordTrimResult> attRecordTrimResultList,
											   List<AttRecordTrimResult> attRecordMoveTrimResultList) {
		// Both trim lists are copied only from instances of the given spec.
		if (itemInstance.getAttItemSpec().equals(attItemSpec)) {
			addAllAttRecordTrimResultList(attRecordTrimResultList,
					itemInstance.getAttRecordTrimResultList());
			addAllAttRecordTrimResultList(attRecordMoveTrimResultList,
					itemInstance.getAttRecordMoveTrimResultList());
		}
	}

	public static void addAllAttRecordTrimResultList(
			List<AttRecordTrimResult> attRecordTrimResultList,
			List<AttRecordTrimResult> addList) {
		// Null or empty lists are skipped, so the target list is only ever appended to.
		if (!CollectionUtils.isEmpty(addList)) {
			attRecordTrimResultList.addAll(addList);
		}
	}
}
