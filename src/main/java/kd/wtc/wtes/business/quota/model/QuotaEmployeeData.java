/*
 * Holds two maps of dates keyed by Long, one of earliest start dates and one of end dates, built
 * only through of().
 */
package kd.wtc.wtes.business.quota.model;

import java.util.Date;
import java.util.Map;

import kd.wtc.wtp.business.cumulate.trading.model.ScalableExtObj;

/**
 * @Description 员工最早的任职开始日期及任职结束日期
 */
public class QuotaEmployeeData extends ScalableExtObj {
    private Map<Long, Date> earlistEmployeeStartDay;
    private Map<Long, Date> employeeEndDate;

    public QuotaEmployeeData() {
    }

    public Map<Long, Date> getEarlistEmployeeStartDay() {
        return earlistEmployeeStartDay;
    }

    public Map<Long, Date> getEmployeeEndDate() {
        return employeeEndDate;
    }

    /**
     * Stores both maps exactly as passed, without copying or checking them, so null stays null.
     */
    public static QuotaEmployeeData of(Map<Long, Date> earlistEmployeeStartDay,Map<Long, Date>  employeeEndDate) {
        QuotaEmployeeData quotaEmployeeData = new QuotaEmployeeData();
        quotaEmployeeData.earlistEmployeeStartDay = earlistEmployeeStartDay;
        quotaEmployeeData.employeeEndDate = employeeEndDate;
        return quotaEmployeeData;
    }
}
