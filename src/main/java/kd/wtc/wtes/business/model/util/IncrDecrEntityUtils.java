/*
 * Builds time-sequenced business objects for increment/decrement plans for a date window, together
 * with the rules those plans reference and the configurations those rules reference. Each level
 * loads its version rows through HRBaseServiceHelper using the id set and date range. It then
 * groups the rows by boid and wraps each group with ofMultiTimeSeq, so every map it returns is
 * keyed by boid. Loading runs top-down: plan rows yield rule ids, and rule rows yield
 * configuration ids. Each lower map must be complete before the level above is built, because
 * every builder looks up its children in it. getBaseSecond is a separate helper for week-day
 * offsets.
 */
package kd.wtc.wtes.business.model.util;

import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtes.business.model.rlid.IncrDecrConf;
import kd.wtc.wtes.business.model.rlid.IncrDecrConfEntry;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.util.Strings;

public final class IncrDecrEntityUtils {

	/**
	 * 获取增减勤规则方案的TimeSeqBo。
	 *
	 * @param planIds   增减勤规则方案ID
	 * @param startDate 起始日期
	 * @param endDate   结束日期
	 * @return key为方案ID，value为其对应的增减勤规则方案Bo。
	 */
	public static Map<Long, TimeSeqBo<IncrDecrPlan>> getIncrDecrPlanTimeSeqBo(Set<Long> planIds, LocalDate startDate,
																			  LocalDate endDate) {
		Map<Long, TimeSeqBo<IncrDecrPlan>> result = new HashMap<>(planIds.size());
		HRBaseServiceHelper planHisServiceHelper = new HRBaseServiceHelper("wtp_incdecplan");
		DynamicObject[] hisPlanArray = planHisServiceHelper.loadDynamicObjectArray(
				TimeSeqEntityGenerateUtils.getQueryCondition(planIds, startDate, endDate));
		//存放所有增减勤规则方案
		Map<Long, List<DynamicObject>> hisPlanCluster = new HashMap<>(planIds.size());
		Set<Long> ruleIds = new HashSet<>();
		// Version row ids, not boids, are collected here because the rule-engine association is
		// queried per version, and generateIncrDecrPlan reads it back with the row's own id.
		List<Long> planVersionIds = new ArrayList<>(hisPlanArray.length);
		for (DynamicObject hisPlan : hisPlanArray) {
			long fid = hisPlan.getLong("boid");
			planVersionIds.add(hisPlan.getLong("id"));
			// Rows of one boid accumulate in load order into one list, and each list becomes one
			// multi-version sequence.
			List<DynamicObject> list = hisPlanCluster.getOrDefault(fid, new LinkedList<>());
			list.add(hisPlan);
			hisPlanCluster.put(fid, list);
			//收集增减勤规则方案所依附的规则ids，这些id会在加工字段时作为Bo的筛选条件。
			collectRuleIds(hisPlan, ruleIds);
		}
		// A single batched query covers all versions. A version with no association gets null from
		// this map, and null never equals "2", so such a plan still has its rule attached.
		Map<Long, String> ruleSetMap = RuleEngineQueryServiceImpl.getInstance().queryRuleEngineAssociation(
				planVersionIds);
		// Every referenced rule is loaded, including rules of plans whose way is "2", because the
		// way is only checked later, when each plan is built.
		Map<Long, TimeSeqAvailableBo<IncrDecrRule>> ruleBoMap = getIncrDecrRuleTimeSeqBo(ruleIds, startDate, endDate);
		for (Map.Entry<Long, List<DynamicObject>> entry : hisPlanCluster.entrySet()) {
			List<IncrDecrPlan> hisSeqList = entry.getValue().stream().map(plan -> generateIncrDecrPlan(plan, ruleBoMap, ruleSetMap)).collect(
					Collectors.toList());
			result.put(entry.getKey(), TimeSeqBo.ofMultiTimeSeq(hisSeqList));
		}
		return result;
	}

	/**
	 * Adds the primary key of the referenced rule; a plan without a rule reference adds nothing.
	 */
	private static void collectRuleIds(DynamicObject plan, Set<Long> ruleIds) {
		DynamicObject ruleDy = plan.getDynamicObject("incdecrulef7");
		if (null != ruleDy) {
			ruleIds.add((Long) ruleDy.getPkValue());
		}
	}

