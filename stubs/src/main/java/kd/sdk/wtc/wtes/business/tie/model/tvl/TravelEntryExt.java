// Stand-in for the Cosmic SDK interface TravelEntryExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.tvl;

public interface TravelEntryExt {
    String getCondition();
    String getLimitScope();
    long getOriAtt();
    long getResultAtt();
    long getRoundAtt();
    long getRoundWrapper();
    Long getTimeSource();
    long getTravelType();
}
