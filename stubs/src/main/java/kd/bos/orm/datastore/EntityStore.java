// Stand-in internal: the in-memory entity store behind the platform ORM stand-ins (rows per entity, keyed by id).
package kd.bos.orm.datastore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.orm.query.QFilter;

/**
 * Rows per entity name (case-insensitive), keyed by normalized id (numeric ids as Long), ordered by id.
 * <ul>
 * <li>Stored rows are private copies and are never changed in place (a save replaces the row), so readers on other
 * threads always see whole rows; every read hands out copies.</li>
 * <li>save: insert or replace by id (a row not typed with the entity's MainEntityType, e.g. a flat query row, overlays
 * the stored row instead); id 0/null gets a new id (written back to the caller's row, and to entry rows); dotted keys (flat-row columns) are not stored;
 * references (nested rows) are kept as a snapshot of the nested row; the entity types learn the properties.</li>
 * <li>load: whole-row copies; a reference is resolved to the referenced entity's stored row when there is one (by the
 * nested row's entity name, or for a bare id by the entity learned for that property), else the snapshot as saved;
 * nesting resolved to depth 3; a text "name" is handed out as OrmLocaleValue.</li>
 * <li>query: flat rows, one per row and per entry of each collection the select/order fields pass through.</li>
 * </ul>
 * Writes inside TX.required() scopes are undone when the scope is marked for rollback.
 */
public final class EntityStore {
    private static final long ID_BASE = 1_000_000_000_000_000L;
    private static final long ID_CAP = 4_000_000_000_000_000_000L;
    static final int MAX_DEPTH = 3;

    static final Comparator<Object> ID_ORDER = new Comparator<Object>() {
        @Override
        public int compare(Object a, Object b) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            if (a instanceof Long) {
                return -1;
            }
            if (b instanceof Long) {
                return 1;
            }
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    };

    private static final EntityStore INSTANCE = new EntityStore();

    private final AtomicLong ids = new AtomicLong(ID_BASE);
    private final ConcurrentHashMap<String, ConcurrentSkipListMap<Object, DynamicObject>> tables =
            new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, MainEntityType> types = new ConcurrentHashMap<>();

    private EntityStore() {
        // structure own code needs before any row exists
        declareEntry("wtabm_vaapply", "entryentity.vadetailentry");
        declareMulBasedata("wtte_qtcalresult", "qttype", "wtp_qttype");
        declareMulBasedata("wtte_qtcalresult", "dyqttype", "wtp_qttype");
        declareMulBasedata("wtte_qtdeductcalresult", "qttype", "wtp_qttype");
        declareMulBasedata("wtte_qtdeductcalresult", "dyqttype", "wtp_qttype");
        declareMulBasedata("wtte_qtgencalresult", "qttype", "wtp_qttype");
        declareMulBasedata("wtte_qtgencalresult", "dyqttype", "wtp_qttype");
        declareMulBasedata("wtp_countmsgconf", "attitem", "wtbd_attitem");
        // own code writes these references as bare ids and reads through them ("attmain.owndate")
        declareReference("wtdtd_attrecorddetail", "attmain", "wtdtd_attrecordbase");
        declareReference("wtdtd_attrecorddetailhis", "attmain", "wtdtd_attrecordbasehis");
        declareReference("wtctd_atttotaldetail", "attmain", "wtctd_atttotalbase");
        declareReference("wtctd_atttotaldetailhis", "attmain", "wtctd_atttotalbasehis");
        declareReference("wtte_daymovedetail", "revisionhisid", "wtte_revisionhis");
        declareReference("wtte_periodmovedetail", "revisionhisid", "wtte_revisionhis");
        defaultRefs.put("attitemid", "wtbd_attitem");
        defaultRefs.put("attitem", "wtbd_attitem");
        defaultRefs.put("attitemto", "wtbd_attitem");
        defaultRefs.put("attfileid", "wtp_attfilebase");
        defaultRefs.put("attfilebase", "wtp_attfilebase");
        defaultRefs.put("attfile", "wtp_attfilebase");
        defaultRefs.put("revisionhisid", "wtte_revisionhis");
    }

    /** Entity referenced by a property name when the entity type does not say (bare ids resolve through it). */
    private final Map<String, String> defaultRefs = new ConcurrentHashMap<>();

