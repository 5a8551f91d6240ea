// Stand-in for the preset cycle reference dates (kd.wtc.wtbs.common.predata.wtbd): ids of preset wtbd data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 106 followed by the preset code. */
public final class PreDataCycRefDate {

    public static final Long PD_1010_S = 1061010L;
    public static final Long PD_1020_S = 1061020L;
    public static final Long PD_1030_S = 1061030L;
    public static final Long PD_1040_S = 1061040L;
    public static final Long PD_1050_S = 1061050L;
    public static final Long PD_1060_S = 1061060L;
    public static final Long PD_1070_S = 1061070L;
    public static final Long PD_1080_S = 1061080L;
    public static final Long PD_1090_S = 1061090L;
    public static final Long PD_1100_S = 1061100L;
    public static final Long PD_1110_S = 1061110L;
    public static final Long PD_1120_S = 1061120L;

    private PreDataCycRefDate() {
    }
}
