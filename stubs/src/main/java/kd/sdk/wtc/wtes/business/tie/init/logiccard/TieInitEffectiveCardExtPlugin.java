// Stand-in for the Cosmic SDK extension point that may add fields to the effective-card queries (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.init.logiccard;

public interface TieInitEffectiveCardExtPlugin {
    default void onQueryOnceEffectiveCard(OnQueryInitParamOfLogicCardEvent event) {
    }

    default void onQueryMultiEffectiveCard(OnQueryInitParamOfLogicCardEvent event) {
    }
}
