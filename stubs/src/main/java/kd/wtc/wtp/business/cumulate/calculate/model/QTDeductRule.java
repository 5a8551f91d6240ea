// Stand-in for the sibling module wtp's deduction rule (kd.wtc.wtp.business.cumulate.calculate.model): the quota types a bill uses, in order; a row of wtp_qtdeducrule.
package kd.wtc.wtp.business.cumulate.calculate.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QTDeductRule implements Serializable {
    private Long id;
    private Long boId;
    private String number;
    private String name;
    private List<QTType> deductOrder = new ArrayList<>();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setBoId(Long boId) {
        this.boId = boId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<QTType> getDeductOrder() {
        return deductOrder;
    }

}
