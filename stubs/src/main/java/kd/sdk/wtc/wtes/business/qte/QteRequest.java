// Stand-in for the Cosmic SDK view of a quota (QTE) calculation request handed to extensions.
package kd.sdk.wtc.wtes.business.qte;

import java.time.LocalDate;
import java.util.List;

public interface QteRequest {
    long getTaskId();

    long getSubTaskId();

    List<Long> getAttPersonIds();

    LocalDate getStartDate();

    LocalDate getEndDate();

    String getVersion();
}
