// Stand-in for the preset time-bucket/punch-card relations (kd.wtc.wtbs.common.predata.wtbd): ids of preset wtbd data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 111 followed by the preset code. */
public final class PreDataTbpcrel {

    public static final Long PD_1010_S = 1111010L;
    public static final Long PD_1020_S = 1111020L;
    public static final Long PD_1030_S = 1111030L;
    public static final Long PD_1040_S = 1111040L;
    public static final Long PD_1050_S = 1111050L;
    public static final Long PD_1060_S = 1111060L;
    public static final Long PD_1070_S = 1111070L;
    public static final Long PD_1080_S = 1111080L;
    public static final Long PD_1090_S = 1111090L;

    private PreDataTbpcrel() {
    }
}
