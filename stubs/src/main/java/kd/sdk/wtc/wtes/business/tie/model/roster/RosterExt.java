// Stand-in for the Cosmic SDK interface RosterExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.roster;

import java.time.LocalDate;

public interface RosterExt {
    ShiftSpecExt getShiftSpec();
    long getId();
    LocalDate getRosterDate();
    DateTypeExt getDateType();
    Long getDateAttributeId();
    String getRosterType();
    String getHoliday();
}
