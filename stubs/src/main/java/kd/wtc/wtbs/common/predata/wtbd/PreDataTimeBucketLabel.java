// Stand-in for the preset time-bucket labels (kd.wtc.wtbs.common.predata.wtbd): ids of preset wtbd data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 112 followed by the label code. */
public final class PreDataTimeBucketLabel {

    public static final Long PD_ATTENDANCE_ID = 1121010L;
    public static final Long PD_VA_ID = 1121020L;
    public static final Long PD_OVERTIME_ID = 1121030L;
    public static final Long PD_OTHER_ID = 1121040L;
    public static final Long PD_TRAVEL_ID = 1121050L;
    public static final Long PD_EX_ID = 1121060L;
    public static final Long PD_REST_ID = 1121070L;
    public static final Long PD_PUNCH_ID = 1121080L;

    private PreDataTimeBucketLabel() {
    }
}
