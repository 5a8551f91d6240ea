// Stand-in for the Cosmic SDK view of an attendance calculation (TIE) request: persons, files and date range.
package kd.sdk.wtc.wtes.business.tie.model.init;

import java.time.LocalDate;
import java.util.List;

public interface TieRequestExt {
    List<Long> getAttPersonIds();

    LocalDate getStartDate();

    LocalDate getEndDate();

    List<Long> getAttFileBoIdList();
}
