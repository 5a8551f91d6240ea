// Stand-in for the preset data-source configurations (kd.wtc.wtbs.common.predata.wtbd): boids of preset wtbd data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 101 followed by the preset code. */
public final class PreDasoConf {

    public static final Long PD_1010_S = 1011010L;
    public static final Long PD_1020_S = 1011020L;
    public static final Long PD_1030_S = 1011030L;
    public static final Long PD_1040_S = 1011040L;
    public static final Long PD_1050_S = 1011050L;
    public static final Long PD_1060_S = 1011060L;
    public static final Long PD_1070_S = 1011070L;
    public static final Long PD_1080_S = 1011080L;
    public static final Long PD_1090_S = 1011090L;

    private PreDasoConf() {
    }
}
