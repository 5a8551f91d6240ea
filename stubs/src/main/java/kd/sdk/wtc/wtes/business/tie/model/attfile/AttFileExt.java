// Stand-in for the Cosmic SDK interface AttFileExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attfile;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import kd.sdk.wtc.wtbs.common.timeseq.TimeSeqVersionExt;
import kd.sdk.wtc.wtes.business.tie.model.common.DataAttributeExtendable;

public interface AttFileExt extends TimeSeqVersionExt, DataAttributeExtendable {
    long getAttPersonId();
    LocalDate getStartDate();
    LocalDate getEndDate();
    String getDependency();
    boolean isManaged();
    Long getAttTagId();
    Long getDependencyId();
    Long getOrgId();
    Long getAdminOrgId();
    Long getCompanyId();
    Long getCmpEmpId();
    Long getEmpPosOrgRelId();
    Long getJobId();
    Long getPositionId();
    Long getAffiliateAdminOrgBid();
    List<Map<String,Object>> getAffiliateAdminOrgVid();
    Long getEmpGroup();
    Long getDependencyType();
    Long getWorkplace();
    Long getTimeResolveId();
    String getAttMode(LocalDate inDate);
    String getAttCard(LocalDate inDate);
    TimeZoneExt getTimeZone(LocalDate inDate);
}
