/*
 * Fails a subject line when no account plan scheme covers the entry's current date. It reads the
 * ACCOUNT_PLAN init parameter, so that parameter and the subject entry must both be set.
 */
package kd.wtc.wtes.business.core.validator;

import java.time.LocalDate;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.core.scheme.TieScheme;
import kd.wtc.wtes.business.model.AccountPlanData;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;

public class AccountPlanValidator extends AbstractTieChainValidator {

    @Override
    public void validate() {
        AccountPlanData planData = (AccountPlanData) initParams.get("ACCOUNT_PLAN");
        AttSubject.AttSubjectEntry attSubjectEntry = getAttSubjectEntry();
        LocalDate calDate = attSubjectEntry.getCurrentDate();
        TieScheme tieScheme = planData.getTieSchemeByDetailAndDate(calDate);
        // A null scheme means no plan for calDate; the exception message names that date.
        if (null == tieScheme){
            throw new TieLineValidatorException(ValiteKDStringUtil.noAccountPlan(calDate));
        }
    }
}
