// Stand-in for the Cosmic SDK extension point that fills extended rule-engine input keys (no extension installed: does nothing).
package kd.sdk.wtc.wtp.business.ruleengine;

public interface RuleEngineInputParamExtPlugin {
    default void onGenInputParam(OnGenRuleEngineInputParamEvent event) {
    }
}
