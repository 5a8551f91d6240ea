// Stand-in for the attendance-file query parameters (kd.wtc.wtbs.common.model.attfile): fields + accessors.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Date;
import java.util.Set;
import kd.bos.orm.query.QFilter;

public class AttFileQueryParam implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    /** The attendance-file properties the calculation reads. */
    public static final String attCalProperties = "id,boid,number,bsed,bsled,startdate,enddate,attperson.id,person.id,employee.id,depemp.id,cmpemp.id,company.id,org.id,org.number,empposorgrel.id,empposorgrel.datastatus,empposorgrel.adminorg.id,empposorgrel.job.id,empposorgrel.position.id,affiliateadminorg.id,affiliateadminorg.number,dependency.id,dependency.name,dependency.number,dependencytype.id,dependencytype.number,empgroup.id,empgroup.number,workplace.id,workplace.number,atttag,atttag.id,atttag.number,atttag.attendstatus,ismanaged,wtteinfo,wtteinfo.accountto,wtteinfo.lockto,wtteinfo.allowreaccounttime";

    private Date startDate;
    private Date endDate;
    private Set<Long> attPersonSetIds;
    private Set<Long> setBoIds;
    private Set<Long> setIds;
    private String attStatus;
    private Boolean authCheck;
    private String properties;
    private QFilter qFilter;

    public AttFileQueryParam() {
        this.properties = attCalProperties;
    }

    public AttFileQueryParam(Date startDate, Date endDate) {
        this();
        this.startDate = startDate;
        this.endDate = endDate;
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

    public Set<Long> getAttPersonSetIds() {
        return attPersonSetIds;
    }

    public void setAttPersonSetIds(Set<Long> attPersonSetIds) {
        this.attPersonSetIds = attPersonSetIds;
    }

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public Set<Long> getSetIds() {
        return setIds;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(String attStatus) {
        this.attStatus = attStatus;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

}
