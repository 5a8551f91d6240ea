// Stand-in for the Cosmic SDK interface TieAttFileBoExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.common;

import java.time.LocalDate;
import java.util.List;

public interface TieAttFileBoExt {
    long getAttFileBoId();
    LocalDate getStartDate();
    LocalDate getEndDate();
    List<TieAttFileVersionExt> getAttFileVersions();
}
