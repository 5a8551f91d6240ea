// Stand-in for the Cosmic SDK event of TimeCutMatchExtPlugin: one time-cut condition and the match result an extension sets.
package kd.sdk.wtc.wtes.business.timecut;

import kd.sdk.wtc.wtbs.common.access.ConditionDtoExt;
import kd.sdk.wtc.wtbs.common.enums.RefDateType;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;

public class OnTimeCutMatchEvent {
    private final TieContextExt tieContext;
    private final RefDateType refDateType;
    private final ConditionDtoExt condition;
    private final WTCDateRangeSource dateRangeSource;
    private Boolean result;

    public OnTimeCutMatchEvent(TieContextExt tieContext, RefDateType refDateType, ConditionDtoExt condition,
                               WTCDateRangeSource dateRangeSource) {
        this.tieContext = tieContext;
        this.refDateType = refDateType;
        this.condition = condition;
        this.dateRangeSource = dateRangeSource;
    }

    public TieContextExt getTieContext() { return tieContext; }
    public RefDateType getRefDateType() { return refDateType; }
    public ConditionDtoExt getCondition() { return condition; }
    public WTCDateRangeSource getDateRangeSource() { return dateRangeSource; }
    public Boolean getResult() { return result; }
    public void setResult(Boolean result) { this.result = result; }
}