    public static EntityStore get() {
        return INSTANCE;
    }

    // =================================================================== ids

    public long nextId() {
        return ids.incrementAndGet();
    }

    private void seeId(Object id) {
        if (id instanceof Long) {
            long l = (Long) id;
            if (l > ID_BASE && l < ID_CAP) {
                ids.accumulateAndGet(l, Math::max);
            }
        }
    }

    // =================================================================== types

    static String key(String entity) {
        return entity == null ? "" : entity.trim().toLowerCase();
    }

    /** The (shared) type of an entity; created empty and filled as rows are saved. */
    public MainEntityType typeOf(String entity) {
        String k = key(entity);
        MainEntityType t = types.get(k);
        if (t == null) {
            MainEntityType created = new MainEntityType(entity == null ? "" : entity.trim());
            t = types.putIfAbsent(k, created);
            if (t == null) {
                t = created;
            }
        }
        return t;
    }

    /** Declares an entry path ("entryentity" or "entryentity.subentry") of an entity; returns the last item type. */
    public DynamicObjectType declareEntry(String entity, String path) {
        DynamicObjectType cur = typeOf(entity);
        for (String seg : path.toLowerCase().split("\\.")) {
            cur = entryTypeOf(cur, seg);
        }
        return cur;
    }

    /** Declares a multi-select base-data property (rows holding "fbasedataid") of an entity. */
    public MulBasedataProp declareMulBasedata(String entity, String prop, String baseEntity) {
        return mulBasedataProp(typeOf(entity), prop.toLowerCase(), baseEntity, true);
    }

    /** Declares that a property of an entity references rows of another entity (bare ids then resolve on load). */
    public void declareReference(String entity, String prop, String refEntity) {
        refProp(typeOf(entity), prop.toLowerCase(), refEntity);
    }

    /** Item type of the entry collection "name" of a parent type (registered on the parent when new). */
    public DynamicObjectType entryTypeOf(DynamicObjectType parent, String name) {
        String n = name == null ? "" : name.toLowerCase();
        IDataEntityProperty p = parent.getProperty(n);
        if (p instanceof EntryProp) {
            return ((EntryProp) p).getItemType();
        }
        if (p instanceof MulBasedataProp) {
            return ((MulBasedataProp) p).getDynamicCollectionItemPropertyType();
        }
        boolean sub = parent instanceof EntryType;
        EntryType item = sub ? new SubEntryType(n) : new EntryType(n);
        parent.addProperty(sub ? new SubEntryProp(n, item) : new EntryProp(n, item));
        p = parent.getProperty(n);
        if (p instanceof EntryProp) {
            return ((EntryProp) p).getItemType();
        }
        return item;
    }

    private MulBasedataProp mulBasedataProp(DynamicObjectType parent, String name, String baseEntity,
            boolean replaceEntry) {
        IDataEntityProperty p = parent.getProperty(name);
        if (p instanceof MulBasedataProp) {
            MulBasedataProp m = (MulBasedataProp) p;
            if (m.getBaseEntityId() == null && baseEntity != null) {
                m.setBaseEntityId(baseEntity);
                refProp(m.getDynamicCollectionItemPropertyType(), "fbasedataid", baseEntity);
            }
            return m;
        }
        DynamicObjectType item = new DynamicObjectType(name);
        MulBasedataProp m = new MulBasedataProp(name, item, baseEntity);
        if (p instanceof EntryProp && replaceEntry) {
            synchronized (parent) {
                if (parent.getProperty(name) == p) {
                    parent.removeProperty(name);
                }
            }
            p = null;
        }
        if (p == null || !(p instanceof EntryProp)) {
            forceProperty(parent, m);
        }
        p = parent.getProperty(name);
        if (p instanceof MulBasedataProp) {
            m = (MulBasedataProp) p;
            if (baseEntity != null) {
                refProp(m.getDynamicCollectionItemPropertyType(), "fbasedataid", baseEntity);
            }
        }
        return m;
    }

