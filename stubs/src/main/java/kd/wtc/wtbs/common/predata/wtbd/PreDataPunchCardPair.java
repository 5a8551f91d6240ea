// Stand-in for the preset punch-card pair data (kd.wtc.wtbs.common.predata.wtbd).
package kd.wtc.wtbs.common.predata.wtbd;

/** Id of the shift period used for time buckets outside any shift period (prefix 109). */
public final class PreDataPunchCardPair {

    public static final Long PD_NON_TIME_SEQ_ID = 1091010L;

    private PreDataPunchCardPair() {
    }
}
