/*
 * Carries the inputs for one attendance configuration lookup: boId, a query date, period start and
 * end dates, hireStartDate, resgnDate, the rule and configuration to apply, and a shift table.
 * Equality and hashing use only boId and queryDate, so two queries with the same pair count as
 * duplicates whatever their other fields hold.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.time.LocalDate;
import java.util.Objects;

import kd.wtc.wtes.business.model.ShiftTableSingle;

public class AttendConfigQuery {
    private long boId;
    private LocalDate queryDate;
    private LocalDate periodStartDate;
    private LocalDate periodEndDate;
    private LocalDate hireStartDate;
    /**
     * Every LocalDate field starts null and stays null until its setter runs.
     */
    private LocalDate resgnDate;
    private AttRule attRule;
    private AttendConfig attendConfig;
    private ShiftTableSingle shiftTableSingle;



    /**
     * Compares the exact class, so a subclass instance is never equal to an AttendConfigQuery. Two
     * queries with the same boId and both queryDate values null are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null || getClass() != object.getClass()) {
            return false;
        }
        AttendConfigQuery that = (AttendConfigQuery) object;
        return boId == that.boId &&
                Objects.equals(queryDate, that.queryDate);
    }

    /**
     * Stays consistent with equals. Because boId and queryDate are mutable, changing either after
     * the object is placed in a hash-based set or map makes it unreachable there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(boId, queryDate);
    }

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) { this.boId = boId; }

    public LocalDate getQueryDate() {
        return queryDate;
    }

    public void setQueryDate(LocalDate queryDate) {
        this.queryDate = queryDate;
    }

    public AttRule getAttRule() {
        return attRule;
    }

    public void setAttRule(AttRule attRule) {
        this.attRule = attRule;
    }

    public AttendConfig getAttendConfig() {
        return attendConfig;
    }

    public void setAttendConfig(AttendConfig attendConfig) {
        this.attendConfig = attendConfig;
    }

    public LocalDate getPeriodStartDate() {
        return periodStartDate;
    }

    public void setPeriodStartDate(LocalDate periodStartDate) {
        this.periodStartDate = periodStartDate;
    }

    public LocalDate getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(LocalDate periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public LocalDate getHireStartDate() {
        return hireStartDate;
    }

    public void setHireStartDate(LocalDate hireStartDate) {
        this.hireStartDate = hireStartDate;
    }

    public LocalDate getResgnDate() {
        return resgnDate;
    }

    public void setResgnDate(LocalDate resgnDate) {
        this.resgnDate = resgnDate;
    }

    public ShiftTableSingle getShiftTableSingle() {
        return shiftTableSingle;
    }

    public void setShiftTableSingle(ShiftTableSingle shiftTableSingle) {
        this.shiftTableSingle = shiftTableSingle;
    }
}