    private static void forceProperty(DynamicObjectType parent, IDataEntityProperty prop) {
        synchronized (parent) {
            IDataEntityProperty old = parent.getProperty(prop.getName());
            if (old == null || old instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty
                    || (old instanceof RefProp && !(prop instanceof RefProp))) {
                parent.removeProperty(prop.getName());
                parent.addProperty(prop);
            }
        }
    }

    private void refProp(DynamicObjectType parent, String name, String refEntity) {
        IDataEntityProperty p = parent.getProperty(name);
        if (p instanceof RefProp) {
            if (((RefProp) p).getRefEntity() == null && refEntity != null) {
                ((RefProp) p).setRefEntity(refEntity);
            }
            return;
        }
        if (p == null || p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty) {
            forceProperty(parent, new RefProp(name, refEntity));
        }
    }

    /** Entity a property of a row type references, when known (learned, declared, or by property name). */
    public String referenceEntityOf(DynamicObjectType t, String prop) {
        return refEntityOf(t, prop);
    }

    /** Entity a property of a row type references, when known. */
    String refEntityOf(DynamicObjectType t, String prop) {
        if (t == null) {
            return null;
        }
        IDataEntityProperty p = t.getProperty(prop);
        if (p instanceof RefProp && ((RefProp) p).getRefEntity() != null) {
            return ((RefProp) p).getRefEntity();
        }
        if (p instanceof EntryProp || p instanceof MulBasedataProp) {
            return null;
        }
        String k = prop == null ? "" : prop.toLowerCase();
        if ("attmain".equals(k) && t.getName() != null && t.getName().contains("detail")) {
            String n = t.getName();
            int i = n.lastIndexOf("detail");
            return n.substring(0, i) + "base" + n.substring(i + "detail".length());
        }
        return defaultRefs.get(k);
    }

