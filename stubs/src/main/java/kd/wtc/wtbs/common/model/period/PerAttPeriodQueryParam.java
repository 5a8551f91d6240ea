// Stand-in for the person attendance-period query parameters (kd.wtc.wtbs.common.model.period): fields + accessors.
package kd.wtc.wtbs.common.model.period;

import java.util.Date;
import java.util.Set;
import kd.bos.orm.query.QFilter;

public class PerAttPeriodQueryParam implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /** The person attendance-period properties read by the calculation. */
    public static final String COMMON_QUERYFIELDS = "id,attperattperiodid,personid,attfileid,attfileboid,perattbegindate,perattenddate,"
            + "attperiodid,attperiodstartdate,attperiodenddate,periodid,periodname,perattperiodname,number,mhsa,ascriptionyearmonth,"
            + "laststorage,firstnotstorage";

    private Set<Long> attPersonIdSet;
    private Set<Long> attFileBoIdSet;
    private Date startDate;
    private Date endDate;
    private String properties;
    private Set<String> extKeys;
    private QFilter extendQFilter;

    public PerAttPeriodQueryParam() {
        this.properties = COMMON_QUERYFIELDS;
    }

    public Set<Long> getAttPersonIdSet() {
        return attPersonIdSet;
    }

    public void setAttPersonIdSet(Set<Long> attPersonIdSet) {
        this.attPersonIdSet = attPersonIdSet;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public Set<String> getExtKeys() {
        return extKeys;
    }

    public void setExtKeys(Set<String> extKeys) {
        this.extKeys = extKeys;
    }

    public QFilter getExtendQFilter() {
        return extendQFilter;
    }

    public void setExtendQFilter(QFilter extendQFilter) {
        this.extendQFilter = extendQFilter;
    }

}
