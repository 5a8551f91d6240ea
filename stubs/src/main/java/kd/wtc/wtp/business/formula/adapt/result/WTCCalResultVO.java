// Stand-in for the sibling module wtp's formula result value (kd.wtc.wtp.business.formula.adapt.result): the value one formula assigned to one result code.
package kd.wtc.wtp.business.formula.adapt.result;

public class WTCCalResultVO {
    private String uniqueCode;
    private Object calResultValue;

    public WTCCalResultVO() {
    }

    public WTCCalResultVO(String uniqueCode, Object calResultValue) {
        this.uniqueCode = uniqueCode;
        this.calResultValue = calResultValue;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public Object getCalResultValue() {
        return calResultValue;
    }

    @Override
    public String toString() {
        return uniqueCode + "=" + calResultValue;
    }
}
