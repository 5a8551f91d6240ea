// Stand-in for the Cosmic SDK interface EmployeeExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface EmployeeExt extends TimeSeqVersionExt {
    Date getStartDate();
    Date getSysEndDate();
    Long getEnterPrise();
    Date getLastWorkDate();
    Long getLaborRelType();
    Date getEndDate();
    Long getLaborRelStatus();
    String getEmpNumber();
}
