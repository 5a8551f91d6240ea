// Stand-in for the Cosmic SDK extension point called after each quota generation step (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.qte.executor;

public interface QteGenQTExtPlugin {
    default void afterStandardGen(AfterQteGenQTEvent event) {
    }

    default void afterUseGen(AfterQteGenQTEvent event) {
    }

    default void afterInOutGen(AfterQteGenQTEvent event) {
    }

    default void afterQualificationGen(AfterQteGenQTEvent event) {
    }

    default void afterUseQlGen(AfterQteGenQTEvent event) {
    }

    default void afterOverdrawGen(AfterQteGenQTEvent event) {
    }

    default void afterOverdrawQlGen(AfterQteGenQTEvent event) {
    }

    default void afterCarryDwonQlGen(AfterQteGenQTEvent event) {
    }
}
