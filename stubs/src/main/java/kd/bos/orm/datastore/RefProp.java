// Stand-in internal: a reference (base-data) property of an entity type in the in-memory entity store.
package kd.bos.orm.datastore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A property holding a nested DynamicObject of another entity (refEntity, when known). */
public class RefProp implements IDataEntityProperty {
    private final String name;
    private volatile String refEntity;

    public RefProp(String name, String refEntity) {
        this.name = name;
        this.refEntity = refEntity;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public String getBaseEntityId() {
        return refEntity;
    }

    void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    @Override
    public Class<?> getPropertyType() {
        return DynamicObject.class;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return dataEntity instanceof DynamicObject ? ((DynamicObject) dataEntity).get(name) : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
