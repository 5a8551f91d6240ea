/*
 * Adapts a single shift table to the ShiftTableSingleExt SDK interface, handing out the roster for
 * a given date as a RosterExtImpl wrapper.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.time.LocalDate;

import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftTableSingleExt;
import kd.wtc.wtes.business.model.ShiftTableSingle;

public class ShiftTableSingleExtImpl implements ShiftTableSingleExt {

    ShiftTableSingle shiftTableSingle;

    public ShiftTableSingleExtImpl(ShiftTableSingle shiftTableSingle) {
        this.shiftTableSingle = shiftTableSingle;
    }

    @Override
    public RosterExt getRoster(LocalDate localDate) {
        // Each call builds a new wrapper around whatever the table returns for that date.
        return new RosterExtImpl(shiftTableSingle.getRoster(localDate));
    }
}
