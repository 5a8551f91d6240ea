package kd.wtc.wtes.business.quota.datanode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.quota.model.QuotaAttItemInstance;
import kd.wtc.wtes.business.quota.model.QuotaAttItemType;

/**
 * A quota value copied by an evaluator, which then replaces the copy's evaluation rules (as the departure carry-over does):
 * the original value keeps its own rules.
 */
class QuotaAttItemValueTest {

    @Test
    void aCopyReplacesItsOwnEvaluationRulesOnly() {
        QuotaAttItemInstance instance = new QuotaAttItemInstance(931000L, AttItemSpec.withNonTimeSeq(8903L, "QT_USABLE").build(),
                BigDecimal.ONE, null, QuotaAttItemType.AVAILABLE, null, 6101L, null, 3, " ");
        QuotaAttItemValue value = QuotaAttItemValue.builder().attItemInstance(instance)
                .evaluationRule(EvaluationRuleModel.of(5401L, "wtp_qtuseconfig")).build();

        QuotaAttItemValue copy = value.clone();
        copy.getEvaluationRule().clear();
        copy.setEvaluationRule(EvaluationRuleModel.of(5801L, "wtp_qtcarrydown"));

        assertEquals(Collections.singletonList("wtp_qtuseconfig"),
                value.getEvaluationRule().stream().map(EvaluationRuleModel::getRuleSourceNumber).collect(Collectors.toList()));
    }
}
