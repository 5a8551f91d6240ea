/*
 * Maps a decision prefix and a result status to a pointer that tells the chain what to do next.
 * mackDecisionMap must run before decide. decide consults the configured map and otherwise falls
 * back to fixed defaults.
 */
package kd.wtc.wtes.business.core.chain;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.core.TieStatus;
import kd.wtc.wtes.business.core.scheme.DecisionConfig;

public class TieStatusDecision {
    private Map<String, TiePointer> decisionMap;


    public void mackDecisionMap(List<DecisionConfig> decisionProperties) {
        // A null config list leaves an empty map, so every decide call uses the defaults; when two
        // configs share a prefix and status, the later one wins.
        if (decisionProperties == null) {
            decisionMap = Collections.emptyMap();
        } else {
            decisionMap = new HashMap<>(decisionProperties.size());
            for (DecisionConfig statusDecision : decisionProperties) {
                decisionMap.put(key(statusDecision.getPrefix(), statusDecision.getStatus()), statusDecision.getTp());
            }
        }
    }

    /**
     * @param prefix 决策前缀
     * @param status 结果状态
     * @return 未配置决策时返回默认决策
     */
    public TiePointer decide(String prefix, TieStatus status) {
        // The key joins the prefix, an underscore and the status's string form. If no entry
        // exists, SUCCESS gives NEXT, EXCLUSION gives CONTINUE and any other status gives ERROR.
        TiePointer tp = decisionMap.get(key(prefix, status));
        if (tp == null) {
            return defaultDecision(status);
        }
        return tp;
    }

    protected TiePointer defaultDecision(TieStatus status) {
        switch (status) {
            case SUCCESS:
                return TiePointer.NEXT;
            case EXCLUSION:
                return TiePointer.CONTINUE;
            default:
                return TiePointer.ERROR;
        }
    }


    private String key(String prefix, TieStatus status) {
        return prefix + "_" + status;
    }
}
