// Stand-in for the Cosmic SDK extension point ExEvaluatorExpService: may add item values during exception rounding (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.exexutor.ex;

public interface ExEvaluatorExpService {
    default void extraTimeBucket(ExEvaluatorEvent event) {
    }
}
