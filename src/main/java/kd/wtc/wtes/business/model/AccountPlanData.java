/*
 * Caches account plan versions as time sequences, one per business id, and answers which version
 * applies on a given date. While building, it splits each version's phases into a total part and a
 * detail part. For account type "C" every phase goes to detail. For other types, phases from the
 * first non-deleted PD_1100_S phase onward go to total and the earlier phases go to detail. Three
 * lists are kept, holding whole versions, total parts and detail parts, and each lookup scans one
 * of them for the first sequence that has a version on the date.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.common.lang.NotNull;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 数据缓存 算假计划
 */
public class AccountPlanData {
	/**
	 * Holds one sequence per bid of the unsplit versions, and stays null when the cache is built
	 * from an empty list.
	 */
	private List<TimeSeqBo<TieScheme>> btbId2List;
	/**
	 * Holds per-bid sequences of detail parts, and a bid with no detail phases in any of its
	 * versions gets no entry.
	 */
	private List<TimeSeqBo<TieScheme>> detail2List;
	/**
	 * Holds per-bid sequences of total parts, and a bid with no PD_1100_S split in any non-"C"
	 * version gets no entry.
	 */
	private List<TimeSeqBo<TieScheme>> total2List;


	/**
	 * The constructor is private, so instances are created only through of.
	 */
	private AccountPlanData() {
	}

	/**
	 * 根据算假计划构建一个数据缓存
	 */

	public static AccountPlanData of(List<TieScheme> tieSchemeList) {
		AccountPlanData btbData = new AccountPlanData();

		// An empty input leaves all three lists null, and getTimeSeqBoByinDate treats a null list
		// as having no sequence.
		if (CollectionUtils.isEmpty(tieSchemeList)) {
			return btbData;
		}

		// groupingBy gathers every version of the same bid into one list. The groups come out in
		// HashMap order, so the lists are not sorted by bid, and when two bids both cover a date
		// the lookup returns whichever comes first.
		Map<Long, List<TieScheme>> bo2His = tieSchemeList.stream().collect(Collectors.groupingBy(TimeSeqVersion::getBid));
		List<TimeSeqBo<TieScheme>> tieSchemeBoList = new ArrayList<>(bo2His.size());
		List<TimeSeqBo<TieScheme>> tieSchemeDetialBoList = new ArrayList<>(bo2His.size());
		List<TimeSeqBo<TieScheme>> tieSchemeTatolBoList = new ArrayList<>(bo2His.size());
		listTimeSeqBo(bo2His, tieSchemeBoList, tieSchemeDetialBoList, tieSchemeTatolBoList);
		btbData.btbId2List = tieSchemeBoList;
		btbData.total2List = tieSchemeTatolBoList;
		btbData.detail2List = tieSchemeDetialBoList;
		return btbData;
	}




    private static void listTimeSeqBo(Map<Long, List<TieScheme>> bo2His, List<TimeSeqBo<TieScheme>> tieSchemeBoList, List<TimeSeqBo<TieScheme>> tieSchemeDetialBoList, List<TimeSeqBo<TieScheme>> tieSchemeTatolBoList) {
        bo2His.forEach((bid, tieSchemes) -> {
            TimeSeqBo<TieScheme> timeSeqBo = TimeSeqBo.ofMultiTimeSeq(tieSchemes);
            tieSchemeBoList.add(timeSeqBo);

            List<TieScheme> tieSchemeTotalBoList = new ArrayList<>(16);
            List<TieScheme> tieSchemeDetailBoList = new ArrayList<>(16);
            builtTieScheme(tieSchemes, tieSchemeTotalBoList, tieSchemeDetailBoList);
            // A bid adds a total or detail sequence only if at least one of its versions produced
            // that part, which keeps empty sequences out of the lists.
            if (!CollectionUtils.isEmpty(tieSchemeTotalBoList)) {
                tieSchemeTatolBoList.add(TimeSeqBo.ofMultiTimeSeq(tieSchemeTotalBoList));
            }
            if (!CollectionUtils.isEmpty(tieSchemeDetailBoList)) {
                tieSchemeDetialBoList.add(TimeSeqBo.ofMultiTimeSeq(tieSchemeDetailBoList));
            }

        });
    }

