// Stand-in for the preset attendance attributes (kd.wtc.wtbs.common.predata.wtbd): ids of preset wtbd data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 104 followed by the preset code. */
public final class PreDataAttendAttr {

    public static final Long PD_1020_S = 1041020L;
    public static final Long PD_1110_S = 1041110L;

    private PreDataAttendAttr() {
    }
}
