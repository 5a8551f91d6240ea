// Stand-in for the WTC base module's rule-condition matcher (kd.wtc.wtbs.business.match): parses the rule's condition
// JSON (RuleConditionInfo) and judges it against each row through JudgeConditionService, keyed by the row's id.
package kd.wtc.wtbs.business.match;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;

public class WTCMatchingUtils {

    /**
     * Judges the condition (a RuleConditionInfo as JSON) against every row. Each row becomes one entry of the data map,
     * keyed by its "id": its properties by name, a reference as its id; entry collections are left out (the judge
     * finds a param such as "org.id" or "attfile.org" by its name without ".id" and by its last segment).
     * getAllMatched() of the result lists the ids of the rows that satisfy the condition.
     */
    public static JudgeResult matchDataBySingleCondition(List<DynamicObject> rows, String conditions) {
        RuleConditionInfo condition = SerializationUtils.fromJsonString(conditions, RuleConditionInfo.class);
        LinkedHashMap<Long, Map<String, Object>> dataMap = new LinkedHashMap<>();
        if (rows != null) {
            for (DynamicObject row : rows) {
                if (row != null) {
                    dataMap.put(row.getLong("id"), toParamMap(row));
                }
            }
        }
        return JudgeConditionService.judge(dataMap, condition);
    }

    private static Map<String, Object> toParamMap(DynamicObject row) {
        Map<String, Object> param = new LinkedHashMap<>();
        for (String name : row.propertyNames()) {
            Object value = row.get(name);
            if (value instanceof Collection) {
                continue;
            }
            // a reference counts as its id, like the references the count-message rows hold as plain ids
            param.put(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
        }
        return param;
    }
}
