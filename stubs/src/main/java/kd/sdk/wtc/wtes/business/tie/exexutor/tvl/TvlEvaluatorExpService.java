// Stand-in for the Cosmic SDK extension point TvlEvaluatorExpService: may give a travel time bucket its own attendance item (no extension installed: does nothing).
package kd.sdk.wtc.wtes.business.tie.exexutor.tvl;

public interface TvlEvaluatorExpService {
    default void tvlCustomTime(TvlCustomTimeBucket event) {
    }
}
