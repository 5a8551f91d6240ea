// Stand-in for the preset quota variable conditions (kd.wtc.wtbs.common.predata.wtp): ids of preset data.
package kd.wtc.wtbs.common.predata.wtp;

/** Ids: class prefix 205 followed by the preset code. */
public final class PreDataQtVarCondition {

    public static final Long PD_AGE_ID = 2051010L;
    public static final Long PD_WORK_AGE_ID = 2051020L;
    public static final Long PD_CMP_AGE_ID = 2051030L;

    private PreDataQtVarCondition() {
    }
}
