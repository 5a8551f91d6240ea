// Stand-in for the Cosmic SDK extension point that may replace a resolved quota reference date (no extension installed).
package kd.sdk.wtc.wtes.business.qte.refdate;

public interface QteRefDateResolutionExtPlugin {
    default void afterResolveRefDate(AfterQteResolveRefDateEvent event) {
    }
}
