// Stand-in internal: evaluation of QFilter conditions on stored rows of the in-memory entity store.
package kd.bos.orm.datastore;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Compiled filters (all top-level filters must hold). A condition holds when any value its path yields satisfies it
 * (paths through entry collections yield one value per entry unless the flat query bound the entry). Operators:
 * = == != <> > >= < <= in, not in, like, not like, ftlike, match, is null, is not null. Values: single values,
 * collections, arrays. Numbers compare numerically across types and with numeric text, dates across Date / LocalDate /
 * LocalDateTime / date text, booleans with 0/1. A missing value counts as the column default (0, blank, false) for =,
 * !=, in, not in, and as 0 for comparisons with numbers.
 */
final class FilterEval {
    private static final class Node {
        String prop;
        String[] segs;
        boolean constant;
        Object constValue;
        String cp;
        Object value;
        Set<String> inKeys;
        boolean inHasDefault;
        Pattern like;
        final List<Node> nests = new ArrayList<>();
        final List<Boolean> nestAnd = new ArrayList<>();
    }

    private final EntityStore st;
    private final List<Node> nodes = new ArrayList<>();
    private final List<QFilter> sources = new ArrayList<>();

    FilterEval(EntityStore st, QFilter[] filters) {
        this.st = st;
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null) {
                    nodes.add(compile(f));
                    sources.add(f);
                }
            }
        }
    }

    boolean isEmpty() {
        return nodes.isEmpty();
    }

    private static boolean isMulti(Object v) {
        return v instanceof Collection || (v != null && v.getClass().isArray());
    }

    static List<Object> elements(Object v) {
        if (v == null) {
            return Collections.emptyList();
        }
        if (v instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) v);
        }
        if (v.getClass().isArray()) {
            int n = Array.getLength(v);
            List<Object> out = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                out.add(Array.get(v, i));
            }
            return out;
        }
        return Collections.singletonList(v);
    }

    private static Node compile(QFilter f) {
        Node n = new Node();
        n.prop = f.getProperty() == null ? "" : f.getProperty().trim();
        n.cp = f.getCP();
        n.value = f.getValue();
        if (n.prop.matches("-?\\d+(\\.\\d+)?")) {
            n.constant = true;
            n.constValue = n.prop;
        } else if (n.prop.length() >= 2 && n.prop.startsWith("'") && n.prop.endsWith("'")) {
            n.constant = true;
            n.constValue = n.prop.substring(1, n.prop.length() - 1);
        } else {
            n.segs = Paths.split(n.prop);
        }
        String cp = n.cp;
        boolean setOp = "in".equals(cp) || "not in".equals(cp)
                || (("=".equals(cp) || "==".equals(cp) || "!=".equals(cp) || "<>".equals(cp)) && isMulti(n.value));
        if (setOp) {
            n.inKeys = new HashSet<>();
            for (Object e : elements(n.value)) {
                String k = Values.canonicalKey(e);
                if (k != null) {
                    n.inKeys.add(k);
                }
            }
            n.inHasDefault = n.inKeys.contains("N:0") || n.inKeys.contains("S:");
        }
        if ("like".equals(cp) || "not like".equals(cp) || "ftlike".equals(cp) || "match".equals(cp)) {
            String pat = n.value == null ? "" : Values.toStr(n.value);
            if (("ftlike".equals(cp) || "match".equals(cp)) && !pat.contains("%")) {
                pat = "%" + pat + "%";
            }
            n.like = likePattern(pat);
        }
        for (QFilter.QFilterNest nest : f.getNests(true)) {
            n.nests.add(compile(nest.getFilter()));
            n.nestAnd.add(nest.isAnd());
        }
        return n;
    }

    static Pattern likePattern(String pat) {
        StringBuilder sb = new StringBuilder();
        for (char c : pat.toCharArray()) {
            if (c == '%') {
                sb.append(".*");
            } else if (c == '_') {
                sb.append('.');
            } else {
                sb.append(Pattern.quote(String.valueOf(c)));
            }
        }
        // Like, ftlike and match always ignore case in this stub, and % and _ can't be escaped; a
        // database's LIKE follows its collation for case.
        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    /** Ids a top-level "id = x" / "id in (...)" condition allows, or null when there is none. */
    List<Object> idCandidates() {
        for (Node n : nodes) {
            if (!n.constant && n.nests.isEmpty() && n.segs.length == 1 && "id".equals(n.segs[0])
                    && ("=".equals(n.cp) || "==".equals(n.cp) || "in".equals(n.cp))) {
                List<Object> ids = new ArrayList<>();
                for (Object e : elements(n.value)) {
                    Object k = Values.normalizeId(e);
                    if (k != null) {
                        ids.add(k);
                    }
                }
                return ids;
            }
        }
        return null;
    }

    boolean matches(DynamicObject row, Map<String, Object> binding) {
        for (Node n : nodes) {
            if (!eval(n, row, binding)) {
                return false;
            }
        }
        return true;
    }

    private boolean eval(Node n, DynamicObject row, Map<String, Object> binding) {
        boolean r = cond(n, row, binding);
        for (int i = 0; i < n.nests.size(); i++) {
            Node next = n.nests.get(i);
            if (n.nestAnd.get(i)) {
                r = r && eval(next, row, binding);
            } else {
                r = r || eval(next, row, binding);
            }
        }
        return r;
    }

    private boolean cond(Node n, DynamicObject row, Map<String, Object> binding) {
        List<Object> vals;
        if (n.constant) {
            vals = Collections.singletonList(n.constValue);
        } else {
            vals = Paths.walk(st, row, n.segs, binding);
            if (vals.isEmpty()) {
                vals = Collections.singletonList(null);
            }
        }
        for (Object v : vals) {
            if (v instanceof Collection && !(v instanceof kd.bos.dataentity.entity.DynamicObjectCollection)) {
                // a stored list of plain values: any element may match
                for (Object e : (Collection<?>) v) {
                    if (test(n, e)) {
                        return true;
                    }
                }
                continue;
            }
            if (test(n, v)) {
                return true;
            }
        }
        return false;
    }

    private boolean inTest(Node n, Object v) {
        String k = Values.canonicalKey(v);
        if (k == null || "N:0".equals(k) || "S:".equals(k)) {
            if (n.inHasDefault) {
                return true;
            }
        }
        return k != null && n.inKeys.contains(k);
    }

    private boolean test(Node n, Object v) {
        v = Values.plain(v);
        String cp = n.cp;
        switch (cp) {
            case "=":
            case "==":
                return n.inKeys != null ? inTest(n, v) : Values.looseEquals(v, n.value);
            case "!=":
            case "<>":
                return n.inKeys != null ? !inTest(n, v) : !Values.looseEquals(v, n.value);
            case "in":
                return inTest(n, v);
            case "not in":
                return !inTest(n, v);
            case ">":
            case ">=":
            case "<":
            case "<=":
                return compareTest(cp, v, n.value);
            case "like":
            case "ftlike":
            case "match":
                return v != null && n.like.matcher(Values.toStr(v)).matches();
            case "not like":
                return v == null || !n.like.matcher(Values.toStr(v)).matches();
            case "is null":
                return v == null;
            case "is not null":
                return v != null;
            default:
                throw new IllegalArgumentException("QFilter operator not supported by the in-memory store: " + cp
                        + " (" + n.prop + ")");
        }
    }

    private static boolean compareTest(String cp, Object v, Object want) {
        Object w = Values.plain(want);
        if (w == null) {
            return false;
        }
        if (v == null) {
            if (w instanceof Number || (w instanceof String && ((String) w).trim().matches("-?\\d+(\\.\\d+)?"))) {
                v = 0L;
            } else {
                return false;
            }
        }
        Integer c = Values.compare(v, w);
        if (c == null) {
            return false;
        }
        switch (cp) {
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            default:
                return c <= 0;
        }
    }
}
