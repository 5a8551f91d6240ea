// Stand-in for the special leave types (kd.wtc.wtbs.common.enums.bill.va): field "specialvatype" of a leave bill row.
package kd.wtc.wtbs.common.enums.bill.va;

public enum SpecialVaTypeEnum {

    LACTATION_TYPE("1");

    public final String vaType;

    SpecialVaTypeEnum(String vaType) {
        this.vaType = vaType;
    }
}
