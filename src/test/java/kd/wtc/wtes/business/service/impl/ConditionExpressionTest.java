package kd.wtc.wtes.business.service.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.wtc.wtes.business.model.util.ParserUtil;

/**
 * The condition expressions the attendance calculation's increase/decrease rules (IncrDecrEvaluator) and data sources are filtered by:
 * "and" binds before "or", so a false "and" term leaves the "or" alternative open.
 */
class ConditionExpressionTest {

    @Test
    void aFalseAndTermLeavesTheOrAlternativeOpen() throws Exception {
        // "0&1|1" is true only as (0&1)|1. Read as 0&(1|1) it would be false, so this pins the
        // precedence.
        assertTrue(DateRangeServiceImpl.get("0&1|1"));
        assertTrue(new AccessServiceImpl().get("0&1|1"));
        // Both "and" terms are false, yet 5 > 4 after "or" decides the result.
        assertTrue(new ParserUtil().calculate("0 > 1 and 2 > 3 or 5 > 4", null));
        assertFalse(new ParserUtil().calculate("0 > 1 and 2 > 3 or 5 > 6", null));
    }

    /** The limit conditions' operators, written in either case. */
    @Test
    void limitConditionsCompareWithEveryOperator() throws Exception {
        // Upper-case AND/OR and the operators != and >= must parse like their lower-case forms.
        assertTrue(new ParserUtil().calculate("1 != 2 AND 3 >= 3", null));
        assertFalse(new ParserUtil().calculate("1 != 1 OR 3 < 3", null));
    }
}