    private static boolean isRowList(Object v) {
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

    private static boolean looksMulBasedata(Collection<?> rows) {
        if (rows instanceof MulBasedataDynamicObjectCollection) {
            return true;
        }
        for (Object o : rows) {
            if (o instanceof DynamicObject) {
                DynamicObject r = (DynamicObject) o;
                if (r.containsProperty("fbasedataid") || r.containsProperty("fbasedataid_id")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Learns the properties of a row (recursively for entries) into its type. */
    private void learn(DynamicObjectType t, DynamicObject row) {
        for (Map.Entry<String, Object> e : row.rawValues().entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if (k.indexOf('.') >= 0) {
                continue;
            }
            if (v instanceof DynamicObject) {
                DynamicObjectType nt = ((DynamicObject) v).getDynamicObjectType();
                String ref = nt == null || nt instanceof EntryType || nt.getName() == null || nt.getName().isEmpty()
                        ? null : nt.getName();
                refProp(t, k, ref);
            } else if (v instanceof Collection && isRowList(v)) {
                Collection<?> rows = (Collection<?>) v;
                IDataEntityProperty p = t.getProperty(k);
                if (p instanceof MulBasedataProp || looksMulBasedata(rows)) {
                    String base = null;
                    for (Object o : rows) {
                        Object fb = ((DynamicObject) o).rawValues().get("fbasedataid");
                        if (fb instanceof DynamicObject) {
                            String n = ((DynamicObject) fb).getDynamicObjectType().getName();
                            if (n != null && !n.isEmpty()) {
                                base = n;
                                break;
                            }
                        }
                    }
                    MulBasedataProp m = mulBasedataProp(t, k, base, true);
                    for (Object o : rows) {
                        learnSimple(m.getDynamicCollectionItemPropertyType(), (DynamicObject) o);
                    }
                } else {
                    DynamicObjectType item = entryTypeOf(t, k);
                    for (Object o : rows) {
                        learn(item, (DynamicObject) o);
                    }
                }
            } else if (v instanceof DynamicObjectCollection) {
                IDataEntityProperty p = t.getProperty(k);
                if (!(p instanceof EntryProp) && !(p instanceof MulBasedataProp)) {
                    if (v instanceof MulBasedataDynamicObjectCollection) {
                        mulBasedataProp(t, k, null, false);
                    } else {
                        entryTypeOf(t, k);
                    }
                }
            } else {
                Class<?> c = v == null ? Object.class : v.getClass();
                if ("name".equals(k) && v instanceof String) {
                    c = OrmLocaleValue.class;
                }
                t.ensureSimpleProperty(k, c);
            }
        }
    }

    private void learnSimple(DynamicObjectType t, DynamicObject row) {
        for (Map.Entry<String, Object> e : row.rawValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                String n = ((DynamicObject) v).getDynamicObjectType().getName();
                refProp(t, e.getKey(), n == null || n.isEmpty() ? null : n);
            } else if (!(v instanceof Collection)) {
                t.ensureSimpleProperty(e.getKey(), v == null ? Object.class : v.getClass());
            }
        }
    }

    // =================================================================== tables

    private ConcurrentSkipListMap<Object, DynamicObject> table(String entity) {
        String k = key(entity);
        ConcurrentSkipListMap<Object, DynamicObject> t = tables.get(k);
        if (t == null) {
            ConcurrentSkipListMap<Object, DynamicObject> created = new ConcurrentSkipListMap<>(ID_ORDER);
            t = tables.putIfAbsent(k, created);
            if (t == null) {
                t = created;
            }
        }
        return t;
    }

    private ConcurrentSkipListMap<Object, DynamicObject> tableIfExists(String entity) {
        return entity == null ? null : tables.get(key(entity));
    }

    /** The stored row (read-only; never hand it out) or null. */
    DynamicObject stored(String entity, Object id) {
        ConcurrentSkipListMap<Object, DynamicObject> t = tableIfExists(entity);
        Object k = Values.normalizeId(id);
        return t == null || k == null ? null : t.get(k);
    }

    public boolean contains(String entity, Object id) {
        return stored(entity, id) != null;
    }

    /** Removes every row of every entity (types stay). */
    public void clear() {
        tables.clear();
    }

    /** A new empty row of the entity (id 0). */
    public DynamicObject newRow(String entity) {
        return new DynamicObject(typeOf(entity));
    }

    // =================================================================== save

    /** Inserts or replaces the rows by id; returns the caller's rows (ids assigned). */
    public Object[] save(DynamicObject[] rows) {
        if (rows == null) {
            return new Object[0];
        }
        TXHandle tx = TX.current();
        List<Object> out = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            if (row == null) {
                continue;
            }
            String entity = row.getDynamicObjectType().getName();
            if (entity == null || entity.trim().isEmpty()) {
                throw new IllegalArgumentException("cannot save a row without entity name: " + row);
            }
            Object id = row.rawValues().get("id");
            if (Values.isEmptyId(id)) {
                id = nextId();
            } else {
                id = Values.normalizeId(id);
                seeId(id);
            }
            row.set("id", id);
            assignEntryIds(row);
            MainEntityType t = typeOf(entity);
            learn(t, row);
            DynamicObject copy = storeCopy(row, t, 0);
            final ConcurrentSkipListMap<Object, DynamicObject> table = table(entity);
            final Object fid = id;
            if (!(row.getDynamicObjectType() instanceof MainEntityType)) {
                // a partial row (flat query row, ad-hoc type): its values overlay the stored row
                DynamicObject old = table.get(id);
                if (old != null) {
                    DynamicObject merged = new DynamicObject(t);
                    merged.rawValues().putAll(old.rawValues());
                    merged.rawValues().putAll(copy.rawValues());
                    copy = merged;
                }
            }
            final DynamicObject prev = table.put(id, copy);
            if (tx != null) {
                tx.addUndo(new Runnable() {
                    @Override
                    public void run() {
                        if (prev == null) {
                            table.remove(fid);
                        } else {
                            table.put(fid, prev);
                        }
                    }
                });
            }
            out.add(row);
        }
        return out.toArray();
    }

    private void assignEntryIds(DynamicObject row) {
        for (Map.Entry<String, Object> e : row.rawValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection && !(v instanceof MulBasedataDynamicObjectCollection)
                    && !looksMulBasedata((Collection<?>) v)) {
                int seq = 0;
                for (DynamicObject entry : (DynamicObjectCollection) v) {
                    seq++;
                    if (entry == null) {
                        continue;
                    }
                    Object id = entry.rawValues().get("id");
                    if (Values.isEmptyId(id)) {
                        entry.set("id", nextId());
                    } else {
                        Object n = Values.normalizeId(id);
                        seeId(n);
                        entry.set("id", n);
                    }
                    if (!entry.containsProperty("seq")) {
                        entry.set("seq", seq);
                    }
                    assignEntryIds(entry);
                }
            }
        }
    }

    /** The private stored copy of a row (type: the entity/entry type of the store). */
    private DynamicObject storeCopy(DynamicObject row, DynamicObjectType t, int depth) {
        DynamicObject c = new DynamicObject(t);
        Map<String, Object> dst = c.rawValues();
        for (Map.Entry<String, Object> e : row.rawValues().entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if (k.indexOf('.') >= 0) {
                continue; // a flat-row column ("attmain.owndate") is not a property of the entity
            }
            if (v instanceof DynamicObject) {
                dst.put(k, snapshot((DynamicObject) v, depth + 1));
            } else if (v instanceof Collection && isRowList(v)) {
                IDataEntityProperty p = t.getProperty(k);
                DynamicObjectCollection coll;
                DynamicObjectType item;
                if (p instanceof MulBasedataProp) {
                    item = ((MulBasedataProp) p).getDynamicCollectionItemPropertyType();
                    coll = new MulBasedataDynamicObjectCollection(item, null);
                } else {
                    item = p instanceof EntryProp ? ((EntryProp) p).getItemType() : entryTypeOf(t, k);
                    coll = new DynamicObjectCollection(item, null);
                }
                for (Object o : (Collection<?>) v) {
                    coll.add(storeCopy((DynamicObject) o, item, depth));
                }
                dst.put(k, coll);
            } else if (v instanceof DynamicObjectCollection) {
                IDataEntityProperty p = t.getProperty(k);
                DynamicObjectType item = p instanceof MulBasedataProp
                        ? ((MulBasedataProp) p).getDynamicCollectionItemPropertyType()
                        : p instanceof EntryProp ? ((EntryProp) p).getItemType() : entryTypeOf(t, k);
                dst.put(k, p instanceof MulBasedataProp ? new MulBasedataDynamicObjectCollection(item, null)
                        : new DynamicObjectCollection(item, null));
            } else if (v instanceof Collection) {
                dst.put(k, new ArrayList<Object>((Collection<?>) v));
            } else if ("id".equals(k)) {
                dst.put(k, Values.normalizeId(v));
            } else {
                dst.put(k, Values.copyScalar(v));
            }
        }
        return c;
    }

    /** Snapshot of a referenced row as saved (its own type kept). */
    private DynamicObject snapshot(DynamicObject ref, int depth) {
        DynamicObject c = new DynamicObject(ref.getDynamicObjectType());
        Map<String, Object> dst = c.rawValues();
        for (Map.Entry<String, Object> e : ref.rawValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                if (depth < MAX_DEPTH) {
                    dst.put(e.getKey(), snapshot((DynamicObject) v, depth + 1));
                } else {
                    DynamicObject stub = new DynamicObject(((DynamicObject) v).getDynamicObjectType());
                    stub.rawValues().put("id", Values.normalizeId(((DynamicObject) v).getPkValue()));
                    dst.put(e.getKey(), stub);
                }
            } else if (v instanceof Collection) {
                if (depth < MAX_DEPTH && v instanceof DynamicObjectCollection) {
                    DynamicObjectCollection src = (DynamicObjectCollection) v;
                    DynamicObjectCollection coll = v instanceof MulBasedataDynamicObjectCollection
                            ? new MulBasedataDynamicObjectCollection(src.getDynamicObjectType(), null)
                            : new DynamicObjectCollection(src.getDynamicObjectType(), null);
                    for (DynamicObject o : src) {
                        if (o != null) {
                            coll.add(snapshot(o, depth + 1));
                        }
                    }
                    dst.put(e.getKey(), coll);
                } else if (!(v instanceof DynamicObjectCollection)) {
                    dst.put(e.getKey(), new ArrayList<Object>((Collection<?>) v));
                }
            } else if ("id".equals(e.getKey())) {
                dst.put("id", Values.normalizeId(v));
            } else {
                dst.put(e.getKey(), Values.copyScalar(v));
            }
        }
        return c;
    }

    // =================================================================== load

    /** Whole-row copies of the rows matching all filters, ordered, at most top (top <= 0: all). */
    public DynamicObject[] load(String entity, QFilter[] filters, String orderBy, int top) {
        List<DynamicObject> rows = select(entity, filters, -1);
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows = sortRows(rows, orderBy);
        }
        if (top > 0 && rows.size() > top) {
            rows = rows.subList(0, top);
        }
        Map<String, DynamicObject> memo = new HashMap<>();
        DynamicObject[] out = new DynamicObject[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = resolvedCopy(rows.get(i), 0, memo);
        }
        return out;
    }

