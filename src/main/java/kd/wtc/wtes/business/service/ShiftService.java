/*
 * Loads the stored history versions of the requested shifts for a date range and turns each
 * version into a ShiftSpec with its sessions, time totals and judgement rule. Each version is
 * built in one pass over its entry rows, which both create the ShiftSession objects and add up
 * work, break and overtime seconds. The specs are then grouped by boid, and each group is wrapped
 * as a multi-version TimeSeqBo. Callers get one time-sequenced object per shift that has at least
 * one version in range.
 */
package kd.wtc.wtes.business.service;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.model.ShiftSession;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.shift.OutWorkType;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.business.util.WTESDateUtils;
import kd.wtc.wtes.common.enums.ShiftType;
import kd.wtc.wtes.common.lang.WtesException;

public class ShiftService {


    /**
     * 根据id和开始结束时间(考勤起始时间, 考勤结束日期)
     *
     * @param shiftIds   班次id
     * @param startDate  考勤开始时间
     * @param endDate 考勤结束日期
     * @return Map<Long, TimeSeqBo < ShiftSpec>>
     */
    public static Map<Long, TimeSeqBo<ShiftSpec>> getShiftByIds(Set<Long> shiftIds, Date startDate, Date endDate) {

        // Result keyed by shift boid; it is returned empty when the query finds nothing.
        HashMap<Long, TimeSeqBo<ShiftSpec>> map = new HashMap<>(shiftIds.size());
        HashMap<Long,List<ShiftSpec>> shiftMaps = new HashMap<>(shiftIds.size());

        // The history query can return several versions of the same boid when the date range spans
        // version changes, so versions are grouped further down.
        DynamicObject[] querys = InitHelper.getHisDyArr("wtbd_shift", shiftIds, WTCDateUtils.toLocalDate(startDate), WTCDateUtils.toLocalDate(endDate));

        // Returning the empty map here lets callers treat "no shift found" as absence rather than
        // an error.
        if (querys == null || querys.length == 0) {
            return map;
        }
        for (DynamicObject dynamicObject : querys) {



            // The boid is shared by all versions of one shift and becomes the key under which
            // versions are grouped.
            long bo = dynamicObject.getLong("boid");

            String shifttype = dynamicObject.getString("shifttype");
            String isoff = dynamicObject.getString("isoff");;
            DynamicObject clockruleDy = dynamicObject.getDynamicObject("clockrule");
            // A missing clock rule is stored as 0L rather than null, so the spec always carries a
            // numeric id.
            Long clockrule = Objects.nonNull(clockruleDy) ? clockruleDy.getLong("id") : 0L;


            String name = dynamicObject.getString("name");
            String chineseName =dynamicObject.getLocaleString("name").getLocaleValue_zh_CN();

            // These flags are stored as strings and count as true only when equal to "1".
            boolean off = HRStringUtils.equals("1", isoff);
            boolean offNonPlan = HRStringUtils.equals("1", dynamicObject.getString("offnonplan"));

            String lastrefstartday = dynamicObject.getString("referencestartday");
            String lastrefendday = dynamicObject.getString("referenceendday");
            // Shift start and end are seconds of the day, and -1 marks an absent value, which is
            // turned into null when the spec is built.
            int lastshiftstartdate = dynamicObject.getInt("shiftstart");
            int lastshiftenddate = dynamicObject.getInt("shiftend");


            String refInOtStartDay = dynamicObject.getString("refinotstartday");
            String refInOtEndDay = dynamicObject.getString("refinotendday");
            int inOtStart = dynamicObject.getInt("inotstart");
            int inOtEnd = dynamicObject.getInt("inotend");
            // Only the two reference-day fields are checked, and a version without them aborts the
            // whole load with an exception asking for the shift to be regenerated.
            if (Objects.isNull(lastrefstartday) || Objects.isNull(lastrefendday)) {
                throw new WtesException(ResManager.loadKDString("班次初始化异常,请重新生成班次,使用新数据。", "ShiftService_0", "wtc-wtes-business"));
            }

            // 取出班次基础设置中 判定规则 与 上下班卡点字段值
            ShiftMiddleRule rule = new ShiftMiddleRule();
            // The rule carries the full-day and half-day thresholds plus the midpoint and its
            // reference day for later evaluation.
            rule.setAllday(dynamicObject.getBigDecimal("allday"));
            rule.setAlldayhour(dynamicObject.getBigDecimal("alldayhour"));
            rule.setHalfday(dynamicObject.getBigDecimal("halfday"));
            rule.setHalfdayhour(dynamicObject.getBigDecimal("halfdayhour"));
            rule.setMiddleRefDate(RefDateType.from(dynamicObject.getString("refmiddlepoint")));
            rule.setMiddlepoint(dynamicObject.getInt("middlepoint"));
            rule.setMiddleRefDate(RefDateType.from(dynamicObject.getString("refmiddlepoint")));


            //满勤  工作时间  加班时长   总时长
            BigDecimal alldayhour = dynamicObject.getBigDecimal("alldayhour");
            DynamicObjectCollection entrys = dynamicObject.getDynamicObjectCollection("entryentity");
            List<ShiftSession> shiftSessions = new ArrayList<>(entrys.size());
            int workTime = 0;
            int breakTime = 0;
            int otTime = 0;

            for (DynamicObject entry : entrys) {
                long id =(Long) entry.getPkValue();
                String outworktype = entry.getString("outworktype");
                String refstartday = entry.getString("refstartday");
                String refendday = entry.getString("refendday");
                kd.wtc.wtes.common.enums.RefDateType startRef = kd.wtc.wtes.common.enums.RefDateType.from(refstartday);
                kd.wtc.wtes.common.enums.RefDateType endRef = kd.wtc.wtes.common.enums.RefDateType.from(refendday);


                int shiftstartdate = entry.getInt("shiftstartdate");
                int shiftenddate = entry.getInt("shiftenddate");
                // LocalTime.ofSecondOfDay accepts only 0 to 86399, so stored times must stay
                // within one day; a next-day time is expressed through the reference type instead.
                LocalTime localShiftstartdate = LocalTime.ofSecondOfDay(shiftstartdate);
                LocalTime localShiftenddate = LocalTime.ofSecondOfDay(shiftenddate);
                boolean isworktimestart = entry.getBoolean("isworktimestart");
                boolean isworktimeend = entry.getBoolean("isworktimeend");

                // Copies are moved onto a two-day axis for the totals. Example: start 79200
                // (22:00, same day) and end 21600 (06:00, next day) gives end 108000, so the
                // duration is 28800 s (8 h) instead of a negative value.
                int shiftstartdate1 = shiftstartdate;
                int shiftenddate1 = shiftenddate;

                if(startRef == kd.wtc.wtes.common.enums.RefDateType.NEXTDAY){
                    shiftstartdate1 +=  86400;
                }
                if(endRef == kd.wtc.wtes.common.enums.RefDateType.NEXTDAY){
                    shiftenddate1 +=  86400;
                }
                OutWorkType outWorkType = OutWorkType.from(outworktype);
                // Only WORK, BREAK and OT rows add to the totals; rows of any other type still
                // become sessions but add nothing.
                switch (outWorkType){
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

                // The session's own duration is computed by WTESDateUtils from the times and
                // reference types, separately from the totals above.
                ShiftSession shiftSession = ShiftSession.with()
                    .id(id)
                    .startRefDateType(startRef)
                    .endRefDateType(endRef)
                    .startTime(localShiftstartdate)
                    .endTime(localShiftenddate)
                    .outWorkType(outWorkType)
                    .requiredPunchIn(isworktimestart)
                    .requiredPunchOut(isworktimeend)
                    .durationInSeconds(WTESDateUtils.durationBetweenRefTimePoints(localShiftstartdate,startRef,localShiftenddate,endRef))
                    .build();

                shiftSessions.add(shiftSession);
            }



            // workSession is filled from CORE_TIME sessions, not the WORK rows summed into
            // workTime.
            List<ShiftSession> workSession = shiftSessions.stream().filter(session -> session.getOutWorkType() == OutWorkType.CORE_TIME).collect(Collectors.toList());;
            List<ShiftSession> breakSession = shiftSessions.stream().filter(session -> session.getOutWorkType() == OutWorkType.BREAK).collect(Collectors.toList());;
            // Example: 28800 s work plus 3600 s break plus 0 s overtime gives a shift time of
            // 32400 s (9 h).
            int shitfTime = workTime +  breakTime + otTime;

            // Standard time comes from the base shift service, and each -1 time field becomes a
            // null LocalTime.
            ShiftSpec shiftSpec = ShiftSpec.withTimeSeq(TimeSeqEntityGenerateUtils.getTimeSeqEntity(dynamicObject))
                .shiftType(ShiftType.from(shifttype)).shiftSessions(shiftSessions)
                .breakTime(breakTime).otTime(otTime).workTime(workTime).shiftTime(shitfTime)
                .alldayhour(alldayhour).standardTime(kd.wtc.wtbs.business.shift.ShiftService.getInstance().getStandardTime(dynamicObject))
                .name(name).ormLocaleName((OrmLocaleValue) dynamicObject.get("name")).chineseName(chineseName)
                .off(off).clockruleId(clockrule).offNonPlan(offNonPlan)
                .setShiftMiddleRule(rule)
                .setWorkSession(workSession)
                .firstRefDateType(kd.wtc.wtes.common.enums.RefDateType.from(lastrefstartday))
                .lastRefDateType(kd.wtc.wtes.common.enums.RefDateType.from(lastrefendday))
                .earliestShiftTime(lastshiftstartdate == - 1 ? null : LocalTime.ofSecondOfDay(lastshiftstartdate))
                .lastShiftTime(lastshiftenddate == - 1 ? null : LocalTime.ofSecondOfDay(lastshiftenddate))
                .inOtStartRefDateType(kd.wtc.wtes.common.enums.RefDateType.from(refInOtStartDay))
                .inOtEndRefDateType(kd.wtc.wtes.common.enums.RefDateType.from(refInOtEndDay))
                .inOtStartTime(inOtStart == - 1 ? null : LocalTime.ofSecondOfDay(inOtStart))
                .inOtEndTime(inOtEnd == - 1 ? null : LocalTime.ofSecondOfDay(inOtEnd))
                .breakSessions(breakSession).build();

            // Versions of one boid are appended in query order before they are wrapped as a time
            // sequence.
            List<ShiftSpec> shiftSpecss = shiftMaps.get(bo);
            if(Objects.isNull(shiftSpecss)){
                List<ShiftSpec> shiftSpecs = new ArrayList<>();
                shiftSpecs.add(shiftSpec);
                shiftMaps.put(bo,shiftSpecs);
            }else{
                shiftSpecss.add(shiftSpec);
            }

        }
        // Each boid's versions become one TimeSeqBo, so a boid with no returned version has no
        // entry in the map.
        for (Map.Entry<Long, List<ShiftSpec>> entrySet : shiftMaps.entrySet()) {
            Long bo = entrySet.getKey();
            List<ShiftSpec> values = entrySet.getValue();
            map.put(bo,TimeSeqBo.ofMultiTimeSeq(values));

        }
        return map;

    }
}
