/*
 * Holds the localized message reported when a decision fails for an executor; {0}, {1} and {2} are
 * filled with the failing item, the executor name and its status.
 */
package kd.wtc.wtes.business.core.chain;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

public interface TieChainKDStrings {
    MultiLangEnumBridge TIE_DECISION_DECIDE_ERR = new MultiLangEnumBridge("决策器判定{0}计算出错，当前执行器名称={1}，状态={2}。", "TieChainKDStrings_0", "wtc-wtes-business");
}
