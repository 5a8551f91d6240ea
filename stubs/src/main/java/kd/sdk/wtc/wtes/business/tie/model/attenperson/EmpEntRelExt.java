// Stand-in for the Cosmic SDK interface EmpEntRelExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface EmpEntRelExt extends TimeSeqVersionExt {
    String getOldEmpNumber();
    Date getFirstStartDate();
    Date getStartDate();
    Long getLaborRelStatus();
}
