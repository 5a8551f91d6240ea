// Stand-in for the Cosmic SDK interface TieAttFileVersionExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.common;

import java.time.LocalDate;

public interface TieAttFileVersionExt {
    long getAttFileVid();
    LocalDate getStartDate();
    LocalDate getEndDate();
}
