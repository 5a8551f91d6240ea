// Stand-in for the HR person-data version model "employee job relation" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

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

    public EmpJobRel(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public EmpJobRel(long id, String number) {
        super(id, number);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getJob() {
        return job;
    }

    public void setJob(Long job) {
        this.job = job;
    }

    public Long getJobLevel() {
        return jobLevel;
    }

    public void setJobLevel(Long jobLevel) {
        this.jobLevel = jobLevel;
    }

    public Long getJobGrade() {
        return jobGrade;
    }

    public void setJobGrade(Long jobGrade) {
        this.jobGrade = jobGrade;
    }

    public Long getJobHr() {
        return jobHr;
    }

    public void setJobHr(Long jobHr) {
        this.jobHr = jobHr;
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

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public Long getAdminOrg() {
        return adminOrg;
    }

    public void setAdminOrg(Long adminOrg) {
        this.adminOrg = adminOrg;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getJobLength() {
        return jobLength;
    }

    public void setJobLength(Long jobLength) {
        this.jobLength = jobLength;
    }

    public Long getHrBu() {
        return hrBu;
    }

    public void setHrBu(Long hrBu) {
        this.hrBu = hrBu;
    }

    public Long getJobClass() {
        return jobClass;
    }

    public void setJobClass(Long jobClass) {
        this.jobClass = jobClass;
    }

    public Long getJobFamily() {
        return jobFamily;
    }

    public void setJobFamily(Long jobFamily) {
        this.jobFamily = jobFamily;
    }

    public Long getJobSeq() {
        return jobSeq;
    }

    public void setJobSeq(Long jobSeq) {
        this.jobSeq = jobSeq;
    }

}
