// Stand-in for the data of one attendance-file version that limit-scope conditions are matched against (kd.wtc.wtbs.common.bill).
package kd.wtc.wtbs.common.bill;

import java.util.Map;

public class AttfileLimitScope implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private long attFileVid;
    private long attFileBoid;
    private long attPersonId;
    private Map<String, Object> values;

    public AttfileLimitScope() {
        this.values = new java.util.HashMap<>();
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public void setAttFileBoid(long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public void setValues(Map<String, Object> values) {
        this.values = values;
    }

    /** The value of one property of the file version (e.g. "org", "affiliateadminorg", "empgroup"). */
    public Object getValue(String property) {
        return values == null ? null : values.get(property);
    }

    @Override
    public String toString() {
        return "AttfileLimitScope{attFileVid=" + attFileVid + ", values=" + values + "}";
    }

}
