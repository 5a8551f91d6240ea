/*
 * Builds AttPlan time sequences per id by passing the ids to AttPlanInitService. The window runs
 * from the earliest attendance-period begin date to the request end date.
 */
package kd.wtc.wtes.business.service;

import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.service.attconfig.AttPlanInitService;

/**
 * <p>考勤对象表中的考勤制度方案实现</p>
 */
public class AttFileAttPlanImpl implements IAttFilePlan {

	@Override
	public Map<Long, TimeSeqBo<AttPlan>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest) {
		// The init params must already hold an AttPeriodTable under "ATT_PERIOD". The window
		// starts at that table's minimum begin date, not at the request start date.
		AttPeriodTable attPeriodTable = (AttPeriodTable) initRequest.getInitParams().get("ATT_PERIOD");
		return AttPlanInitService.getInstance().buildPlan(fileEntryIds, attPeriodTable.getMinAttPeriodBeginDate(), initRequest.getEndDate());
	}
}
