// Stand-in for the Cosmic SDK interface PerAttPeriodQueryParamExt: the query parameters an extension may adjust.
package kd.sdk.wtc.wtes.business.tie.init.perattperiod;

import java.util.Date;
import java.util.Set;
import kd.bos.orm.query.QFilter;

public interface PerAttPeriodQueryParamExt {
    Date getStartDate();
    void setStartDate(Date startDate);
    Date getEndDate();
    void setEndDate(Date endDate);
    Set<Long> getAttPersonSetIds();
    void setAttPersonSetIds(Set<Long> personSetIds);
    void setQFilter(QFilter qFilter);
    <T> T getInstance();
}
