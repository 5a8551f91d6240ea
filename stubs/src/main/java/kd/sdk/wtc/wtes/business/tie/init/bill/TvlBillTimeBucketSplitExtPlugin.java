// Stand-in for the Cosmic SDK extension point TvlBillTimeBucketSplitExtPlugin: may re-split travel-bill time buckets (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.init.bill;

public interface TvlBillTimeBucketSplitExtPlugin {
    default void splitVaBillTimeBucket(TvlBillTimeBucketSplitEvent event) {
    }
}
