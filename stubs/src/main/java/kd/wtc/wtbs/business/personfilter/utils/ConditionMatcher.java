// Part of the WTC condition-matching stand-in (kd.wtc.wtbs): compares a value with a condition line and evaluates the and/or expression joining the lines.
package kd.wtc.wtbs.business.personfilter.utils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Operators: "==" (also "=", "eq", "equal", "equals"), "!=" ("<>", "ne", "not_equal"), "in", "not_in" ("notin"),
 * "is_null" ("isnull", "is_empty"), "is_not_null" ("isnotnull", "is_not_empty"), ">", ">=", "<", "<=",
 * "like" ("contains"), "not_like" ("not_contains"). Expected values of in / not_in are comma separated. An actual
 * value that is a collection matches when one element matches (for the negative operators: when none matches the
 * positive one). References compare by id, numbers numerically, dates by instant, everything else as text.
 */
public final class ConditionMatcher {

    private ConditionMatcher() {
    }

    public static boolean match(Object actual, String operator, String expected) {
        String op = operator == null ? "==" : operator.trim().toLowerCase();
        switch (op) {
            case "!=":
            case "<>":
            case "ne":
            case "not_equal":
            case "notequal":
                return !match(actual, "==", expected);
            case "not_in":
            case "notin":
                return !match(actual, "in", expected);
            case "not_like":
            case "not_contains":
                return !match(actual, "like", expected);
            case "is_null":
            case "isnull":
            case "is_empty":
                return isEmpty(actual);
            case "is_not_null":
            case "isnotnull":
            case "is_not_empty":
                return !isEmpty(actual);
            default:
                break;
        }
        List<Object> values = flatten(actual);
        if (values.isEmpty()) {
            values.add(null);
        }
        for (Object v : values) {
            if (matchOne(v, op, expected)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchOne(Object actual, String op, String expected) {
        switch (op) {
            case "in":
                for (String e : split(expected)) {
                    if (equal(actual, e)) {
                        return true;
                    }
                }
                return false;
            case "like":
            case "contains":
                return actual != null && expected != null && text(actual).contains(expected.trim());
            case ">":
                return compare(actual, expected) > 0 && actual != null;
            case ">=":
                return actual != null && compare(actual, expected) >= 0;
            case "<":
                return actual != null && compare(actual, expected) < 0;
            case "<=":
                return actual != null && compare(actual, expected) <= 0;
            default:
                return equal(actual, expected);
        }
    }

    public static List<String> split(String expected) {
        List<String> list = new ArrayList<>(4);
        if (expected == null) {
            return list;
        }
        String s = expected.trim();
        if (s.startsWith("[") && s.endsWith("]")) {
            s = s.substring(1, s.length() - 1);
        }
        for (String p : s.split(",")) {
            String t = p.trim();
            if (t.length() > 1 && t.startsWith("\"") && t.endsWith("\"")) {
                t = t.substring(1, t.length() - 1);
            }
            if (!t.isEmpty()) {
                list.add(t);
            }
        }
        return list;
    }

    public static boolean equal(Object actual, String expected) {
        if (actual == null || (actual instanceof String && ((String) actual).isEmpty())) {
            return expected == null || expected.trim().isEmpty();
        }
        if (expected == null) {
            return false;
        }
        String e = expected.trim();
        BigDecimal a = number(actual);
        BigDecimal b = number(e);
        if (a != null && b != null) {
            return a.compareTo(b) == 0;
        }
        if (actual instanceof Boolean) {
            return ((Boolean) actual) ? ("true".equalsIgnoreCase(e) || "1".equals(e)) : ("false".equalsIgnoreCase(e) || "0".equals(e));
        }
        Long t = time(actual);
        Long u = time(e);
        if (t != null && u != null) {
            return t.equals(u);
        }
        return text(actual).equals(e);
    }

    /** Compares actual with expected: numerically, by time, else as text. */
    public static int compare(Object actual, String expected) {
        if (actual == null || expected == null) {
            return actual == null ? (expected == null ? 0 : -1) : 1;
        }
        BigDecimal a = number(actual);
        BigDecimal b = number(expected.trim());
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        Long t = time(actual);
        Long u = time(expected.trim());
        if (t != null && u != null) {
            return t.compareTo(u);
        }
        return text(actual).compareTo(expected.trim());
    }

    public static boolean isEmpty(Object actual) {
        if (actual == null) {
            return true;
        }
        if (actual instanceof String) {
            return ((String) actual).trim().isEmpty();
        }
        if (actual instanceof Collection) {
            return ((Collection<?>) actual).isEmpty();
        }
        if (actual instanceof DynamicObject) {
            Object pk = ((DynamicObject) actual).getPkValue();
            return pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0L);
        }
        if (actual.getClass().isArray()) {
            return java.lang.reflect.Array.getLength(actual) == 0;
        }
        return false;
    }

    private static List<Object> flatten(Object actual) {
        List<Object> list = new ArrayList<>(2);
        if (actual instanceof Collection) {
            for (Object o : (Collection<?>) actual) {
                list.addAll(flatten(o));
            }
        } else if (actual instanceof Object[]) {
            for (Object o : (Object[]) actual) {
                list.addAll(flatten(o));
            }
        } else if (actual instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) actual;
            if (d.containsProperty("fbasedataid") && !d.containsProperty("id")) {
                list.add(plain(d.get("fbasedataid")));
            } else {
                list.add(plain(d));
            }
        } else if (actual != null) {
            list.add(plain(actual));
        }
        return list;
    }

    /** A reference as its id, an enum as its name, other values unchanged. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v;
    }

    private static String text(Object v) {
        Object p = plain(v);
        return p == null ? "" : String.valueOf(p).trim();
    }

    private static BigDecimal number(Object v) {
        Object p = plain(v);
        if (p instanceof BigDecimal) {
            return (BigDecimal) p;
        }
        if (p instanceof Number) {
            return new BigDecimal(p.toString());
        }
        if (p instanceof String) {
            String s = ((String) p).trim();
            if (s.matches("[-+]?\\d+(\\.\\d+)?")) {
                return new BigDecimal(s);
            }
        }
        return null;
    }

    private static Long time(Object v) {
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof LocalDate) {
            return ((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        if (v instanceof LocalDateTime) {
            return ((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            try {
                if (s.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    return time(LocalDate.parse(s));
                }
                if (s.matches("\\d{4}-\\d{2}-\\d{2}[ T]\\d{2}:\\d{2}(:\\d{2})?")) {
                    String iso = s.replace(' ', 'T');
                    return time(LocalDateTime.parse(iso.length() == 16 ? iso + ":00" : iso));
                }
            } catch (RuntimeException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Evaluates "a and (b or c)" over the named results ("and"/"&"/"&&", "or"/"|"/"||", "not"/"!", parentheses;
     * case-insensitive). An unknown name is false. A blank expression is the "and" of all results (true when none).
     */
    public static boolean evaluate(String expression, Map<String, Boolean> results) {
        if (expression == null || expression.trim().isEmpty()) {
            for (Boolean b : results.values()) {
                if (!Boolean.TRUE.equals(b)) {
                    return false;
                }
            }
            return true;
        }
        List<String> tokens = tokenize(expression);
        int[] pos = {0};
        boolean value = parseOr(tokens, pos, results);
        return value;
    }

    private static List<String> tokenize(String expression) {
        List<String> tokens = new ArrayList<>(16);
        StringBuilder cur = new StringBuilder();
        for (char ch : expression.toCharArray()) {
            if (ch == '(' || ch == ')' || Character.isWhitespace(ch) || ch == '&' || ch == '|' || ch == '!') {
                if (cur.length() > 0) {
                    tokens.add(cur.toString());
                    cur.setLength(0);
                }
                if (ch == '(' || ch == ')') {
                    tokens.add(String.valueOf(ch));
                } else if (ch == '&') {
                    if (tokens.isEmpty() || !"and".equals(tokens.get(tokens.size() - 1))) {
                        tokens.add("and");
                    }
                } else if (ch == '|') {
                    if (tokens.isEmpty() || !"or".equals(tokens.get(tokens.size() - 1))) {
                        tokens.add("or");
                    }
                } else if (ch == '!') {
                    tokens.add("not");
                }
            } else {
                cur.append(ch);
            }
        }
        if (cur.length() > 0) {
            tokens.add(cur.toString());
        }
        List<String> norm = new ArrayList<>(tokens.size());
        for (String t : tokens) {
            String l = t.toLowerCase();
            norm.add(Arrays.asList("and", "or", "not").contains(l) ? l : t);
        }
        return norm;
    }

    private static boolean parseOr(List<String> t, int[] pos, Map<String, Boolean> r) {
        boolean v = parseAnd(t, pos, r);
        while (pos[0] < t.size() && "or".equals(t.get(pos[0]))) {
            pos[0]++;
            boolean w = parseAnd(t, pos, r);
            v = v || w;
        }
        return v;
    }

    private static boolean parseAnd(List<String> t, int[] pos, Map<String, Boolean> r) {
        boolean v = parseUnary(t, pos, r);
        while (pos[0] < t.size() && "and".equals(t.get(pos[0]))) {
            pos[0]++;
            boolean w = parseUnary(t, pos, r);
            v = v && w;
        }
        return v;
    }

    private static boolean parseUnary(List<String> t, int[] pos, Map<String, Boolean> r) {
        if (pos[0] >= t.size()) {
            return false;
        }
        String tok = t.get(pos[0]++);
        if ("not".equals(tok)) {
            return !parseUnary(t, pos, r);
        }
        if ("(".equals(tok)) {
            boolean v = parseOr(t, pos, r);
            if (pos[0] < t.size() && ")".equals(t.get(pos[0]))) {
                pos[0]++;
            }
            return v;
        }
        Boolean b = r.get(tok);
        if (b == null) {
            for (Map.Entry<String, Boolean> e : r.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(tok)) {
                    b = e.getValue();
                    break;
                }
            }
        }
        if (b == null && ("1".equals(tok) || "true".equalsIgnoreCase(tok))) {
            return true;
        }
        return Boolean.TRUE.equals(b);
    }
}
