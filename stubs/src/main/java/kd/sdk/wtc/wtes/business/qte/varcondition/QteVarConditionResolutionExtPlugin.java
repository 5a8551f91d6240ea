// Stand-in for the Cosmic SDK extension point that may replace quota variable-condition values (no extension installed).
package kd.sdk.wtc.wtes.business.qte.varcondition;

public interface QteVarConditionResolutionExtPlugin {
    default void afterResolveVarValue(AfterQteResolveVarConditionEvent event) {
    }
}
