// Stand-in for the preset attendance items (kd.wtc.wtbs.common.predata.wtbd): boids of preset wtbd_attitem data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: prefix 1021 (AT items) / 1022 (EX items) followed by the preset code. */
public final class PreDataAttItem {

    public static final Long PD_AT_1020 = 10211020L;
    public static final Long PD_AT_1040 = 10211040L;
    public static final Long PD_EX_1080_S = 10221080L;

    private PreDataAttItem() {
    }
}
