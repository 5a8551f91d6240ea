/*
 * One day's roster: the date, the current and original date type, the current and original date
 * attribute, the roster type, the holiday type, and the shift specs by time sequence. getShiftSpec
 * resolves the shift version for the roster date. A roster is made through the public constructor,
 * or through Builder starting from a blank roster (with) or a shallow clone of an existing one
 * (withCopy). A clone shares the DateType, DateAttribute and TimeSeqBo objects with its source, so
 * changing one of those changes both rosters.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.time.LocalDate;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * 某一天的排班表
 */
public class Roster implements Cloneable, Serializable {
    private static final long serialVersionUID = 8719422855740450005L;
    /**
     * Only Builder.id sets this; both constructors leave it 0.
     */
    private long id;

    /**
     * 排班表日期
     */
    private LocalDate rosterDate;

    /**
     * 日期类型模型
     */
    private DateType dateType;
    /**
     * 原始的日期类型模型
     */
    private DateType originDateTypeModel;

    /**
     * 日期属性
     */
    private DateAttribute dateAttribute;
    /**
     * 排班表类型
     */
    private String rosterType;

    /**
     * 节假日类型
     */
    private String holiday;

    /**
     * 原始的日期属性
     */
    private DateAttribute orginDateAttribute;

    /**
     * 班次模型
     */
    private TimeSeqBo<ShiftSpec> shiftSpecTimeSeqBo;

    /**
     * Leaves id at 0 and the date attribute, original date type and original date attribute null.
     */
    public Roster(LocalDate rosterDate, DateType dateType, String rosterType, String holiday, TimeSeqBo<ShiftSpec> shiftSpecTimeSeqBo) {
        this.rosterDate = rosterDate;
        this.dateType = dateType;
        this.rosterType = rosterType;
        this.holiday = holiday;
        this.shiftSpecTimeSeqBo = shiftSpecTimeSeqBo;
    }

    public Roster() {
    }

    public LocalDate getRosterDate() {
        return rosterDate;
    }

    public DateType getDateType() {
        return dateType;
    }

    public String getRosterType() {
        return rosterType;
    }

    public String getHoliday() {
        return holiday;
    }


    public TimeSeqBo<ShiftSpec> getShiftSpecTimeSeqBo() {
        return shiftSpecTimeSeqBo;
    }

    public long getId() {
        return id;
    }

    public static Builder with() {
        return new Builder(new Roster());
    }

    /**
     * Object.clone copies the fields shallowly. The checked CloneNotSupportedException is rethrown
     * wrapped in the unchecked WtesException, and a null roster throws NullPointerException.
     */
    public static Builder withCopy(Roster roster) {
        try {
            Roster clone = (Roster) roster.clone();
            return new Builder(clone);
        } catch (CloneNotSupportedException e) {
            throw new WtesException(e);
        }
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(DateAttribute dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public DateType getOriginDateTypeModel() {
        return originDateTypeModel;
    }

    public void setOriginDateTypeModel(DateType originDateTypeModel) {
        this.originDateTypeModel = originDateTypeModel;
    }

    public DateAttribute getOrginDateAttribute() {
        return orginDateAttribute;
    }

    public void setOrginDateAttribute(DateAttribute orginDateAttribute) {
        this.orginDateAttribute = orginDateAttribute;
    }

    /**
     * Writes straight into the fields of the single Roster it was given, so with withCopy every
     * call overrides the cloned value.
     */
    public static class Builder {
        private Roster roster;

        protected Builder(Roster roster) {
            this.roster = roster;
        }

        public Builder id(long id) {
            roster.id = id;
            return this;
        }

        public Builder rosterDate(LocalDate rosterDate) {
            roster.rosterDate = rosterDate;
            return this;
        }

        public Builder dateType(DateType dateType) {
            roster.dateType = dateType;
            return this;
        }

        public Builder originDateTypeModel(DateType originDateTypeModel) {
            roster.originDateTypeModel = originDateTypeModel;
            return this;
        }

        public Builder rosterType(String rosterType) {
            roster.rosterType = rosterType;
            return this;
        }

        public Builder holiday(String holiday) {
            roster.holiday = holiday;
            return this;
        }

        public Builder shiftSpecTimeSeqBo(TimeSeqBo<ShiftSpec> shiftSpecTimeSeqBo) {
            roster.shiftSpecTimeSeqBo = shiftSpecTimeSeqBo;
            return this;
        }

        public Builder dateAttribute(DateAttribute dateAttribute) {
            roster.dateAttribute = dateAttribute;
            return this;
        }

        public Builder orginDateAttribute(DateAttribute orginDateAttribute) {
            roster.orginDateAttribute = orginDateAttribute;
            return this;
        }

        /**
         * Clearing the reference makes the builder single use: any setter called after build
         * throws NullPointerException, and a second build returns null.
         */
        public Roster build() {
            Roster tmp = roster;
            roster = null;
            return tmp;
        }

    }

    /**
     * Returns null when either the roster date or the shift time sequence is missing; otherwise
     * the version in force on the roster date.
     */
    public ShiftSpec getShiftSpec() {
        if (null != getRosterDate() && null != getShiftSpecTimeSeqBo()) {
            return getShiftSpecTimeSeqBo().getVersionByDate(getRosterDate());
        }
        return null;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Widened to public so that withCopy can call it; the copy is shallow.
        return super.clone();
    }

    @Override
    public String toString() {
        return "Roster{" +
                "id=" + id +
                ", rosterDate=" + rosterDate +
                ", dateType=" + dateType +
                ", rosterType='" + rosterType + '\'' +
                ", holiday='" + holiday + '\'' +
                ", shiftSpecTimeSeqBo=" + shiftSpecTimeSeqBo +
                ", dateAttribute=" + dateAttribute +
                ", originDateTypeModel=" + originDateTypeModel +
                ", orginDateAttribute=" + orginDateAttribute +
                '}';
    }
}
