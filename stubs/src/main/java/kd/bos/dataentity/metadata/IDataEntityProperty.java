// Stand-in for the Cosmic platform's entity property description (kd.bos.dataentity): name, value type, value access.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends java.io.Serializable {
    String getName();

    Class<?> getPropertyType();

    /** Value of this property held by a data entity (a kd.bos.dataentity.entity.DynamicObject). */
    Object getValue(Object dataEntity);

    default String getAlias() {
        return getName();
    }

    default boolean isDbIgnore() {
        return false;
    }
}
