// Stand-in for the Cosmic platform's JSON encoder (kd.bos.ai.util): fastjson serialization of a bean/map/list.
package kd.bos.ai.util;

import com.alibaba.fastjson.JSON;

public class JsonUtil {

    /** The object as JSON text (its getters / map entries); null gives "null". */
    public static String encodeToString(Object object) {
        return JSON.toJSONString(object);
    }
}
