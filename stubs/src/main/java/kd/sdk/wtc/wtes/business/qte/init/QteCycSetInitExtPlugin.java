// Stand-in for the Cosmic SDK extension point that may supply quota cycles itself (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.qte.init;

public interface QteCycSetInitExtPlugin {
    default void beforeCycsetInit(BeforeQteCycSetInitEvent event) {
    }
}
