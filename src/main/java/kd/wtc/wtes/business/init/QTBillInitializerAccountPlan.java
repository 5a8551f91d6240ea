/*
 * Loads the accounting schemes of one plan for the request's date range, removes a fixed set of
 * accounting stage types from each scheme, and publishes the result as AccountPlanData. init takes
 * the plan id from the request, whose type depends on whether the parameter is a quota request. It
 * then reads the attendance period table, which must already be in the init parameters under
 * "ATT_PERIOD", and queries the injected service. Finally it filters phases in place through
 * removeTieSchemePhase. The excluded stage ids sit in a static set that is filled once at class
 * load and shared by every instance.
 */
package kd.wtc.wtes.business.init;

import java.util.List;
import java.util.Set;

import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.scheme.TiePhaseConfig;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.business.service.IAccountPlanService;
import kd.wtc.wtes.business.service.impl.AccountPlanServiceImpl;

public class QTBillInitializerAccountPlan implements TieParamInitializer {

    /**
     * The no-arg constructor sets this to AccountPlanServiceImpl; the other constructor and the
     * setter replace it, and init uses whichever is set when it runs.
     */
    protected IAccountPlanService accountPlanService;

    public QTBillInitializerAccountPlan(IAccountPlanService accountPlanService) {
        this.accountPlanService = accountPlanService;
    }

    public QTBillInitializerAccountPlan() {
        this.accountPlanService = new AccountPlanServiceImpl();
    }

    @Override
    public InitParamResult init(InitParam initParam) {

        long planId = 0L;

        // Quota parameters carry a QuotaRequestStd and all others a TieRequest; if the request
        // does not match the branch, the cast throws ClassCastException before any query is made.
        if (initParam instanceof QuotaInitParamRequest){
            QuotaRequestStd request = (QuotaRequestStd)initParam.getRequest();
            planId = request.getPlanId();
        } else {
            TieRequest tieRequest = (TieRequest) initParam.getRequest();
            planId = tieRequest.getPlanId();
        }

        // Not checked for null, so init relies on an earlier step having put the period table
        // under "ATT_PERIOD".
        AttPeriodTable attPeriodTable = (AttPeriodTable) initParam.getInitParams().get("ATT_PERIOD");
        List<TieScheme> tieSchemeList = accountPlanService.listByAttPersonIdAndRangeDate(initParam.getStartDate(), initParam.getEndDate(), planId, attPeriodTable);

        List<TieScheme> newTieSchemeList = removeTieSchemePhase(tieSchemeList);

        AccountPlanData accountPlanData = AccountPlanData.of(newTieSchemeList);

        return InitParamResult.success(accountPlanData);
    }

    /**
     * Filled once with the seven listed stage type constants; any phase whose type id is in this
     * set is dropped from every scheme init returns.
     */
    private final static Set<Long> excludeTiePhaseSet = Sets.newHashSetWithExpectedSize(16);

    static {
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1080_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1050_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1120_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1020_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1040_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1060_S);
        excludeTiePhaseSet.add(PreDataAccountStageType.PD_1130_S);
    }


    /**
     * 从每个核算方案中移除排除集合内的核算阶段
     */
    private List<TieScheme> removeTieSchemePhase(List<TieScheme> tieSchemeList) {
        // Each scheme is changed in place and the same input list is returned; an empty list
        // passes through untouched.
        for (TieScheme scheme : tieSchemeList) {
            List<TiePhaseConfig> phaseProperties = scheme.getPhaseProperties();
            // Kept phases keep their relative order: phases [X in the set, Y not, Z not] become
            // [Y, Z].
            List<TiePhaseConfig> newPhaseProperties = Lists.newArrayListWithExpectedSize(phaseProperties.size());
            for (TiePhaseConfig phaseProperty : phaseProperties) {
                Long phaseTypeId = phaseProperty.getPhaseTypeId();
                if (excludeTiePhaseSet.contains(phaseTypeId)) {
                    continue;
                }
                newPhaseProperties.add(phaseProperty);
            }
            scheme.setPhaseProperties(newPhaseProperties);
            scheme.getPhaseDecisions();
        }
        return tieSchemeList;
    }

    @Override
    public String category() {
        // Same category key as TieInitializerAccountPlan.
        return "ACCOUNT_PLAN";
    }

    public void setAccountPlanService(IAccountPlanService accountPlanService) {
        this.accountPlanService = accountPlanService;
    }
}
