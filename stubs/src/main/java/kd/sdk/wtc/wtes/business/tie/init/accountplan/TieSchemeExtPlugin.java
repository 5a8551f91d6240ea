// Stand-in for the Cosmic SDK extension point that adds a customer step to the daily and period chains of the account plan (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.init.accountplan;

import kd.sdk.wtc.wtes.business.tie.model.accountplan.TieSchemeExt;

public interface TieSchemeExtPlugin {
    default void onBuildDailyChain(TieSchemeExt scheme) {
    }

    default void onBuildPeriodChain(TieSchemeExt scheme) {
    }
}
