// Stand-in for the sibling module wtp's extensible object base (kd.wtc.wtp.business.cumulate.trading.model): a bag of extra attributes.
package kd.wtc.wtp.business.cumulate.trading.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ScalableExtObj implements Serializable {
    private static final long serialVersionUID = 1L;

    private Map<String, Object> extAttributes = new HashMap<>(4);

    public Object getExtAttribute(String key) {
        return extAttributes.get(key);
    }

    public void setExtAttribute(String key, Object value) {
        extAttributes.put(key, value);
    }

    public Map<String, Object> getExtAttributes() {
        return extAttributes;
    }

    /** Copies every extra attribute of the other object onto this one. */
    public void copyAllExtAttribute(ScalableExtObj other) {
        if (other != null && other != this) {
            extAttributes.putAll(other.extAttributes);
        }
    }
}
