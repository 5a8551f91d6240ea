// Stand-in for the Cosmic SDK interface ShiftTableExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.roster;

public interface ShiftTableExt {
    ShiftTableSingleExt shiftTableSingle(long personid);
}
