// Stand-in for the Cosmic SDK extension point TieExecOvertimeExtPlugin: called after the overtime step, may add item values (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.exexutor.otcal;

public interface TieExecOvertimeExtPlugin {
    default void afterExecOvertime(AfterExecOvertimeEvent event) {
    }
}
