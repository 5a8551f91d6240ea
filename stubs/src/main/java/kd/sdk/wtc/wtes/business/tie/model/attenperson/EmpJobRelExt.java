// Stand-in for the Cosmic SDK interface EmpJobRelExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attenperson;

import java.util.Date;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;

public interface EmpJobRelExt extends TimeSeqVersionExt {
    String getName();
    Long getJob();
    Long getJobLevel();
    Long getJobGrade();
    Long getJobHr();
    Date getStartDate();
    Date getEndDate();
    Long getCompany();
    Long getAdminOrg();
    Long getPosition();
    Long getJobLength();
    Long getHrBu();
    Long getJobClass();
    Long getJobFamily();
    Long getJobSeq();
}
