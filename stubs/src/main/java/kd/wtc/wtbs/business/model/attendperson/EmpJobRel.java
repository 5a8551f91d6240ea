// Stand-in for the HR person-data version model "employee job relation" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;

public class EmpJobRel extends AbstractTimeSeqVersion {

    private String name;
    private Long job;
    private Long jobLevel;
    private Long jobGrade;
    private Long jobHr;
    private Date startDate;
    private Date endDate;
    private Long company;
    private Long adminOrg;
    private Long position;
    private Long jobLength;
    private Long hrBu;
    private Long jobClass;
    private Long jobFamily;
    private Long jobSeq;

    public EmpJobRel() {
        super();
    }

    public String getName() {
        return name;
    }

    public Long getJob() {
        return job;
    }

    public Long getJobLevel() {
        return jobLevel;
    }

    public Long getJobGrade() {
        return jobGrade;
    }

    public Long getJobHr() {
        return jobHr;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Long getCompany() {
        return company;
    }

    public Long getAdminOrg() {
        return adminOrg;
    }

    public Long getPosition() {
        return position;
    }

    public Long getJobLength() {
        return jobLength;
    }

    public Long getHrBu() {
        return hrBu;
    }

    public Long getJobClass() {
        return jobClass;
    }

    public Long getJobFamily() {
        return jobFamily;
    }

    public Long getJobSeq() {
        return jobSeq;
    }

}
