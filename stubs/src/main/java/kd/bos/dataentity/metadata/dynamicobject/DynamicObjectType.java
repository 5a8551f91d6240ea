// Stand-in for the Cosmic platform's dynamic entity type (kd.bos.dataentity): entity name + the properties its rows hold.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    /** Properties by lower-cased name; guarded by this. */
    private final Map<String, IDataEntityProperty> props = new LinkedHashMap<>();

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getExtendName() {
        return name;
    }

    public String getAlias() {
        return name;
    }

    /** Snapshot of the properties known so far. */
    public DataEntityPropertyCollection getProperties() {
        synchronized (this) {
            return new DataEntityPropertyCollection(props.values());
        }
    }

    public IDataEntityProperty getProperty(String propName) {
        if (propName == null) {
            return null;
        }
        synchronized (this) {
            return props.get(propName.toLowerCase());
        }
    }

    public boolean containsProperty(String propName) {
        return getProperty(propName) != null;
    }

    public IDataEntityProperty getPrimaryKey() {
        IDataEntityProperty id = getProperty("id");
        return id != null ? id : new DynamicSimpleProperty("id", Long.class, 0L);
    }

    public void registerSimpleProperty(DynamicSimpleProperty property) {
        addProperty(property);
    }

    /** Adds the property, replacing a plain property of the same name (richer kinds are kept). */
    public void addProperty(IDataEntityProperty property) {
        if (property == null || property.getName() == null) {
            return;
        }
        String key = property.getName().toLowerCase();
        synchronized (this) {
            IDataEntityProperty old = props.get(key);
            if (old == null || old instanceof DynamicSimpleProperty) {
                props.put(key, property);
            }
        }
    }

    public void removeProperty(String propName) {
        if (propName != null) {
            synchronized (this) {
                props.remove(propName.toLowerCase());
            }
        }
    }

    /** Adds a simple property when the name is not known yet. */
    public void ensureSimpleProperty(String propName, Class<?> type) {
        if (propName == null) {
            return;
        }
        String key = propName.toLowerCase();
        synchronized (this) {
            IDataEntityProperty old = props.get(key);
            if (old == null || (old.getPropertyType() == Object.class && type != null && type != Object.class
                    && old instanceof DynamicSimpleProperty)) {
                props.put(key, new DynamicSimpleProperty(propName, type, null));
            }
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
