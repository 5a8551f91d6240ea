// Stand-in for the Cosmic SDK view of a time-sequenced record's identity (version id, number, business id).
package kd.sdk.wtc.wtbs.common.timeseq;

public interface TimeSeqInfoExt {
    long getId();

    String getNumber();

    long getBid();
}
