// Stand-in for the Cosmic platform's main entity metadata (kd.bos.entity): derived from the rows the in-memory store holds.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    public MainEntityType(String name) {
        super(name);
    }

    /**
     * Always null in this stub, unlike the platform, which gives the id of the owning application.
     */
    public String getAppId() {
        return null;
    }

    public String getDisplayName() {
        return getName();
    }
}
