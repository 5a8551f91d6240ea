/*
 * Queries attendance-file version information for the request's person ids through
 * AttfileLimitScopeServiceImpl and returns the service's result as a success under LIMIT_SCOPE.
 */
package kd.wtc.wtes.business.init;

import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;

public class TieInitializerLimitScope implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        IAttfileLimitScopeService AttfileLimitScopeService = new AttfileLimitScopeServiceImpl();
        // A new service instance is created on every call, and its result object is passed through
        // without checks.
        return InitParamResult.success(AttfileLimitScopeService.queryAttfileVersionInfo(null,initRequest.getAttPersonIds()));
    }

    @Override
    public String category() {
        return "LIMIT_SCOPE";
    }
}
