// Stand-in for the Cosmic SDK extension point TieExecBusinessTripExtPlugin: called after the business-trip step, may add item values (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.exexutor.tvl;

public interface TieExecBusinessTripExtPlugin {
    default void afterExecBusinessTrip(AfterExecBusinessTripEvent event) {
    }
}
