// Stand-in for the preset shift periods (kd.wtc.wtbs.common.predata.wtbd): ids of preset wtbd data.
package kd.wtc.wtbs.common.predata.wtbd;

/** Ids: class prefix 110 followed by the preset code. */
public final class PreDataShiftPeriod {

    public static final Long PD_1030_01_01_S = 1101030L;

    private PreDataShiftPeriod() {
    }
}
