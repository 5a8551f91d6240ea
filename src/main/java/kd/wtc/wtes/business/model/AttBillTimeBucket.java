/*
 * Models one attendance bill time bucket: a bill entry tied to a person and a roster date, with
 * optional start and end times. The backing dynamic objects are kept alongside the entry.
 * Instances are built through the nested Builder, either fresh via with() or as a copy via
 * buildWith(), which loads every field into a new builder so a caller can override some values
 * before build. The dynamic object fields are transient, and their getters are excluded from both
 * Jackson and fastjson serialization.
 */
package kd.wtc.wtes.business.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDate;
import java.time.LocalDateTime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.common.enums.BillNonPlanEnum;
import kd.wtc.wtes.common.enums.BillTimeBucketType;

/**
 * 考勤单据时段桶模型
 */
public class AttBillTimeBucket {

    /**
     * transient keeps these objects out of Java serialization, so they are null after an object is
     * deserialized.
     */
    private transient DynamicObject vaBillDyn;// 随事假单动态对象
    private transient DynamicObject otpBillDyn;// 加班补录单动态对象
    private transient DynamicObject entryRowDy;// 调休动态对象

    /**
     * 时段桶编号, adjust_sign等于A/V时, 即业务单据分录行ID
     */
    protected long id;

    /**
     * 单据ID, 业务单据ID
     */
    protected long billId;

    /**
     * 补偿类型
     */
    protected Long compenTypeId;

    /**
     * 单据编号, 对应单据编号
     */
    protected String number;

    /**
     * 单据类型_大类
     */
    protected String billTypeBig;

    /**
     * 单据类型/业务范围
     */
    protected long billType;

    /**
     * 所属考勤日期
     */
    protected LocalDate rosterDate;

    /**
     * 开始时间, 时间有效性标志为否时可以为空
     */
    protected LocalDateTime startTime;

    /**
     * 结束时间, 时间有效性标志为否时可以为空
     */
    protected LocalDateTime endTime;

    /**
     * 时段桶类型
     */
    protected BillTimeBucketType type;

    /**
     * 适用员工id
     */
    protected long attPersonId;

    /**
     * 加班补偿方式
     */
    protected int compenType;

    /**
     * 单据是否考虑排班
     */
    protected BillNonPlanEnum billNonPlan;
    /**
     * 时长，分钟
     */
    protected Long duration;

    /**
     * @return the compenTypeId
     */
    public Long getCompenTypeId() {
        return compenTypeId;
    }

    /**
     * The constructor is protected, so outside code builds instances through with() or
     * buildWith().
     */
    protected AttBillTimeBucket() {
    }

    /**
     * Copies all seventeen fields into a fresh instance. The copy is shallow, so the original and
     * the copy share the same DynamicObject, date-time and enum references.
     */
    public Builder buildWith() {
        AttBillTimeBucket attBillTimeBucket = new AttBillTimeBucket();
        Builder builder = new Builder(attBillTimeBucket);
        builder.duration(duration)
                .id(id)
                .compenTypeId(compenTypeId)
                .attPersonId(attPersonId)
                .billType(billType)
                .billId(billId)
                .billTypeBig(billTypeBig)
                .compenType(compenType)
                .billNonPlanEnum(billNonPlan)
                .startTime(startTime)
                .endTime(endTime)
                .otpBillDyn(otpBillDyn)
                .vaBillDyn(vaBillDyn)
                .entryRowDy(entryRowDy)
                .rosterDate(rosterDate)
                .type(type)
                .number(number);
        return builder;
    }

    public static Builder with() {
        return new Builder(new AttBillTimeBucket());
    }

    /**
     * Returns true when either bound is missing; for example, a bucket with a start time but a
     * null end time still counts as non-time.
     */
    public boolean isNonTime() {
        return startTime == null || endTime == null;
    }

    /**
     * Each setter writes straight into the target instance and returns this, so calls can be
     * chained in any order.
     */
    public static class Builder {
        protected AttBillTimeBucket attBillTimeBucket;

