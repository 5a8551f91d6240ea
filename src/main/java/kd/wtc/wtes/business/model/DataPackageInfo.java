/*
 * Carries the context of one attendance calculation unit as a serializable bean: task, version,
 * shard and sub-task ids, the person and attendance file, organisation, position and workplace ids
 * with their version ids, period dates, two parameter maps and a list of AttItemInstance items.
 * Each accessor reads or writes its field directly, with no validation or copying, so a map or
 * list passed in or returned is shared with the caller. Boxed Long fields read as null until set,
 * while primitive long and int fields read as 0.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.util.third.collect.Maps;

public class DataPackageInfo implements Serializable {

    /**
     * Fixed serialization id; changing it stops previously serialized instances from deserializing
     * into this class.
     */
    private static final long serialVersionUID = -7649340484799441435L;

    private long taskId;

    /**
     * 任务版本号
     */
    private String version;

    /**
     * 分库编码 0-n
     */
    private int shardingIndex;

    /**
     * 分人编码 0
     */
    private long subTaskId;

    /**
     * 计算日期
     */
    private Date calculateDate;

    /**
     * 计算人员ID
     */
    private Long calculatorId;

    /**
     * 考勤档案ID
     */
    private Long attPersonId;

    /**
     * 归属日期
     */
    private Date ownDate;

    /**
     * 数据模式
     */
    private String mode;

    /**
     * 班次版本ID
     */
    private Long shiftId;

    /**
     * Boxed like attFileVid, so a caller that unboxes either one before it is set gets a
     * NullPointerException.
     */
    private Long attFileid;

    private Long attFileVid;

    /**
     * 所属组织
     */
    private Long org;

    /**
     * 行政组织
     */
    private Long department;

    /**
     * 所属公司
     */
    private Long company;

    /**
     * 岗位
     */
    private Long position;

    /**
     * 职务
     */
    private Long job;

    /**
     * 考勤期间FID
     */
    private Long attPeriodId;

    /**
     * Held as a String, unlike the Long perAttPeriodPK beside it; the two are set separately and
     * neither is derived from the other.
     */
    @Deprecated
    private String perAttPeriodId;

    private Long perAttPeriodPK;

    /**
     * Set separately from perAttEndDate; the class keeps no order between the two dates, so
     * callers must supply a consistent range.
     */
    private Date perAttBeginDate;

    private Date perAttEndDate;

    /**
     * 班次FID
     */
    private long shiftFid;

    /**
     * 行政组织版本ID
     */
    private long departmentVid;

    /**
     * 公司版本ID
     */
    private long companyVid;

    /**
     * 岗位版本ID
     */
    private long positionVid;

    /**
     * 职务版本ID
     */
    private long jobVid;
    /**
     * 员工组 FID
     */
    private long empgroup;

    /**
     * 关联关系类型FID
     */
    private long dependencytype;

    /**
     *关联关系FID
     */
    private long dependency;

    /**
     * 任职经历-行政组织FID
     */
    private long affiliateadminorgid;

    /**
     * 任职经历-行政组织版本FID
     */
    private long affiliateadminorgvid;

    /**
     * 考勤统计管理范围FID
     */
    private long managingScope;
    /**
     * 任职经历-考勤统计管理范围FID
     */
    private long managescopeid;

    private long managescopevid;
    /**
     * 工作地点FID
     */
    private long agreedworkplace;
    /**
     * 任职经历-工作地点FID
     */
    private long workplace;

    private int priority;
    /**
     * 参数
     */
    Map<String,Object> initParams;

    /**
     * Serializing this object also serializes this list and each of its elements.
     */
    private List<AttItemInstance> incrDecrItem;

    /**
     * 扩展参数key-含义，尽量保证key唯一
     */

    Map<String,Object> paramsExt = Maps.newHashMapWithExpectedSize(16);

    /**
     * Returns the map created at construction with an expected size of 16, so entries can be added
     * without calling the setter. It stays non-null unless setParamsExt is given null. Java
     * serialization of this object succeeds only if every value in it is serializable.
     */
    public Map<String, Object> getParamsExt() {
        return paramsExt;
    }

    /**
     * Replaces the map outright; entries put into the previous map are not carried over.
     */
    public void setParamsExt(Map<String, Object> paramsExt) {
        this.paramsExt = paramsExt;
    }

    /**
     * Unlike paramsExt, initParams has no initializer, so this returns null until setInitParams
     * runs. Both maps have no access modifier, so classes in this package can also reach them
     * without the accessors.
     */
    public Map<String, Object> getInitParams() {
        return initParams;
    }

    /**
     * Values stored in this map must also be serializable for the whole object to serialize.
     */
    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public String getPerAttPeriodId() {
        return perAttPeriodId;
    }

    public void setPerAttPeriodId(String perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId;
    }

    public Long getPerAttPeriodPK() {
        return perAttPeriodPK;
    }

    public void setPerAttPeriodPK(Long perAttPeriodPK) {
        this.perAttPeriodPK = perAttPeriodPK;
    }

    public Date getPerAttBeginDate() {
        return perAttBeginDate;
    }

    public void setPerAttBeginDate(Date perAttBeginDate) {
        this.perAttBeginDate = perAttBeginDate;
    }

    public Date getPerAttEndDate() {
        return perAttEndDate;
    }

    public void setPerAttEndDate(Date perAttEndDate) {
        this.perAttEndDate = perAttEndDate;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Date getCalculateDate() {
        return calculateDate;
    }

    public void setCalculateDate(Date calculateDate) {
        this.calculateDate = calculateDate;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * shiftId is a boxed Long while shiftFid is a primitive long; each is stored through its own
     * setter and setting one leaves the other unchanged.
     */
    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public Long getAttFileid() {
        return attFileid;
    }

    public void setAttFileid(Long attFileid) {
        this.attFileid = attFileid;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getDepartment() {
        return department;
    }

    public void setDepartment(Long department) {
        this.department = department;
    }

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getJob() {
        return job;
    }

    public void setJob(Long job) {
        this.job = job;
    }

    public Long getAttPeriodId() {
        return attPeriodId;
    }

    public void setAttPeriodId(Long attPeriodId) {
        this.attPeriodId = attPeriodId;
    }

    public long getShiftFid() {
        return shiftFid;
    }

    public void setShiftFid(long shiftFid) {
        this.shiftFid = shiftFid;
    }

    /**
     * Set independently of department; nothing here keeps an organisation id and its version id
     * consistent.
     */
    public long getDepartmentVid() {
        return departmentVid;
    }

    public void setDepartmentVid(long departmentVid) {
        this.departmentVid = departmentVid;
    }

    public long getCompanyVid() {
        return companyVid;
    }

    public void setCompanyVid(long companyVid) {
        this.companyVid = companyVid;
    }

    public long getPositionVid() {
        return positionVid;
    }

    public void setPositionVid(long positionVid) {
        this.positionVid = positionVid;
    }

    public long getJobVid() {
        return jobVid;
    }

    public void setJobVid(long jobVid) {
        this.jobVid = jobVid;
    }

    public Long getCalculatorId() {
        return calculatorId;
    }

    public void setCalculatorId(Long calculatorId) {
        this.calculatorId = calculatorId;
    }

    public long getEmpgroup() {
        return empgroup;
    }

    public void setEmpgroup(long empgroup) {
        this.empgroup = empgroup;
    }

    public long getDependencytype() {
        return dependencytype;
    }

    public void setDependencytype(long dependencytype) {
        this.dependencytype = dependencytype;
    }

    public long getDependency() {
        return dependency;
    }

    public void setDependency(long dependency) {
        this.dependency = dependency;
    }

    public long getAffiliateadminorgid() {
        return affiliateadminorgid;
    }

    public void setAffiliateadminorgid(long affiliateadminorgid) {
        this.affiliateadminorgid = affiliateadminorgid;
    }

    public long getAffiliateadminorgvid() {
        return affiliateadminorgvid;
    }

    public void setAffiliateadminorgvid(long affiliateadminorgvid) {
        this.affiliateadminorgvid = affiliateadminorgvid;
    }

    /**
     * managescopeid and managingScope are separate fields with separate accessors; writing one
     * does not touch the other.
     */
    public long getManagescopeid() {
        return managescopeid;
    }

    public void setManagescopeid(long managescopeid) {
        this.managescopeid = managescopeid;
    }

    public long getManagescopevid() {
        return managescopevid;
    }

    public void setManagescopevid(long managescopevid) {
        this.managescopevid = managescopevid;
    }

    public long getAgreedworkplace() {
        return agreedworkplace;
    }

    public void setAgreedworkplace(long agreedworkplace) {
        this.agreedworkplace = agreedworkplace;
    }

    public long getWorkplace() {
        return workplace;
    }

    public void setWorkplace(long workplace) {
        this.workplace = workplace;
    }

    public Long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(Long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public long getManagingScope() {
        return managingScope;
    }

    public void setManagingScope(long managingScope) {
        this.managingScope = managingScope;
    }

    /**
     * Copied in and out as a plain int; the 0-n range in the field's doc is not enforced here.
     */
    public int getShardingIndex() {
        return shardingIndex;
    }

    public void setShardingIndex(int shardingIndex) {
        this.shardingIndex = shardingIndex;
    }

    /**
     * Only stored here; nothing in this class orders or compares instances by it.
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(long subTaskId) {
        this.subTaskId = subTaskId;
    }

    /**
     * Null until setIncrDecrItem runs, so iterating the result without a null check can throw.
     */
    public List<AttItemInstance> getIncrDecrItem() {
        return incrDecrItem;
    }

    public void setIncrDecrItem(List<AttItemInstance> incrDecrItem) {
        this.incrDecrItem = incrDecrItem;
    }
}
