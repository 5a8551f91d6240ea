// Stand-in for the WTC base module's account-plan bury-point constants (kd.wtc.wtbs.business.accountplan): the fixed
// phase and step that an extension's evaluator is hung on, one pair for the daily detail chain, one for the period total.
package kd.wtc.wtbs.business.accountplan;

public class AccountPlanBuryPointUtil {

    private static final long DAY_PHASE_ID = 1990000000000000101L;
    private static final long DAY_STEP_ID = 1990000000000000102L;
    private static final long TOTAL_PHASE_ID = 1990000000000000201L;
    private static final long TOTAL_STEP_ID = 1990000000000000202L;

    /** Phase id (also its phase type id) of the bury point; isDayDetail chooses the daily or the total one. */
    public static long getPointPhaseId(boolean isDayDetail) {
        return isDayDetail ? DAY_PHASE_ID : TOTAL_PHASE_ID;
    }

    /** Phase number, also the prefix of the phase's decisions. */
    public static String getPointPhaseNum(boolean isDayDetail) {
        return isDayDetail ? "BURYPOINT_DAY_PHASE" : "BURYPOINT_TOTAL_PHASE";
    }

    public static String getPointPhaseName(boolean isDayDetail) {
        return isDayDetail ? "日明细埋点阶段" : "合计埋点阶段";
    }

    public static long getPointStepId(boolean isDayDetail) {
        return isDayDetail ? DAY_STEP_ID : TOTAL_STEP_ID;
    }

    /** Step number, also the prefix of the step's decisions. */
    public static String getPointStepNum(boolean isDayDetail) {
        return isDayDetail ? "BURYPOINT_DAY_STEP" : "BURYPOINT_TOTAL_STEP";
    }

    public static String getPointStepName(boolean isDayDetail) {
        return isDayDetail ? "日明细埋点步骤" : "合计埋点步骤";
    }
}
