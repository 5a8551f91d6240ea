/*
 * Adapts one session of a shift to ShiftSessionExt for extension code. Enum-typed reference-date
 * and out-work types are turned into their code strings, and times and punch flags pass through
 * unchanged. The absolute start and end lookups forward the caller's check date to the wrapped
 * session.
 */
package kd.wtc.wtes.business.ext.model.roster;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import kd.sdk.wtc.wtes.business.tie.model.roster.ShiftSessionExt;
import kd.wtc.wtes.business.model.ShiftSession;

public class ShiftSessionExtImpl implements ShiftSessionExt {

    private ShiftSession shiftSession;

    public ShiftSessionExtImpl(ShiftSession shiftSession) {
        this.shiftSession = shiftSession;
    }

    @Override
    public long getId() {
        return shiftSession.getId();
    }

    /**
     * Null in the model gives null here, and the same guard applies to getOutWorkType.
     */
    @Override
    public String getStartRefDateType() {
        return null == shiftSession.getStartRefDateType() ? null : shiftSession.getStartRefDateType().code;
    }

    @Override
    public String getOutWorkType() {
        return null == shiftSession.getOutWorkType() ? null : shiftSession.getOutWorkType().code;
    }

    @Override
    public LocalTime getStartTime() {
        return shiftSession.getStartTime();
    }

    @Override
    public boolean isRequiredPunchIn() {
        return shiftSession.isRequiredPunchIn();
    }

    @Override
    public String getEndRefDateType() {
        return shiftSession.getEndRefDateType().code;
    }

    @Override
    public LocalTime getEndTime() {
        return shiftSession.getEndTime();
    }

    @Override
    public boolean isRequiredPunchOut() {
        return shiftSession.isRequiredPunchOut();
    }

    @Override
    public int getDurationInSeconds() {
        return shiftSession.getDurationInSeconds();
    }

    /**
     * The check date anchors the session's relative times, and the wrapped session computes the
     * resulting date-time. getAbsoluteShiftStartDate below does the same for the start.
     */
    @Override
    public LocalDateTime getAbsoluteShiftEndDate(LocalDate checkDate) {
        return shiftSession.getAbsoluteShiftEndDate(checkDate);
    }

    @Override
    public LocalDateTime getAbsoluteShiftStartDate(LocalDate checkDate) {
        return shiftSession.getAbsoluteShiftStartDate(checkDate);
    }

}
