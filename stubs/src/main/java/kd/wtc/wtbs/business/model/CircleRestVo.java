// Stand-in for the sibling module wtbs' cycle instance (kd.wtc.wtbs.business.model): one period of a quota cycle with its neighbours across file versions.
package kd.wtc.wtbs.business.model;

import java.util.Date;

public class CircleRestVo {
    private Integer index;
    private Date startDate;
    private Date endDate;
    private Integer interval;
    private Integer cirValue;
    private long cirDay;
    private String circleUnit;
    private String intervalUnit;
    private String number;
    private Long cycSetId;
    private boolean assign;
    private String assignType;
    private String assignUnit;
    private String assignDate;
    private String appointEndDate;
    private Long preAttFileBoId;
    private Long preCycSetId;
    private Integer preIndex;
    private Long nextAttFileBoId;
    private Long nextCycSetId;
    private Integer nextIndex;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getInterval() {
        return interval;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public Integer getCirValue() {
        return cirValue;
    }

    public void setCirValue(Integer cirValue) {
        this.cirValue = cirValue;
    }

    public long getCirDay() {
        return cirDay;
    }

    public void setCirDay(long cirDay) {
        this.cirDay = cirDay;
    }

    public String getCircleUnit() {
        return circleUnit;
    }

    public void setCircleUnit(String circleUnit) {
        this.circleUnit = circleUnit;
    }

    public String getIntervalUnit() {
        return intervalUnit;
    }

    public void setIntervalUnit(String intervalUnit) {
        this.intervalUnit = intervalUnit;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getCycSetId() {
        return cycSetId;
    }

    public void setCycSetId(Long cycSetId) {
        this.cycSetId = cycSetId;
    }

    public boolean getAssign() {
        return assign;
    }

    public void setAssign(boolean assign) {
        this.assign = assign;
    }

    public String getAssignType() {
        return assignType;
    }

    public void setAssignType(String assignType) {
        this.assignType = assignType;
    }

    public String getAssignUnit() {
        return assignUnit;
    }

    public void setAssignUnit(String assignUnit) {
        this.assignUnit = assignUnit;
    }

    public String getAssignDate() {
        return assignDate;
    }

    public void setAssignDate(String assignDate) {
        this.assignDate = assignDate;
    }

    public String getAppointEndDate() {
        return appointEndDate;
    }

    public void setAppointEndDate(String appointEndDate) {
        this.appointEndDate = appointEndDate;
    }

    public Long getPreAttFileBoId() {
        return preAttFileBoId;
    }

    public void setPreAttFileBoId(Long preAttFileBoId) {
        this.preAttFileBoId = preAttFileBoId;
    }

    public Long getPreCycSetId() {
        return preCycSetId;
    }

    public void setPreCycSetId(Long preCycSetId) {
        this.preCycSetId = preCycSetId;
    }

    public Integer getPreIndex() {
        return preIndex;
    }

    public void setPreIndex(Integer preIndex) {
        this.preIndex = preIndex;
    }

    public Long getNextAttFileBoId() {
        return nextAttFileBoId;
    }

    public void setNextAttFileBoId(Long nextAttFileBoId) {
        this.nextAttFileBoId = nextAttFileBoId;
    }

    public Long getNextCycSetId() {
        return nextCycSetId;
    }

    public void setNextCycSetId(Long nextCycSetId) {
        this.nextCycSetId = nextCycSetId;
    }

    public Integer getNextIndex() {
        return nextIndex;
    }

    public void setNextIndex(Integer nextIndex) {
        this.nextIndex = nextIndex;
    }

    @Override
    public String toString() {
        return "CircleRestVo{cycSetId=" + cycSetId + ", index=" + index + ", startDate=" + startDate + ", endDate=" + endDate + "}";
    }
}
