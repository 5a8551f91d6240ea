// Stand-in for the Cosmic SDK extension point TieInitOTBillExtPlugin: may change the filters of the overtime-bill query (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.init.bill;

public interface TieInitOTBillExtPlugin {
    default void onBuildQFilter(OnBuildOTQFilterEvent event) {
    }
}