	/**
	 * The rule Bo is looked up by the referenced rule's primary key in ruleBoMap, which
	 * getIncrDecrRuleTimeSeqBo keys by boid. Whatever that lookup returns is passed to the builder
	 * as is.
	 */
	private static IncrDecrPlan generateIncrDecrPlan(DynamicObject plan,
													 Map<Long, TimeSeqAvailableBo<IncrDecrRule>> ruleBoMap,
													 Map<Long, String> ruleSetMap) {
		long id = plan.getLong("id");
		String number = plan.getString("number");
		TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(plan);
		IncrDecrPlan.Builder builder = IncrDecrPlan.withTimeSeq(id, number, timeSeqEntity);
		//设置方案所使用的规则引擎。
		String ruleWay = ruleSetMap.get(id);
		builder.setSetRuleWay(ruleWay);
		//规则方式不为"2"时，才设置依附的增减勤规则。
		DynamicObject ruleDy = plan.getDynamicObject("incdecrulef7");
		// The comparison ignores case. With way "2" the referenced rule is skipped even though its
		// Bo was loaded; any other way, including null, attaches it.
		if (null != ruleDy && !HRStringUtils.equalsIgnoreCase("2", ruleWay)) {
			long ruleId = (long) ruleDy.getPkValue();
			TimeSeqAvailableBo<IncrDecrRule> incrDecrRuleBo = ruleBoMap.get(ruleId);
			builder.addIncrDecrRuleBo(incrDecrRuleBo);
		}
		return builder.build();
	}

	/**
	 * Loads the rule versions for the given ids and window, then their configurations, and returns
	 * one availability-aware sequence per rule boid. getIncrDecrPlanTimeSeqBo calls it, but it is
	 * public, so callers can also start at the rule level.
	 */
	public static Map<Long, TimeSeqAvailableBo<IncrDecrRule>> getIncrDecrRuleTimeSeqBo(Set<Long> ruleIds,
																					   LocalDate startDate,
																					   LocalDate endDate) {
		Map<Long, TimeSeqAvailableBo<IncrDecrRule>> result = new HashMap<>(ruleIds.size());
		HRBaseServiceHelper rulesHisServiceHelper = new HRBaseServiceHelper("wtp_incdecrules");
		DynamicObject[] hisRuleArray = rulesHisServiceHelper.loadDynamicObjectArray(
				TimeSeqEntityGenerateUtils.getQueryCondition(ruleIds, startDate, endDate));
		Set<Long> confIds = new HashSet<>();
		//存放按规则id聚集的增减勤规则。
		Map<Long, List<DynamicObject>> hisRuleCluster = new HashMap<>(ruleIds.size());
		for (DynamicObject hisRule : hisRuleArray) {
			long fid = hisRule.getLong("boid");
			List<DynamicObject> list = hisRuleCluster.getOrDefault(fid, new LinkedList<>());
			list.add(hisRule);
			hisRuleCluster.put(fid, list);
			//收集所有增减勤规则所依附的配置ids，这些id会在加工字段时作为Bo的筛选条件。
			collectConfIds(hisRule, confIds);
		}
		// Configurations must be loaded before any rule is built, because generateIncrDecrRule
		// resolves each setting row against this map.
		Map<Long, TimeSeqBo<IncrDecrConf>> confBoMap = getIncrDecrConfTimeSeqBo(confIds, startDate, endDate);
		for (Map.Entry<Long, List<DynamicObject>> entry : hisRuleCluster.entrySet()) {
			List<IncrDecrRule> hisSeqList = entry.getValue().stream().map(rule -> generateIncrDecrRule(rule, confBoMap)).collect(
					Collectors.toList());
			result.put(entry.getKey(), TimeSeqAvailableBo.ofMultiTimeSeq(hisSeqList));
		}
		return result;
	}

	/**
	 * Each setting row contributes its configuration's primary key. The set removes duplicates
	 * when several rules share a configuration.
	 */
	private static void collectConfIds(DynamicObject rule, Set<Long> confIds) {
		DynamicObjectCollection entries = rule.getDynamicObjectCollection("wtp_rulessettingentity");
		for (DynamicObject entry : entries) {
			confIds.add((Long) entry.getDynamicObject("incdecconfig").getPkValue());
		}
	}

	/**
	 * Each setting row adds one tuple in row order. A rule with three rows therefore gets three
	 * tuples, even if two rows point at the same configuration.
	 */
	private static IncrDecrRule generateIncrDecrRule(DynamicObject rule, Map<Long, TimeSeqBo<IncrDecrConf>> confBoMap) {
		long id = rule.getLong("id");
		String number = rule.getString("number");
		TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(rule);
		IncrDecrRule.Builder builder = IncrDecrRule.withTimeSeq(id, number, timeSeqEntity);
		DynamicObjectCollection entries = rule.getDynamicObjectCollection("wtp_rulessettingentity");
		for (DynamicObject row : entries) {
			Long confId = (Long) row.getDynamicObject("incdecconfig").getPkValue();
			TimeSeqBo<IncrDecrConf> incrDecrConfBo = confBoMap.get(confId);
			builder.addTuple(incrDecrConfBo);
		}
		return builder.build();
	}

