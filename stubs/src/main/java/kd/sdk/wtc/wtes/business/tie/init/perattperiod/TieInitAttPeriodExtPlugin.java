// Stand-in for the Cosmic SDK extension point TieInitAttPeriodExtPlugin: may add fields to the person attendance-period query (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.init.perattperiod;

public interface TieInitAttPeriodExtPlugin {
    default void onQueryAttPeriod(OnQueryInitParamOfPerAttPeriodEvent event) {
    }
}
