// Stand-in for the Cosmic SDK extension point TieInitAttItemSpecExtPlugin: may add fields to the attendance-item query (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.init.attitemspec;

public interface TieInitAttItemSpecExtPlugin {
    default void onQueryAttItemSpec(OnQueryInitParamOfAttItemSpecEvent event) {
    }
}
