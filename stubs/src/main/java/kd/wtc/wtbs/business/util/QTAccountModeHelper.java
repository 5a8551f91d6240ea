// Stand-in for the WTC quota account-mode helper (kd.wtc.wtbs): the quota calculation modes and the entity of each mode's calculation results.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Modes: "A" full chain, "B" deduct chain (bill accounting), "C" generation chain; anything else is the account
 * service mode. Calculation results (one row per quota task, id = task id): "wtte_qtcalresult" (A and others),
 * "wtte_qtdeductcalresult" (B), "wtte_qtgencalresult" (C).
 */
public final class QTAccountModeHelper {

    public static final String FULL_CHAIN = "A";
    public static final String DEDUCT_CHAIN = "B";
    public static final String GEN_CHAIN = "C";

    private QTAccountModeHelper() {
    }

    public static boolean isFullChain(String accountMode) {
        return FULL_CHAIN.equals(accountMode);
    }

    public static boolean isDeductChain(String accountMode) {
        return DEDUCT_CHAIN.equals(accountMode);
    }

    public static boolean isGenChain(String accountMode) {
        return GEN_CHAIN.equals(accountMode);
    }

    public static String getResultEntity(String accountMode) {
        if (isDeductChain(accountMode)) {
            return "wtte_qtdeductcalresult";
        }
        if (isGenChain(accountMode)) {
            return "wtte_qtgencalresult";
        }
        return "wtte_qtcalresult";
    }

    public static HRBaseServiceHelper getDeductChainDao() {
        return new HRBaseServiceHelper(getResultEntity(DEDUCT_CHAIN));
    }

    public static HRBaseServiceHelper getDaoByAccountMode(String accountMode) {
        return new HRBaseServiceHelper(getResultEntity(accountMode));
    }

    public static DynamicObject getEmptyDynByAccountMode(String accountMode) {
        DynamicObject row = getDaoByAccountMode(accountMode).generateEmptyDynamicObject();
        row.set("accountmode", accountMode);
        return row;
    }
}
