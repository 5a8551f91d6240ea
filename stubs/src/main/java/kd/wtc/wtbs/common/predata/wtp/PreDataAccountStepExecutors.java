// Stand-in for the preset account step executors (kd.wtc.wtbs.common.predata.wtp): ids of preset evaluators.
package kd.wtc.wtbs.common.predata.wtp;

/** Ids: class prefix 203 followed by the preset code. */
public final class PreDataAccountStepExecutors {

    public static final Long DEFAULT_DETAIL_FORMULA_CAL = 2031010L;

    private PreDataAccountStepExecutors() {
    }
}
