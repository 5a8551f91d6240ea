// Stand-in for the Cosmic SDK extension point AttEvaluatorExpService: called at the end of attendance evaluation, may add item values (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.exexutor.att;

public interface AttEvaluatorExpService {
    default void onEvaluateAttendanceEnd(OnEvaluateAttendanceEndEvent event) {
    }
}
