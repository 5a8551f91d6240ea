// Stand-in for the WTC history-model version header (kd.wtc.wtbs.business.timeseq): version id, business-object id, number, effective range.
package kd.wtc.wtbs.business.timeseq;

import java.time.LocalDate;

public interface TimeSeqInfo {

    /** Version id (same as getVid()). */
    long getId();

    long getVid();

    /** Business-object (boid) id shared by all versions. */
    long getBid();

    String getNumber();

    /** First day the version is effective. */
    LocalDate getBsed();

    /** Last day the version is effective (inclusive). */
    LocalDate getBlsed();

    /** True when the version is effective on the given day. */
    default boolean contains(LocalDate date) {
        if (date == null) {
            return false;
        }
        LocalDate from = getBsed();
        LocalDate to = getBlsed();
        return (from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to));
    }
}
