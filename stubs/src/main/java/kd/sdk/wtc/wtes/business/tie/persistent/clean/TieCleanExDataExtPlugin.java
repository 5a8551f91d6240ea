// Stand-in for the Cosmic SDK extension point TieCleanExDataExtPlugin: called after attendance exception data is cleaned (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.persistent.clean;

public interface TieCleanExDataExtPlugin {
    default void afterCleanExData(AfterCleanExDataEvent event) {
    }
}
