// Stand-in internal: property-path walking over stored rows of the in-memory entity store (references, entries, bindings).
package kd.bos.orm.datastore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Walks a dotted path ("attfile.attperson.number", "entryentity.qty") from a stored row. References step into the
 * referenced entity's stored row when there is one (else into the nested row as saved); a bare id steps into the
 * entity learned for that property. A collection on the way is either bound (flat queries bind one entry per
 * collection prefix) or walked entirely (then the path yields the values of all entries).
 */
final class Paths {
    /** Binding of a collection that has no entries (the flat row then holds nulls for it). */
    static final Object EMPTY = new Object();

    private Paths() {
    }

    static String[] split(String path) {
        return path == null ? new String[] {""} : path.trim().toLowerCase().split("\\s*\\.\\s*");
    }

    static boolean isRowColl(Object v) {
        if (v instanceof DynamicObjectCollection) {
            return true;
        }
        if (v instanceof List && !((List<?>) v).isEmpty()) {
            for (Object o : (List<?>) v) {
                if (!(o instanceof DynamicObject)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private static String rest(String[] segs, int i) {
        StringBuilder sb = new StringBuilder(segs[i]);
        for (int j = i + 1; j < segs.length; j++) {
            sb.append('.').append(segs[j]);
        }
        return sb.toString();
    }

    /** A property of a row by one path segment (with "x_id" and multi-select base-data conventions). */
    static Object rawGet(DynamicObject d, String seg) {
        Map<String, Object> raw = d.rawValues();
        boolean mulRow = raw.containsKey("fbasedataid") || raw.containsKey("fbasedataid_id");
        if ("id".equals(seg) && mulRow && Values.isEmptyId(raw.get("id"))) {
            Object fid = raw.get("fbasedataid_id");
            if (fid == null) {
                fid = raw.get("fbasedataid");
            }
            return fid instanceof DynamicObject ? Values.normalizeId(((DynamicObject) fid).getPkValue()) : fid;
        }
        if (raw.containsKey(seg)) {
            Object v = raw.get(seg);
            if (v == null && "fbasedataid".equals(seg)) {
                return raw.get("fbasedataid_id");
            }
            return v;
        }
        if (seg.endsWith("_id") && seg.length() > 3) {
            String base = seg.substring(0, seg.length() - 3);
            if (raw.containsKey(base)) {
                Object bv = raw.get(base);
                if (bv instanceof DynamicObject) {
                    return Values.normalizeId(((DynamicObject) bv).getPkValue());
                }
                return bv instanceof Collection ? null : bv;
            }
        }
        if ("fbasedataid".equals(seg)) {
            return raw.get("fbasedataid_id");
        }
        return null;
    }

    static List<Object> walk(EntityStore st, DynamicObject row, String path, Map<String, Object> binding) {
        return walk(st, row, split(path), binding);
    }

    static List<Object> walk(EntityStore st, DynamicObject row, String[] segs, Map<String, Object> binding) {
        List<Object> out = new ArrayList<>(2);
        walk(st, row, segs, 0, "", binding, out, 0);
        return out;
    }

    private static void walk(EntityStore st, DynamicObject d, String[] segs, int i, String prefix,
            Map<String, Object> binding, List<Object> out, int hops) {
        if (i < segs.length - 1) {
            String rest = rest(segs, i);
            if (d.rawValues().containsKey(rest)) {
                out.add(d.rawValues().get(rest));
                return;
            }
        }
        String seg = segs[i];
        String p = prefix.isEmpty() ? seg : prefix + "." + seg;
        boolean last = i == segs.length - 1;
        Object v = rawGet(d, seg);
        if (isRowColl(v)) {
            if (binding != null && binding.containsKey(p)) {
                Object b = binding.get(p);
                if (!(b instanceof DynamicObject)) {
                    out.add(null);
                } else if (last) {
                    out.add(b);
                } else {
                    walk(st, (DynamicObject) b, segs, i + 1, p, binding, out, hops);
                }
                return;
            }
            Collection<?> coll = (Collection<?>) v;
            if (last) {
                out.addAll(coll);
                return;
            }
            for (Object e : coll) {
                if (e instanceof DynamicObject) {
                    walk(st, (DynamicObject) e, segs, i + 1, p, binding, out, hops);
                }
            }
            return;
        }
        if (last) {
            out.add(v);
            return;
        }
        if (hops > 16) {
            out.add(null);
            return;
        }
        if (v instanceof DynamicObject) {
            walk(st, st.deref((DynamicObject) v), segs, i + 1, p, binding, out, hops + 1);
            return;
        }
        if (v == null) {
            out.add(null);
            return;
        }
        String ref = st.refEntityOf(d.getDynamicObjectType(), seg);
        if (ref != null) {
            DynamicObject target = st.stored(ref, v);
            if (target != null) {
                walk(st, target, segs, i + 1, p, binding, out, hops + 1);
                return;
            }
        }
        if (i + 1 == segs.length - 1 && "id".equals(segs[i + 1])) {
            out.add(v);
            return;
        }
        out.add(null);
    }

    /** A collection on a path that the binding does not fix yet. */
    private static final class Unbound {
        final String prefix;
        final Collection<?> coll;

        Unbound(String prefix, Collection<?> coll) {
            this.prefix = prefix;
            this.coll = coll;
        }
    }

    private static Unbound findUnbound(EntityStore st, DynamicObject d, String[] segs, int i, String prefix,
            Map<String, Object> binding, int hops) {
        if (i < segs.length - 1 && d.rawValues().containsKey(rest(segs, i))) {
            return null;
        }
        String seg = segs[i];
        String p = prefix.isEmpty() ? seg : prefix + "." + seg;
        boolean last = i == segs.length - 1;
        Object v = rawGet(d, seg);
        if (isRowColl(v)) {
            if (binding.containsKey(p)) {
                Object b = binding.get(p);
                if (last || !(b instanceof DynamicObject)) {
                    return null;
                }
                return findUnbound(st, (DynamicObject) b, segs, i + 1, p, binding, hops);
            }
            return new Unbound(p, (Collection<?>) v);
        }
        if (last || v == null || hops > 16) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return findUnbound(st, st.deref((DynamicObject) v), segs, i + 1, p, binding, hops + 1);
        }
        String ref = st.refEntityOf(d.getDynamicObjectType(), seg);
        DynamicObject target = ref == null ? null : st.stored(ref, v);
        return target == null ? null : findUnbound(st, target, segs, i + 1, p, binding, hops + 1);
    }

    /**
     * The bindings of a row for the given paths: one per combination of entries of the collections the paths pass
     * through (an empty collection binds EMPTY); a single empty binding when they pass through none.
     */
    static List<Map<String, Object>> expand(EntityStore st, DynamicObject row, List<String[]> paths) {
        List<Map<String, Object>> out = new ArrayList<>(1);
        expand(st, row, paths, new HashMap<String, Object>(), out);
        return out;
    }

    private static void expand(EntityStore st, DynamicObject row, List<String[]> paths, Map<String, Object> binding,
            List<Map<String, Object>> out) {
        for (String[] segs : paths) {
            Unbound u = findUnbound(st, row, segs, 0, "", binding, 0);
            if (u == null) {
                continue;
            }
            if (u.coll.isEmpty()) {
                binding.put(u.prefix, EMPTY);
                expand(st, row, paths, binding, out);
            } else {
                for (Object e : u.coll) {
                    binding.put(u.prefix, e == null ? EMPTY : e);
                    expand(st, row, paths, binding, out);
                }
            }
            binding.remove(u.prefix);
            return;
        }
        out.add(new HashMap<>(binding));
    }
}
