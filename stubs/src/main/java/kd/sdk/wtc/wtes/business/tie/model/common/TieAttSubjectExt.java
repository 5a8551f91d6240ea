// Stand-in for the Cosmic SDK interface TieAttSubjectExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.common;

import java.time.LocalDate;
import java.util.List;

public interface TieAttSubjectExt {
    long getAttPersonId();
    List<TieAttFileBoExt> getAttFileBos();
    LocalDate getStartDate();
    LocalDate getEndDate();
}
