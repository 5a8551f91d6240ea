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
    private CircleUnitEnum intervalUnitEnum;
    private Date selDate;
    private Integer weekDate;
    private String yearDate;

    public void setId(Long id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setAppointDate(Boolean appointDate) { this.appointDate = appointDate; }
    public void setBeginDate(Date beginDate) { this.beginDate = beginDate; }
    public void setBeginDateId(Long beginDateId) { this.beginDateId = beginDateId; }
    public void setCirValue(Integer cirValue) { this.cirValue = cirValue; }
    public void setCount(Integer count) { this.count = count; }
    public void setDate(Date date) { this.date = date; }
    public void setEndDate(Date endDate) { this.endDate = endDate; }
    public void setInterval(Integer interval) { this.interval = interval; }
    public void setIntervalStr(String intervalStr) { this.intervalStr = intervalStr; }
    public void setMonth(Integer month) { this.month = month; }
    public void setMonthDate(Integer monthDate) { this.monthDate = monthDate; }
    public void setPerAttPeriods(List<PerAttPeriod> perAttPeriods) { this.perAttPeriods = perAttPeriods; }
    public void setQtCalCall(Boolean qtCalCall) { this.qtCalCall = qtCalCall; }
    public void setQtCalEndDate(Date qtCalEndDate) { this.qtCalEndDate = qtCalEndDate; }
    public void setCircleUnitEnum(CircleUnitEnum circleUnitEnum) { this.circleUnitEnum = circleUnitEnum; }
    public void setIntervalUnitEnum(CircleUnitEnum intervalUnitEnum) { this.intervalUnitEnum = intervalUnitEnum; }
    public void setSelDate(Date selDate) { this.selDate = selDate; }
    public void setWeekDate(Integer weekDate) { this.weekDate = weekDate; }
    public void setYearDate(String yearDate) { this.yearDate = yearDate; }
}
