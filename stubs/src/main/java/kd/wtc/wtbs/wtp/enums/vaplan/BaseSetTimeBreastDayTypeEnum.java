// Stand-in for the lactation-leave day methods (kd.wtc.wtbs.wtp.enums.vaplan): ids of the preset method data (field "specialvamethod").
package kd.wtc.wtbs.wtp.enums.vaplan;

public enum BaseSetTimeBreastDayTypeEnum {

    COME_LATE(2071010L),
    GO_EARLY(2071020L);

    public final Long id;

    BaseSetTimeBreastDayTypeEnum(Long id) {
        this.id = id;
    }
}
