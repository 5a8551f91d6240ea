/*
 * Describes one parsed result of a bill retrieval: which bill field (dimension key) it came from,
 * the attendance person, the roster date and the condition values for that field. Equality and
 * hashing use only the key, person and date. In hash sets, two results that differ only in
 * retrievalDimension therefore count as one. BillRetrievalResult groups these results by person
 * and roster date.
 */
package kd.wtc.wtes.business.model.retrieval;

import java.time.LocalDate;
import java.util.Objects;

import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;

/**
 * 单据检索解析后的维度结果
 */
public class BillRetrievalDimensionResult {

    /**
     * 检索因子key，单据的各个属性字段名称
     */
    private String dimensionKey;

    /**
     * 考勤人员
     */
    private long attPersonId;

    /**
     * 排班日期
     */
    private LocalDate rosterDate;

    /**
     * 检索值维度，对应单据的各个数据
     */
    private RuleConditionValues retrievalDimension;

    public String getDimensionKey() {
        return dimensionKey;
    }

    public void setDimensionKey(String dimensionKey) {
        this.dimensionKey = dimensionKey;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public LocalDate getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(LocalDate rosterDate) {
        this.rosterDate = rosterDate;
    }

    public RuleConditionValues getRetrievalDimension() {
        return retrievalDimension;
    }

    public void setRetrievalDimension(RuleConditionValues retrievalDimension) {
        this.retrievalDimension = retrievalDimension;
    }

    /**
     * retrievalDimension takes no part in equality. Keep equals and hashCode on the same three
     * fields, or hash-based collections will lose or duplicate entries.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BillRetrievalDimensionResult that = (BillRetrievalDimensionResult) o;
        return attPersonId == that.attPersonId && Objects.equals(dimensionKey, that.dimensionKey) && Objects.equals(rosterDate, that.rosterDate);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals, so equal results always hash alike.
        return Objects.hash(dimensionKey, attPersonId, rosterDate);
    }
}
