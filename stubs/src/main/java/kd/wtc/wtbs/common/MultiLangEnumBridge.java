// Stand-in for the WTC base module's multilingual text holder (kd.wtc.wtbs.common): the description text with {n} filled from the given args.
package kd.wtc.wtbs.common;

import kd.bos.dataentity.resource.ResManager;

import java.io.Serializable;

public class MultiLangEnumBridge implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String description;
    private final String resourceID;
    private final String systemType;
    private final Object[] args;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this(description, resourceID, systemType, new Object[0]);
    }

    public MultiLangEnumBridge(String description, String resourceID, String systemType, Object... args) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
        this.args = args == null ? new Object[0] : args;
    }

    /** The text; {n} are filled with the constructor's args (a MultiLangEnumBridge arg gives its own text). */
    public String loadKDString() {
        return ResManager.fill(description, texts(args));
    }

    /** The text with {n} filled from the given args. */
    public String loadKDString(Object... params) {
        if (params == null || params.length == 0) {
            return loadKDString();
        }
        return ResManager.fill(description, texts(params));
    }

    private static Object[] texts(Object[] values) {
        Object[] out = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            out[i] = v instanceof MultiLangEnumBridge ? ((MultiLangEnumBridge) v).loadKDString() : v;
        }
        return out;
    }

    public String getDescription() {
        return description;
    }

    public String getResourceID() {
        return resourceID;
    }

    public String getSystemType() {
        return systemType;
    }

    @Override
    public String toString() {
        return loadKDString();
    }
}
