/*
 * Carries the context of one exception record: the person, the company, department, position, job
 * and shift each as an id plus a version id, the attendance item with its values, the record and
 * shift dates, and processing settings. Each member is a plain field with a getter and setter, and
 * setRecordDate alone changes its input before storing it. Fields typed long read as 0 when never
 * set, while the Long, Integer, String, Date and list fields stay null, so readers must check the
 * boxed ones before unboxing.
 */
package kd.wtc.wtes.business.model.exrecord;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExRecordDTO {

    /**
     * Filter type kept as a string code; nothing in this class checks its value.
     */
    private String exFilterType;
    private Long exOrgId;
    private Long personId;
    /**
     * Id and version id are separate fields with separate setters and nothing keeps them
     * consistent; the same holds for the department, position, job, shift, attendance item and
     * affiliate admin org pairs.
     */
    private Long companyId;
    private Long companyVid;
    private Long departmentId;
    private Long departmentVid;
    private Long positionId;
    private Long positionVid;
    private Long jobId;
    private Long jobVid;
    private Long shiftId;
    private Long shiftVid;
    private Long exattributeId;
    private Long attItemId;
    private Long attItemVid;
    private BigDecimal attItemValue;
    private String calVersion;
    /**
     * Set only through setRecordDate, which drops the time of day; shiftDate below is stored
     * exactly as given.
     */
    private Date recordDate;
    private Date shiftDate;
    /**
     * Boxed Integer, so an unset config reads as null, not 0.
     */
    private Integer exProcessCfg;
    private Long exProcess;
    private Long affiliateAdminorgId;
    private Long affiliateAdminorgVid;
    /**
     * Primitive long: an unset group reads as 0 and cannot be told apart from an explicit 0.
     */
    private long empGroup;
    /**
     * Stored as a plain long rather than a PunchCardPair object; 0 when unset.
     */
    private long punchCardPair;

    //排外的考勤项目版本id集合
    private List<Long> originItemVid;

    //排外的考勤项目id集合
    private List<Long> originItemId;

    /**
     * A second item value, independent of attItemValue; neither setter touches the other field.
     */
    private BigDecimal attItemOrValue;

    //班表排班岗位（日期岗位）
    private Long tbPosition;
    //时间单位
    private String timeUnit;

    //管理范围
    private Long manageScopeId;
    /**
     * Version counterpart of manageScopeId; both are boxed and null until set.
     */
    private Long manageScopeVid;

    //用工类型依赖关系
    private Long dependencyType;
    /**
     * Paired with dependencyType above; both are boxed Longs, null until set.
     */
    private Long dependency;
    //工作地
    private Long workPlace;
    //协议工作地
    private Long agreedWorkPlace;
    //打卡点
    private String punchCardPoint;
    
    /**
     * Primitive long held apart from the boxed manageScopeId field; each has its own accessors and
     * nothing copies one into the other.
     */
    private long managingScopeId;
	/**
	 * attFileId and attFileVid are primitive longs and read as 0 until set.
	 */
	private long attFileId;
	private long attFileVid;
	
	public long getManagingScopeId() {
		return managingScopeId;
	}

	public void setManagingScopeId(long managingScopeId) {
		this.managingScopeId = managingScopeId;
	}

	public long getAttFileId() {
		return attFileId;
	}

	public void setAttFileId(long attFileId) {
		this.attFileId = attFileId;
	}

	public long getAttFileVid() {
		return attFileVid;
	}

	public void setAttFileVid(long attFileVid) {
		this.attFileVid = attFileVid;
	}

    public Long getExOrgId() {
        return exOrgId;
    }

    public void setExOrgId(Long exOrgId) {
        this.exOrgId = exOrgId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(Long departmentId) {
        this.departmentId = departmentId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public void setPositionId(Long positionId) {
        this.positionId = positionId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public Long getExattributeId() {
        return exattributeId;
    }

    public void setExattributeId(Long exattributeId) {
        this.exattributeId = exattributeId;
    }

    public Long getAttItemId() {
        return attItemId;
    }

    public void setAttItemId(Long attItemId) {
        this.attItemId = attItemId;
    }

    public BigDecimal getAttItemValue() {
        return attItemValue;
    }

    public void setAttItemValue(BigDecimal attItemValue) {
        this.attItemValue = attItemValue;
    }

    public String getCalVersion() {
        return calVersion;
    }

    public void setCalVersion(String calVersion) {
        this.calVersion = calVersion;
    }

    public Date getRecordDate() {
        return recordDate;
    }

    public String getExFilterType() {
        return exFilterType;
    }

    public void setExFilterType(String exFilterType) {
        this.exFilterType = exFilterType;
    }

    public Date getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(Date shiftDate) {
        this.shiftDate = shiftDate;
    }

    /**
     * Cuts the value to the start of its day: the date is formatted as yyyy-MM-dd and parsed back
     * in the default time zone, so a time of 14:35 becomes 00:00 of the same local day. A fresh
     * SimpleDateFormat is built per call because that class keeps mutable state; a null argument
     * throws from format instead of clearing the field.
     */
    public void setRecordDate(Date recordDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            this.recordDate = sdf.parse(sdf.format(recordDate));
        } catch (ParseException e) {
        }
    }

    public Integer getExProcessCfg() {
        return exProcessCfg;
    }

    public void setExProcessCfg(Integer exProcessCfg) {
        this.exProcessCfg = exProcessCfg;
    }

    public Long getExProcess() {
        return exProcess;
    }

    public void setExProcess(Long exProcess) {
        this.exProcess = exProcess;
    }

    public Long getCompanyVid() {
        return companyVid;
    }

    public void setCompanyVid(Long companyVid) {
        this.companyVid = companyVid;
    }

    public Long getDepartmentVid() {
        return departmentVid;
    }

    public void setDepartmentVid(Long departmentVid) {
        this.departmentVid = departmentVid;
    }

    public Long getPositionVid() {
        return positionVid;
    }

    public void setPositionVid(Long positionVid) {
        this.positionVid = positionVid;
    }

    public Long getJobVid() {
        return jobVid;
    }

    public void setJobVid(Long jobVid) {
        this.jobVid = jobVid;
    }

    public Long getShiftVid() {
        return shiftVid;
    }

    public void setShiftVid(Long shiftVid) {
        this.shiftVid = shiftVid;
    }

    public Long getAttItemVid() {
        return attItemVid;
    }

    public void setAttItemVid(Long attItemVid) {
        this.attItemVid = attItemVid;
    }

    /**
     * Reads the same affiliateAdminorgId field as getAffiliateAdminorgId further down, and both
     * setter spellings write that one field, so either accessor pair gives the same value.
     */
    public Long getAffiliateadminorgid() {
        return affiliateAdminorgId;
    }

    public void setAffiliateadminorgid(Long affiliateadminorgid) {
        this.affiliateAdminorgId = affiliateadminorgid;
    }

    public Long getAffiliateAdminorgVid() {
        return affiliateAdminorgVid;
    }

    public void setAffiliateAdminorgVid(Long affiliateAdminorgVid) {
        this.affiliateAdminorgVid = affiliateAdminorgVid;
    }

    public long getEmpGroup() {
        return empGroup;
    }

    public void setEmpGroup(long empGroup) {
        this.empGroup = empGroup;
    }

    public long getPunchCardPair() {
        return punchCardPair;
    }

    public void setPunchCardPair(long punchCardPair) {
        this.punchCardPair = punchCardPair;
    }

    public BigDecimal getAttItemOrValue() {
        return attItemOrValue;
    }

    public void setAttItemOrValue(BigDecimal attItemOrValue) {
        this.attItemOrValue = attItemOrValue;
    }

    public Long getTbPosition() {
        return tbPosition;
    }

    public void setTbPosition(Long tbPosition) {
        this.tbPosition = tbPosition;
    }

    public String getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(String timeUnit) {
        this.timeUnit = timeUnit;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller alter this record.
     */
    public List<Long> getOriginItemVid() {
        return originItemVid;
    }

    /**
     * Stores the given list reference as is; it may be null.
     */
    public void setOriginItemVid(List<Long> originItemVid) {
        this.originItemVid = originItemVid;
    }

    public List<Long> getOriginItemId() {
        return originItemId;
    }

    public void setOriginItemId(List<Long> originItemId) {
        this.originItemId = originItemId;
    }

    public Long getAffiliateAdminorgId() {
        return affiliateAdminorgId;
    }

    public void setAffiliateAdminorgId(Long affiliateAdminorgId) {
        this.affiliateAdminorgId = affiliateAdminorgId;
    }

    public Long getManageScopeId() {
        return manageScopeId;
    }

    public void setManageScopeId(Long manageScopeId) {
        this.manageScopeId = manageScopeId;
    }

    public Long getManageScopeVid() {
        return manageScopeVid;
    }

    public void setManageScopeVid(Long manageScopeVid) {
        this.manageScopeVid = manageScopeVid;
    }

    public Long getDependencyType() {
        return dependencyType;
    }

    public void setDependencyType(Long dependencyType) {
        this.dependencyType = dependencyType;
    }

    public Long getDependency() {
        return dependency;
    }

    public void setDependency(Long dependency) {
        this.dependency = dependency;
    }

    public Long getWorkPlace() {
        return workPlace;
    }

    public void setWorkPlace(Long workPlace) {
        this.workPlace = workPlace;
    }

    public Long getAgreedWorkPlace() {
        return agreedWorkPlace;
    }

    public void setAgreedWorkPlace(Long agreedWorkPlace) {
        this.agreedWorkPlace = agreedWorkPlace;
    }

    public String getPunchCardPoint() {
        return punchCardPoint;
    }

    public void setPunchCardPoint(String punchCardPoint) {
        this.punchCardPoint = punchCardPoint;
    }

}
