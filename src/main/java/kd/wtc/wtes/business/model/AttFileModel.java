/*
 * Holds one version of an employee's attendance file. It carries identifiers for organisation,
 * company, job, position, workplace, employee and tags, plus date-ranged schedules of attendance
 * mode, card number, time zone and rule packages. Instances are filled only through the nested
 * Builder, started from withTimeSeq when time-sequence information is passed to the base class, or
 * from Builder.withNonTimeSeq otherwise, and handed out once by build. The date-keyed getters pick
 * the schedule entry whose inclusive start and end dates cover the requested day. For rule
 * packages that entry holds a TimeSeqBo, which is then asked for its own version on the same day.
 */
package kd.wtc.wtes.business.model;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.KDDateUtils;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.rlad.AdPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.common.enums.AttFileEpRelStatusEnum;
import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * 考勤档案版本模型.<br>
 */
public class AttFileModel extends AbstractTimeSeqVersion {

    /** 是否考勤管理 */
    private boolean isManaged;
    /** 考勤标签 id */
    private Long attTagId;
    /** 考勤标签number */
    private String attTagNumber;
    /** 组织 */
    private Long orgId;
    /** 组织编码 */
    private String orgNumber;

    /** 行政组织 */
    private Long adminOrgId;
    /** 考勤关系编码 */
    private String dependencyNumber;

    /** 归属公司 */
    private Long companyId;
    /** 人员职务关联关系ID */
    private Long cmpempId;
    /** 员工在任职组织下的任职情况表主键id */
    private Long empposorgrelId;
    /** 员工在任职组织下的任职情况表维护状态 */
    private AttFileEpRelStatusEnum epRelStatusEnum;
    /** 职位 */
    private Long jobId;
    /** 岗位 */
    private Long positionId;

    /** 兼职组织(BOID) */
    private Long affiliateAdminOrgBid;
    /** 兼职组织编码 */
    private String affiliateAdminOrgNumber;

    /** 兼职组织(VID) */
    private List<Map<String, Object>> affiliateAdminOrgVid;

    /**
     * Returns the list the builder made from the part-time organisation rows, one map per row with
     * the keys id, bsed and bsled. It is the same list object that
     * getAffiliateAdminOrgVid(LocalDate) searches, so changes made through this reference affect
     * later lookups. The result is null when the builder never received a list.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public List<Map<String, Object>> getAffiliateAdminOrgVid() {
        return affiliateAdminOrgVid;
    }

    /** 员工组 */
    private Long empGroup;
    /** 员工组编码 */
    private String empGroupNumber;
    /** 人员类型 */
    private Long dependencyType;
    /** 人员类型编码 */
    private String dependencyTypeNumber;
    /** 工作地 */
    private Long workplace;
    /** 工作地编码 */
    private String workplaceNumber;
    /** 考勤关系 */
    private String dependency;
    /**  时区Id */
    private Long timeResolveId;
    /** 员工 */
    private Long employeeId;
    /** 员工任职情况bid */
    private Long depempBoid;
    /** 员工bid */
    private Long personBoid;
    /** 考勤关系 id */
    private Long dependencyId;
    /** 考勤人员 id */
    private long attPersonId;
    /** 开始日期 */
    private LocalDate startDate;
    /** 结束日期 */
    private LocalDate endDate;
    /** 扩展字段调用的属性 */
    private Map<String, Object> extAttribute;

