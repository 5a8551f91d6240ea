// Stand-in internal: flat (joined) queries of the in-memory entity store, as QueryServiceHelper.query returns them.
package kd.bos.orm.datastore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * Rows: every stored row matching the filters, times one binding per entry of each collection the select / order
 * fields pass through (an empty collection gives one row with nulls); filters through a bound collection are checked
 * on the bound entry. Values: references as their id, multi-language text as its text; keys: the select fields as
 * written ("a.b as c" and "a.b c" give key c).
 */
final class FlatQuery {
    private static final Pattern AS = Pattern.compile("^(\\S+?)\\s+(?:as\\s+)?(\\S+)$", Pattern.CASE_INSENSITIVE);

    private static final class Sel {
        final String path;
        final String key;
        final String[] segs;

        Sel(String path, String key) {
            this.path = path;
            this.key = key;
            this.segs = Paths.split(path);
        }
    }

    private final String entity;
    private final List<String> names = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    private FlatQuery(String entity) {
        this.entity = entity;
    }

    private static List<Sel> parseSelect(String select) {
        List<Sel> out = new ArrayList<>();
        if (select == null) {
            return null;
        }
        int depth = 0;
        StringBuilder cur = new StringBuilder();
        List<String> parts = new ArrayList<>();
        for (char c : select.toCharArray()) {
            if (c == '(') {
                depth++;
            } else if (c == ')') {
                depth--;
            }
            if (c == ',' && depth == 0) {
                parts.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        parts.add(cur.toString());
        for (String part : parts) {
            String s = part.trim();
            if (s.isEmpty()) {
                continue;
            }
            if ("*".equals(s)) {
                return null;
            }
            Matcher m = AS.matcher(s);
            if (m.matches()) {
                out.add(new Sel(m.group(1).trim(), m.group(2).trim()));
            } else {
                out.add(new Sel(s, s));
            }
        }
        return out.isEmpty() ? null : out;
    }

    /** Value of a flat column: rows as their id (multi-select rows as the base-data id), texts as text. */
    static Object project(Object v) {
        if (v instanceof DynamicObject) {
            Map<String, Object> raw = ((DynamicObject) v).rawValues();
            if ((raw.containsKey("fbasedataid") || raw.containsKey("fbasedataid_id"))
                    && Values.isEmptyId(raw.get("id"))) {
                Object fid = raw.get("fbasedataid_id");
                if (fid == null) {
                    fid = raw.get("fbasedataid");
                }
                return Values.normalizeId(fid);
            }
            return Values.normalizeId(((DynamicObject) v).getPkValue());
        }
        if (v instanceof OrmLocaleValue) {
            return ((OrmLocaleValue) v).getLocaleValue();
        }
        if (v instanceof Collection) {
            return null;
        }
        return Values.copyScalar(v);
    }

    static FlatQuery run(EntityStore st, String entity, String select, QFilter[] filters, String orderBy, int top) {
        FlatQuery q = new FlatQuery(entity);
        List<Sel> sels = parseSelect(select);
        if (sels == null) {
            sels = new ArrayList<>();
            for (IDataEntityProperty p : st.typeOf(entity).getProperties()) {
                if (!(p instanceof EntryProp) && !(p instanceof MulBasedataProp)) {
                    sels.add(new Sel(p.getName(), p.getName()));
                }
            }
        }
        for (Sel s : sels) {
            q.names.add(s.key);
        }
        final List<Ordering.Item> order = Ordering.parse(orderBy);
        List<String[]> expandPaths = new ArrayList<>();
        for (Sel s : sels) {
            expandPaths.add(s.segs);
        }
        int[] orderSel = new int[order.size()];
        for (int i = 0; i < order.size(); i++) {
            orderSel[i] = -1;
            for (int j = 0; j < sels.size(); j++) {
                if (sels.get(j).key.equalsIgnoreCase(order.get(i).path)
                        || sels.get(j).path.equalsIgnoreCase(order.get(i).path)) {
                    orderSel[i] = j;
                    break;
                }
            }
            if (orderSel[i] < 0) {
                expandPaths.add(Paths.split(order.get(i).path));
            }
        }
        FilterEval eval = new FilterEval(st, filters);
        final List<Object[]> keyed = new ArrayList<>();
        for (DynamicObject row : st.select(entity, filters, -1)) {
            for (Map<String, Object> b : Paths.expand(st, row, expandPaths)) {
                if (!b.isEmpty() && !eval.isEmpty() && !eval.matches(row, b)) {
                    continue;
                }
                Object[] vals = new Object[sels.size()];
                for (int i = 0; i < vals.length; i++) {
                    List<Object> vs = Paths.walk(st, row, sels.get(i).segs, b);
                    vals[i] = project(vs.isEmpty() ? null : vs.get(0));
                }
                Object[] keys = new Object[order.size()];
                for (int i = 0; i < keys.length; i++) {
                    if (orderSel[i] >= 0) {
                        keys[i] = vals[orderSel[i]];
                    } else {
                        List<Object> vs = Paths.walk(st, row, order.get(i).path, b);
                        keys[i] = vs.isEmpty() ? null : project(vs.get(0));
                    }
                }
                keyed.add(new Object[] {vals, keys});
            }
        }
        if (!order.isEmpty()) {
            // Collections.sort is stable, so rows with equal keys keep the store's row order in
            // this stub; a database guarantees no order for ties, so tests should not depend on
            // it.
            Collections.sort(keyed, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return Ordering.compareKeys(order, (Object[]) a[1], (Object[]) b[1]);
                }
            });
        }
        for (Object[] k : keyed) {
            if (top > 0 && q.rows.size() >= top) {
                break;
            }
            q.rows.add((Object[]) k[0]);
        }
        return q;
    }

    DynamicObjectCollection toCollection() {
        DynamicObjectType ft = new DynamicObjectType(entity);
        for (int i = 0; i < names.size(); i++) {
            Class<?> c = Object.class;
            for (Object[] r : rows) {
                if (r[i] != null) {
                    c = r[i].getClass();
                    break;
                }
            }
            ft.ensureSimpleProperty(names.get(i), c);
        }
        DynamicObjectCollection coll = new DynamicObjectCollection(ft, null);
        for (Object[] r : rows) {
            DynamicObject d = new DynamicObject(ft);
            Map<String, Object> raw = d.rawValues();
            for (int i = 0; i < r.length; i++) {
                raw.put(names.get(i).trim().toLowerCase(), r[i]);
            }
            coll.add(d);
        }
        return coll;
    }

    DataSet toDataSet() {
        return new ListDataSet(names, rows);
    }
}
