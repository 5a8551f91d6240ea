/*
 * Exposes a date-keyed map of internal rosters through the RosterExt SDK interface, wrapping each
 * looked-up roster in a RosterExtImpl only when it is asked for.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.time.LocalDate;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExtMap;
import kd.wtc.wtes.business.model.Roster;

public class RosterExtMapImpl implements RosterExtMap {

    private Map<LocalDate, Roster> rosterSpecMap;

    public RosterExtMapImpl(Map<LocalDate, Roster> rosterSpecMap) {
        this.rosterSpecMap = rosterSpecMap;
    }

    @Override
    public RosterExt getByDate(LocalDate localDate) {
        Roster roster = rosterSpecMap.get(localDate);
        // A date with no entry in the map yields null rather than a wrapper, so callers must check
        // the result.
        return roster == null ? null : new RosterExtImpl(roster);
    }
}
