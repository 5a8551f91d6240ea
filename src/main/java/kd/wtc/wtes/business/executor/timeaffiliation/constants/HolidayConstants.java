package kd.wtc.wtes.business.executor.timeaffiliation.constants;

/**
 * <h1> 节假日日历信息字段 </h1>
 */
public interface HolidayConstants {

    /**
     * 节假日实体
     */
    String WTBD_HOLIDAY = "wtbd_holiday";

    /**
     * 日期类型
     */
    String DATE_TYPE = "datetype";

    /**
     * 日期属性
     */
    String DATE_PROPERTY = "dateproperty";

    /**
     * 节假日类型
     */
    String HOLIDAY_TYPE = "holidaytype";

    /**
     * 节假日类型=固定节假日
     */
    String HOLIDAY_TYPE_FIX = "A";

    /**
     * 节假日类型=不固定节假日
     */
    String HOLIDAY_TYPE_UNFIX = "B";

    /**
     * 固定历类型
     */
    String FIXED_TYPE = "fixedtype";

    /**
     * 固定历类型=静态国历
     */
    String FIXED_TYPE_STATIC = "A";

    /**
     * 固定历类型=动态国历
     */
    String FIXED_TYPE_DYNAMIC = "B";

    /**
     * 开始时间（静态国历）
     */
    String START_TIME = "starttime";

    /**
     * 结束时间（静态国历）
     */
    String END_TIME = "endtime";

    /**
     * 开始时间（动态国历）
     */
    String DY_START_TIME = "dystarttime";

    /**
     * 结束时间（动态国历）
     */
    String DY_END_TIME = "dyendtime";

    /**
     * 不固定节假日字段
     */
    String UN_FIX_ENTRY = "unfixentry";

    /**
     * 节假日日期
     */
    String UF_START_DATE = "ufstartdate";

    /**
     * 上班时间
     */
    String UF_START_TIME = "ufstarttime";

    /**
     * 下班时间
     */
    String UF_END_TIME = "ufendtime";
}