        /**
         * Callers get a builder through with() or buildWith() rather than this constructor.
         */
        protected Builder(AttBillTimeBucket attBillTimeBucket) {
            this.attBillTimeBucket = attBillTimeBucket;
        }

        public Builder entryRowDy(DynamicObject entryRowDy) {
            attBillTimeBucket.entryRowDy = entryRowDy;
            return this;
        }

        public Builder otpBillDyn(DynamicObject otpBillDyn) {
            attBillTimeBucket.otpBillDyn = otpBillDyn;
            return this;
        }

        public Builder vaBillDyn(DynamicObject vaBillDyn) {
            attBillTimeBucket.vaBillDyn = vaBillDyn;
            return this;
        }

        public Builder id(long id) {
            attBillTimeBucket.id = id;
            return this;
        }

        public Builder billId(long billId) {
            attBillTimeBucket.billId = billId;
            return this;
        }

        /**
         * compenTypeId is a nullable Long, unlike the int compenType, so it can be left unset.
         */
        public Builder compenTypeId(Long compenTypeId) {
            attBillTimeBucket.compenTypeId = compenTypeId;
            return this;
        }

        public Builder number(String number) {
            attBillTimeBucket.number = number;
            return this;
        }

        public Builder billType(long billType) {
            attBillTimeBucket.billType = billType;
            return this;
        }

        public Builder billTypeBig(String billTypeBig) {
            attBillTimeBucket.billTypeBig = billTypeBig;
            return this;
        }

        public Builder rosterDate(LocalDate rosterDate) {
            attBillTimeBucket.rosterDate = rosterDate;
            return this;
        }

        public Builder startTime(LocalDateTime startTime) {
            attBillTimeBucket.startTime = startTime;
            return this;
        }

        public Builder endTime(LocalDateTime endTime) {
            attBillTimeBucket.endTime = endTime;
            return this;
        }

        public Builder type(BillTimeBucketType type) {
            attBillTimeBucket.type = type;
            return this;
        }

        public Builder attPersonId(long attPersonId) {
            attBillTimeBucket.attPersonId = attPersonId;
            return this;
        }

        public Builder compenType(int compenType) {
            attBillTimeBucket.compenType = compenType;
            return this;
        }

        /**
         * This setter fills the billNonPlan field despite its different name.
         */
        public Builder billNonPlanEnum(BillNonPlanEnum billNonPlanEnum) {
            attBillTimeBucket.billNonPlan = billNonPlanEnum;
            return this;
        }

        /**
         * Sets the duration in minutes, and null is allowed.
         */
        public Builder duration(Long duration) {
            attBillTimeBucket.duration = duration;
            return this;
        }

        /**
         * Hands over the instance and clears the builder's reference, so the builder can be used
         * once only. A later setter throws NullPointerException, and a second build returns null.
         */
        public AttBillTimeBucket build() {
            AttBillTimeBucket tmp = attBillTimeBucket;
            attBillTimeBucket = null;
            return tmp;
        }
    }

    /**
     * The three dynamic object getters are hidden from both Jackson and fastjson, which keeps
     * these platform objects out of JSON output.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    public DynamicObject getOtpBillDyn() {
        return otpBillDyn;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public DynamicObject getEntryRowDy() {
        return entryRowDy;
    }

    @JsonIgnore
    @JSONField(serialize = false)
    public DynamicObject getVaBillDyn() {
        return vaBillDyn;
    }

    public long getId() {
        return id;
    }

    public long getBillId() {
        return billId;
    }

    public String getNumber() {
        return number;
    }

    public String getBillTypeBig() {
        return billTypeBig;
    }

    public long getBillType() {
        return billType;
    }

    public LocalDate getRosterDate() {
        return rosterDate;
    }

    public LocalDateTime getStartTime() {
        return startTime;
    }

    public LocalDateTime getEndTime() {
        return endTime;
    }

    public BillTimeBucketType getType() {
        return type;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public int getCompenType() {
        return compenType;
    }

    public BillNonPlanEnum getBillNonPlan() {
        return billNonPlan;
    }

    public Long getDuration() {
        return duration;
    }
}
