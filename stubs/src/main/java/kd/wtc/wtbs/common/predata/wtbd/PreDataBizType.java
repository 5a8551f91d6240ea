// Stand-in for the preset business types (kd.wtc.wtbs.common.predata.wtbd): ids of preset wtbd data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 105 followed by the preset code. */
public final class PreDataBizType {

    public static final Long PD_1010_S = 1051010L;
    public static final Long PD_1020_S = 1051020L;
    public static final Long PD_1030_S = 1051030L;
    public static final Long PD_1040_S = 1051040L;
    public static final Long PD_1050_S = 1051050L;
    public static final Long PD_1060_S = 1051060L;

    private PreDataBizType() {
    }
}
