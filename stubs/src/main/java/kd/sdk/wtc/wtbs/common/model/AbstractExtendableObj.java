// Stand-in for the Cosmic SDK base class of extendable objects: extension attributes kept in a map.
package kd.sdk.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractExtendableObj implements Extendable, Serializable {
    private static final long serialVersionUID = 1L;
    private Map<String, Object> extAttributes = new HashMap<>();

    @Override
    public Object getExtAttribute(String key) {
        return extAttributes.get(key);
    }

    @Override
    public void setExtAttribute(String key, Object value) {
        extAttributes.put(key, value);
    }

    public Map<String, Object> getExtAttributes() {
        return extAttributes;
    }
}
