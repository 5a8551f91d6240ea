// Stand-in for the attendance bill types (kd.wtc.wtbs.common.enums.bill); toString gives the bill name for message formatting.
package kd.wtc.wtbs.common.enums.bill;

public enum BillTypeEnum {

    EVECTIONBILL("wtabm_busitripbill", "出差");

    private final String formId;
    private final String billName;

    BillTypeEnum(String formId, String billName) {
        this.formId = formId;
        this.billName = billName;
    }

    public String getBillName() {
        return billName;
    }

    @Override
    public String toString() {
        return billName;
    }
}
