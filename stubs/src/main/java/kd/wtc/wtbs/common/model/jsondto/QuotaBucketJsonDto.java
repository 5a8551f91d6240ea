// Stand-in for the sibling module wtbs' quota calculation JSON DTO (kd.wtc.wtbs.common.model.jsondto): one data node of a step.
package kd.wtc.wtbs.common.model.jsondto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuotaBucketJsonDto implements Serializable {
    private Long bucketId;
    private Long stepId;
    private String entityName;
    private String type;
    private boolean lastInPhase;
    private List<Long> parentBucketId = new ArrayList<>();
    private List<QuotaRuleJsonDto> quotaRuleJsonDtoList = new ArrayList<>();
    private List<QuotaAttitemJsonDto> quotaAttitemList = new ArrayList<>();

    public Long getBucketId() {
        return bucketId;
    }

    public void setBucketId(Long bucketId) {
        this.bucketId = bucketId;
    }

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getLastInPhase() {
        return lastInPhase;
    }

    public void setLastInPhase(boolean lastInPhase) {
        this.lastInPhase = lastInPhase;
    }

    public List<Long> getParentBucketId() {
        return parentBucketId;
    }

    public void setParentBucketId(List<Long> parentBucketId) {
        this.parentBucketId = parentBucketId;
    }

    public List<QuotaRuleJsonDto> getQuotaRuleJsonDtoList() {
        return quotaRuleJsonDtoList;
    }

    public void setQuotaRuleJsonDtoList(List<QuotaRuleJsonDto> quotaRuleJsonDtoList) {
        this.quotaRuleJsonDtoList = quotaRuleJsonDtoList;
    }

    public List<QuotaAttitemJsonDto> getQuotaAttitemList() {
        return quotaAttitemList;
    }

    public void setQuotaAttitemList(List<QuotaAttitemJsonDto> quotaAttitemList) {
        this.quotaAttitemList = quotaAttitemList;
    }

}
