// Stand-in for the Cosmic SDK interface AfterExecBusinessTripParam: the parameters of a calculation step handed to extensions.
package kd.sdk.wtc.wtes.business.tie.exexutor.tvl;

import kd.sdk.wtc.wtes.business.tie.exexutor.common.AfterExecDailyChainParam;
import kd.sdk.wtc.wtes.business.tie.model.tvl.TravelRuleExt;

public interface AfterExecBusinessTripParam extends AfterExecDailyChainParam {
    TravelRuleExt getExRuleExt();
}
