// Stand-in for the Cosmic platform's entry (child table) metadata (kd.bos.entity): derived from the stored entry rows.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {
    public EntryType(String name) {
        super(name);
    }
}
