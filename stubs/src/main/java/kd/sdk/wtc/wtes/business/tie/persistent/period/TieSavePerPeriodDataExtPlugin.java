// Stand-in for the Cosmic SDK extension point TieSavePerPeriodDataExtPlugin: called before period summaries are saved (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.persistent.period;

public interface TieSavePerPeriodDataExtPlugin {
    default void beforeSavePerPeriodDataResult(BeforeSavePerPeriodDataResultEvent event) {
    }
}
