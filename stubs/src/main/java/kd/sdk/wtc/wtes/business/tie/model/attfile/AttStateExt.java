// Stand-in for the Cosmic SDK interface AttStateExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.attfile;

import java.util.Date;

public interface AttStateExt {
    Long getId();
    Long getFileBoId();
    Long getPersonId();
    Date getAccountTo();
    Date getLockTo();
    Date getStorageTo();
    Date getAllowReAccountTime();
    Date getFrozenStartDate();
    Date getFrozenEnDate();
    Boolean isExState();
    Date getExcStartDate();
    Date getExcEndDate();
}
