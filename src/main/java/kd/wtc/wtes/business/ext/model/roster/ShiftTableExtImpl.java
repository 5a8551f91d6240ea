/*
 * Gives extension code per-person access to a shift table. shiftTableSingle looks up the entry for
 * an attendance person id and wraps it in a new ShiftTableSingleExtImpl.
 */
package kd.wtc.wtes.business.ext.model.roster;

import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftTableExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftTableSingleExt;
import kd.wtc.wtes.business.model.ShiftTable;

public class ShiftTableExtImpl implements ShiftTableExt {

    private ShiftTable shiftTable;

    public ShiftTableExtImpl(ShiftTable shiftTable) {
        this.shiftTable = shiftTable;
    }

    @Override
    public ShiftTableSingleExt shiftTableSingle(long personid) {
        return new ShiftTableSingleExtImpl(shiftTable.getByAttPersonId(personid));
    }

}
