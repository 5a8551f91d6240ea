/*
 * Checks that no accounting scheme used across the subject's attendance periods contains a step
 * whose evaluator is the detail formula calculation. It picks the person's periods that overlap
 * the subject's start and end dates. For each one it takes the scheme valid on the period's end
 * date, walks every phase's steps valid on that date, and throws a line validation exception
 * naming the first such step. Missing plan data, period table, subject or period list make the
 * check pass silently.
 */
package kd.wtc.wtes.business.core.validator;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStepExecutors;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.core.scheme.TieStepConfig;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;

/**
 * 考勤计算公式校验
 * 1、考勤时间段结束日期对应考勤周期/核算周期所执行的核算方案中所有核算阶段和核算阶段下所有核算步骤中的步骤维度的核算参考如果选择了明细的考勤计算公式则提示核算方案中{0}的核算步骤{1}不能选择明细的考勤计算公式。
 */
public class FormulaMatchValidator extends AbstractTieLineValidator {


    @Override
    public void validate() {
        // 账户规划
        AccountPlanData planData = (AccountPlanData) initParams.get("ACCOUNT_PLAN");
        if(planData == null) return;
        // 考勤区间表
        AttPeriodTable attPeriodTable = (AttPeriodTable)initParams.get("ATT_PERIOD");
        if(attPeriodTable == null) return;
        if(attSubject == null) return;

        Long attPersonId = attSubject.getAttPersonId();
        List<PerAttPeriod> perAttPeriodList = attPeriodTable.getPerAttPeriodList(attPersonId);
        Date startDate = WTCDateUtils.toDate(attSubject.getStartDate());
        Date endDate = WTCDateUtils.toDate(attSubject.getEndDate());
        if(WTCCollections.isEmpty(perAttPeriodList)) return;
        // Keeps periods that overlap the subject's range, ends included: for a subject spanning
        // day 10 to day 20, a period from day 1 to day 31 is kept, one ending on day 10 is kept,
        // and one ending on day 9 is dropped.
        List<PerAttPeriod> filerList = perAttPeriodList.stream().filter(period -> period.getPerAttBeginDate().getTime() <= endDate.getTime()
                && period.getPerAttEndDate().getTime() >= startDate.getTime()).collect(Collectors.toList());
        for (PerAttPeriod perAttPeriod : filerList) {
            LocalDate localDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate());
            // 核算方案
            TieScheme tieScheme = planData.getTieSchemeByTotalAndDate(localDate);
            if(tieScheme == null) continue;
            List<TiePhaseConfig> tiePhaseConfigList = tieScheme.getPhaseProperties();
            // An empty phase list ends the whole check, so periods after this one are not
            // examined.
            if (WTCCollections.isEmpty(tiePhaseConfigList)) return;
            for (TiePhaseConfig tiePhaseConfig : tiePhaseConfigList) {
                List<TieStepConfig> tieStepConfigList = tiePhaseConfig.getStepConfigsByDate(localDate);
                if(WTCCollections.isEmpty(tieStepConfigList)) continue;
                // Step configs with a null evaluator id are ignored; only the first matching step
                // in list order is reported, by its name.
                Optional<TieStepConfig> optional = tieStepConfigList.stream().filter(ob -> ob.getEvaluatorId() != null && ob.getEvaluatorId().equals(PreDataAccountStepExecutors.DEFAULT_DETAIL_FORMULA_CAL)).findFirst();
                if (optional.isPresent()) {
                    throw new TieLineValidatorException(ValiteKDStringUtil.formulaMatchErr(optional.get().getName()));
                }
            }
        }
    }

}