    public DynamicObject loadById(String entity, Object pk) {
        DynamicObject s = stored(entity, pk);
        return s == null ? null : resolvedCopy(s, 0, new HashMap<String, DynamicObject>());
    }

    public boolean exists(String entity, QFilter[] filters) {
        return !select(entity, filters, 1).isEmpty();
    }

    /** Stored rows matching all filters (read-only), in id order; at most limit (limit <= 0: all). */
    List<DynamicObject> select(String entity, QFilter[] filters, int limit) {
        ConcurrentSkipListMap<Object, DynamicObject> t = tableIfExists(entity);
        if (t == null || t.isEmpty()) {
            return new ArrayList<>();
        }
        FilterEval eval = new FilterEval(this, filters);
        Collection<DynamicObject> candidates = t.values();
        List<Object> idCandidates = eval.idCandidates();
        if (idCandidates != null) {
            List<Object> sorted = new ArrayList<>(new LinkedHashSet<>(idCandidates));
            Collections.sort(sorted, ID_ORDER);
            List<DynamicObject> c = new ArrayList<>(sorted.size());
            for (Object id : sorted) {
                DynamicObject r = t.get(id);
                if (r != null) {
                    c.add(r);
                }
            }
            candidates = c;
        }
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject row : candidates) {
            if (eval.matches(row, null)) {
                out.add(row);
                if (limit > 0 && out.size() >= limit) {
                    break;
                }
            }
        }
        return out;
    }

    private List<DynamicObject> sortRows(List<DynamicObject> rows, String orderBy) {
        final List<Ordering.Item> items = Ordering.parse(orderBy);
        if (items.isEmpty()) {
            return rows;
        }
        final Map<DynamicObject, Object[]> keys = new java.util.IdentityHashMap<>();
        for (DynamicObject r : rows) {
            Object[] k = new Object[items.size()];
            for (int i = 0; i < k.length; i++) {
                List<Object> vs = Paths.walk(this, r, items.get(i).path, null);
                k[i] = vs.isEmpty() ? null : Values.plain(vs.get(0));
            }
            keys.put(r, k);
        }
        List<DynamicObject> sorted = new ArrayList<>(rows);
        Collections.sort(sorted, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject a, DynamicObject b) {
                return Ordering.compareKeys(items, keys.get(a), keys.get(b));
            }
        });
        return sorted;
    }

    /** A whole-row copy with references resolved (see class comment). */
    DynamicObject resolvedCopy(DynamicObject src, int depth, Map<String, DynamicObject> memo) {
        DynamicObjectType t = src.getDynamicObjectType();
        DynamicObject c = new DynamicObject(t);
        Map<String, Object> dst = c.rawValues();
        for (Map.Entry<String, Object> e : src.rawValues().entrySet()) {
            String k = e.getKey();
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                dst.put(k, resolveRef((DynamicObject) v, depth, memo));
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection s = (DynamicObjectCollection) v;
                boolean mul = s instanceof MulBasedataDynamicObjectCollection;
                DynamicObjectCollection coll = mul
                        ? new MulBasedataDynamicObjectCollection(s.getDynamicObjectType(), c)
                        : new DynamicObjectCollection(s.getDynamicObjectType(), c);
                String base = null;
                if (mul) {
                    IDataEntityProperty p = t.getProperty(k);
                    base = p instanceof MulBasedataProp ? ((MulBasedataProp) p).getBaseEntityId() : null;
                }
                for (DynamicObject row : s) {
                    DynamicObject rc = resolvedCopy(row, depth, memo);
                    if (mul && base != null && !(rc.rawValues().get("fbasedataid") instanceof DynamicObject)) {
                        Object fid = rc.rawValues().get("fbasedataid_id");
                        if (fid == null) {
                            fid = rc.rawValues().get("fbasedataid");
                        }
                        DynamicObject target = fid == null ? null : stored(base, fid);
                        if (target != null && depth < MAX_DEPTH) {
                            rc.rawValues().put("fbasedataid", refCopy(base, target, depth, memo));
                        }
                    }
                    if (mul && !rc.containsProperty("fbasedataid_id")) {
                        Object fb = rc.rawValues().get("fbasedataid");
                        if (fb != null) {
                            rc.rawValues().put("fbasedataid_id", Values.normalizeId(fb));
                        }
                    }
                    coll.add(rc);
                }
                dst.put(k, coll);
            } else if (v instanceof Collection) {
                dst.put(k, new ArrayList<Object>((Collection<?>) v));
            } else if (v instanceof String && "name".equals(k)) {
                dst.put(k, new OrmLocaleValue((String) v));
            } else {
                String ref = v == null || depth >= MAX_DEPTH ? null : refEntityOf(t, k);
                DynamicObject target = ref == null ? null : stored(ref, v);
                if (target != null) {
                    dst.put(k, refCopy(ref, target, depth, memo));
                } else {
                    dst.put(k, Values.copyScalar(v));
                }
            }
        }
        return c;
    }

    private DynamicObject refCopy(String entity, DynamicObject target, int depth, Map<String, DynamicObject> memo) {
        String mk = key(entity) + '#' + target.getPkValue();
        DynamicObject done = memo.get(mk);
        if (done == null) {
            done = resolvedCopy(target, depth + 1, memo);
            memo.put(mk, done);
        }
        return done;
    }

    private DynamicObject resolveRef(DynamicObject ref, int depth, Map<String, DynamicObject> memo) {
        DynamicObjectType rt = ref.getDynamicObjectType();
        String entity = rt == null ? null : rt.getName();
        if (depth < MAX_DEPTH && entity != null && !entity.isEmpty() && !(rt instanceof EntryType)) {
            DynamicObject target = stored(entity, ref.rawValues().get("id"));
            if (target != null) {
                return refCopy(entity, target, depth, memo);
            }
        }
        if (depth >= MAX_DEPTH) {
            return snapshot(ref, MAX_DEPTH);
        }
        return resolvedCopy(ref, depth + 1, memo);
    }

    /** The stored row a reference value leads to (read-only), or the reference itself. */
    DynamicObject deref(DynamicObject ref) {
        DynamicObjectType rt = ref.getDynamicObjectType();
        if (rt != null && !(rt instanceof EntryType) && rt.getName() != null && !rt.getName().isEmpty()) {
            DynamicObject target = stored(rt.getName(), ref.rawValues().get("id"));
            if (target != null) {
                return target;
            }
        }
        return ref;
    }

    // =================================================================== flat queries

    public DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy,
            int top) {
        return FlatQuery.run(this, entity, selectFields, filters, orderBy, top).toCollection();
    }

    public DataSet queryDataSet(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        return FlatQuery.run(this, entity, selectFields, filters, orderBy, top).toDataSet();
    }

    // =================================================================== delete

    public int delete(String entity, QFilter[] filters) {
        List<DynamicObject> rows = select(entity, filters, -1);
        List<Object> pks = new ArrayList<>(rows.size());
        for (DynamicObject r : rows) {
            pks.add(r.rawValues().get("id"));
        }
        return deleteByIds(entity, pks.toArray());
    }

    public int deleteByIds(String entity, Object[] pks) {
        ConcurrentSkipListMap<Object, DynamicObject> t = tableIfExists(entity);
        if (t == null || pks == null) {
            return 0;
        }
        TXHandle tx = TX.current();
        int n = 0;
        for (Object pk : pks) {
            final Object k = Values.normalizeId(pk);
            if (k == null) {
                continue;
            }
            final DynamicObject prev = t.remove(k);
            if (prev != null) {
                n++;
                if (tx != null) {
                    final ConcurrentSkipListMap<Object, DynamicObject> table = t;
                    tx.addUndo(new Runnable() {
                        @Override
                        public void run() {
                            table.put(k, prev);
                        }
                    });
                }
            }
        }
        return n;
    }
}
