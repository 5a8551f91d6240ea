// Stand-in for the Cosmic SDK event of RuleEngineInputParamExtPlugin: the input map and the extension keys an extension fills.
package kd.sdk.wtc.wtp.business.ruleengine;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import kd.sdk.wtc.wtes.business.qte.QteContextExt;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;

public class OnGenRuleEngineInputParamEvent {
    private final Map<String, Object> extendMap;

    private OnGenRuleEngineInputParamEvent(Date chainDate, String sceneNumber, Long planVersionId,
                                           Map<String, Object> inputParamMap, Set<String> extendKeys,
                                           Map<String, Object> extendMap) {
        // Only extendMap is kept; the date, scene, plan version, input map, keys and any context
        // passed in are dropped, while the SDK event exposes them to extensions.
        this.extendMap = extendMap;
    }

    public OnGenRuleEngineInputParamEvent(Date chainDate, String sceneNumber, Long planVersionId,
                                          Map<String, Object> inputParamMap, Set<String> extendKeys,
                                          Map<String, Object> extendMap, TieContextExt tieContext) {
        this(chainDate, sceneNumber, planVersionId, inputParamMap, extendKeys, extendMap);
    }

    public OnGenRuleEngineInputParamEvent(Date chainDate, String sceneNumber, Long planVersionId,
                                          Map<String, Object> inputParamMap, Set<String> extendKeys,
                                          Map<String, Object> extendMap, QteContextExt qteContext) {
        this(chainDate, sceneNumber, planVersionId, inputParamMap, extendKeys, extendMap);
    }

    public OnGenRuleEngineInputParamEvent(String sceneNumber, Long planVersionId, Map<String, Object> inputParamMap,
                                          Set<String> extendKeys, Map<String, Object> extendMap,
                                          TieAttPeriodContextExt attPeriodContext, PerAttPeriodExt perAttPeriod) {
        this(null, sceneNumber, planVersionId, inputParamMap, extendKeys, extendMap);
    }

    public Map<String, Object> getExtendMap() { return extendMap; }
}
