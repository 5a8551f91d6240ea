// Stand-in for the Cosmic SDK extension point after all attendance-calculation parameters are loaded (no extension installed).
package kd.sdk.wtc.wtes.business.tie.core.init;

public interface TieParamInitExtPlugin {
    default void afterAllParamInit(AfterTieAllParamInitEvent event) {
    }
}
