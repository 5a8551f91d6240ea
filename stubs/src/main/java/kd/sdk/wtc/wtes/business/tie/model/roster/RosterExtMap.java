// Stand-in for the Cosmic SDK interface RosterExtMap: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.roster;

import java.time.LocalDate;

public interface RosterExtMap {
    RosterExt getByDate(LocalDate localDate);
}
