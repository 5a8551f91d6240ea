// Stand-in for the preset attendance attributes (kd.wtc.wtbs.common.predata.wtbd): ids of preset wtbd data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 104 followed by the preset code. */
public final class PreDataAttendAttr {

    public static final Long PD_1010_S = 1041010L;
    public static final Long PD_1020_S = 1041020L;
    public static final Long PD_1030_S = 1041030L;
    public static final Long PD_1040_S = 1041040L;
    public static final Long PD_1050_S = 1041050L;
    public static final Long PD_1060_S = 1041060L;
    public static final Long PD_1070_S = 1041070L;
    public static final Long PD_1080_S = 1041080L;
    public static final Long PD_1090_S = 1041090L;
    public static final Long PD_1100_S = 1041100L;
    public static final Long PD_1110_S = 1041110L;

    private PreDataAttendAttr() {
    }
}
