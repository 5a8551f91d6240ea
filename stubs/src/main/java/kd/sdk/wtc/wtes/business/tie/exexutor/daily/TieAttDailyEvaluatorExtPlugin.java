// Stand-in for the Cosmic SDK extension point TieAttDailyEvaluatorExtPlugin: a customer-defined daily calculation step (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.exexutor.daily;

public interface TieAttDailyEvaluatorExtPlugin {
    default void doEvaluate(ExecDailyEvaluatorEvent event) {
    }
}
