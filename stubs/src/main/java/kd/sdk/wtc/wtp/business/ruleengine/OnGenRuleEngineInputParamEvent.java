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
    private Date chainDate;
    private final String sceneNumber;
    private final Long planVersionId;
    private final Map<String, Object> inputParamMap;
    private final Set<String> extendKeys;
    private final Map<String, Object> extendMap;
    private TieContextExt tieContext;
    private QteContextExt qteContext;
    private TieAttPeriodContextExt attPeriodContext;
    private PerAttPeriodExt perAttPeriod;

    private OnGenRuleEngineInputParamEvent(Date chainDate, String sceneNumber, Long planVersionId,
                                           Map<String, Object> inputParamMap, Set<String> extendKeys,
                                           Map<String, Object> extendMap) {
        this.chainDate = chainDate;
        this.sceneNumber = sceneNumber;
        this.planVersionId = planVersionId;
        this.inputParamMap = inputParamMap;
        this.extendKeys = extendKeys;
        this.extendMap = extendMap;
    }

    public OnGenRuleEngineInputParamEvent(Date chainDate, String sceneNumber, Long planVersionId,
                                          Map<String, Object> inputParamMap, Set<String> extendKeys,
                                          Map<String, Object> extendMap, TieContextExt tieContext) {
        this(chainDate, sceneNumber, planVersionId, inputParamMap, extendKeys, extendMap);
        this.tieContext = tieContext;
    }

    public OnGenRuleEngineInputParamEvent(Date chainDate, String sceneNumber, Long planVersionId,
                                          Map<String, Object> inputParamMap, Set<String> extendKeys,
                                          Map<String, Object> extendMap, QteContextExt qteContext) {
        this(chainDate, sceneNumber, planVersionId, inputParamMap, extendKeys, extendMap);
        this.qteContext = qteContext;
    }

    public OnGenRuleEngineInputParamEvent(String sceneNumber, Long planVersionId, Map<String, Object> inputParamMap,
                                          Set<String> extendKeys, Map<String, Object> extendMap,
                                          TieAttPeriodContextExt attPeriodContext, PerAttPeriodExt perAttPeriod) {
        this(null, sceneNumber, planVersionId, inputParamMap, extendKeys, extendMap);
        this.attPeriodContext = attPeriodContext;
        this.perAttPeriod = perAttPeriod;
    }

    public Date getChainDate() { return chainDate; }
    public String getSceneNumber() { return sceneNumber; }
    public Long getPlanVersionId() { return planVersionId; }
    public Map<String, Object> getInputParamMap() { return inputParamMap; }
    public Set<String> getExtendKeys() { return extendKeys; }
    public Map<String, Object> getExtendMap() { return extendMap; }
    public TieContextExt getTieContext() { return tieContext; }
    public QteContextExt getQteContext() { return qteContext; }
    public TieAttPeriodContextExt getAttPeriodContext() { return attPeriodContext; }
    public PerAttPeriodExt getPerAttPeriod() { return perAttPeriod; }
}
