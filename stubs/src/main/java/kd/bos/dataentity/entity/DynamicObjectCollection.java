// Stand-in for the Cosmic platform's entry collection (kd.bos.dataentity): a list of rows of one entry type.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;

    private DynamicObjectType itemType;

    public DynamicObjectCollection() {
    }

    /**
     * The parent is ignored in this stub, unlike the platform, which keeps it as the collection's
     * owner.
     */
    public DynamicObjectCollection(DynamicObjectType itemType, Object parent) {
        this.itemType = itemType;
    }

    /** Type of the rows; taken from the first row when none was given. */
    public DynamicObjectType getDynamicObjectType() {
        if (itemType == null && !isEmpty() && get(0) != null) {
            return get(0).getDynamicObjectType();
        }
        if (itemType == null) {
            itemType = new DynamicObjectType("");
        }
        return itemType;
    }

    /** Appends a new empty row of the item type and returns it. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(getDynamicObjectType());
        add(row);
        return row;
    }
}
