// Stand-in for the Cosmic SDK interface AttFileQueryParamExt: the query parameters an extension may adjust.
package kd.sdk.wtc.wtes.business.tie.init.attfile;

import java.util.Date;
import java.util.Set;
import kd.bos.orm.query.QFilter;

public interface AttFileQueryParamExt {
    Date getStartDate();
    void setStartDate(Date startDate);
    Date getEndDate();
    void setEndDate(Date endDate);
    Set<Long> getAttPersonSetIds();
    void setAttPersonSetIds(Set<Long> personSetIds);
    void setQFilter(QFilter qFilter);
    <T> T getInstance();
}
