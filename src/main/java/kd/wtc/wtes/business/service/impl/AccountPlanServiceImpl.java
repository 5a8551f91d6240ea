/*
 * Returns the TieScheme list for an account plan over a date range. It checks that both dates are
 * present and otherwise hands the whole lookup to AccountSchemeUtil.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.service.IAccountPlanService;
import kd.wtc.wtes.business.util.AccountSchemeUtil;

public class AccountPlanServiceImpl implements IAccountPlanService{

    Log logger = LogFactory.getLog(AccountPlanServiceImpl.class);


    @Override
    public List<TieScheme> listByAttPersonIdAndRangeDate(LocalDate fromDate, LocalDate toDate, Long accountPlanBid, AttPeriodTable attPeriodTable) {
        // A missing bound yields an immutable empty list instead of an exception. The plan id and
        // period table are not checked here and pass straight through, so a null accountPlanBid
        // reaches the utility unchanged.
        if (fromDate==null || toDate==null) {
            logger.debug("accountPlanServiceImpl listByAttPersonIdAndRangeDate input is null ,fromDate:{} toDate:{}, accountPlanBid = {}", fromDate, toDate, accountPlanBid);
            return Collections.emptyList();
        }
        return AccountSchemeUtil.listByAttPersonIdAndRangeDate(fromDate, toDate, accountPlanBid, attPeriodTable);
    }
}
