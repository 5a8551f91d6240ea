// Stand-in for the Cosmic SDK extension point TieConfigMixInitPlugin: may supply the configuration mix (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.init.configmix;

public interface TieConfigMixInitPlugin {
    default void onQuery(TieConfigMixQueryEvent event) {
    }
}
