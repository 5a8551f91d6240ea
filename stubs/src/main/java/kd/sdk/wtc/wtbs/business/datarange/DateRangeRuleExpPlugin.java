// Stand-in for the Cosmic SDK extension point that resolves date-range conditions the engine does not know (no extension installed: does nothing).
package kd.sdk.wtc.wtbs.business.datarange;

public interface DateRangeRuleExpPlugin {
    default void onResolveDateRange(OnResolveDateRangeEvent event) {
    }
}
