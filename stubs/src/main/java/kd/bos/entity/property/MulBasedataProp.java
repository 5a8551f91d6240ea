// Stand-in for the Cosmic platform's multi-select base-data property (kd.bos.entity): a collection of "fbasedataid" rows.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp implements IDataEntityProperty {
    private final String name;
    private final DynamicObjectType itemType;
    private volatile String baseEntityId;

    public MulBasedataProp(String name, DynamicObjectType itemType, String baseEntityId) {
        this.name = name;
        this.itemType = itemType;
        this.baseEntityId = baseEntityId;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Type of the collection's rows (they hold "fbasedataid" and "fbasedataid_id"). */
    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    /** Entity name of the referenced rows, when known. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    @Override
    public Class<?> getPropertyType() {
        return MulBasedataDynamicObjectCollection.class;
    }

    @Override
    public Object getValue(Object dataEntity) {
        return dataEntity instanceof DynamicObject ? ((DynamicObject) dataEntity).getDynamicObjectCollection(name) : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
