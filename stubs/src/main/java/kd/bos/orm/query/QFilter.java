// Stand-in for the Cosmic platform's ORM filter (kd.bos.orm.query): property/operator/value conditions evaluated by the in-memory store.
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * A condition "property cp value" plus and/or-chained filters. and()/or() change this filter and return it (callers
 * chain without re-assigning). Evaluation: this condition first, then each chained filter left to right (AND/OR).
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;

    /** A chained filter with its logic ("AND" / "OR"). */
    public static final class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public boolean isAnd() {
            return "AND".equals(op);
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = Collections.synchronizedList(new ArrayList<QFilterNest>());

    public QFilter(String property, String cp, Object value) {
        this.property = property == null ? null : property.trim();
        this.cp = cp == null ? "=" : cp.trim().toLowerCase().replaceAll("\\s+", " ");
        this.value = value;
    }

    /** A filter every row matches. */
    public static QFilter all() {
        return new QFilter("1", "=", 1);
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The chained filters (in order). */
    public List<QFilterNest> getNests(boolean includeChildren) {
        synchronized (nests) {
            return new ArrayList<>(nests);
        }
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("AND", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("OR", filter));
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (!QCP.is_null.equals(cp) && !QCP.is_notnull.equals(cp)) {
            sb.append(' ').append(valueText(value));
        }
        List<QFilterNest> ns = getNests(true);
        if (ns.isEmpty()) {
            return sb.toString();
        }
        StringBuilder all = new StringBuilder("(").append(sb).append(')');
        for (QFilterNest n : ns) {
            all.append(' ').append(n.op).append(" (").append(n.filter.toString()).append(')');
        }
        return all.toString();
    }

    private static String valueText(Object v) {
        if (v == null) {
            return "null";
        }
        if (v instanceof Collection || v.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("(");
            Iterator<?> it;
            if (v instanceof Collection) {
                it = ((Collection<?>) v).iterator();
            } else {
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < Array.getLength(v); i++) {
                    l.add(Array.get(v, i));
                }
                it = l.iterator();
            }
            boolean first = true;
            while (it.hasNext()) {
                if (!first) {
                    sb.append(',');
                }
                sb.append(valueText(it.next()));
                first = false;
            }
            return sb.append(')').toString();
        }
        if (v instanceof String) {
            return "'" + v + "'";
        }
        if (v instanceof Date) {
            return "'" + new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        }
        return String.valueOf(v);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QFilter && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
