// Stand-in for the Cosmic SDK interface of objects carrying extension attributes (a key/value bag).
package kd.sdk.wtc.wtbs.common.model;

public interface Extendable {
    Object getExtAttribute(String key);

    void setExtAttribute(String key, Object value);
}
