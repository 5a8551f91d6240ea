// Stand-in for the Cosmic SDK extension point TieSaveAllAttPeriodDataExtPlugin: called after all period summaries are saved (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.persistent.period;

public interface TieSaveAllAttPeriodDataExtPlugin {
    default void afterSaveAllPerPeriodDataResult(AfterSaveAllPerPeriodDataResultEvent event) {
    }
}
