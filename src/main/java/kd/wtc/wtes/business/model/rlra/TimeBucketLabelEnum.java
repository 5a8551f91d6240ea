/*
 * Lists the labels a time-bucket pair can carry, each with a string number, a localized name and a
 * preset-data id, all exposed through getters.
 */
package kd.wtc.wtes.business.model.rlra;

import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.predata.wtbd.PreDataTimeBucketLabel;

public enum TimeBucketLabelEnum {
    //1010_S	出勤对 1020_S	休假对 1030_S	加班对 1040_S	其他 1050_S	{0}对 1060_S	异常对 1070_S	休息对 1080_S	打卡对
    ATTENDANCE("1010_S", new MultiLangEnumBridge("出勤对", "TimeBucketLabelEnum_0", "wtc-wtes-business"), PreDataTimeBucketLabel.PD_ATTENDANCE_ID),
    VA("1020_S", new MultiLangEnumBridge("休假对", "TimeBucketLabelEnum_1", "wtc-wtes-business"), PreDataTimeBucketLabel.PD_VA_ID),
    OVERTIME("1030_S", new MultiLangEnumBridge("加班对", "TimeBucketLabelEnum_2", "wtc-wtes-business"), PreDataTimeBucketLabel.PD_OVERTIME_ID),
    OTHER("1040_S", new MultiLangEnumBridge("其他", "TimeBucketLabelEnum_3", "wtc-wtes-business"), PreDataTimeBucketLabel.PD_OTHER_ID),
    /**
     * The label text holds a {0} placeholder, and the bridge is also given
     * BillTypeEnum.EVECTIONBILL as an extra argument.
     */
    TRAVEL("1050_S", new MultiLangEnumBridge("{0}对", "TimeBucketLabelEnum_4", "wtc-wtes-business", BillTypeEnum.EVECTIONBILL), PreDataTimeBucketLabel.PD_TRAVEL_ID),
    EX("1060_S", new MultiLangEnumBridge("异常对", "TimeBucketLabelEnum_5", "wtc-wtes-business"), PreDataTimeBucketLabel.PD_EX_ID),
    REST("1070_S", new MultiLangEnumBridge("休息对", "TimeBucketLabelEnum_6", "wtc-wtes-business"), PreDataTimeBucketLabel.PD_REST_ID),
    PUNCH("1080_S", new MultiLangEnumBridge("打卡对", "TimeBucketLabelEnum_7", "wtc-wtes-business"), PreDataTimeBucketLabel.PD_PUNCH_ID);

    private final String number;
    private MultiLangEnumBridge name;
    private final Long id;

    TimeBucketLabelEnum(String number, MultiLangEnumBridge name, Long id) {
        this.number = number;
        this.name = name;
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Resolves the localized text through loadKDString on each call instead of caching a string.
     */
    public String getName() {
        return name.loadKDString();
    }

    /**
     * Comes from the PreDataTimeBucketLabel constant paired with each label.
     */
    public Long getId() {
        return id;
    }
}
