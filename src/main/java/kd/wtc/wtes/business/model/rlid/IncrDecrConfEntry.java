/*
 * Holds one entry of an increase/decrease rule as a mutable bean: item ids, relation and value,
 * day and shift types, logic strings, and trigger settings. Two nested holders carry per-entry
 * lists: LimitEntry for limit conditions over sets of item ids and ResultEntry for result items.
 * All fields start at Java defaults and are filled through setters; list setters store the
 * caller's list reference.
 */
package kd.wtc.wtes.business.model.rlid;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import kd.wtc.wtbs.business.Entity;

public class IncrDecrConfEntry extends Entity implements Serializable {

    private static final long serialVersionUID = -8426755681332942212L;
    private String serialLimit;
    private String serialPeriod;
    /**
     * Primitive long, so an unset item id reads as 0 rather than null, unlike triggerItemId and
     * regularTime.
     */
    private long curAttItemId;
    private long bAttItemId;
    private String indecrRel;
    /**
     * BigDecimal values stay null until set, so arithmetic on them needs a null check first.
     */
    private BigDecimal indecrValue;
    private String dayType;
    private String shiftType;
    /**
     * Boxed Long, so callers can tell an unset value (null) from an explicit 0.
     */
    private Long regularTime;
    private String logicType;
    private String logicStr;
    private String relateExpress;
    private List<LimitEntry> limitEntry;
    private List<ResultEntry> resultEntry;
    /**
     * Defaults to false; it is independent of whether triggerItemId or the other trigger fields
     * are filled.
     */
    private boolean triggerItem;
    private String triggerComp;
    private BigDecimal triggerVal;
    /**
     * Boxed, so a missing trigger item is null rather than 0.
     */
    private Long triggerItemId;
    private String triggerSign;
    private BigDecimal triggerResult;


    /**
     * Describes one limit: a list of item ids, a number, a relation string with a BigDecimal
     * value, and a parser string. Every field is null until its setter runs.
     */
    public static class LimitEntry {
        private List<Long> attItems;
        private String limitNo;
        private String condRel;
        private BigDecimal condValue;
        private String parser;

        public String getLimitNo() {
            return limitNo;
        }

        public void setLimitNo(String limitNo) {
            this.limitNo = limitNo;
        }

        public String getCondRel() {
            return condRel;
        }

        public void setCondRel(String condRel) {
            this.condRel = condRel;
        }

        public BigDecimal getCondValue() {
            return condValue;
        }

        public void setCondValue(BigDecimal condValue) {
            this.condValue = condValue;
        }

        public String getParser() {
            return parser;
        }

        public void setParser(String parser) {
            this.parser = parser;
        }

        public List<Long> getAttItems() {
            return attItems;
        }

        /**
         * Stores the given list itself; changes the caller makes later are visible through
         * getAttItems.
         */
        public void setAttItems(List<Long> attItems) {
            this.attItems = attItems;
        }
    }

    /**
     * Names one result item by id with a relation string and a BigDecimal value; all three start
     * as null.
     */
    public static class ResultEntry {
        private Long resultItemId;
        private String resultRel;
        private BigDecimal resultValue;

        public Long getResultItemId() {
            return resultItemId;
        }

        public void setResultItemId(Long resultItemId) {
            this.resultItemId = resultItemId;
        }

        public String getResultRel() {
            return resultRel;
        }

        public void setResultRel(String resultRel) {
            this.resultRel = resultRel;
        }

        public BigDecimal getResultValue() {
            return resultValue;
        }

        public void setResultValue(BigDecimal resultValue) {
            this.resultValue = resultValue;
        }
    }

    public String getSerialLimit() {
        return serialLimit;
    }

    public void setSerialLimit(String serialLimit) {
        this.serialLimit = serialLimit;
    }

    public String getSerialPeriod() {
        return serialPeriod;
    }

    public void setSerialPeriod(String serialPeriod) {
        this.serialPeriod = serialPeriod;
    }

    public long getCurAttItemId() {
        return curAttItemId;
    }

    public void setCurAttItemId(long curAttItemId) {
        this.curAttItemId = curAttItemId;
    }

    /**
     * The lower-case b after get keeps the field name bAttItemId as written.
     */
    public long getbAttItemId() {
        return bAttItemId;
    }

    public void setbAttItemId(long bAttItemId) {
        this.bAttItemId = bAttItemId;
    }

    public String getIndecrRel() {
        return indecrRel;
    }

    public void setIndecrRel(String indecrRel) {
        this.indecrRel = indecrRel;
    }

    public BigDecimal getIndecrValue() {
        return indecrValue;
    }

    public void setIndecrValue(BigDecimal indecrValue) {
        this.indecrValue = indecrValue;
    }

    public String getDayType() {
        return dayType;
    }

    public void setDayType(String dayType) {
        this.dayType = dayType;
    }

    public String getShiftType() {
        return shiftType;
    }

    public void setShiftType(String shiftType) {
        this.shiftType = shiftType;
    }

    public Long getRegularTime() {
        return regularTime;
    }

    public void setRegularTime(Long regularTime) {
        this.regularTime = regularTime;
    }

    public String getLogicType() {
        return logicType;
    }

    public void setLogicType(String logicType) {
        this.logicType = logicType;
    }

    public String getLogicStr() {
        return logicStr;
    }

    public void setLogicStr(String logicStr) {
        this.logicStr = logicStr;
    }

    public String getRelateExpress() {
        return relateExpress;
    }

    public void setRelateExpress(String relateExpress) {
        this.relateExpress = relateExpress;
    }

    public List<LimitEntry> getLimitEntry() {
        return limitEntry;
    }

    /**
     * Stores the caller's list; a null list stays null and is not replaced by an empty one.
     */
    public void setLimitEntry(List<LimitEntry> limitEntry) {
        this.limitEntry = limitEntry;
    }

    public List<ResultEntry> getResultEntry() {
        return resultEntry;
    }

    /**
     * Same reference handling as setLimitEntry: the list is kept as passed.
     */
    public void setResultEntry(List<ResultEntry> resultEntry) {
        this.resultEntry = resultEntry;
    }

    public boolean isTriggerItem() {
        return triggerItem;
    }

    public void setTriggerItem(boolean triggerItem) {
        this.triggerItem = triggerItem;
    }

    public String getTriggerComp() {
        return triggerComp;
    }

    public void setTriggerComp(String triggerComp) {
        this.triggerComp = triggerComp;
    }

    public BigDecimal getTriggerVal() {
        return triggerVal;
    }

    public void setTriggerVal(BigDecimal triggerVal) {
        this.triggerVal = triggerVal;
    }

    public Long getTriggerItemId() {
        return triggerItemId;
    }

    public void setTriggerItemId(Long triggerItemId) {
        this.triggerItemId = triggerItemId;
    }

    public String getTriggerSign() {
        return triggerSign;
    }

    public void setTriggerSign(String triggerSign) {
        this.triggerSign = triggerSign;
    }

    public BigDecimal getTriggerResult() {
        return triggerResult;
    }

    public void setTriggerResult(BigDecimal triggerResult) {
        this.triggerResult = triggerResult;
    }

    /**
     * Only id and number carry data here; the builder is empty, so the ruleConfig part is always
     * blank and no entry fields appear.
     */
    @Override
    public String toString() {
        StringBuilder ruleConfigBuilder = new StringBuilder();
        return "IncrDecrConf{" +
                ", ruleConfig=" + ruleConfigBuilder +
                ", id=" + id +
                ", number='" + number + '\'' +
                '}';
    }
}
