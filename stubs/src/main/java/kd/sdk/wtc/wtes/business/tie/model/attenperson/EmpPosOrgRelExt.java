// Stand-in for the Cosmic SDK interface EmpPosOrgRelExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface EmpPosOrgRelExt extends TimeSeqVersionExt {
    String getName();
    String getBusiNumber();
    String getIsPrimary();
    Date getStartDate();
    Date getSysEndDate();
    Long getPosStatus();
    Long getPosType();
    Long getWorkplace();
    Long getDepEmp();
    Long getCmpEmp();
    Date getEndDate();
    String getAssignNo();
    String getSerialNo();
}
