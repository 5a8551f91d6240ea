// Settings object handed out by WTCAppContextHelper.getProjectParams()/getSysParams(): typed reads over the flat JSON of wtes-params.json.
package kd.wtc.wtbs.common.helper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;

public class ParamsMap {

    private final JSONObject values;

    public ParamsMap(JSONObject values) {
        this.values = values == null ? new JSONObject() : values;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public String getString(String key, String def) {
        Object v = values.get(key);
        return v == null ? def : String.valueOf(v);
    }

    public Integer getInteger(String key, Integer def) {
        Object v = values.get(key);
        if (v == null) {
            return def;
        }
        Integer i = TypeUtils.castToInt(v);
        return i == null ? def : i;
    }

    public int getIntValue(String key, int def) {
        Integer i = getInteger(key, null);
        return i == null ? def : i;
    }

    public Long getLong(String key) {
        return getLong(key, null);
    }

    public Long getLong(String key, Long def) {
        Object v = values.get(key);
        if (v == null) {
            return def;
        }
        Long l = TypeUtils.castToLong(v);
        return l == null ? def : l;
    }

    public Boolean getBoolean(String key, Boolean def) {
        Object v = values.get(key);
        if (v == null) {
            return def;
        }
        Boolean b = TypeUtils.castToBoolean(v);
        return b == null ? def : b;
    }
}
