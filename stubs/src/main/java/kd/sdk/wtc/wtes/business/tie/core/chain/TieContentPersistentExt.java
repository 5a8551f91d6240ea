// Stand-in for the Cosmic SDK interface TieContentPersistentExt: the calculation context as seen by extensions.
package kd.sdk.wtc.wtes.business.tie.core.chain;

import java.time.LocalDate;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.AttendPersonExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;

public interface TieContentPersistentExt {
    AttItemSpecExt getAttItemSpecExt(Long bid, LocalDate chainDate);
    RosterExt getRosterExt(long attPersonId, LocalDate chainDate);
    AttFileExt getAttFileByAttPersonIdAndDate(long attPersonId, LocalDate inDate);
    Object getExtInitData();
    AttendPersonExt getAttendPersonByAttPersonIdAndDate(long attPersonId, LocalDate chainDate);
}
