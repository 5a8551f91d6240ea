// Stand-in for the Cosmic SDK extension point TieTaskEndExtPlugin: called when a calculation sub-task ends (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.task;

public interface TieTaskEndExtPlugin {
    default void afterTieTaskEnd(AfterTieTaskEndEvent event) {
    }
}
