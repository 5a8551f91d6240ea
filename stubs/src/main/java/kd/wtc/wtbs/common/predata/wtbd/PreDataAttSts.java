// Stand-in for the preset attendance statuses (kd.wtc.wtbs.common.predata.wtbd): ids of preset wtbd data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 103 followed by the preset code. */
public final class PreDataAttSts {

    public static final Long PD_1011_S = 1031011L;
    public static final Long PD_1012_S = 1031012L;
    public static final Long PD_1020_S = 1031020L;
    public static final Long PD_1030_S = 1031030L;
    public static final Long PD_1040_S = 1031040L;
    public static final Long PD_1050_S = 1031050L;
    public static final Long PD_1060_S = 1031060L;
    public static final Long PD_1070_S = 1031070L;
    public static final Long PD_1080_S = 1031080L;
    public static final Long PD_1090_S = 1031090L;

    private PreDataAttSts() {
    }
}
