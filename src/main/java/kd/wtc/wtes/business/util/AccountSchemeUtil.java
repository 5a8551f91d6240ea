/*
 * Turns accounting-plan records into TieScheme objects for a date range. The range is first
 * widened or narrowed to the period table's earliest begin and latest end when a table is given.
 * Then the matching versions of one plan are loaded from wtp_accountplan. Every step those plans
 * reference is loaded in a single wtp_accountsteps query, and that list is shared. Each plan
 * record then becomes a scheme with phase configs, phase-level decisions, step configs and
 * step-level decisions. For one preset plan an extension plugin may add extra bury-point phases: a
 * daily one before each active detail phase and a total one after all phases.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.sdk.wtc.wtes.business.tie.init.accountplan.TieSchemeExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.accountplan.TieSchemeExt;
import kd.wtc.wtbs.business.accountplan.AccountPlanBuryPointUtil;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountPlan;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.chain.TiePointer;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.common.enums.AccountStageTypeEnum;
import kd.wtc.wtes.common.enums.AccountStepEnum;
import kd.wtc.wtes.common.enums.CalculRuleTypeEnum;
import kd.wtc.wtes.common.enums.TiePhaseRusultEnum;

public class AccountSchemeUtil {
	private static final Log LOG = LogFactory.getLog(AccountSchemeUtil.class);
	/**
	 *
	 * @param fromDate
	 * @param toDate
	 * @param attPeriodTable 人员考勤期间表
	 * @return
	 */
	public static List<TieScheme> listByAttPersonIdAndRangeDate(LocalDate fromDate, LocalDate toDate, Long accountPlanBid, AttPeriodTable attPeriodTable) {
		return listAccountPlan(fromDate, toDate, accountPlanBid, attPeriodTable);
	}

	/**
	 * 获得指定起至时间段的时间序列化的核算方案信息
	 *
	 * @param fromDate
	 * @param toDate
	 * @return
	 */
	private static List<TieScheme> listAccountPlan(LocalDate fromDate, LocalDate toDate,Long accountPlanBid, AttPeriodTable attPeriodTable) {
		//有期间表按期间范围查询，否则按传入的起止日期查询
		LocalDate periodStartDate = fromDate;
		LocalDate periodEndDate = toDate;

		// Each bound is replaced on its own: if the table reports only a minimum begin period, the
		// start moves to that period's begin date and the end stays at toDate.
		if(attPeriodTable != null){
			Optional<PerAttPeriod> optionalMin = attPeriodTable.getAccountMinAttPeriodBeginDate();
			if(optionalMin.isPresent()){
				periodStartDate = WTCDateUtils.toLocalDate(optionalMin.get().getPerAttBeginDate());
			}

			Optional<PerAttPeriod> optionalMax = attPeriodTable.getAccountMaxAttPeriodEndDate();
			if(optionalMax.isPresent()){
				periodEndDate = WTCDateUtils.toLocalDate(optionalMax.get().getPerAttEndDate());
			}
		}

		// Combines the time-sequence condition for the range with an exact boid match, so every
		// loaded record is a version of the one requested plan.
		QFilter[] qFilter = TimeSeqEntityGenerateUtils.getQueryCondition(periodStartDate, periodEndDate);
		QFilter[] qFilters = HRArrayUtils
				.insertElement(qFilter, qFilter.length, new QFilter("boid", "=", accountPlanBid));
		Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.loadFromCache("wtp_accountplan", qFilters);
		// A null or empty load result yields an empty list rather than null.
		if (null != dynamicObjectsMap && dynamicObjectsMap.size() > 0) {
			// Steps for all loaded plan versions are fetched once and shared, so genAccountPlan
			// and genTiePhase must pick a step's versions out of this list by boid.
			List<DynamicObject> accountStepList = queryAccountStepList(dynamicObjectsMap.values() , periodStartDate, periodEndDate);
			List<TieScheme> tieSchemeList = Lists.newArrayListWithExpectedSize(16);
			// One TieScheme per loaded record, in the map's iteration order.
			for (Map.Entry<Object, DynamicObject> entry : dynamicObjectsMap.entrySet()) {
				DynamicObject dynamicObject = entry.getValue();
				tieSchemeList.add(genAccountPlan(dynamicObject, accountStepList));
			}

			return tieSchemeList;
		}

		return Collections.emptyList();
	}

	private static List<DynamicObject> queryAccountStepList(Collection<DynamicObject> dynamicObjects,
															LocalDate fromDate,
															LocalDate toDate) {
		//获取各个分录的流程
		Set<Long> stepIdSet = Sets.newHashSetWithExpectedSize(16);
		for (DynamicObject dynamicObject : dynamicObjects) {
			DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
			if(CollectionUtils.isEmpty(collection)){continue;}
			Set<Long> stepSet = getStepIdSet(collection);
			if(CollectionUtils.isEmpty(stepSet)){continue;}
			stepIdSet.addAll(stepSet);
		}

		//通过流程id查询流程基础信息
		return getStepDyList(stepIdSet , fromDate, toDate);
	}

	/**获取各个分录里面： 流程id*/
	private static Set<Long> getStepIdSet(DynamicObjectCollection collection) {
		Set<Long> stepIdSet = Sets.newHashSetWithExpectedSize(16);
		for (DynamicObject dyn : collection) {
			DynamicObjectCollection dynCollect = dyn.getDynamicObjectCollection("subentryentity");
			if(CollectionUtils.isEmpty(dynCollect)){continue;}
			// The referenced step id is later matched against the step records' boid, so these ids
			// act as step boids.
			stepIdSet.addAll(dynCollect.stream().map(ob->ob.getLong("stepid.id")).collect(Collectors.toSet()));
		}
		return stepIdSet;
	}
	//按流程boid一次性查询时间段内的流程信息
	private static List<DynamicObject> getStepDyList(Set<Long> stepIdSet,
													 LocalDate fromDate,
													 LocalDate toDate) {
		// No referenced steps means no query is issued.
		if(CollectionUtils.isEmpty(stepIdSet)){return Collections.emptyList();}

		QFilter[] qFilter = TimeSeqEntityGenerateUtils.getQueryCondition(fromDate, toDate);
		QFilter idQFilter = new QFilter("boid", "in", stepIdSet);
		// The id filter is appended after the time-sequence conditions, so steps are limited to
		// both the referenced boids and the same date range as the plans.
		QFilter[] stepQFilter = (QFilter[]) ArrayUtils.add(qFilter , idQFilter);

		Map<Object, DynamicObject> dynamicObjectsMap = BusinessDataServiceHelper.loadFromCache("wtp_accountsteps", stepQFilter);
		if(dynamicObjectsMap == null || dynamicObjectsMap.size() == 0){
			return Collections.emptyList();
		}
		return dynamicObjectsMap.values().stream().collect(Collectors.toList());
	}

	private static TieScheme genAccountPlan(DynamicObject dynamicObject, List<DynamicObject> accountStepList) {
		List<DecisionConfig> phaseDecisions = Lists.newArrayListWithExpectedSize(16);
		List<TiePhaseConfig> phaseProperties = Lists.newArrayListWithExpectedSize(16);
		TieScheme planProperties = TieScheme.withTimeSeq(new TimeSeqInfoImpl(dynamicObject.getLong("id"),
				                dynamicObject.getLong("boid"), dynamicObject.getString("number"), WTCDateUtils.toLocalDate(dynamicObject.getDate("bsed")),
				WTCDateUtils.toLocalDate(dynamicObject.getDate("bsled"))))
				.phaseDecisions(phaseDecisions)
				.phaseProperties(phaseProperties)
				.accountType(dynamicObject.getString("accountType"))
				.accountMode(dynamicObject.getString("accountmode"))
				.build();

		// A plan without a phase entry collection is returned with no phases or decisions.
		List<DynamicObject> phaseCollection = (List<DynamicObject>) dynamicObject.getDynamicObjectCollection("entryentity");
		if (null == phaseCollection) {
			return planProperties;
		}
		// Bury-point phases are added only when these objects carry a non-null evaluator name
		// after the optional plugin call below.
		TieSchemeExt callBackDayParam = new TieSchemeExt();
		TieSchemeExt callBackTotalParam = new TieSchemeExt();

			/*调用二开扩展获取日明细和合计的埋点信息*/
		if(planProperties.getBid() == PreDataAccountPlan.PD_1010_S.longValue()){
			WTCPluginProxy<TieSchemeExtPlugin> wtcPluginProxy = WTCPluginProxyFactory.create(
					TieSchemeExtPlugin.class, TieSchemeExtPlugin.class.getName());
			if (wtcPluginProxy.hasPlugin()) {
				wtcPluginProxy.invokeReplace(given -> {
					TieSchemeExtPlugin wtcPlugin = (TieSchemeExtPlugin) given;
					LOG.debug("【二开埋点】构建埋点核算方案信息扩展方法调用开始,调用扩展类：{}", wtcPlugin.getClass().getName());
					// The plugin fills the daily and total parameters in one call, daily first.
					wtcPlugin.onBuildDailyChain(callBackDayParam);
					wtcPlugin.onBuildPeriodChain(callBackTotalParam);
				});
			}
		}

		// Counts real phases plus each inserted daily bury-point phase, so a phase's index equals
		// its position in phaseProperties. Example: entries [A, active detail, C] with a daily
		// evaluator give A=0, bury point=1, detail=2, C=3.
		int phaseIndex = 0;
		// Read once per plan and passed down, so every step in this plan sees the same grayscale
		// setting.
		boolean isElastictityOpen = WTCGrayscaleUtils.isElastictityOpen();
		for (DynamicObject phaseObject : phaseCollection) {
			/*在明细阶段构建日明细的埋点阶段和步骤信息*/
			if(phaseObject.getLong("phasetype.id") == PreDataAccountStageType.PD_1100_S.longValue()){
				if(!phaseObject.getBoolean("del")){
					if(callBackDayParam.getEvaluatorName() != null){
						doDayBuryPoint(callBackDayParam, phaseProperties, phaseDecisions, planProperties, phaseIndex);
						phaseIndex++;
					}
				}
			}
			// The phase decision's code comes from the phase type and its pointer from the phase's
			// no-return handler code; it is added in the same position as the phase config below.
			phaseDecisions.add(new DecisionConfig(AccountStageTypeEnum.from(Long.valueOf(phaseObject.getLong("phasetype.id")))
					.getPhaseCode(), TieStatus.EXCLUSION, getTiePointer(phaseObject.getString("noreturnhandler"))));

			TiePhaseConfig tiePhase = genTiePhase(planProperties, phaseObject, phaseIndex, accountStepList, isElastictityOpen);
			phaseProperties.add(tiePhase);
			phaseIndex++;
		}
		// The total bury point is appended after every configured phase, so it always runs last.
		if(callBackTotalParam.getEvaluatorName() != null){
			doTotalBuryPoint(callBackTotalParam, phaseProperties, phaseDecisions, planProperties);
		}
		return planProperties;
	}

	/**构建日明细阶段的埋点详细信息*/
	private static void doDayBuryPoint(TieSchemeExt callBackDayParam,
									   List<TiePhaseConfig> phasePropertieList,
									   List<DecisionConfig> phaseDecisions,
									   TieScheme tieScheme,
									   int index) {
		String evaluatorName = callBackDayParam.getEvaluatorName();
		// The decision is added before the phase config is appended, keeping decisions and phase
		// configs in matching order.
		if(evaluatorName != null){
			//构建埋点阶段决断信息
			phaseDecisions.add(new DecisionConfig(AccountPlanBuryPointUtil.getPointPhaseNum(true), TieStatus.EXCLUSION, TiePointer.CONTINUE));

			List<TimeSeqBo<TieStepConfig>> executorProperties = new ArrayList<>();
			List<DecisionConfig> executorDecisions = Lists.newArrayListWithExpectedSize(16);

			//构建日明细阶段埋点信息
			TiePhaseConfig phaseProperties = getBuryPointTiePhaseConfig(index, tieScheme, executorDecisions,
					executorProperties, true);
			phasePropertieList.add(phaseProperties);

			//构建步骤级决断信息
			executorDecisions.add(new DecisionConfig(AccountPlanBuryPointUtil.getPointStepNum(true), TieStatus.EXCLUSION, TiePointer.CONTINUE));

			//构建日明细埋点步骤执行信息
			List<TieStepConfig> tieStepConfigList = getBuryPointTieStepConfigList(phaseProperties, true, callBackDayParam);
			if(!WTCCollections.isEmpty(tieStepConfigList)){
				executorProperties.add(TimeSeqBo.ofMultiTimeSeq(tieStepConfigList));
			}
		}
	}

	/**构建合计阶段的埋点详细信息*/
	private static void doTotalBuryPoint(TieSchemeExt callBackTotalParam,
										  List<TiePhaseConfig> phasePropertieList,
										  List<DecisionConfig> phaseDecisions,
										  TieScheme tieScheme) {
		String evaluatorName = callBackTotalParam.getEvaluatorName();
		if(evaluatorName != null){
			//构建埋点阶段决断信息
			phaseDecisions.add(new DecisionConfig(AccountPlanBuryPointUtil.getPointPhaseNum(false), TieStatus.EXCLUSION, TiePointer.CONTINUE));

			List<TimeSeqBo<TieStepConfig>> executorProperties = new ArrayList<>();
			List<DecisionConfig> executorDecisions = Lists.newArrayListWithExpectedSize(16);

			//构建合计阶段埋点信息
			TiePhaseConfig phaseProperties = getBuryPointTiePhaseConfig(phasePropertieList.size(), tieScheme, executorDecisions,
					executorProperties, false);
			phasePropertieList.add(phaseProperties);

			//构建步骤级决断信息
			executorDecisions.add(new DecisionConfig(AccountPlanBuryPointUtil.getPointStepNum(false), TieStatus.EXCLUSION, TiePointer.CONTINUE));

			//构建合计埋点步骤执行信息
			List<TieStepConfig> tieStepConfigList = getBuryPointTieStepConfigList(phaseProperties, false, callBackTotalParam);
			if(!WTCCollections.isEmpty(tieStepConfigList)){
				executorProperties.add(TimeSeqBo.ofMultiTimeSeq(tieStepConfigList));
			}
		}
	}

	private static TiePhaseConfig getBuryPointTiePhaseConfig(int index, TieScheme tieScheme, List<DecisionConfig> executorDecisions, List<TimeSeqBo<TieStepConfig>> executorProperties, boolean isDayDetail) {
		// Id and phase type id both come from the bury-point phase id. The phase is always saved,
		// flagged deleted and given the OVERROAD result.
		return TiePhaseConfig.with()
				.number(AccountPlanBuryPointUtil.getPointPhaseNum(isDayDetail))
				.name(AccountPlanBuryPointUtil.getPointPhaseName(isDayDetail))
				.executorDecision(executorDecisions)
				.executorProperties(executorProperties)
				.planProperties(tieScheme)
				.saveFlag(true)
				.result(TiePhaseRusultEnum.OVERROAD)
				.id(AccountPlanBuryPointUtil.getPointPhaseId(isDayDetail))
				.index(index)
				.delete(true)
				.phaseTypeId(AccountPlanBuryPointUtil.getPointPhaseId(isDayDetail))
				.build();
	}

	private static List<TieStepConfig> getBuryPointTieStepConfigList(TiePhaseConfig phaseProperties, boolean isDayDetail, TieSchemeExt callBackTotalParam) {
		List<TieStepConfig> tieStepConfigList = Lists.newArrayListWithExpectedSize(16);
		// One synthetic step whose id, boid and entry id are all the bury-point step id. Its
		// validity runs from the history helper's minimum to maximum end date, and its evaluator
		// is the class name supplied by the plugin.
		TieStepConfig executorProperties = TieStepConfig.withTimeSeq(new TimeSeqInfoImpl(AccountPlanBuryPointUtil.getPointStepId(isDayDetail), AccountPlanBuryPointUtil.getPointStepId(isDayDetail), AccountPlanBuryPointUtil.getPointStepNum(isDayDetail),
				WTCDateUtils.toLocalDate(WTCHisServiceHelper.getMinEndDate()), WTCDateUtils.toLocalDate(WTCHisServiceHelper.getMaxEndDate())))
		.tieUnitType(CalculRuleTypeEnum.CLASS.getValue())
		.evaluatorName(callBackTotalParam.getEvaluatorName())
		.name(AccountPlanBuryPointUtil.getPointStepName(isDayDetail))
		.number(AccountPlanBuryPointUtil.getPointStepNum(isDayDetail))
		.phaseProperties(phaseProperties)
		.stepEntryId(AccountPlanBuryPointUtil.getPointStepId(isDayDetail))
		.build();
		tieStepConfigList.add(executorProperties);
		return tieStepConfigList;
	}

	/**
	 * Maps the stored handler codes "0" to "4" onto NEXT, CONTINUE, BREAK, TERMINATE and ERROR.
	 * Any other string also gives ERROR, and a null string throws NullPointerException from the
	 * string switch.
	 */
	private static TiePointer getTiePointer(String hander) {
		TiePointer tiePointer;
		switch (hander) {
			case "0":
				tiePointer = TiePointer.NEXT;
				break;
			case "1":
				tiePointer = TiePointer.CONTINUE;
				break;
			case "2":
				tiePointer = TiePointer.BREAK;
				break;
			case "3":
				tiePointer = TiePointer.TERMINATE;
				break;
			case "4":
				tiePointer = TiePointer.ERROR;
				break;
			default:
				tiePointer = TiePointer.ERROR;
		}
		return tiePointer;
	}

	private static TiePhaseConfig genTiePhase(TieScheme planProperties, DynamicObject dynamicObject,
											  int index, List<DynamicObject> accountStepList, boolean isElastictityOpen) {
		List<TimeSeqBo<TieStepConfig>> executorProperties = new ArrayList<>();
		List<DecisionConfig> executorDecisions = Lists.newArrayListWithExpectedSize(16);
		TiePhaseConfig phaseProperties = TiePhaseConfig.with()
				.number(AccountStageTypeEnum.from(dynamicObject.getLong("phasetype.id")).getPhaseCode())
				.name(dynamicObject.getString("phasenamelang"))
				.executorDecision(executorDecisions)
				.executorProperties(executorProperties)
				.planProperties(planProperties)
				.saveFlag(dynamicObject.getBoolean("phasesave"))
				.result(TiePhaseRusultEnum.from(dynamicObject.getString("phaseresultdeal")))
				.id(dynamicObject.getLong("id"))
				.index(index)
				.delete(dynamicObject.getBoolean("del"))
				.phaseTypeId(dynamicObject.getLong("phasetype.id"))
				.build();
		// A phase with no step sub-entries is returned without steps or step decisions.
		DynamicObjectCollection stepCollect = dynamicObject.getDynamicObjectCollection("subentryentity");
		if (CollectionUtils.isEmpty(stepCollect)) {
			return phaseProperties;
		}

		for (DynamicObject stepObject : stepCollect) {
			// Sub-entries without a referenced step are ignored.
			DynamicObject dy = stepObject.getDynamicObject("stepid");

			if(dy == null){continue;}

			// Selects the loaded versions of this step. If none were loaded for the range, the
			// step is left out of the phase entirely.
			List<DynamicObject> boidDys = accountStepList.stream()
					.filter(ob -> ob.getLong("boid") == dy.getLong("id")).collect(Collectors.toList());

			if(CollectionUtils.isEmpty(boidDys)){continue;}

			// The decision code is the enum code for known steps and falls back to the step's own
			// number when the enum reports UNKNOWN.
			AccountStepEnum accountStepEnum = AccountStepEnum.from(dy.getLong("id"));
			List<TieStepConfig> tieStepConfigList  =
					getTieStepConfigList(stepObject.getLong("id"), boidDys, phaseProperties, isElastictityOpen);

			// The decision and the step configs are added together, so the phase's step decisions
			// and step entries stay one-to-one and in the same order. A step whose versions were
			// all filtered out gets neither.
			if(!CollectionUtils.isEmpty(tieStepConfigList)){
				executorDecisions.add(new DecisionConfig(accountStepEnum == AccountStepEnum.UNKNOWN ? stepObject.getString("stepid.number") : accountStepEnum.getCode(),
						TieStatus.EXCLUSION, getTiePointer(stepObject.getString("stepnoreturnhandler"))));
				// All surviving versions of one step become a single multi-time-sequence entry.
				executorProperties.add(TimeSeqBo.ofMultiTimeSeq(tieStepConfigList));
			}
		}
		return phaseProperties;
	}

	private static List<TieStepConfig> getTieStepConfigList(Long stepEntryId,
														   List<DynamicObject> boidDys, TiePhaseConfig phaseProperties, boolean isElastictityOpen) {
		List<TieStepConfig> tieStepConfigList = Lists.newArrayListWithExpectedSize(16);
		for (DynamicObject dy : boidDys) {
			// The calculation rule code is converted through the enum before being stored as the
			// unit type.
			String tieUnitType = CalculRuleTypeEnum.from(dy.getString("calrule")).getValue();
			//没有开灰度并且在灰度的集合里面则跳过
			if(!isElastictityOpen && WTCGrayscaleUtils.ELASTIC_SET.contains(dy.getLong("boid"))){continue;}

			String evaluatorName = null;
			DynamicObject calImpClassDy = dy.getDynamicObject("calimpclass");
			Long evaluatorId = null;
			// Without an implementation class the evaluator name and id stay null; the filter name
			// below follows the same rule.
			if(calImpClassDy != null){
				evaluatorName = calImpClassDy.getString("classpath");
				evaluatorId = calImpClassDy.getLong("id");
			}
			DynamicObject filterClass = dy.getDynamicObject("filtertrueclass");
			String filterName = null;
			if (filterClass != null) {
				filterName = filterClass.getString("classpath");
			}

			// Unlike the step decision, the time-sequence code here always comes from the enum,
			// even when the step is unknown.
			AccountStepEnum accountStepEnum = AccountStepEnum.from(dy.getLong("boid"));

			TieStepConfig executorProperties = TieStepConfig.withTimeSeq(new TimeSeqInfoImpl(dy.getLong("id"), dy.getLong("boid"), accountStepEnum.getCode(),
					WTCDateUtils.toLocalDate(dy.getDate("bsed")),
					WTCDateUtils.toLocalDate(dy.getDate("bsled"))))
					.tieUnitType(tieUnitType)
					.evaluatorName(evaluatorName)
					.evaluatorId(evaluatorId)
					.filterName(filterName)
					.name(dy.getString("name"))
					.number(dy.getString("number"))
					.phaseProperties(phaseProperties)
					.stepEntryId(stepEntryId)
					.build();
			tieStepConfigList.add(executorProperties);
		}

		return tieStepConfigList;
	}

}
