/*
 * Holds the attendance result for one boId on one date: whether that date is an attendance day,
 * plus the attendance hours and days.
 */
package kd.wtc.wtes.business.model.attconfig;

import java.math.BigDecimal;
import java.time.LocalDate;

public class AttendConfigResp {
    private long boId;
    private LocalDate date;
    /**
     * Defaults to false until its setter runs. attendHour and attendDay likewise default to null,
     * and boId defaults to 0.
     */
    private boolean ifAttendDay;
    private BigDecimal attendHour;
    private BigDecimal attendDay;

    public long getBoId() {
        return boId;
    }

    public void setBoId(long boId) {
        this.boId = boId;
    }

    public LocalDate getDate() {
        return date;
    }

    public void setDate(LocalDate date) {
        this.date = date;
    }

    public boolean isIfAttendDay() {
        return ifAttendDay;
    }

    public void setIfAttendDay(boolean ifAttendDay) {
        this.ifAttendDay = ifAttendDay;
    }

    public BigDecimal getAttendHour() {
        return attendHour;
    }

    public void setAttendHour(BigDecimal attendHour) {
        this.attendHour = attendHour;
    }

    public BigDecimal getAttendDay() {
        return attendDay;
    }

    public void setAttendDay(BigDecimal attendDay) {
        this.attendDay = attendDay;
    }
}
