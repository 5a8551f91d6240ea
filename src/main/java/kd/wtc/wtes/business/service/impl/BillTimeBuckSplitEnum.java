/*
 * Names, for each kind of bill, the row properties to read when splitting its time bucket: the
 * type id, start, end, start method, end method, owning date and person id. The leave constant
 * uses entry-prefixed names and the trip constant uses plain ones, each with its own type field,
 * while both share owndate and personid.id. The fields are public and final, so callers read them
 * directly.
 */
package kd.wtc.wtes.business.service.impl;

/**
 * 单据时段拆分参数：各类单据行上的属性名
 */
public enum BillTimeBuckSplitEnum {

    /**
     * 休假单
     */
    VA_BILL_PRAM("entryvacationtype.id", "entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod",
            "owndate", "personid.id"),

    /**
     * 出差单
     */
    TL_BILL_PRAM("busitriptype.id", "startdate", "enddate", "startmethod", "endmethod", "owndate", "personid.id");

    /**
     * 单据类型
     */
    public final String billType;

    /**
     * 开始时间
     */
    public final String startDate;

    /**
     * 结束时间
     */
    public final String endDate;

    /**
     * 开始时间方式
     */
    public final String startUnitType;

    /**
     * 结束时间方式
     */
    public final String endUnitType;

    /**
     * 归属日期
     */
    public final String ownDate;

    /**
     * 考勤人员
     */
    public final String personId;

    BillTimeBuckSplitEnum(String billType, String startDate, String endDate, String startUnitType, String endUnitType,
                          String ownDate, String personId) {
        this.billType = billType;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startUnitType = startUnitType;
        this.endUnitType = endUnitType;
        this.ownDate = ownDate;
        this.personId = personId;
    }
}
