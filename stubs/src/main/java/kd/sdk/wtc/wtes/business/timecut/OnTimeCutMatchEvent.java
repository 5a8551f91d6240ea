// Stand-in for the Cosmic SDK event of TimeCutMatchExtPlugin: one time-cut condition and the match result an extension sets.
package kd.sdk.wtc.wtes.business.timecut;

import kd.sdk.wtc.wtbs.common.access.ConditionDtoExt;
import kd.sdk.wtc.wtbs.common.enums.RefDateType;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;

public class OnTimeCutMatchEvent {
    private Boolean result;

    public OnTimeCutMatchEvent(TieContextExt tieContext, RefDateType refDateType, ConditionDtoExt condition,
                               WTCDateRangeSource dateRangeSource) {
    }

    public Boolean getResult() { return result; }
}
