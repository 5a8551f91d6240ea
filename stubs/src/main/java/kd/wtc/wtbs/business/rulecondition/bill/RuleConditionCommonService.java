// Stand-in for the WTC rule-condition service (kd.wtc.wtbs): judges a condition line whose value comes from a retrieval item.
package kd.wtc.wtbs.business.rulecondition.bill;

import java.util.Map;

import kd.wtc.wtbs.business.daterange.access.ConditionDto;
import kd.wtc.wtbs.business.personfilter.utils.ConditionMatcher;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;

public final class RuleConditionCommonService {

    private RuleConditionCommonService() {
    }

    /**
     * Reads the line's retrieval item (its unique code) from the retrieved dimension, compares it with the line's
     * operator and value and puts the outcome under the line's name. Without a dimension the line is false.
     */
    public static void configItemRetrieval(ConditionDto conditionDto, Map<String, Boolean> matchResult, RuleConditionValues retrievalDimension) {
        if (conditionDto == null || matchResult == null) {
            return;
        }
        String key = conditionDto.getName() != null ? conditionDto.getName()
                : String.valueOf(conditionDto.getIndex());
        if (retrievalDimension == null) {
            matchResult.put(key, Boolean.FALSE);
            return;
        }
        Object actual = retrievalDimension.getValue(conditionDto.getUniqueCode());
        matchResult.put(key, ConditionMatcher.match(actual, conditionDto.getOperators(), conditionDto.getValue()));
    }
}