	/**
	 * Bottom of the chain: loads configuration versions and groups them by boid, with no further
	 * references to resolve.
	 */
	private static Map<Long, TimeSeqBo<IncrDecrConf>> getIncrDecrConfTimeSeqBo(Set<Long> confIds,
																				LocalDate startDate, LocalDate endDate) {
		Map<Long, TimeSeqBo<IncrDecrConf>> result = new HashMap<>(confIds.size());
		HRBaseServiceHelper confHisServiceHelper = new HRBaseServiceHelper("wtp_incdecconf");
		DynamicObject[] hisConfArray = confHisServiceHelper.loadDynamicObjectArray(
				TimeSeqEntityGenerateUtils.getQueryCondition(confIds, startDate, endDate));
		//按boid分类
		Map<Long, List<DynamicObject>> hisConfCluster = new HashMap<>(confIds.size());
		for (DynamicObject hisConf : hisConfArray) {
			long fid = hisConf.getLong("boid");
			List<DynamicObject> list = hisConfCluster.getOrDefault(fid, new LinkedList<>());
			list.add(hisConf);
			hisConfCluster.put(fid, list);
		}
		for (Map.Entry<Long, List<DynamicObject>> entry : hisConfCluster.entrySet()) {
			List<IncrDecrConf> hisSeqList = entry.getValue().stream().map(IncrDecrEntityUtils::generateIncrDecrConf).collect(
					Collectors.toList());
			result.put(entry.getKey(), TimeSeqBo.ofMultiTimeSeq(hisSeqList));
		}

		return result;
	}

