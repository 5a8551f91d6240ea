// Stand-in for the WTC account-plan utility (kd.wtc.wtbs): finds the default calculation plans among the "wtp_accountplan" rows.
package kd.wtc.wtbs.business.util.accountplan;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountPlan;

/**
 * Plans are "wtp_accountplan" rows (boid, accountmode, isdefault, iscurrentversion). The attendance plan has no
 * account mode; the quota deduction plan has account mode "B". Ids returned are plan boids.
 */
public final class AccountPlanUtil {

    private AccountPlanUtil() {
    }

    /** The default attendance-calculation plan: a default plan without account mode, else the preset plan. */
    public static Long queryDefaultPlanId() {
        Long id = find(false, null);
        return id != null ? id : PreDataAccountPlan.PD_1010_S;
    }

    /** The default quota deduction plan (account mode "B"): the default one, else the first one, else 0. */
    public static Long queryQuotaDefaultDeductPlanId() {
        Long id = find(true, "B");
        if (id == null) {
            id = find(false, "B");
        }
        return id == null ? 0L : id;
    }

    private static Long find(boolean defaultOnly, String accountMode) {
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_accountplan").loadDynamicObjectArray(new QFilter[0]);
        if (rows == null) {
            return null;
        }
        Long best = null;
        for (DynamicObject row : rows) {
            if (row.containsProperty("iscurrentversion") && !row.getBoolean("iscurrentversion")) {
                continue;
            }
            String mode = row.getString("accountmode");
            boolean modeMatches = accountMode == null ? (mode == null || mode.trim().isEmpty()) : accountMode.equals(mode);
            if (!modeMatches) {
                continue;
            }
            long boid = row.getLong("boid") != 0L ? row.getLong("boid") : row.getLong("id");
            if (row.getBoolean("isdefault")) {
                return boid;
            }
            if (defaultOnly) {
                continue;
            }
            if (accountMode != null && best == null) {
                best = boid;
            }
        }
        return best;
    }
}
