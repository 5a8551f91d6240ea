// Stand-in for the sibling module wtbs' cycle configuration (kd.wtc.wtbs.business.model): a plain model of a quota cycle set.
package kd.wtc.wtbs.business.model;

import java.util.Date;
import java.util.List;
import kd.wtc.wtbs.business.cirenum.AssignTypeEnum;
import kd.wtc.wtbs.business.cirenum.AssignUnitEnum;
import kd.wtc.wtbs.business.cirenum.CircleUnitEnum;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;

public class CircleConfigVo {
    private Long id;
    private String name;
    private CircleUnitEnum circleUnit;
    private int cirValue;
    private int count;
    private Date beginDate;
    private Long beginDateId;
    private Date endDate;
    private Date date;
    private Date selDate;
    private int interval;
    private String intervalStr;
    private CircleUnitEnum intervalUnit;
    private int month;
    private int monthDate;
    private int weekDate;
    private String yearDate;
    private boolean appointDate;
    private boolean assign;
    private AssignTypeEnum assignType;
    private AssignUnitEnum assignUnit;
    private List<PerAttPeriod> perAttPeriods;
    private boolean qtCalCall;
    private Date qtCalEndDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CircleUnitEnum getCircleUnit() {
        return circleUnit;
    }

    public void setCircleUnit(CircleUnitEnum circleUnit) {
        this.circleUnit = circleUnit;
    }

    public int getCirValue() {
        return cirValue;
    }

    public void setCirValue(int cirValue) {
        this.cirValue = cirValue;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Date getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(Date beginDate) {
        this.beginDate = beginDate;
    }

    public Long getBeginDateId() {
        return beginDateId;
    }

    public void setBeginDateId(Long beginDateId) {
        this.beginDateId = beginDateId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getSelDate() {
        return selDate;
    }

    public void setSelDate(Date selDate) {
        this.selDate = selDate;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public String getIntervalStr() {
        return intervalStr;
    }

    public void setIntervalStr(String intervalStr) {
        this.intervalStr = intervalStr;
    }

    public CircleUnitEnum getIntervalUnit() {
        return intervalUnit;
    }

    public void setIntervalUnit(CircleUnitEnum intervalUnit) {
        this.intervalUnit = intervalUnit;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getMonthDate() {
        return monthDate;
    }

    public void setMonthDate(int monthDate) {
        this.monthDate = monthDate;
    }

    public int getWeekDate() {
        return weekDate;
    }

    public void setWeekDate(int weekDate) {
        this.weekDate = weekDate;
    }

    public String getYearDate() {
        return yearDate;
    }

    public void setYearDate(String yearDate) {
        this.yearDate = yearDate;
    }

    public boolean getAppointDate() {
        return appointDate;
    }

    public void setAppointDate(boolean appointDate) {
        this.appointDate = appointDate;
    }

    public boolean getAssign() {
        return assign;
    }

    public void setAssign(boolean assign) {
        this.assign = assign;
    }

    public AssignTypeEnum getAssignType() {
        return assignType;
    }

    public void setAssignType(AssignTypeEnum assignType) {
        this.assignType = assignType;
    }

    public AssignUnitEnum getAssignUnit() {
        return assignUnit;
    }

    public void setAssignUnit(AssignUnitEnum assignUnit) {
        this.assignUnit = assignUnit;
    }

    public List<PerAttPeriod> getPerAttPeriods() {
        return perAttPeriods;
    }

    public boolean isQtCalCall() {
        return qtCalCall;
    }

    public Date getQtCalEndDate() {
        return qtCalEndDate;
    }

}
