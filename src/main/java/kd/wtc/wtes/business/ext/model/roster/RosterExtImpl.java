/*
 * Presents one roster entry to extension code. Plain values delegate to the wrapped Roster, while
 * the nested shift spec and date type are wrapped in their own extension adapters.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.time.LocalDate;

import kd.sdk.wtc.wtes.business.tie.model.roster.DateTypeExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSpecExt;
import kd.wtc.wtes.business.model.Roster;

public class RosterExtImpl implements RosterExt {
    private Roster roster;

    public RosterExtImpl(Roster roster) {
        this.roster = roster;
    }

    /**
     * Builds a new ShiftSpecExtImpl on every call, so two results are never the same object.
     */
    @Override
    public ShiftSpecExt getShiftSpec() {
        return new ShiftSpecExtImpl(roster.getShiftSpec());
    }

    @Override
    public long getId() {
        return roster.getId();
    }

    @Override
    public LocalDate getRosterDate() {
        return roster.getRosterDate();
    }

    @Override
    public DateTypeExt getDateType() {
        return new DateTypeExtImpl(roster.getDateType());
    }

    /**
     * The roster's date attribute must be present, since its id is read from it directly.
     */
    @Override
    public Long getDateAttributeId() {
        return roster.getDateAttribute().getId();
    }

    @Override
    public String getRosterType() {
        return roster.getRosterType();
    }

    @Override
    public String getHoliday() {
        return roster.getHoliday();
    }
}
