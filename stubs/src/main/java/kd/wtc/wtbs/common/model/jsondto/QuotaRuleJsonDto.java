// Stand-in for the sibling module wtbs' quota calculation JSON DTO (kd.wtc.wtbs.common.model.jsondto): a rule that produced a bucket.
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;

public class QuotaRuleJsonDto implements Serializable {
    private String entityName;
    private Long paramId;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Long getParamId() {
        return paramId;
    }

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

}
