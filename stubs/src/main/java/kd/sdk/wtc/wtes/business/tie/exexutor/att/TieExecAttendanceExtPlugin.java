// Stand-in for the Cosmic SDK extension point TieExecAttendanceExtPlugin: called after the attendance step, may add item values (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.exexutor.att;

public interface TieExecAttendanceExtPlugin {
    default void afterExecAttendance(AfterExecAttendanceEvent event) {
    }
}
