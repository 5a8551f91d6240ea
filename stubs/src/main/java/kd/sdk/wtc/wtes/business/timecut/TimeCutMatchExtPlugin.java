// Stand-in for the Cosmic SDK extension point TimeCutMatchExtPlugin: matches time-cut conditions the engine does not know (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.timecut;

public interface TimeCutMatchExtPlugin {
    default void onTimeCutMatch(OnTimeCutMatchEvent event) {
    }
}
