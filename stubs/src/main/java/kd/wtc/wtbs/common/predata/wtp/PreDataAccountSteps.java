// Stand-in for the preset account steps (kd.wtc.wtbs.common.predata.wtp): boids of preset steps; the letters name the phase.
package kd.wtc.wtbs.common.predata.wtp;

/** Ids: prefix 2041 (DR) / 2042 (EX) / 2043 (LE) followed by the step code. */
public final class PreDataAccountSteps {

    public static final Long PD_DR_1010_S = 20411010L;
    public static final Long PD_EX_1010_S = 20421010L;
    public static final Long PD_EX_1020_S = 20421020L;
    public static final Long PD_EX_1030_S = 20421030L;
    public static final Long PD_LE_1010_S = 20431010L;

    private PreDataAccountSteps() {
    }
}
