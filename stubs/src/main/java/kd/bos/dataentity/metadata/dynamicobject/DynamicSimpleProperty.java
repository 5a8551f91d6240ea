// Stand-in for the Cosmic platform's simple (scalar) property of a dynamic entity type (kd.bos.dataentity).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicSimpleProperty implements IDataEntityProperty {
    private final String name;
    private final Class<?> propertyType;
    private final Object defaultValue;

    public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
        this.name = name;
        this.propertyType = propertyType == null ? Object.class : propertyType;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getPropertyType() {
        return propertyType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public Object getValue(Object dataEntity) {
        if (!(dataEntity instanceof DynamicObject)) {
            return null;
        }
        DynamicObject obj = (DynamicObject) dataEntity;
        return obj.containsProperty(name) ? obj.get(name) : defaultValue;
    }

    @Override
    public String toString() {
        return name;
    }
}
