// Stand-in for the Cosmic SDK interface AttendConfigExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attconfig;

import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface AttendConfigExt extends TimeSeqVersionExt {
    String getAttendDays();
    String getShiftConditionJsonTag();
}