    /** 考勤卡号 */
    private List<AttFileScheduleEntity<String>> attCardList;
    /** 时区 */
    private List<AttFileScheduleEntity<TimeZone>> timeZoneList;
    /** 考勤方式 */
    private List<AttFileScheduleEntity<AttModeEnum>> attModesList;
    /** 休假规则 */
    private List<AttFileScheduleEntity<TimeSeqBo<VaAttPackage>>> attVaPackageList;
    /** 排班规则 */
    private List<AttFileScheduleEntity<TimeSeqBo<TbAttPackage>>> attTbPackageList;
    /** 加班规则 */
    private List<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> attOtPackageList;
    /** 例外规则 */
    private List<AttFileScheduleEntity<TimeSeqBo<ExAttPackage>>> attExPackageList;
    /** 增减方案 */
    private List<AttFileScheduleEntity<TimeSeqBo<IncrDecrPlan>>> attIdPackageList;
    /** 考勤方案 */
    private List<AttFileScheduleEntity<TimeSeqBo<AttPlan>>> attAttPackageList;
    /** 异常处理方案 */
    private List<AttFileScheduleEntity<TimeSeqBo<AdPlanPackage>>> attAdPackageList;
    /**
     * 额度规则
     */
    private List<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> attQtPackageList;
    /**
     * 公式规则
     */
    private List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> attFormulaPlanPackageList;

