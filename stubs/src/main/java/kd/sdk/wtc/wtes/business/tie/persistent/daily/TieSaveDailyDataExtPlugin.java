// Stand-in for the Cosmic SDK extension point TieSaveDailyDataExtPlugin: called before daily results are saved (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.persistent.daily;

public interface TieSaveDailyDataExtPlugin {
    default void beforeSaveDailyDataResult(BeforeSaveDailyDataResultEvent event) {
    }
}
