// Stand-in for the WTC condition judge (kd.wtc.wtbs): matches rows of named values against a rule condition.
package kd.wtc.wtbs.business.personfilter.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ext.hr.ruleengine.infos.ConditionInfo;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;

/**
 * Each data row (id -> field values) is matched line by line (see ConditionMatcher) and the lines are joined by the
 * condition's expression. The result lists the matching row ids (matched when there is one).
 * judge looks a line's param up as written, without a trailing ".id", and by its last segment;
 * judgeOriginalParam uses the param as written only.
 */
public final class JudgeConditionService {

    private JudgeConditionService() {
    }

    public static JudgeResult judge(Map<Long, Map<String, Object>> dataMap, RuleConditionInfo condition) {
        return judge(dataMap, condition, false);
    }

    public static JudgeResult judgeOriginalParam(Map<Long, Map<String, Object>> dataMap, RuleConditionInfo condition) {
        return judge(dataMap, condition, true);
    }

    private static JudgeResult judge(Map<Long, Map<String, Object>> dataMap, RuleConditionInfo condition, boolean original) {
        List<Long> matched = new ArrayList<>(4);
        if (dataMap != null) {
            for (Map.Entry<Long, Map<String, Object>> row : dataMap.entrySet()) {
                if (matchRow(row.getValue(), condition, original)) {
                    matched.add(row.getKey());
                }
            }
        }
        return new JudgeResult(matched);
    }

    public static boolean matchRow(Map<String, Object> row, RuleConditionInfo condition, boolean original) {
        if (condition == null || condition.getConditionList() == null || condition.getConditionList().isEmpty()) {
            return true;
        }
        Map<String, Boolean> results = new LinkedHashMap<>(8);
        int i = 0;
        for (ConditionInfo line : condition.getConditionList()) {
            i++;
            Object actual = lookup(row, line.getParam(), original);
            boolean ok = ConditionMatcher.match(actual, line.getOperators(), line.getValue());
            results.put(key(line, i), ok);
            if (line.getIndex() != null) {
                results.putIfAbsent(String.valueOf(line.getIndex()), ok);
            }
        }
        return ConditionMatcher.evaluate(condition.getConditionExpression(), results);
    }

    private static String key(ConditionInfo line, int position) {
        if (line.getName() != null && !line.getName().trim().isEmpty()) {
            return line.getName().trim();
        }
        return line.getIndex() != null ? String.valueOf(line.getIndex()) : String.valueOf(position);
    }

    /** The row's value for a condition param. */
    public static Object lookup(Map<String, Object> row, String param, boolean original) {
        if (row == null || param == null) {
            return null;
        }
        if (row.containsKey(param) || original) {
            return row.get(param);
        }
        String p = param.endsWith(".id") ? param.substring(0, param.length() - 3) : param;
        if (row.containsKey(p)) {
            return row.get(p);
        }
        String last = p.substring(p.lastIndexOf('.') + 1);
        if (row.containsKey(last)) {
            return row.get(last);
        }
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getKey() != null && (e.getKey().equalsIgnoreCase(p) || e.getKey().equalsIgnoreCase(last))) {
                return e.getValue();
            }
        }
        return null;
    }
}
