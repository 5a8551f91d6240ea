// Stand-in for the Cosmic platform's base of ORM data entities (kd.bos.dataentity): anything with a primary key.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
