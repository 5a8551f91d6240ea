// Stand-in for the Cosmic SDK extension point on quota parameter initialisation (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.qte.init;

public interface QteParamInitExtPlugin {
    default void afterParamInit(AfterQteParamInitEvent event) {
    }

    default void afterAllParamInit(AfterQteAllParamInitEvent event) {
    }
}
