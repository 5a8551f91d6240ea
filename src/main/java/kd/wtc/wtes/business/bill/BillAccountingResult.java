/*
 * Collects what a bill accounting run produced: the engine's init params, the per-bill apply
 * results, per-file error messages and the date range actually accounted. Typed accessors pull
 * known entries out of the init-param map. getInitParamMust fails fast with a WtesBizException
 * when an entry is missing or of the wrong type, while getInitParam returns whatever is stored,
 * possibly null, with no check. The bill map is copied on construction, so later changes to the
 * caller's map do not reach this object.
 */
package kd.wtc.wtes.business.bill;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.common.lang.Nullable;
import kd.wtc.wtes.common.lang.WtesBizException;

public class BillAccountingResult {

    //初始化参数
    private final Map<String, Object> initParams;
    //错误消息
    private Map<Long,String> errorMsgMap;

    /**
     * 实际核算人员范围开始日期
     */
    private LocalDate realStartDate;
    /**
     * 实际核算人员范围结束日期
     */
    private LocalDate realEndDate;

    Map<Long,BillApply> billApplyResMap;


    public BillAccountingResult(Map<String, Object> initParams,Map<Long,BillApply> billApplyResMap) {
        this.initParams = initParams;
        // Copies into a new HashMap; a null argument throws NullPointerException here.
        this.billApplyResMap = new HashMap<>(billApplyResMap);
    }

    public Map<String, Object> getInitParams() {
        return initParams;
    }

    public Map<Long, String> getErrorMsgMap() {
        return errorMsgMap;
    }

    public void setErrorMsgMap(Map<Long, String> errorMsgMap) {
        this.errorMsgMap = errorMsgMap;
    }

    /**
     * 使用本方法一定要做 {@link Nullable}标注
     */
    @Nullable
    public <V> V getInitParam(String key) {
        //noinspection unchecked
        return (V) getInitParams().get(key);
    }

    /**
     * Example: if "RULE_ENGINE" maps to a String, the isInstance check fails and the message names
     * the expected class, the actual class and the key, instead of a bare ClassCastException.
     */
    private <V> V getInitParamMust(String key, Class<V> paramType) {
        Object value = getInitParams().get(key);
        if (value == null) {
            throw new WtesBizException("Could not find [" + key + "] in init params");
        }
        if (!paramType.isInstance(value)) {
            throw new WtesBizException("Param type mismatch, expected: " + paramType.getName()
                    + ",actual:" + value.getClass().getName() + ",the param key is: " + key);
        }
        return paramType.cast(value);
    }
    public AttFileCabinet getAttFileCabinet() {
        return getInitParamMust("ATT_FILE", AttFileCabinet.class);
    }

    public Map<Long,AttfileLimitScope> getLimitScopeMap() {
        // Goes through getInitParam, so it returns null when no LIMIT_SCOPE entry exists and does
        // no type check.
        return getInitParam("LIMIT_SCOPE");
    }

    public RuleEngineMetaData getRuleEngineData() {
        return getInitParamMust("RULE_ENGINE", RuleEngineMetaData.class);
    }

    public LocalDate getRealStartDate() {
        return realStartDate;
    }

    public LocalDate getRealEndDate() {
        return realEndDate;
    }

    /**
     * Takes the range only from the first subject. With an empty list both dates keep their
     * previous values, which stay null if never set.
     */
    public void setRealRange(List<AttSubject> attSubjects){
        if (attSubjects.isEmpty()){
            return;
        }
        realStartDate = attSubjects.get(0).getStartDate();
        realEndDate = attSubjects.get(0).getEndDate();

    }

    public Map<Long, BillApply> getBillApplyResMap() {
        return billApplyResMap;
    }

    public void setBillApplyResMap(Map<Long, BillApply> billApplyResMap) {
        // Stores the given map as is, without the copy the constructor makes.
        this.billApplyResMap = billApplyResMap;
    }
}
