/*
 * Holiday calendar definition carrying a date type, holiday type, fixed-calendar type, static and
 * dynamic start and end times, and per-date time periods for unfixed holidays. Instances are made
 * through of() and a single-use Builder, whose build() ensures the per-date map is never null.
 * getStartTime and getEndTime choose their source by type: unfixed holidays read the period stored
 * for the given date, static fixed holidays read the static fields, and every other case reads the
 * dynamic fields. NUMBER_COMPARATOR orders holidays by number and asserts that both numbers are
 * present.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.model;

import static kd.wtc.wtes.business.executor.timeaffiliation.constants.HolidayConstants.FIXED_TYPE_STATIC;
import static kd.wtc.wtes.business.executor.timeaffiliation.constants.HolidayConstants.HOLIDAY_TYPE_UNFIX;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.Entity;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtes.common.util.Assert;

/**
 * 节假日日历定义
 */
public class Holiday extends Entity {

    private static final long serialVersionUID = -6333784128217443102L;

    /**
     * 日期类型
     */
    private DateType dateType;

    /**
     * 节假日类型
     */
    private String holidayType;

    /**
     * 固定历类型
     */
    private String fixedType;

    /**
     * 开始时间（静态固定历）
     */
    private int startTime;

    /**
     * 结束时间（静态固定历）
     */
    private int endTime;

    /**
     * 开始时间（动态固定历）
     */
    private int dyStartTime;

    /**
     * 结束时间（动态固定历）
     */
    private int dyEndTime;
    /**
     * 不固定节假日时间分录（日期，时间段）
     */
    private transient Map<LocalDate, SecondPeriod> unFixEntry;

    /**
     * Protected so callers outside the package or subclasses create instances through of() and the
     * Builder.
     */
    protected Holiday(long id, String number) {
        super(id, number);
    }

    /**
     * 创建当前类的Builder构造类，用于构造出当前类实例
     *
     * @param id     id
     * @param number number
     * @return Builder构造类
     */
    public static Builder of(long id, String number) {
        return new Builder(new Holiday(id, number));
    }


    /**
     * 根据当前记录获取开始时间数值
     *
     * @param date 日期
     * @return 节假日对应的开始时间（秒数）
     */
    public int getStartTime(LocalDate date) {
        // For an unfixed holiday the date must have an entry: a date missing from the map yields
        // null, and calling getStartTime on it throws NullPointerException.
        if (HOLIDAY_TYPE_UNFIX.equals(holidayType)) {
            return unFixEntry.get(date).getStartTime();
        }
        // Any fixedType other than the static one, including null, falls through to the dynamic
        // value; for example fixedType null with dyStartTime 3600 returns 3600.
        if (FIXED_TYPE_STATIC.equals(fixedType)) {
            return startTime;
        } else {
            return dyStartTime;
        }
    }

    /**
     * 根据当前记录获取结束时间数值
     *
     * @param date 日期
     * @return 节假日对应的结束时间（秒数）
     */
    public int getEndTime(LocalDate date) {
        // Same selection as getStartTime, with the same requirement that an unfixed holiday has an
        // entry for the date.
        if (HOLIDAY_TYPE_UNFIX.equals(holidayType)) {
            return unFixEntry.get(date).getEndTime();
        }
        if (FIXED_TYPE_STATIC.equals(fixedType)) {
            return endTime;
        } else {
            return dyEndTime;
        }
    }

    public DateType getDateType() {
        return dateType;
    }

    /**
     * 返回日期属性-假日
     *
     * @return DateAttribute
     */
    public DateAttribute getDateAttribute() {
        // Always HOLIDAY, independent of the dateType field.
        return DateAttribute.HOLIDAY;
    }

    /**
     * 利用外部类的私有成员变量构造外部类实例
     *
     */
    public static class Builder {
        /**
         * Becomes null after build(), which ends the builder's use.
         */
        Holiday holiday;

        public Holiday build() {
            // An unset map becomes an empty map, so lookups return null instead of failing on the
            // map itself.
            if (holiday.unFixEntry == null) {
                holiday.unFixEntry = Collections.emptyMap();
            }
            Holiday temp = holiday;
            // Detaching the instance makes the builder single-use: later setters or a second
            // build() dereference null and throw NullPointerException.
            holiday = null;
            return temp;
        }

        public Builder(Holiday holiday) {
            this.holiday = holiday;
        }

        public Builder dateType(DateType dateType) {
            holiday.dateType = dateType;
            return this;
        }

        public Builder holidayType(String holidayType) {
            holiday.holidayType = holidayType;
            return this;
        }


        public Builder fixedType(String fixedType) {
            holiday.fixedType = fixedType;
            return this;
        }


        public Builder startTime(int startTime) {
            holiday.startTime = startTime;
            return this;
        }

        public Builder endTime(int endTime) {
            holiday.endTime = endTime;
            return this;
        }

        public Builder dyStartTime(int dyStartTime) {
            holiday.dyStartTime = dyStartTime;
            return this;
        }

        public Builder dyEndTime(int dyEndTime) {
            holiday.dyEndTime = dyEndTime;
            return this;
        }

        public Builder unFixEntry(Map<LocalDate, SecondPeriod> unFixEntry) {
            // The given map reference is stored as is, so later changes to it by the caller are
            // visible to the holiday.
            holiday.unFixEntry = unFixEntry;
            return this;
        }
    }

    @Override
    public String toString() {
        return "Holiday{" +
                "dateType=" + dateType +
                ", holidayType='" + holidayType + '\'' +
                ", fixedType='" + fixedType + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", dyStartTime=" + dyStartTime +
                ", dyEndTime=" + dyEndTime +
                ", unFixEntry=" + unFixEntry +
                ", id=" + getId() +
                ", number='" + getNumber() + '\'' +
                '}';
    }

    public static final Comparator<Holiday> NUMBER_COMPARATOR = (o1, o2) -> {
        // The assertion message carries the holiday id, so a null number can be traced to its
        // record.
        Assert.nonNull(o1.getNumber(), ResManager.loadKDString("Holiday.number为空：对应id为{0}", "Holiday_0", "wtc-wtes-business", o1.getId()));
        Assert.nonNull(o2.getNumber(), ResManager.loadKDString("Holiday.number为空：对应id为{0}", "Holiday_0", "wtc-wtes-business", o2.getId()));
        // Natural String order on numbers, so "H02" sorts before "H10" but "H10" sorts before
        // "H9".
        return o1.getNumber().compareTo(o2.getNumber());
    };
}
