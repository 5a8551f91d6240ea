// Stand-in for the Cosmic portal's JSON deserializer (kd.bos.portal.util): fastjson bean binding.
package kd.bos.portal.util;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {

    /** The JSON text bound to a new instance of the class (setters / public fields); empty text gives null. */
    public static <T> T fromJsonString(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }
}
