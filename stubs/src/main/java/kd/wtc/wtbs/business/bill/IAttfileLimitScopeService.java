// Stand-in for the WTC limit-scope service interface (kd.wtc.wtbs): does an attendance-file version fall in a rule's "limit scope" condition.
package kd.wtc.wtbs.business.bill;

import java.util.Collection;
import java.util.Map;

import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.util.ext.LimitConditionExpBundle;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;

public interface IAttfileLimitScopeService {

    Map<Long, AttfileLimitScope> queryAttfileVersionInfo(Collection<Long> attFileVids, Collection<Long> attPersonIds);

    boolean matchLimit(AttfileLimitScope limitScope, String limitJson);

    boolean matchLimit(AttfileLimitScope limitScope, String limitJson, LimitConditionExpBundle bundle);

    boolean matchLimit(AttfileLimitScope limitScope, String limitJson, LimitConditionExpBundle bundle, RuleConditionValues retrievalDimension);
}
