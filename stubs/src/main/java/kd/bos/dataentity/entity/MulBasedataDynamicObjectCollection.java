// Stand-in for the Cosmic platform's multi-select base-data collection (kd.bos.dataentity): rows holding "fbasedataid".
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.datastore.Values;

/** Each row holds "fbasedataid" (the referenced row, when known) and "fbasedataid_id" (its id). */
public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    private static final long serialVersionUID = 1L;

    public MulBasedataDynamicObjectCollection() {
    }

    public MulBasedataDynamicObjectCollection(DynamicObjectType itemType, Object parent) {
        super(itemType, parent);
    }

    /** Ids of the referenced rows. */
    public List<Object> getBasedataIds() {
        List<Object> ids = new ArrayList<>(size());
        for (DynamicObject row : this) {
            Object id = row.get("fbasedataid_id");
            if (id == null) {
                id = row.get("fbasedataid.id");
            }
            if (id != null) {
                ids.add(Values.normalizeId(id));
            }
        }
        return ids;
    }
}
