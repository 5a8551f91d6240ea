/*
 * Holds one attendance person's roster keyed by calendar date and answers lookups for a date: the
 * roster, its date attribute, its date type and the shift version in force. Conversions between
 * seconds and days use that day's shift. On an off shift they borrow the nearest earlier working
 * shift, found by walking back day by day, and fall back to the off shift itself. Instances come
 * from the constructor, the one-shot Builder, or the shared empty instance.
 */
package kd.wtc.wtes.business.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

/**
 * 个人的班表信息
 */
public class ShiftTableSingle implements Serializable {

    /**
     * Shared instance returned by empty(). It is built with the no-argument constructor, so its
     * roster map is never set.
     */
    private static final ShiftTableSingle EMPTY = new ShiftTableSingle();

	private static final long serialVersionUID = -4829091714765506669L;

    private long attPersonId;

    /**
     * One roster per date. Lookups return null for a date with no entry.
     */
    private Map<LocalDate, Roster> rosterSpecMap;

    public long getAttPersonId() {
        return attPersonId;
    }

    public Map<LocalDate, Roster> getRosterSpecMap() {
        return rosterSpecMap;
    }

    public ShiftTableSingle(long attPersonId, Map<LocalDate, Roster> rosterSpecMap) {
        this.attPersonId = attPersonId;
        this.rosterSpecMap = rosterSpecMap;
    }

    public ShiftTableSingle() {
    }


    public static Builder with() {
        return new Builder(new ShiftTableSingle());
    }

    public static class Builder {

        private ShiftTableSingle shiftTableSingle;

        protected Builder(ShiftTableSingle shiftTableSingle) {
            this.shiftTableSingle = shiftTableSingle;
        }

        public Builder attPersonId(long attPersonId) {
            shiftTableSingle.attPersonId = attPersonId;
            return this;
        }

        public Builder rosterSpecMap(Map<LocalDate, Roster> rosterSpecMap) {
            shiftTableSingle.rosterSpecMap = rosterSpecMap;
            return this;
        }

        /**
         * Returns the instance and clears the Builder's reference. A later setter call on the same
         * Builder then throws NullPointerException instead of changing an object already handed
         * out.
         */
        public ShiftTableSingle build() {
            ShiftTableSingle tmp = shiftTableSingle;
            shiftTableSingle = null;
            return tmp;
        }
    }

    /**
     * 获取给定日期前一天开始的第一个班次
     * @param localDate 给定日期
     * @return 给定日期之前的第一个班次
     */
    public ShiftSpec getPrevFirstNormalShiftSpec(LocalDate localDate) {
        // Works on a copy, so removing entries never touches the person's own map.
        Map<LocalDate, Roster> rosterSpecMapClone = new HashMap<>(rosterSpecMap);
        //移除掉所有给定日期及其之后的班次
        Iterator<Map.Entry<LocalDate, Roster>> iterator = rosterSpecMapClone.entrySet().iterator();
        // Keeps only dates strictly before localDate. For example, given 10 March, the entries for
        // 10 March and every later date are dropped.
        while (iterator.hasNext()){
            Map.Entry<LocalDate, Roster> next = iterator.next();
            LocalDate key = next.getKey();
            if (key.isBefore(localDate)){
                continue;
            }else {
                iterator.remove();
            }
        }

        //获取给定日期之前的第一个班次
        while (rosterSpecMapClone.size()>0){
            localDate = localDate.minusDays(1);
            if (rosterSpecMapClone.containsKey(localDate)) {
                Roster roster = rosterSpecMapClone.remove(localDate);
                // A date with no roster or no shift sequence is only removed, then the walk
                // continues.
                if (null == roster || null == roster.getShiftSpecTimeSeqBo()){
                    continue;
                }
                // Takes the shift version effective on that earlier date.
                ShiftSpec shiftSpec =(ShiftSpec)roster.getShiftSpecTimeSeqBo().getVersionByDate(localDate);
                if (null != shiftSpec && !shiftSpec.isOff()){
                    return shiftSpec;
                }
            }
        }
        return null;
    }

    /**
     * A working shift converts with its own rule. An off shift uses the nearest earlier working
     * shift before inDate, or its own rule when none exists.
     */
    public BigDecimal secondsToDays(ShiftSpec shiftSpec,int seconds,LocalDate inDate) {
        if (shiftSpec.isOff()){
            ShiftSpec prevNormalShiftSpec = getPrevFirstNormalShiftSpec(inDate);
            return null != prevNormalShiftSpec ? prevNormalShiftSpec.secondsToDays(seconds) : shiftSpec.secondsToDays(seconds);
        }
        else {
            return shiftSpec.secondsToDays(seconds);
        }
    }


    /**
     * Inverse of secondsToDays, with the same fallback for off shifts.
     */
    public int daysToSeconds(ShiftSpec shiftSpec,BigDecimal days,LocalDate inDate) {
        if (shiftSpec.isOff()){
            ShiftSpec prevNormalShiftSpec = getPrevFirstNormalShiftSpec(inDate);
            return null != prevNormalShiftSpec ? prevNormalShiftSpec.daysToSeconds(days) : shiftSpec.daysToSeconds(days);
        }
        else {
            return shiftSpec.daysToSeconds(days);
        }
    }

    public DateAttribute getDateAttribute(LocalDate localDate) {
        Roster roster = rosterSpecMap.get(localDate);
        if (null == roster) {
            return null;
        }
        return roster.getDateAttribute();
    }

    public DateType getDateType(LocalDate localDate) {
        Roster roster = rosterSpecMap.get(localDate);
        if (null == roster) {
            return null;
        }
        return roster.getDateType();
    }

    /**
     * Returns null when the date has no roster or the roster has no shift sequence.
     */
    public ShiftSpec getShiftSpec(LocalDate localDate) {
        Roster roster = rosterSpecMap.get(localDate);
        if (null == roster) {
            return null;
        }
        TimeSeqBo<ShiftSpec> shiftSpecTimeSeqBo = roster.getShiftSpecTimeSeqBo();
        if (null == shiftSpecTimeSeqBo) {
            return null;
        }
        return (ShiftSpec) shiftSpecTimeSeqBo.getVersionByDate(localDate);
    }

    public Roster getRoster(LocalDate localDate) {
        return rosterSpecMap.get(localDate);
    }

    public static ShiftTableSingle empty() {
        return EMPTY;
    }

    @Override
    public String toString() {
        return "ShiftTableSingle{" + "attPersonId=" + attPersonId + ", rosterSpecMap=" + rosterSpecMap + '}';
    }
}
