// Stand-in for the WTC history-model version contract (kd.wtc.wtbs.business.timeseq): one dated version of a business object.
package kd.wtc.wtbs.business.timeseq;

import kd.wtc.wtbs.business.IEntity;

public interface TimeSeqVersion extends IEntity {

    String getNumber();

    /** The version header, or null for data that has no history (non time-sequenced). */
    TimeSeqInfo getTimeSeqInfo();

    default boolean hasTimeSeqInfo() {
        return getTimeSeqInfo() != null;
    }

    /** Business-object id; for data without history the id itself. */
    default long getBid() {
        TimeSeqInfo info = getTimeSeqInfo();
        return info != null ? info.getBid() : getId();
    }
}