    /**
     * Splits each version into a detail copy and, for non-"C" types, a total copy, and appends
     * these copies to the two output lists. The decision for each phase is taken from
     * phaseDecisions at the phase's getIndex position, so that list must have an entry at every
     * such index.
     */
    private static void builtTieScheme(List<TieScheme> tieSchemeList, List<TieScheme> tieSchemeTotalBoList, List<TieScheme> tieSchemeDetailBoList) {
        for (TieScheme tieScheme : tieSchemeList) {
            List<TiePhaseConfig> tieTiePhaseConfigTotalBoList = new ArrayList<>(16);
            List<TiePhaseConfig> tieTiePhaseConfigDetailBoList = new ArrayList<>(16);
            List<DecisionConfig> decisionTotalConfig = new ArrayList<>(16);
            List<DecisionConfig> decisionDetailConfig = new ArrayList<>(16);
            List<TiePhaseConfig> tiePhaseConfigList = tieScheme.getPhaseProperties();
            List<DecisionConfig> phaseDecisions = tieScheme.getPhaseDecisions();

            // A version with no phases adds nothing to either part.
            if (CollectionUtils.isEmpty(tiePhaseConfigList)) {
                continue;
            }
            if ("C".equals(tieScheme.getAccountType())) {
                for (TiePhaseConfig tiePhaseConfig : tiePhaseConfigList) {
                    int phaseIndex = tiePhaseConfig.getIndex();
                    tieTiePhaseConfigDetailBoList.add(tiePhaseConfig);
                    decisionDetailConfig.add(phaseDecisions.get(phaseIndex));
                }
                if (!CollectionUtils.isEmpty(tieTiePhaseConfigDetailBoList)) {
                    tieSchemeDetailBoList.add(getTieScheme(tieScheme, tieTiePhaseConfigDetailBoList, decisionDetailConfig));
                }
            } else {
                // Finds the index value of the first phase, in list order, that is not deleted and
                // whose type id equals PD_1100_S.
                Integer Index = tiePhaseConfigList.stream().filter(ob -> ob.getPhaseTypeId() == PreDataAccountStageType.PD_1100_S.longValue() && !ob.getDelete()).map(TiePhaseConfig::getIndex).findFirst().orElse(null);
                // A non-"C" version without such a phase is skipped, so it appears in neither the
                // total part nor the detail part.
                if (Index == null) {
                    continue;
                }
                for (TiePhaseConfig tiePhaseConfig : tiePhaseConfigList) {
                    int phaseIndex = tiePhaseConfig.getIndex();
                    // The comparison uses the index value, not the position in the list. For
                    // example, with phases indexed 0 to 4 and PD_1100_S at index 2, phases 2, 3
                    // and 4 go to total and phases 0 and 1 go to detail.
                    if (null != Index && phaseIndex >= Index) {
                        tieTiePhaseConfigTotalBoList.add(tiePhaseConfig);
                        decisionTotalConfig.add(phaseDecisions.get(phaseIndex));
                    } else {
                        tieTiePhaseConfigDetailBoList.add(tiePhaseConfig);
                        decisionDetailConfig.add(phaseDecisions.get(phaseIndex));
                    }
                }
                if (!CollectionUtils.isEmpty(tieTiePhaseConfigTotalBoList)) {
                    tieSchemeTotalBoList.add(getTieScheme(tieScheme, tieTiePhaseConfigTotalBoList, decisionTotalConfig));

                }
                if (!CollectionUtils.isEmpty(tieTiePhaseConfigDetailBoList)) {
                    tieSchemeDetailBoList.add(getTieScheme(tieScheme, tieTiePhaseConfigDetailBoList, decisionDetailConfig));
                }
            }
        }
    }

    /**
     * Builds a new version that carries over only the original's time-sequence info, together with
     * the chosen phases and their decisions.
     */
    private static TieScheme getTieScheme(TieScheme tieScheme, List<TiePhaseConfig> tiePhaseConfigList, List<DecisionConfig> phaseDecisions) {
        return (TieScheme) TieScheme.withTimeSeq(tieScheme.getTimeSeqInfo()).phaseDecisions(phaseDecisions).phaseProperties(tiePhaseConfigList).build();
    }

    /**
	 * 获取在指定日期有效的算假计划时序
	 */
	private TimeSeqBo<TieScheme> getTimeSeqBoByinDate(LocalDate inDate, List<TimeSeqBo<TieScheme>> spliteTimeSeqBo) {
		// A null list, which comes from an empty input, yields an empty sequence.
		if (spliteTimeSeqBo == null) {
			return TimeSeqBo.empty();
		}

		// Returns the first sequence holding a version for inDate and ignores any later matches.
		for (TimeSeqBo<TieScheme> timeSeqBo : spliteTimeSeqBo) {
			TieScheme tieScheme = timeSeqBo.getVersionByDate(inDate);
			if (tieScheme == null) {
				continue;
			}
			return timeSeqBo;
		}

		return TimeSeqBo.empty();
	}

	/**
	 * 获取员工当天有效的算假计划
	 */
	@Deprecated
	@NotNull
	public TieScheme getTieSchemeByPersonAndDate(LocalDate inDate) {

		TimeSeqBo<TieScheme> timeSeqBo = getTimeSeqBoByinDate(inDate,btbId2List);

		return timeSeqBo.getVersionByDate(inDate);
	}

	/**
	 * 获取员工当天有效的算假计划
	 */
	@NotNull
	public TieScheme getTieSchemeByTotalAndDate(LocalDate inDate) {

		// Looks only among the total parts, which exist only for non-"C" versions that contain a
		// PD_1100_S phase.
		TimeSeqBo<TieScheme> timeSeqBo = getTimeSeqBoByinDate(inDate,total2List);

		return timeSeqBo.getVersionByDate(inDate);
	}

	/**
	 * 获取员工当天有效的算假计划
	 */
	@NotNull
	public TieScheme getTieSchemeByDetailAndDate(LocalDate inDate) {

		// Looks only among the detail parts, which hold whole "C" versions and the phases before
		// PD_1100_S for other types.
		TimeSeqBo<TieScheme> timeSeqBo = getTimeSeqBoByinDate(inDate,detail2List);

		return timeSeqBo.getVersionByDate(inDate);
	}



	/**
	 * 获取员工当天有效的算假计划
	 *
	 * @param personId 员工id编号
	 * @param inDate   当前算假计划匹配的日期
	 * @return 员工的算假计划
	 */
	@Deprecated
	@NotNull
	public TieScheme getTieSchemeByPersonAndDate(Long personId, LocalDate inDate) {
		// A null personId returns null. Otherwise personId plays no part, and the result depends
		// only on the date.
		if (personId == null) {
			return null;
		}

		return this.getTieSchemeByPersonAndDate(inDate);
	}





	/**
	 * Getter method for property <tt>btbId2List</tt>.
	 *
	 * @return property value of btbId2List
	 */
	public List<TimeSeqBo<TieScheme>> getBtbId2List() {
		// Returns the cached list itself, not a copy, so changes made by the caller alter the
		// cache.
		return this.btbId2List;
	}


}
