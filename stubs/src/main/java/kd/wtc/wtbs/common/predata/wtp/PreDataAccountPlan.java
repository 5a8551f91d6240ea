// Stand-in for the preset account plans (kd.wtc.wtbs.common.predata.wtp): boids of preset wtp_accountplan data.
package kd.wtc.wtbs.common.predata.wtp;

/** Ids: class prefix 201 followed by the preset code. */
public final class PreDataAccountPlan {

    public static final Long PD_1010_S = 2011010L;

    private PreDataAccountPlan() {
    }
}
