// Stand-in for the preset exception attributes (kd.wtc.wtbs.common.predata.wtbd): ids of preset wtbd data (late, early, absent, missing punch).
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 107 followed by the preset code. */
public final class PreDataExAttribute {

    public static final Long PD_1010_S = 1071010L;
    public static final Long PD_1020_S = 1071020L;
    public static final Long PD_1030_S = 1071030L;
    public static final Long PD_1040_S = 1071040L;

    private PreDataExAttribute() {
    }
}
