// Stand-in for the Cosmic SDK extension point TieCleanHisDataExtPlugin: called after a calculation's old results are cleaned (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.persistent.clean;

public interface TieCleanHisDataExtPlugin {
    default void afterCleanHisData(AfterCleanHisDataEvent event) {
    }
}