    /**
     * Returns the schedule exactly as it was passed to the builder, or null if it was never set;
     * getAdPlanPackage streams this same list.
     */
    public List<AttFileScheduleEntity<TimeSeqBo<AdPlanPackage>>> getAttAdPackageList() {
        return attAdPackageList;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public Long getDepempBoid() {
        return depempBoid;
    }

    public Long getPersonBoid() {
        return personBoid;
    }

    /**
     * The field is a primitive long, so an unset person id reads as 0 rather than null; the
     * builder unboxes its Long argument into it.
     */
    public long getAttPersonId() {
        return attPersonId;
    }

    public String getDependency() {
        return dependency;
    }

    /**
     * The raw schedule getters return the same list references the builder stored, so the
     * date-keyed getters further down see any change a caller makes to them.
     */
    public List<AttFileScheduleEntity<AttModeEnum>> getAttModesList() {
        return attModesList;
    }

    public List<AttFileScheduleEntity<String>> getAttCardList() {
        return attCardList;
    }

    public List<AttFileScheduleEntity<TimeZone>> getTimeZoneList() {
        return timeZoneList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<VaAttPackage>>> getAttVaPackageList() {
        return attVaPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<TbAttPackage>>> getAttTbPackageList() {
        return attTbPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> getAttOtPackageList() {
        return attOtPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<ExAttPackage>>> getAttExPackageList() {
        return attExPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<IncrDecrPlan>>> getAttIdPackageList() {
        return attIdPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<AttPlan>>> getAttAttPackageList() {
        return attAttPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> getAttQtPackageList() {
        return attQtPackageList;
    }

    public List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> getAttFormulaPlanPackageList() {
        return attFormulaPlanPackageList;
    }

    /**
     * True only when the value stored by the builder's epRelStatusEnum is DISCARD. An unset status
     * (null) yields false, and identity comparison is sufficient because enum constants are
     * singletons.
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public boolean epRelStatusDiscard() {
        return this.epRelStatusEnum != null && AttFileEpRelStatusEnum.DISCARD == this.epRelStatusEnum;
    }

    /**
     * Used by Builder.withNonTimeSeq; being protected, it limits creation to the builder entry
     * points and subclasses.
     */
    protected AttFileModel() {
        super();
    }

    /**
     * Passes the time-sequence info to AbstractTimeSeqVersion; withTimeSeq is the public route to
     * this constructor.
     */
    protected AttFileModel(TimeSeqInfo timeSeqEntity) {
        super(timeSeqEntity);
    }

    /**
     * Entry point for a model that carries time-sequence info. It wraps a fresh model in a
     * Builder; the parameter is the concrete TimeSeqInfoImpl, although the constructor accepts any
     * TimeSeqInfo.
     */
    @SuppressWarnings("unused")
    public static AttFileModel.Builder withTimeSeq(TimeSeqInfoImpl timeSeqEntity) {
        return new AttFileModel.Builder(new AttFileModel(timeSeqEntity));
    }

    /**
     * 获取兼职组织BOID
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public Long getAffiliateAdminOrgBid() {
        // Returns the stored boid as given to the builder; the per-date id comes from
        // getAffiliateAdminOrgVid(LocalDate) instead.
        return affiliateAdminOrgBid;
    }

    /**
     * 考勤档案配置员工组
     *
     * @return 员工组
     */
    public Long getEmpGroup() {
        return empGroup;
    }

    @SuppressWarnings("unused")
    public Long getDependencyType() {
        return dependencyType;
    }

    public Long getDependencyId() {
        return dependencyId;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public Date getEndDateTime() {
        // Converts the end date to a Date at the start of that day in the system time zone from
        // KDDateUtils, so the instant marks the beginning of the last day, not its end. It throws
        // NullPointerException when endDate was never set.
        return Date.from(endDate.atStartOfDay(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
    }

    public boolean isManaged() {
        // The field is a primitive boolean, so a file whose builder never set it reads as false.
        return isManaged;
    }

    @SuppressWarnings("unused")
    public Long getAttTagId() {
        return attTagId;
    }

    /**
     * A mutable assembler that writes straight into the private fields of a single AttFileModel;
     * each setter returns the builder for chaining and may be called in any order. build hands the
     * instance over and leaves the builder holding null, so any later setter throws
     * NullPointerException. One builder therefore serves exactly one model.
     */
    public static class Builder {
        private AttFileModel attFileModel;

        public static AttFileModel.Builder withNonTimeSeq() {
            // Starts a builder around a model made with the no-arg constructor, so no
            // time-sequence info reaches the base class.
            return new AttFileModel.Builder(new AttFileModel());
        }

        protected Builder(AttFileModel attFileModel) {
            // The builder takes the given model as the single instance it will fill and later
            // release from build.
            this.attFileModel = attFileModel;
        }

        public AttFileModel.Builder orgId(Long orgId) {
            this.attFileModel.orgId = orgId;
            return this;
        }

        public AttFileModel.Builder adminOrgId(Long adminOrgId) {
            this.attFileModel.adminOrgId = adminOrgId;
            return this;
        }

        public AttFileModel.Builder id(long id) {
            // Sets the id field inherited from AbstractTimeSeqVersion, not a field declared in
            // this class.
            this.attFileModel.id = id;
            return this;
        }

        @SuppressWarnings("unused")
        public AttFileModel.Builder number(String number) {
            // Sets the inherited number field, in the same way as id.
            this.attFileModel.number = number;
            return this;
        }

        public AttFileModel.Builder companyId(Long companyId) {
            this.attFileModel.companyId = companyId;
            return this;
        }

        public AttFileModel.Builder cmpempId(Long cmpempId) {
            this.attFileModel.cmpempId = cmpempId;
            return this;
        }

        public AttFileModel.Builder attTagId(Long attTagId) {
            this.attFileModel.attTagId = attTagId;
            return this;
        }

        public AttFileModel.Builder empposorgrelId(Long empposorgrelId) {
            this.attFileModel.empposorgrelId = empposorgrelId;
            return this;
        }

        public AttFileModel.Builder jobId(Long jobId) {
            this.attFileModel.jobId = jobId;
            return this;
        }

        public AttFileModel.Builder positionId(Long positionId) {
            this.attFileModel.positionId = positionId;
            return this;
        }

        public AttFileModel.Builder dependency(String dependency) {
            this.attFileModel.dependency = dependency;
            return this;
        }

        public AttFileModel.Builder isManaged(Boolean isManaged) {
            // The Boolean is unboxed into the primitive field, so passing null throws
            // NullPointerException; callers pass false for an unmanaged file.
            this.attFileModel.isManaged = isManaged;
            return this;
        }

        public AttFileModel.Builder workplace(Long workplace) {
            this.attFileModel.workplace = workplace;
            return this;
        }

        public AttFileModel.Builder attPersonId(Long attPersonId) {
            // The Long is unboxed into the primitive attPersonId, so passing null throws
            // NullPointerException here rather than storing null.
            this.attFileModel.attPersonId = attPersonId;
            return this;
        }

        public AttFileModel.Builder startDate(LocalDate startDate) {
            // This is the file's own start date, read only by getStartDate and getStartDateTime.
            // The date-keyed getters use each schedule entry's own dates instead.
            this.attFileModel.startDate = startDate;
            return this;
        }

        public AttFileModel.Builder endDate(LocalDate endDate) {
            this.attFileModel.endDate = endDate;
            return this;
        }

        public AttFileModel.Builder affiliateAdminOrgBid(Long affiliateAdminOrgBid) {
            this.attFileModel.affiliateAdminOrgBid = affiliateAdminOrgBid;
            return this;
        }

        public AttFileModel.Builder epRelStatusEnum(String empPosOrgRelDataStatus) {
            // Keeps whatever AttFileEpRelStatusEnum.from returns for the raw status string;
            // epRelStatusDiscard later compares that stored value with DISCARD.
            this.attFileModel.epRelStatusEnum = AttFileEpRelStatusEnum.from(empPosOrgRelDataStatus);
            return this;
        }

        public AttFileModel.Builder affiliateAdminOrgVid(List<DynamicObject> affiliateAdminOrgVidList) {
            // A null argument leaves the field unchanged. An empty list stores an empty list, for
            // which the date lookup returns 0L.
            if (null != affiliateAdminOrgVidList) {
                // The result list is presized to the row count because every row produces exactly
                // one map.
                List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(affiliateAdminOrgVidList.size());
                for (DynamicObject affiliateAdminOrgVid : affiliateAdminOrgVidList) {
                    // The expected size 3 matches the three keys copied from each row: id, bsed
                    // and bsled.
                    Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
                    map.put("id", affiliateAdminOrgVid.getLong("id"));
                    map.put("bsed", affiliateAdminOrgVid.getDate("bsed"));
                    map.put("bsled", affiliateAdminOrgVid.getDate("bsled"));
                    list.add(map);
                }
                // The whole list is replaced in one step, so a second call discards the maps built
                // by the first.
                this.attFileModel.affiliateAdminOrgVid = list;
            }
            return this;
        }

        public AttFileModel.Builder empGroup(Long empGroup) {
            this.attFileModel.empGroup = empGroup;
            return this;
        }

        public AttFileModel.Builder dependencyType(Long dependencyType) {
            this.attFileModel.dependencyType = dependencyType;
            return this;
        }

        public AttFileModel.Builder dependencyId(Long dependencyId) {
            this.attFileModel.dependencyId = dependencyId;
            return this;
        }

        /**
         * 时区Id
         */
        public AttFileModel.Builder timeResolveId(Long timeResolveId) {
            this.attFileModel.timeResolveId = timeResolveId;
            return this;
        }

        /**
         * 考勤方式
         */
        public AttFileModel.Builder attModesList(List<AttFileScheduleEntity<AttModeEnum>> attModesList) {
            // Stores the caller's list itself. It must be set before getAttMode or getAttModeMust
            // runs, because both stream it without a null check.
            this.attFileModel.attModesList = attModesList;
            return this;
        }

        /**
         * 时区
         */
        public AttFileModel.Builder timeZoneList(List<AttFileScheduleEntity<TimeZone>> timeZoneList) {
            this.attFileModel.timeZoneList = timeZoneList;
            return this;
        }

        /**
         * 考勤卡号
         */
        public AttFileModel.Builder attCardList(List<AttFileScheduleEntity<String>> attCardList) {
            this.attFileModel.attCardList = attCardList;
            return this;
        }

        /**
         * 休假规则
         */
        public AttFileModel.Builder attVaPackageList(List<AttFileScheduleEntity<TimeSeqBo<VaAttPackage>>> attVaPackageList) {
            // Each rule-package list holds date-ranged entries whose entity is itself a time
            // sequence. The matching getter picks the entry by date and then asks that TimeSeqBo
            // for its version on the same date.
            this.attFileModel.attVaPackageList = attVaPackageList;
            return this;
        }

        /**
         * 排班规则
         */
        public AttFileModel.Builder attTbPackageList(List<AttFileScheduleEntity<TimeSeqBo<TbAttPackage>>> attTbPackageList) {
            this.attFileModel.attTbPackageList = attTbPackageList;
            return this;
        }

        /**
         * 加班规则
         */
        public AttFileModel.Builder attOtPackageList(List<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> attOtPackageList) {
            this.attFileModel.attOtPackageList = attOtPackageList;
            return this;
        }

        /**
         * 例外规则
         */
        public AttFileModel.Builder attExPackageList(List<AttFileScheduleEntity<TimeSeqBo<ExAttPackage>>> attExPackageList) {
            this.attFileModel.attExPackageList = attExPackageList;
            return this;
        }

        /**
         * 增减方案
         */
        public AttFileModel.Builder attIdPackageList(List<AttFileScheduleEntity<TimeSeqBo<IncrDecrPlan>>> attIdPackageList) {
            this.attFileModel.attIdPackageList = attIdPackageList;
            return this;
        }

        /**
         * 考勤方案
         */
        public AttFileModel.Builder attAttPackageList(List<AttFileScheduleEntity<TimeSeqBo<AttPlan>>> attIdPackageList) {
            // Fills the list that getAttPlan reads; getAttPlan is the only date-keyed getter that
            // returns null when this list was never set.
            this.attFileModel.attAttPackageList = attIdPackageList;
            return this;
        }


        /**
         * 异常处理方案
         */
        public AttFileModel.Builder attAdPackageList(List<AttFileScheduleEntity<TimeSeqBo<AdPlanPackage>>> attAdPackageList) {
            this.attFileModel.attAdPackageList = attAdPackageList;
            return this;
        }

        /**
         * 额度方案
         */
        public AttFileModel.Builder attQtPackageList(List<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> attQtPackageList) {
            this.attFileModel.attQtPackageList = attQtPackageList;
            return this;
        }

        /**
         * 自定义公式规则
         */
        public AttFileModel.Builder attFormulaPlanPackageList(List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> attFormulaPlanPackageList) {
            this.attFileModel.attFormulaPlanPackageList = attFormulaPlanPackageList;
            return this;
        }

        /**
         * 扩展字段属性
         */
        public AttFileModel.Builder extAttribute(Map<String, Object> extAttribute) {
            this.attFileModel.extAttribute = extAttribute;
            return this;
        }

        public AttFileModel build() {
            // Hands out the model and clears the builder's reference, so a second build returns
            // null and any setter called afterwards throws NullPointerException. No field is
            // validated here: unset reference fields stay null and primitives stay 0 or false.
            final AttFileModel tmp = this.attFileModel;
            this.attFileModel = null;

            return tmp;
        }

        public AttFileModel.Builder orgNumber(String orgNumber) {
            this.attFileModel.orgNumber = orgNumber;
            return this;
        }

        public AttFileModel.Builder dependencyNumber(String dependencyNumber) {
            this.attFileModel.dependencyNumber = dependencyNumber;
            return this;
        }

        public AttFileModel.Builder affiliateAdminOrgNumber(String affiliateAdminOrgNumber) {
            this.attFileModel.affiliateAdminOrgNumber = affiliateAdminOrgNumber;
            return this;
        }

        public AttFileModel.Builder dependencyTypeNumber(String dependencyTypeNumber) {
            this.attFileModel.dependencyTypeNumber = dependencyTypeNumber;
            return this;
        }

        public AttFileModel.Builder workplaceNumber(String workplaceNumber) {
            this.attFileModel.workplaceNumber = workplaceNumber;
            return this;
        }

        public AttFileModel.Builder attTagNumber(String attTagNumber){
            this.attFileModel.attTagNumber = attTagNumber;
            return this;
        }
        public AttFileModel.Builder empGroupNumber(String empGroupNumber){
            this.attFileModel.empGroupNumber = empGroupNumber;
            return this;
        }

        /**
         * 员工
         */
        public AttFileModel.Builder employeeId(Long employeeId) {
            this.attFileModel.employeeId = employeeId;
            return this;
        }

        /**
         * 员工任职情况bid
         */
        public AttFileModel.Builder depempBoid(Long depempBoid) {
            this.attFileModel.depempBoid = depempBoid;
            return this;
        }

        /**
         * 人员Bid
         */
        public AttFileModel.Builder personBoid(Long personBoid) {
            this.attFileModel.personBoid = personBoid;
            return this;
        }

    }

    public AttModeEnum getAttMode(LocalDate inDate) {
        // Scans the mode schedule for an entry with start <= inDate <= end, both bounds inclusive.
        // For an entry running from day 1 to day 10, a query on day 10 matches and one on day 11
        // does not. Because findAny is used, which entry answers for overlapping entries is not
        // fixed. The result is null when no entry covers the date.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<AttModeEnum>> any = this.attModesList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(AttFileScheduleEntity::getEntity).orElse(null);
    }

    public AttModeEnum getAttModeMust(LocalDate inDate) {
        // Performs the same inclusive lookup as getAttMode, but a date with no covering entry
        // raises WtesBizException naming the date. A covering entry whose mode is null also
        // throws, because map turns the null into an empty Optional.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<AttModeEnum>> any = this.attModesList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(AttFileScheduleEntity::getEntity).orElseThrow(() -> new WtesBizException("Could not get att mode in " + inDate));
    }

    public String getAttCard(LocalDate inDate) {
        // Performs the same inclusive date search over the card schedule. The result is null when
        // no entry covers the day, and also when the covering entry's card is null.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<String>> any = this.attCardList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(AttFileScheduleEntity::getEntity).orElse(null);
    }

    public TimeZone getTimeZone(LocalDate inDate) {
        // Performs the same inclusive date search over the time zone schedule, returning null when
        // no entry covers inDate.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<TimeZone>> any = this.timeZoneList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(AttFileScheduleEntity::getEntity).orElse(null);
    }

    public VaAttPackage getAttVaPackage(LocalDate inDate) {
        // Runs a two-stage lookup. First it finds the schedule entry covering inDate, then it
        // calls getVersionByDate(inDate) on that entry's TimeSeqBo, so a result needs both an
        // assignment and a package version for that day. It returns null when no entry covers the
        // date or when the entry holds a null TimeSeqBo; the result for a date the sequence itself
        // does not cover is decided by TimeSeqBo.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<TimeSeqBo<VaAttPackage>>> any = this.attVaPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    public TbAttPackage getAttTbPackage(LocalDate inDate) {
        // Performs the same two-stage lookup as getAttVaPackage, over attTbPackageList.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<TimeSeqBo<TbAttPackage>>> any = this.attTbPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    public OtAttPackage getAttOtPackage(LocalDate inDate) {
        // Performs the same two-stage lookup as getAttVaPackage, over attOtPackageList.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> any = this.attOtPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    public QTScheme getAttQtPackage(LocalDate inDate) {
        // Performs the same two-stage lookup as getAttVaPackage, over attQtPackageList.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> any = this.attQtPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    public ExAttPackage getAttExPackage(LocalDate inDate) {
        // Performs the same two-stage lookup as getAttVaPackage, over attExPackageList.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<TimeSeqBo<ExAttPackage>>> any = this.attExPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    public IncrDecrPlan getIncrDecrPlan(LocalDate inDate) {
        // Performs the same two-stage lookup as getAttVaPackage, over attIdPackageList.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<TimeSeqBo<IncrDecrPlan>>> any = this.attIdPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    public AttPlan getAttPlan(LocalDate inDate) {
        Objects.requireNonNull(inDate);
        // 未配置考勤方案时返回空
        if(this.attAttPackageList == null){
            return null;
        }
        // First it finds the covering entry, then that entry's TimeSeqBo version for inDate; a
        // null at either stage yields null.
        final Optional<AttFileScheduleEntity<TimeSeqBo<AttPlan>>> any = this.attAttPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    @SuppressWarnings("unused")
    public Long getAffiliateAdminOrgVid(LocalDate inDate) {
        // Converts the day with WTCDateUtils.toDate and looks for a stored row whose bsed and
        // bsled enclose it, both bounds inclusive. It returns 0L rather than null when there is no
        // list, the list is empty or no row covers the date, so callers test for 0.
        Objects.requireNonNull(inDate);
        Date date = WTCDateUtils.toDate(inDate);
        if (this.affiliateAdminOrgVid == null || this.affiliateAdminOrgVid.size() == 0) {
            return 0L;
        } else {
            // Date.compareTo throws NullPointerException for a null argument, so every stored row
            // needs both bsed and bsled for this scan to finish.
            final Map<String, Object> dy = this.affiliateAdminOrgVid.stream().filter(affiliateAdminOrg ->
                    date.compareTo((Date) affiliateAdminOrg.get("bsed")) >= 0 &&
                            date.compareTo((Date) affiliateAdminOrg.get("bsled")) <= 0).findAny().orElse(null);
            // The id goes through toString and Long.parseLong, which reads back the Long the
            // builder stored; a row with a null id throws NullPointerException here.
            return  dy==null ? 0L : Long.parseLong(dy.get("id").toString());
        }
    }

    public AdPlanPackage getAdPlanPackage(LocalDate inDate) {
        // Performs the same two-stage lookup as getAttVaPackage, over attAdPackageList.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<TimeSeqBo<AdPlanPackage>>> any = this.attAdPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    public FormulaPlanPackage getAttFormulaPlanPackage(LocalDate inDate) {
        // Performs the same two-stage lookup as getAttVaPackage, over attFormulaPlanPackageList.
        Objects.requireNonNull(inDate);
        final Optional<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> any = this.attFormulaPlanPackageList.stream()
                .filter(data -> data.getStartDate().compareTo(inDate) <= 0 && data.getEndDate().compareTo(inDate) >= 0)
                .findAny();
        return any.map(timeSeqBoAttFileScheduleEntity -> timeSeqBoAttFileScheduleEntity.getEntity() != null ? timeSeqBoAttFileScheduleEntity.getEntity().getVersionByDate(inDate) : null).orElse(null);
    }

    public Long getOrgId() {
        return orgId;
    }

    public Long getAdminOrgId() {
        return adminOrgId;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public Long getJobId() {
        return jobId;
    }

    public Long getPositionId() {
        return positionId;
    }

    public Long getTimeResolveId() {
        return timeResolveId;
    }

    public Long getCmpempId() {
        return cmpempId;
    }

    public Long getEmpposorgrelId() {
        return empposorgrelId;
    }

    public Long getWorkplace() {
        return workplace;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public Date getStartDateTime() {
        // Uses the same start-of-day conversion in the system time zone as getEndDateTime, and
        // throws NullPointerException when startDate was never set.
        return Date.from(startDate.atStartOfDay(KDDateUtils.getSysTimeZone().toZoneId()).toInstant());
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public String getDependencyNumber() {
        return dependencyNumber;
    }

    public String getAffiliateAdminOrgNumber() {
        return affiliateAdminOrgNumber;
    }

    public String getDependencyTypeNumber() {
        return dependencyTypeNumber;
    }

    public String getWorkplaceNumber() {
        return workplaceNumber;
    }

    public String getAttTagNumber(){
        return attTagNumber;
    }

    public String getEmpGroupNumber(){
        return empGroupNumber;
    }

    public Map<String, Object> getExtAttribute() {
        // Returns the map given to the builder's extAttribute as is, or null if it was never set.
        return extAttribute;
    }
}
