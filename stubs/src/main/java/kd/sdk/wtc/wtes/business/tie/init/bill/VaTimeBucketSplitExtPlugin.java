// Stand-in for the Cosmic SDK extension point VaTimeBucketSplitExtPlugin: may re-split vacation-bill time buckets (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.init.bill;

public interface VaTimeBucketSplitExtPlugin {
    default void onSplitVaBillTimeBucket(OnVaBillTimeBucketSplitEvent event) {
    }
}
