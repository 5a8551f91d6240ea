// Stand-in for the sibling module wtp's quota type model (kd.wtc.wtp.business.cumulate.calculate.model): a row of wtp_qttype.
package kd.wtc.wtp.business.cumulate.calculate.model;

import java.io.Serializable;

public class QTType implements Serializable {
    private Long id;
    private String number;
    private String name;
    private String unit;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /** Quota types counted in hours (unit "hour"/"H"); every other unit counts in days. */
    public boolean isHourUnit() {
        return unit != null && ("hour".equalsIgnoreCase(unit) || "H".equalsIgnoreCase(unit) || "B".equalsIgnoreCase(unit));
    }

    @Override
    public String toString() {
        return "QTType{id=" + id + ", number=" + number + ", unit=" + unit + "}";
    }
}