	/**
	 * Copies one configuration version into an IncrDecrConf: header fields first, then each entry
	 * row with its limit sub-rows and result sub-rows, keeping row order at every level.
	 */
	private static IncrDecrConf generateIncrDecrConf(DynamicObject conf) {
		long id = conf.getLong("id");
		String number = conf.getString("number");
		TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(conf);
		IncrDecrConf.Builder builder = IncrDecrConf.withTimeSeq(id, number, timeSeqEntity);
		builder.suitType(conf.getString("suittype"));
		builder.condition(conf.getString("conditionjson"));
		String triggerMode = conf.getString("triggertype");
		builder.triggerMode(triggerMode);

		DynamicObjectCollection entryDys = conf.getDynamicObjectCollection("entryentity");
		List<IncrDecrConfEntry> entryList = new ArrayList<>(entryDys.size());

		for (DynamicObject entryDy : entryDys) {
			IncrDecrConfEntry entry = new IncrDecrConfEntry();

			entry.setSerialLimit(entryDy.getString("seriallimit"));
			entry.setSerialPeriod(entryDy.getString("serialperiod"));
			// A missing current or base attendance item is stored as 0L rather than null.
			entry.setCurAttItemId(
					null != entryDy.getDynamicObject("curattitem") ? (long) entryDy.getDynamicObject("curattitem").getPkValue() : 0L);
			entry.setbAttItemId(
					null != entryDy.getDynamicObject("battitem") ? (long) entryDy.getDynamicObject("battitem").getPkValue() :
							0L);
			entry.setIndecrRel(entryDy.getString("indecrrel"));
			entry.setIndecrValue(entryDy.getBigDecimal("indecrvalue"));
			entry.setDayType(entryDy.getString("daytype"));
			entry.setShiftType(entryDy.getString("shifttype"));
			entry.setRegularTime(entryDy.getLong("regulartime"));
			entry.setLogicType(entryDy.getString("logictype"));
			entry.setLogicStr(entryDy.getString("logicstr"));
			// logicStr keeps the raw text, while relateExpress holds the form converted by
			// parseToCulCondition.
			entry.setRelateExpress(parseToCulCondition(entryDy.getString("logicstr")));
			entry.setTriggerItem(entryDy.getBoolean("istriggeritem"));
			entry.setTriggerComp(entryDy.getString("triggercomp"));
			entry.setTriggerVal(entryDy.getBigDecimal("triggerval"));
			entry.setTriggerItemId(entryDy.getLong("triggeritem.id"));
			entry.setTriggerSign(entryDy.getString("triggersign"));
			entry.setTriggerResult(entryDy.getBigDecimal("triggerresult"));

			DynamicObjectCollection limitDys = entryDy.getDynamicObjectCollection("condsubentryentity");
			List<IncrDecrConfEntry.LimitEntry> limitList = new ArrayList<>(limitDys.size());
			for (DynamicObject limitDy : limitDys) {
				IncrDecrConfEntry.LimitEntry limitEntry = new IncrDecrConfEntry.LimitEntry();
				List<Long> attItems = limitDy.getDynamicObjectCollection("condattitem").stream().map(dy -> dy.getLong(
						"fbasedataid.id")).collect(Collectors.toList());
				limitEntry.setAttItems(attItems);
				limitEntry.setCondRel(limitDy.getString("condrel"));
				limitEntry.setCondValue(limitDy.getBigDecimal("condvalue"));
				limitEntry.setLimitNo(limitDy.getString("limitno"));
				// All three checks share one condition, so the parser text is either empty or a
				// full parenthesised comparison. For condrel ">=" and condvalue 8 it becomes "(
				// attValue >= 8.0000000000 )", with space-separated tokens in the shape
				// ParserUtil.getTokens splits.
				StringBuilder sbr = new StringBuilder();
				if (Strings.isNotEmpty(limitDy.getString("condrel"))) {
					sbr.append('(');
				}
				if (Strings.isNotEmpty(limitDy.getString("condrel"))) {
					sbr.append(' ').append("attValue");
					sbr.append(' ').append(limitDy.getString("condrel"));
					sbr.append(' ').append(limitDy.getBigDecimal("condvalue").setScale(10, RoundingMode.HALF_UP));
				}
				if (Strings.isNotEmpty(limitDy.getString("condrel"))) {
					sbr.append(" )");
				}
				limitEntry.setParser(sbr.toString());
				limitList.add(limitEntry);
			}
			entry.setLimitEntry(limitList);

			DynamicObjectCollection resultDys = entryDy.getDynamicObjectCollection("resultsubentryentity");
			List<IncrDecrConfEntry.ResultEntry> resultList = new ArrayList<>(resultDys.size());
			for (DynamicObject resultDy : resultDys) {
				IncrDecrConfEntry.ResultEntry resultEntry = new IncrDecrConfEntry.ResultEntry();
				resultEntry.setResultItemId(resultDy.getLong("resultitem.id"));
				resultEntry.setResultValue(resultDy.getBigDecimal("resultvalue"));
				resultEntry.setResultRel(resultDy.getString("resultrel"));
				resultList.add(resultEntry);
			}
			entry.setResultEntry(resultList);
			entryList.add(entry);
		}
		builder.entry(entryList);
		return builder.build();
	}

	/**
	 * Converts full-width parentheses to ASCII ones and replaces the localized words for "or" and
	 * "and" with or and and. The localized words are handed to replaceAll as regular expressions.
	 * With the default texts, "（A 或者 B）" becomes "(A or B)".
	 */
	private static String parseToCulCondition(String condition) {
		// 全角括号转半角，中文逻辑词转为or/and
		return condition.replace('（', '(').replace('）', ')').replaceAll(ResManager.loadKDString("或者","IncrDecrEntityUtils_0",
						"wtc-wtes-business", new Object[]{}), "or").replaceAll(ResManager.loadKDString("并且","IncrDecrEntityUtils_1",
						"wtc-wtes-business", new Object[]{}), "and");
	}

	/**
	 * 根据星期几获取当周第一天偏移的秒数。
	 *
	 * @param weekDay 星期几，值为1~7，1表示星期一，2表示星期二，以此类推。
	 * @return 当周第一天的开始时间偏移的秒数，若weekDay的值是不合法的则返回-1。
	 */
	public static int getBaseSecond(String weekDay) {
		// weekDay must not be null, because a switch on a null String throws NullPointerException.
		// Day n from "1" to "7" maps to (n - 1) * 86400 seconds, so "3" gives 172800; any other
		// text, such as "0", gives -1.
		switch (weekDay) {
			case "1":
				return 0;
			case "2":
				return 24 * 60 * 60;
			case "3":
				return 24 * 60 * 60 * 2;
			case "4":
				return 24 * 60 * 60 * 3;
			case "5":
				return 24 * 60 * 60 * 4;
			case "6":
				return 24 * 60 * 60 * 5;
			case "7":
				return 24 * 60 * 60 * 6;
			default:
				return -1;
		}
	}

	private IncrDecrEntityUtils() {
		//工具类，禁止实例化
	}

}
