// Stand-in for the Cosmic platform's ORM row (kd.bos.dataentity): a property map kept in the in-memory entity store.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.datastore.Values;

/**
 * A row: property name (case-insensitive) -> value. Reference properties hold a nested DynamicObject, entries hold a
 * DynamicObjectCollection. get/getLong/... accept dotted paths through references ("attperson.id"); "x_id" reads the
 * id of reference x. Not synchronized: a row belongs to one caller (the store hands out copies).
 */
public class DynamicObject extends DataEntityBase implements Serializable {
    private static final long serialVersionUID = 1L;

    private DynamicObjectType type;
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public DynamicObject() {
        this(new DynamicObjectType(""));
    }

    public DynamicObject(DynamicObjectType type) {
        this.type = type == null ? new DynamicObjectType("") : type;
        if (this.type instanceof kd.bos.entity.MainEntityType || this.type instanceof kd.bos.entity.EntryType) {
            values.put("id", 0L);
        }
    }

    // ---------------------------------------------------------------- type

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    // ---------------------------------------------------------------- raw access

    private static String key(String name) {
        return name == null ? "" : name.trim().toLowerCase();
    }

    /** True when the row holds the property itself (no path resolution). */
    public boolean containsProperty(String name) {
        return values.containsKey(key(name));
    }

    /** The property names the row holds (lower case), in insertion order. */
    public List<String> propertyNames() {
        return new ArrayList<>(values.keySet());
    }

    /** Direct view of the held values (lower-case keys); the store uses it. */
    public Map<String, Object> rawValues() {
        return values;
    }

    // ---------------------------------------------------------------- get / set

    public Object get(String name) {
        if (name == null) {
            return null;
        }
        String k = key(name);
        if (values.containsKey(k)) {
            return values.get(k);
        }
        return resolve(k);
    }

    /** Resolution of a name the row does not hold directly: dotted paths and "x_id". */
    private Object resolve(String k) {
        int dot = k.indexOf('.');
        if (dot > 0) {
            String head = k.substring(0, dot);
            String rest = k.substring(dot + 1);
            Object v = values.containsKey(head) ? values.get(head) : resolve(head);
            if (v instanceof DynamicObject) {
                return ((DynamicObject) v).get(rest);
            }
            if (v == null) {
                if ("id".equals(rest) && values.containsKey(head + "_id")) {
                    return values.get(head + "_id");
                }
                return null;
            }
            if (v instanceof Collection || v.getClass().isArray()) {
                return null;
            }
            // a reference held only as its id
            if ("id".equals(rest) || "masterid".equals(rest)) {
                return v;
            }
            return null;
        }
        if (k.endsWith("_id") && k.length() > 3) {
            String base = k.substring(0, k.length() - 3);
            if (values.containsKey(base)) {
                Object v = values.get(base);
                if (v instanceof DynamicObject) {
                    return ((DynamicObject) v).getPkValue();
                }
                if (v instanceof Collection) {
                    return null;
                }
                return v;
            }
        }
        return null;
    }

    public void set(String name, Object value) {
        if (name == null) {
            return;
        }
        String k = key(name);
        int dot = k.indexOf('.');
        if (dot > 0 && !values.containsKey(k)) {
            Object head = values.get(k.substring(0, dot));
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(k.substring(dot + 1), value);
                return;
            }
        }
        values.put(k, value);
    }

    // ---------------------------------------------------------------- typed getters

    public long getLong(String name) {
        return Values.toLong(get(name));
    }

    public int getInt(String name) {
        return Values.toInt(get(name));
    }

    public boolean getBoolean(String name) {
        return Values.toBoolean(get(name));
    }

    public String getString(String name) {
        return Values.toStr(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    /**
     * The decimal value; a missing value of a property the entity has reads as 0 (the column default), a property
     * neither the row nor its entity type knows reads as null.
     */
    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null) {
            String k = key(name);
            if (k.indexOf('.') < 0 && !values.containsKey(k) && !type.containsProperty(k)) {
                return null;
            }
            return BigDecimal.ZERO;
        }
        BigDecimal b = Values.toBigDecimal(v);
        return b == null ? BigDecimal.ZERO : b;
    }

    /**
     * The referenced row. A reference held only as its id (not 0) gives a row holding just that id, typed with the
     * referenced entity when the store knows it; no reference gives null.
     */
    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if ((v instanceof Number || (v instanceof String && ((String) v).trim().matches("-?\\d+")))
                && !Values.isEmptyId(v)) {
            String k = key(name);
            int dot = k.lastIndexOf('.');
            String ref = dot < 0 ? kd.bos.orm.datastore.EntityStore.get().referenceEntityOf(type, k) : null;
            DynamicObject stub = new DynamicObject(ref == null ? new DynamicObjectType("")
                    : kd.bos.orm.datastore.EntityStore.get().typeOf(ref));
            stub.values.put("id", Values.normalizeId(v));
            return stub;
        }
        return null;
    }

    /** The entry collection; created empty (and kept) on first access. */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        String k = key(name);
        Object v = values.containsKey(k) ? values.get(k) : (k.indexOf('.') > 0 ? get(k) : null);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection coll = newCollectionFor(k);
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                if (o instanceof DynamicObject) {
                    coll.add((DynamicObject) o);
                }
            }
        }
        if (k.indexOf('.') < 0 || values.containsKey(k)) {
            values.put(k, coll);
        }
        return coll;
    }

    private DynamicObjectCollection newCollectionFor(String k) {
        IDataEntityProperty prop = type.getProperty(k);
        if (prop instanceof kd.bos.entity.property.MulBasedataProp) {
            return new MulBasedataDynamicObjectCollection(
                    ((kd.bos.entity.property.MulBasedataProp) prop).getDynamicCollectionItemPropertyType(), this);
        }
        if (prop instanceof kd.bos.entity.property.EntryProp) {
            return new DynamicObjectCollection(((kd.bos.entity.property.EntryProp) prop).getItemType(), this);
        }
        return new DynamicObjectCollection(kd.bos.orm.datastore.EntityStore.get().entryTypeOf(type, k), this);
    }

    public OrmLocaleValue getLocaleString(String name) {
        Object v = get(name);
        if (v instanceof OrmLocaleValue) {
            return (OrmLocaleValue) v;
        }
        if (v instanceof Map) {
            OrmLocaleValue l = new OrmLocaleValue();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                l.put(String.valueOf(e.getKey()), e.getValue() == null ? null : String.valueOf(e.getValue()));
            }
            return l;
        }
        return new OrmLocaleValue(v == null ? null : Values.toStr(v));
    }

    @Override
    public Object getPkValue() {
        Object v = values.get("id");
        return v == null ? 0L : v;
    }

    public boolean isFromDatabase() {
        return Values.toLong(getPkValue()) != 0L && kd.bos.orm.datastore.EntityStore.get().contains(type.getName(),
                getPkValue());
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
