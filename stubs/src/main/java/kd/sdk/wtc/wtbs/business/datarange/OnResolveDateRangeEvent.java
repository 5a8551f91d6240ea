// Stand-in for the Cosmic SDK event of DateRangeRuleExpPlugin: the condition to resolve and the result an extension sets.
package kd.sdk.wtc.wtbs.business.datarange;

import kd.sdk.wtc.wtbs.common.access.ConditionDtoExt;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;

public class OnResolveDateRangeEvent {
    private final TieContextExt tieContext;
    private final TimeBucketExt timeBucket;
    private final ConditionDtoExt condition;
    private final WTCDateRangeSource dateRangeSource;
    private Boolean result;

    public OnResolveDateRangeEvent(TieContextExt tieContext, TimeBucketExt timeBucket, ConditionDtoExt condition,
                                   WTCDateRangeSource dateRangeSource) {
        this.tieContext = tieContext;
        this.timeBucket = timeBucket;
        this.condition = condition;
        this.dateRangeSource = dateRangeSource;
    }

    public TieContextExt getTieContext() { return tieContext; }
    public TimeBucketExt getTimeBucket() { return timeBucket; }
    public ConditionDtoExt getCondition() { return condition; }
    public WTCDateRangeSource getDateRangeSource() { return dateRangeSource; }
    public Boolean getResult() { return result; }
    public void setResult(Boolean result) { this.result = result; }
}
