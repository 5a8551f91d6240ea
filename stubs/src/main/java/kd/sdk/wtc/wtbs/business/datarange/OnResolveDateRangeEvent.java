// Stand-in for the Cosmic SDK event of DateRangeRuleExpPlugin: the condition to resolve and the result an extension sets.
package kd.sdk.wtc.wtbs.business.datarange;

import kd.sdk.wtc.wtbs.common.access.ConditionDtoExt;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.model.timebucket.TimeBucketExt;

public class OnResolveDateRangeEvent {
    private Boolean result;

    public OnResolveDateRangeEvent(TieContextExt tieContext, TimeBucketExt timeBucket, ConditionDtoExt condition,
                                   WTCDateRangeSource dateRangeSource) {
    }

    public Boolean getResult() { return result; }
}
