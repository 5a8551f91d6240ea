// Stand-in for the Cosmic SDK interface CmpEmpExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface CmpEmpExt extends TimeSeqVersionExt {
    Long getManagingScope();
    String getIsPrimaryScope();
    Date getStartDate();
    Date getSysEndDate();
    Date getLastWorkDate();
    String getName();
    String getLateStrecord();
    Date getEndDate();
}
