/*
 * Converts a Shift from the evaluation model into the ShiftSpec and Roster types used here.
 * getShiftSession turns each shift detail into a ShiftSession with its times, day references, work
 * type and punch flags. toShiftSpec wraps those sessions with the shift's type, off flags and
 * names. toRoster pins that spec to one roster date as a non-time-sequenced value.
 */
package kd.wtc.wtes.business.util;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.common.enums.RefDateType;
import kd.wtc.wtes.common.enums.ShiftType;

public final class ShiftSwitchUtil {


    private ShiftSwitchUtil() {
    }

    /**
     * The spec is created through withNonTimeSeq with the shift id and null as its second
     * argument, and its sessions come from getShiftSession.
     */
    public static ShiftSpec toShiftSpec(Shift shift) {

        ShiftSpec shiftSpec = ShiftSpec.withNonTimeSeq(shift.getId(), null)
                .shiftType(ShiftType.from(shift.getShiftType()))
                .shiftSessions(getShiftSession(shift))
                .off(shift.isOff())
                .name(shift.getName())
                .chineseName(shift.getChineseName())
                .offNonPlan(shift.getOffNonPlan())
                .build();
        return shiftSpec;
    }

    /**
     * Sessions keep the order of the shift's detail list, one session per detail.
     */
    public static List<ShiftSession> getShiftSession(Shift shift) {
        List<ShiftDetail> shiftDetailList = shift.getShiftDetailList();
        List<ShiftSession> shiftSessions = new ArrayList<>(shiftDetailList.size());
        int workTime = 0;
        int breakTime = 0;
        int otTime = 0;
        for (ShiftDetail shiftDetail : shiftDetailList) {
            long id = shiftDetail.getShiftPeriodId();
            String outworktype = shiftDetail.getOutWorkType();
            String refstartday = shiftDetail.getRefStartDay();
            String refendday = shiftDetail.getRefEndDay();
            RefDateType startRef = RefDateType.from(refstartday);
            RefDateType endRef = RefDateType.from(refendday);
            int shiftstartdate = shiftDetail.getShiftStartDate();
            int shiftenddate = shiftDetail.getShiftEndDate();

            // Start and end are seconds of the day and must lie between 0 and 86399, or
            // LocalTime.ofSecondOfDay throws. Whether a time falls on the next day is carried
            // separately by the RefDateType.
            LocalTime localShiftstartdate = LocalTime.ofSecondOfDay(shiftstartdate);
            LocalTime localShiftenddate = LocalTime.ofSecondOfDay(shiftenddate);
            int shiftstartdate1 = shiftstartdate;
            int shiftenddate1 = shiftenddate;
            if (startRef == RefDateType.NEXTDAY) {
                shiftstartdate1 += 60 * 60 * 24;
            }
            if (endRef == RefDateType.NEXTDAY) {
                shiftenddate1 += 60 * 60 * 24;
            }

            OutWorkType outWorkType = OutWorkType.from(outworktype);
            switch (outWorkType) {
                case WORK:
                    workTime += shiftenddate1 - shiftstartdate1;
                    break;
                case BREAK:
                    breakTime += shiftenddate1 - shiftstartdate1;
                    break;
                case OT:
                    otTime += shiftenddate1 - shiftstartdate1;
                    break;
            }
            // The duration is taken from WTESDateUtils using both times together with both day
            // references, not from the raw second values.
            ShiftSession shiftSession = ShiftSession.with().id(id)
                    .startRefDateType(startRef)
                    .endRefDateType(endRef).startTime(localShiftstartdate)
                    .endTime(localShiftenddate).outWorkType(outWorkType)
                    .requiredPunchIn(shiftDetail.isWorkTimeStart())
                    .requiredPunchOut(shiftDetail.isWorkTimeEnd()).durationInSeconds(WTESDateUtils.durationBetweenRefTimePoints(localShiftstartdate, startRef, localShiftenddate, endRef)).build();

            shiftSessions.add(shiftSession);
        }
        return shiftSessions;
    }

    /**
     * The spec is rebuilt on every call. The roster carries only the date and that spec wrapped by
     * TimeSeqBo.ofNonTimeSeq.
     */
    public static Roster toRoster(Shift shift, LocalDate rosterLocalDate) {
        ShiftSpec shiftSpec = toShiftSpec(shift);
        TimeSeqBo<ShiftSpec> shiftSpecTimeSeqBo = TimeSeqBo.ofNonTimeSeq(shiftSpec);
        Roster.Builder builder = Roster.with().rosterDate(rosterLocalDate)
                .shiftSpecTimeSeqBo(shiftSpecTimeSeqBo);
        return builder.build();
    }

}
