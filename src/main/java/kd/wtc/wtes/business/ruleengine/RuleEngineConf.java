/*
 * Holds the rule-engine settings for one strategy: scene, strategy id, plan version, business
 * unit, and filter conditions kept both as JSON strings and as parsed AccessDto objects. Setting
 * the string list rebuilds the parsed list, so the two stay in step only when
 * setFilterConditionList is used to change the conditions.
 */
package kd.wtc.wtes.business.ruleengine;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.common.lang.WtesBizException;

public class RuleEngineConf {
    private String sceneNumber;
    private Long strategyId;
    private Long planVersionId;
    private String buNumber;
    private List<String> filterConditionList;
    /**
     * Marked transient, so Java serialization skips it; it is filled only by
     * setFilterConditionList and is null until that setter has run.
     */
    private transient List<AccessDto> filterConditionDtoList;

    public String getSceneNumber() {
        return sceneNumber;
    }

    public void setSceneNumber(String sceneNumber) {
        this.sceneNumber = sceneNumber;
    }

    public Long getStrategyId() {
        return strategyId;
    }

    public void setStrategyId(Long strategyId) {
        this.strategyId = strategyId;
    }

    public Long getPlanVersionId() {
        return planVersionId;
    }

    public void setPlanVersionId(Long planVersionId) {
        this.planVersionId = planVersionId;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public List<String> getFilterConditionList() {
        return filterConditionList;
    }

    /**
     * Reuses one list, clearing it and refilling it with one AccessDto per string in the same
     * order. A null argument throws NullPointerException after the string field is already set. A
     * string that fails to parse aborts with WtesBizException and leaves the parsed list partly
     * filled.
     */
    public void setFilterConditionList(List<String> filterConditionList) {
        this.filterConditionList = filterConditionList;
        if (filterConditionDtoList == null) {
            filterConditionDtoList = Lists.newArrayListWithExpectedSize(10);
        }
        filterConditionDtoList.clear();
        for (String filterCondition : filterConditionList) {
            AccessDto accessDto;
            try {
                accessDto = SerializationUtils.fromJsonString(filterCondition, AccessDto.class);
            } catch (Exception e) {
                throw new WtesBizException(e, "parse error");
            }
            filterConditionDtoList.add(accessDto);
        }
    }

    public List<AccessDto> getFilterConditionDtoList() {
        return filterConditionDtoList;
    }
}
