// Stand-in for the Cosmic SDK interface PerAttPeriodExt: the read-only view of an engine model handed to extensions.
package kd.sdk.wtc.wtes.business.tie.model.perattperiod;

import java.util.Date;
import kd.sdk.wtc.wtes.business.tie.model.common.DataAttributeExtendable;

public interface PerAttPeriodExt extends DataAttributeExtendable {
    String getId();
    Long getPersonId();
    Date getPerAttBeginDate();
    Date getPerAttEndDate();
    Long getMhsa();
    Long getAttPeriodId();
    Long getAttFileId();
    Long getAttFileBoId();
    Date getAttPeriodStartDate();
    Date getAttPeriodEndDate();
    Long getPeriodId();
    boolean isLastStorage();
    boolean isFirstNotStorage();
    String getNumber();
    Long getPrimaryId();
    String getAscriptionYearMonth();
    String getPerAttPeriodName();
    String getPeriodName();
}
