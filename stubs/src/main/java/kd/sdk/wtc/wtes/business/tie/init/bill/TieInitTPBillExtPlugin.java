// Stand-in for the Cosmic SDK extension point TieInitTPBillExtPlugin: may change the filters of the travel-bill query (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.init.bill;

public interface TieInitTPBillExtPlugin {
    default void onBuildQFilter(OnBuildTPQFilterEvent event) {
    }
}
