// Stand-in for the preset punch-card tags (kd.wtc.wtbs.common.predata.wtbd): ids of preset wtbd data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 108 followed by the preset code. */
public final class PreDataPCTag {

    public static final Long PD_1010_S = 1081010L;
    public static final Long PD_1020_S = 1081020L;
    public static final Long PD_1030_S = 1081030L;
    public static final Long PD_1040_S = 1081040L;
    public static final Long PD_1050_S = 1081050L;
    public static final Long PD_1060_S = 1081060L;
    public static final Long PD_1070_S = 1081070L;
    public static final Long PD_1080_S = 1081080L;

    private PreDataPCTag() {
    }
}
