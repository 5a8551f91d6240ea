/*
 * Loads the accounting schemes of one plan for the request's date range and wraps them, unchanged,
 * as AccountPlanData under the "ACCOUNT_PLAN" category. init takes the plan id from a
 * QuotaRequestStd when the parameter is a quota request and from a TieRequest otherwise. It then
 * needs the attendance period table already stored under "ATT_PERIOD" before calling the service.
 */
package kd.wtc.wtes.business.init;

import java.util.List;

import kd.wtc.wtes.business.core.TieRequest;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.std.QuotaRequestStd;
import kd.wtc.wtes.business.service.IAccountPlanService;
import kd.wtc.wtes.business.service.impl.AccountPlanServiceImpl;

public class TieInitializerAccountPlan implements TieParamInitializer {

    /**
     * The no-arg constructor sets this to AccountPlanServiceImpl; the other constructor and the
     * setter replace it, and init uses whichever is set when it runs.
     */
    protected IAccountPlanService accountPlanService;

    public TieInitializerAccountPlan(IAccountPlanService accountPlanService) {
        this.accountPlanService = accountPlanService;
    }

    public TieInitializerAccountPlan() {
        this.accountPlanService = new AccountPlanServiceImpl();
    }

    @Override
    public InitParamResult init(InitParam initParam) {

        long planId = 0L;

        if (initParam instanceof QuotaInitParamRequest){
            QuotaRequestStd request = (QuotaRequestStd)initParam.getRequest();
            planId = request.getPlanId();
        } else {
            TieRequest tieRequest = (TieRequest) initParam.getRequest();
            planId = tieRequest.getPlanId();
        }

        AttPeriodTable attPeriodTable = (AttPeriodTable) initParam.getInitParams().get("ATT_PERIOD");
        // Unlike QTBillInitializerAccountPlan, no stage types are filtered here, so each scheme
        // keeps all of its phases.
        List<TieScheme> tieSchemeList = accountPlanService.listByAttPersonIdAndRangeDate(initParam.getStartDate(), initParam.getEndDate(), planId, attPeriodTable);
        AccountPlanData accountPlanData = AccountPlanData.of(tieSchemeList);
        return InitParamResult.success(accountPlanData);
    }

    @Override
    public String category() {
        return "ACCOUNT_PLAN";
    }

    public void setAccountPlanService(IAccountPlanService accountPlanService) {
        this.accountPlanService = accountPlanService;
    }
}
