package kd.wtc.wtes.business.service.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.wtc.wtes.business.executor.rlex.ExCalHelper;
import kd.wtc.wtes.business.model.util.ParserUtil;

/**
 * The condition expressions the attendance calculation's increase/decrease rules (IncrDecrEvaluator), exception rules and data sources are filtered by:
 * "and" binds before "or", so a false "and" term leaves the "or" alternative open.
 */
class ConditionExpressionTest {

    @Test
    void aFalseAndTermLeavesTheOrAlternativeOpen() throws Exception {
        assertTrue(DateRangeServiceImpl.get("0&1|1"));
        assertTrue(new AccessServiceImpl().get("0&1|1"));
        assertTrue(new ParserUtil().calculate("0 > 1 and 2 > 3 or 5 > 4", null));
        assertFalse(new ParserUtil().calculate("0 > 1 and 2 > 3 or 5 > 6", null));
    }

    /** The limit conditions' operators, written in either case. */
    @Test
    void limitConditionsCompareWithEveryOperator() throws Exception {
        assertTrue(new ParserUtil().calculate("1 != 2 AND 3 >= 3", null));
        assertFalse(new ParserUtil().calculate("1 != 1 OR 3 < 3", null));
    }

    /** An exception rule's filter (ExCalHelper) on a field the person has no value for: that comparison fails, the rest is evaluated. */
    @Test
    void aFilterRowWithoutAValueIsAFalseComparison() throws Exception {
        String filter = "{\"filterRow\": [{\"fieldName\": \"org\", \"compareType\": \"105\", \"value\": [{\"value\": \"7\"}], \"logic\": \"%s\"},"
                + " {\"fieldName\": \"post\", \"compareType\": \"105\", \"value\": [{\"value\": \"8\"}]}]}";
        assertTrue(new ParserUtil().calculate(ExCalHelper.conditionParse(ExCalHelper.parseCondition(String.format(filter, "1")),
                Collections.singletonMap("org", "7")).toString(), null));
        assertFalse(new ParserUtil().calculate(ExCalHelper.conditionParse(ExCalHelper.parseCondition(String.format(filter, "0")),
                Collections.singletonMap("org", "7")).toString(), null));
    }
}
