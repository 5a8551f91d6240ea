/*
 * Decides whether a quota qualification is met and scales a quota value by that qualification's
 * limit. checkCondition picks a date window from the inspect range: either the current cycle up to
 * the chain date, or the whole previous cycle. getPeriodValue then fetches values for the
 * parameters named in the qualification's rule conditions over that window, and the conditions are
 * checked against those values. convertedValue caps a value or takes a percentage of it by the
 * limit method, then rounds it with the round rule of the generation-config entry for the given
 * detail.
 */
package kd.wtc.wtes.business.quota.executor.generate;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
import kd.wtc.wtes.business.quota.model.QuotaInspectrangEnum;
import kd.wtc.wtes.business.quota.model.QuotaLimitMethodEnums;
import kd.wtc.wtes.business.quota.model.QuotaQualityTypeEnums;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtes.business.quota.util.AttRcordSummaryUtils;
import kd.wtc.wtes.business.quota.util.QTConditionsUtils;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;
import kd.wtc.wtes.business.quota.util.VarConditionUtils;

/**
 * 
 * 时长资格评估器
 */
public class QTQualificationsEvaluator {

	private static final Log logger = LogFactory.getLog(QTQualificationsEvaluator.class);
	
	/**
	 * 资格条件判断
	 * @param qtQualification
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public boolean checkCondition(QTQualification qtQualification, QuotaContextStd context) {
		CircleRestVo circleRestVo = context.getCircleRestVo();
		Date startDay = context.getCircleRestVo().getStartDate();
		Date startDate = QuotaContextUtil.getBoStartDay(context);
		// The window starts at the later of the business-object start day and the current cycle
		// start, so a record that began mid-cycle is measured only from its own start; it ends on
		// the chain date.
		startDate = startDate.compareTo(startDay) >= 0 ? startDate : startDay;
		Date endDate = WTCDateUtils.toDate(context.getChainDate());
		String inspectRang = qtQualification.getInspectRang();

		
		// Stays empty when the range is neither current nor previous, when this is the first
		// cycle, or when no listed cycle has the previous index; the empty map is still passed to
		// the condition check.
		Map<String, Object> map = Maps.newHashMap();
		switch (QuotaInspectrangEnum.of(inspectRang)) {
			case CURRENT_PERIOD:
				map = getPeriodValue(qtQualification, context, startDate, endDate);
				break;
			case LAST_PERIOD:
				List<CircleRestVo> list = (List<CircleRestVo>)context.getVariable("circleRestVoList", VScope.LINE);
				Integer index = circleRestVo.getIndex();
				// The previous cycle is the one whose index is one less, e.g. current index 3
				// looks for index 2 in the line-scope cycle list and uses that cycle's full start
				// and end dates.
				if(index.intValue() > 1) {
					Integer integer = index;
					index = index - 1;
					for (CircleRestVo vo : list) {
						if (vo.getIndex().equals(index)) {
							startDate = vo.getStartDate();
							endDate = vo.getEndDate();
							map = getPeriodValue(qtQualification, context, startDate, endDate);
							break;
						}
					}
				} else {
					logger.debug("this is first period");
				}
				break;
			default:
				break;
		}
		return QTConditionsUtils.checkLimitConditions(qtQualification.getRuleConditionInfo(), map);
	}

	/**
	 * 转换值
	 * @param genConfig 
	 * @param detatilId 
	 * @param qtQualification
	 * @param value
	 * @return
	 */
	public BigDecimal convertedValue(QuotaContextStd contextstd, Long detatilId, QTGenConfig genConfig, QTQualification qtQualification, BigDecimal value) {
		QTGenConfigEntry qtGenConfigEntry = genConfig.getQtGenCfEntryByDetail(detatilId);
		String limitMethod = qtQualification.getLimitMethod();
		switch (QuotaLimitMethodEnums.of(limitMethod)) {
			case FIXED_VALE:
				// Fixed value caps at the limit quantity: 10 with a limit of 8 becomes 8, while 5
				// stays 5.
				value = value.compareTo(qtQualification.getLimitQuatity()) > 0 ? qtQualification.getLimitQuatity() : value;
				break;
			case PERCENTAGE:
				// Percentage scales by the limit percent, e.g. 12 at 50 gives 6; dividing a finite
				// decimal by 100 always terminates, so the unscaled divide does not throw.
				value = value.multiply(qtQualification.getLimitPercent()).divide(BigDecimal.valueOf(100));
				break;
			default:
				break;
		}
		
		// Rounding applies for every limit method, including the unchanged default case, using the
		// round rule of the entry found by detail id.
		value = QuotaContextUtil.roundValue(contextstd, qtGenConfigEntry.getRoundRule(), value);
		return value;
	}

	/**
	 * 获取各个变量的键值对
	 * @param qtQualification
	 * @param context
	 * @param startDay 
	 * @param endDay 
	 * @return
	 */
	private Map<String, Object> getPeriodValue(QTQualification qtQualification, QuotaContextStd context, Date startDay, Date endDay) {
		String qualityType = qtQualification.getQualityType();
		Map<String, Object> map = Maps.newHashMap();
		RuleConditionInfo ruleConditionInfo = qtQualification.getRuleConditionInfo();
		// Without rule conditions there are no parameters to fetch, so an empty map is returned.
		if(ruleConditionInfo == null) {
			return map;
		}
		// Parameter names are deduplicated so each variable is fetched once even when several
		// conditions use it.
		Set<String> params = ruleConditionInfo.getConditionList().stream().map(ConditionInfo::getParam).collect(Collectors.toSet());
		switch (QuotaQualityTypeEnums.of(qualityType)) {
			case LIMIT_PROJECT: // 限制项目
				map = AttRcordSummaryUtils.getAttRcordSummaryList(context, params, startDay, endDay);
				break;
			case LIMIT_CONDITION: // 变量条件
				AttendPersonData attendPersonData = (AttendPersonData) context.getInitParam("ATT_PERINFO");
				AttendPerson attendPerson = attendPersonData.getBid2AttendPersonMap().get(context.getAttPersonId());
				AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(context);
				AttendPersonModel attendPersonModel = QuotaContextUtil.getAttendPersonData(context);
				EmployeeDateRecorder dateRecorder = null;
				// The employee date recorder is looked up only when the attend-person model has an
				// employee; otherwise null is passed on.
				if (attendPersonModel != null && attendPersonModel.getEmployee() != null){
					long bid = attendPersonModel.getEmployee().getBid();
					dateRecorder = attendPersonData.getEmployeeDateRecorder(bid, context.getChainDate());
				}
				map = VarConditionUtils.getVarConditionValue(attendPerson, attFileModel,
						context.getAttPersonId(), params, context.getChainDate(), context.getInitParams(),  startDay, endDay, dateRecorder);
				break;
			default:
				break;
		}
		return map;
	}
	
}
