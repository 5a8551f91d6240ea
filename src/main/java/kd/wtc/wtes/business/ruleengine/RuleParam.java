/*
 * Carries the inputs for one rule-engine call: scene, strategy, application, plan version,
 * business unit, input and init parameter maps, and a person, date and plan name. Equality and
 * hashing use only scene, strategy, plan version and a separately set hash of the input map. Two
 * params with different input maps are therefore equal when given the same hash value. The caller
 * must set that hash for input changes to count.
 */
package kd.wtc.wtes.business.ruleengine;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;

/**
 * @Description 规则引擎传参
 */
public class RuleParam implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 场景编码
     */
    private String sceneNumber;
    /**
     * 策略ID
     */
    private Long strategyId;
    /**
     * 业务应用ID
     */
    private String bizApp;
    /**
     * 输入参数Map
     */
    private Map<String, Object> inputParaMap;
    /**
     * 业务单元编码
     */
    private String buNumber;

    /**
     * 方案ID
     */
    private Long planVersionId;

    /**
     * 初始化参数
     */
    private Map<String, Object> initParams;

    private LocalDate chainDate;

    private Long personId;

    private String scenePlanName;

    /**
     * Used in place of the input map in equals and hashCode; it is zero until
     * setInputParaMapHashCode is called and is not recomputed when setInputParaMap replaces the
     * map.
     */
    private int inputParaMapHashCode;

    /**
     * Leaves strategyId, personId, chainDate, buNumber and both maps null.
     */
    public RuleParam(String sceneNumber, String bizApp, Long planVersionId) {
        this.sceneNumber = sceneNumber;
        this.bizApp = bizApp;
        this.planVersionId = planVersionId;
    }
    /**
     * personId arrives as a primitive long and is boxed, so this constructor never leaves it null.
     */
    public RuleParam(String sceneNumber, String bizApp, Long planVersionId, long personId, LocalDate chainDate,
                     Map<String, Object> initParams) {
        this.sceneNumber = sceneNumber;
        this.bizApp = bizApp;
        this.planVersionId = planVersionId;
        this.personId = personId;
        this.chainDate = chainDate;
        this.initParams = initParams;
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

    public Map<String, Object> getInputParaMap() {
        return inputParaMap;
    }

    public void setInputParaMap(Map<String, Object> inputParaMap) {
        this.inputParaMap = inputParaMap;
    }

    public String getBizApp() {
        return bizApp;
    }

    public void setBizApp(String bizApp) {
        this.bizApp = bizApp;
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public void setInitParams(Map<String, Object> initParams) {
        this.initParams = initParams;
    }

    public LocalDate getChainDate() {
        return chainDate;
    }

    public void setChainDate(LocalDate chainDate) {
        this.chainDate = chainDate;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public String getScenePlanName() {
        return scenePlanName;
    }

    public void setScenePlanName(String scenePlanName) {
        this.scenePlanName = scenePlanName;
    }

    public void setInputParaMapHashCode(int inputParaMapHashCode) {
        this.inputParaMapHashCode = inputParaMapHashCode;
    }

    /**
     * sceneNumber and planVersionId are compared by calling equals on this object's values, so
     * both must be non-null here or a NullPointerException is thrown; strategyId may be null.
     * bizApp, buNumber, personId, chainDate and the maps do not affect equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RuleParam ruleParam = (RuleParam) o;
        return inputParaMapHashCode == ruleParam.inputParaMapHashCode
                && sceneNumber.equals(ruleParam.sceneNumber)
                && Objects.equals(strategyId, ruleParam.strategyId)
                && planVersionId.equals(ruleParam.planVersionId);
    }

    /**
     * Hashes the same four fields equals compares; a RuleParam stored as a map key must not have
     * these fields changed while stored.
     */
    @Override
    public int hashCode() {
        return Objects.hash(sceneNumber, strategyId, planVersionId, inputParaMapHashCode);
    }

    /**
     * Leaves out initParams, chainDate, personId, scenePlanName and the stored input-map hash.
     */
    @Override
    public String toString() {
        return "RuleParam{" +
                "sceneNumber='" + sceneNumber + '\'' +
                ", strategyId=" + strategyId +
                ", bizApp='" + bizApp + '\'' +
                ", inputParaMap=" + inputParaMap +
                ", buNumber='" + buNumber + '\'' +
                ", planVersionId=" + planVersionId +
                '}';
    }
}
