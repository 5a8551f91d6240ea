/*
 * Serializable holder for a list of ConditionDto results; the setter stores the given list
 * reference and the getter returns it, so the field stays null until setResultList is called.
 */
package kd.wtc.wtes.business.model.access;

import java.io.Serializable;
import java.util.List;

public class Result implements Serializable {
    private static final long serialVersionUID = 7456740637203357978L;

    /**
     * 返回结果列表
     */
    private List<ConditionDto> resultList;

    public List<ConditionDto> getResultList() {
        return resultList;
    }

    public void setResultList(List<ConditionDto> resultList) {
        this.resultList = resultList;
    }
}
