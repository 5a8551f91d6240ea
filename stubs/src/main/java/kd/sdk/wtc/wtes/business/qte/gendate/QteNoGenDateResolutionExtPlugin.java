// Stand-in for the Cosmic SDK extension point that may replace the "no generation before" date of a quota (no extension installed).
package kd.sdk.wtc.wtes.business.qte.gendate;

public interface QteNoGenDateResolutionExtPlugin {
    default void afterResolveNoGenDate(AfterQteNoGenDateEvent event) {
    }
}
