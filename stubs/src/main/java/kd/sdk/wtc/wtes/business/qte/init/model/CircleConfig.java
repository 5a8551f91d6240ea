// Stand-in for the Cosmic SDK DTO of a quota cycle setting, copied from the engine's cycle configuration for extensions.
package kd.sdk.wtc.wtes.business.qte.init.model;

import java.util.Date;
import java.util.List;

import kd.sdk.wtc.wtp.business.attperiod.PerAttPeriod;

public class CircleConfig {
    private Long id;
    private String name;
    private Boolean appointDate;
    private Date beginDate;
    private Long beginDateId;
    private Integer cirValue;
    private Integer count;
    private Date date;
    private Date endDate;
    private Integer interval;
    private String intervalStr;
    private Integer month;
    private Integer monthDate;
    private List<PerAttPeriod> perAttPeriods;
    private Boolean qtCalCall;
    private Date qtCalEndDate;
    private CircleUnitEnum circleUnitEnum;
    private Date selDate;
    private Integer weekDate;
    private String yearDate;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Boolean getAppointDate() { return appointDate; }
    public void setAppointDate(Boolean appointDate) { this.appointDate = appointDate; }
    public Date getBeginDate() { return beginDate; }
    public void setBeginDate(Date beginDate) { this.beginDate = beginDate; }
    public Long getBeginDateId() { return beginDateId; }
    public void setBeginDateId(Long beginDateId) { this.beginDateId = beginDateId; }
    public Integer getCirValue() { return cirValue; }
    public void setCirValue(Integer cirValue) { this.cirValue = cirValue; }
    public Integer getCount() { return count; }
    public void setCount(Integer count) { this.count = count; }
    public Date getDate() { return date; }
    public void setDate(Date date) { this.date = date; }
    public Date getEndDate() { return endDate; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public Integer getInterval() { return interval; }
    public void setInterval(Integer interval) { this.interval = interval; }
    public String getIntervalStr() { return intervalStr; }
    public void setIntervalStr(String intervalStr) { this.intervalStr = intervalStr; }
    public Integer getMonth() { return month; }
    public void setMonth(Integer month) { this.month = month; }
    public Integer getMonthDate() { return monthDate; }
    public void setMonthDate(Integer monthDate) { this.monthDate = monthDate; }
    public List<PerAttPeriod> getPerAttPeriods() { return perAttPeriods; }
    public void setPerAttPeriods(List<PerAttPeriod> perAttPeriods) { this.perAttPeriods = perAttPeriods; }
    public Boolean getQtCalCall() { return qtCalCall; }
    public void setQtCalCall(Boolean qtCalCall) { this.qtCalCall = qtCalCall; }
    public Date getQtCalEndDate() { return qtCalEndDate; }
    public void setQtCalEndDate(Date qtCalEndDate) { this.qtCalEndDate = qtCalEndDate; }
    public CircleUnitEnum getCircleUnitEnum() { return circleUnitEnum; }
    public void setCircleUnitEnum(CircleUnitEnum circleUnitEnum) { this.circleUnitEnum = circleUnitEnum; }
    public Date getSelDate() { return selDate; }
    public void setSelDate(Date selDate) { this.selDate = selDate; }
    public Integer getWeekDate() { return weekDate; }
    public void setWeekDate(Integer weekDate) { this.weekDate = weekDate; }
    public String getYearDate() { return yearDate; }
    public void setYearDate(String yearDate) { this.yearDate = yearDate; }
}
