// Stand-in for the preset account phase (stage) types (kd.wtc.wtbs.common.predata.wtp): ids of preset phase types.
package kd.wtc.wtbs.common.predata.wtp;

/** Ids: class prefix 202 followed by the preset code. */
public final class PreDataAccountStageType {

    public static final Long PD_1010_S = 2021010L;
    public static final Long PD_1020_S = 2021020L;
    public static final Long PD_1030_S = 2021030L;
    public static final Long PD_1040_S = 2021040L;
    public static final Long PD_1050_S = 2021050L;
    public static final Long PD_1060_S = 2021060L;
    public static final Long PD_1070_S = 2021070L;
    public static final Long PD_1080_S = 2021080L;
    public static final Long PD_1090_S = 2021090L;
    public static final Long PD_1100_S = 2021100L;
    public static final Long PD_1110_S = 2021110L;
    public static final Long PD_1120_S = 2021120L;
    public static final Long PD_1130_S = 2021130L;

    private PreDataAccountStageType() {
    }
}
