// Stand-in for the Cosmic SDK view of one version of a time-sequenced record.
package kd.sdk.wtc.wtbs.common.timeseq;

public interface TimeSeqVersionExt {
    TimeSeqInfoExt getTimeSeqInfo();

    long getId();

    String getNumber();

    long getBid();

    default boolean hasTimeSeqInfo() {
        return getTimeSeqInfo() != null;
    }
}
