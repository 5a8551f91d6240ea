// Stand-in for the Cosmic platform's JSON (de)serializer (kd.bos.dataentity.serialization): fastjson bean binding.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.DynamicObjectJsonSerializer;

public class SerializationUtils {

    /** The JSON text bound to a new instance of the class (setters / public fields); empty text gives null. */
    public static <T> T fromJsonString(String json, Class<T> clazz) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    /** The object as JSON text; a row (DynamicObject) is written as the properties it holds. */
    public static String toJsonString(Object object) {
        if (object instanceof DynamicObject) {
            return DynamicObjectJsonSerializer.convertDynamicObjectToJson((DynamicObject) object);
        }
        return JSON.toJSONString(object, SerializerFeature.DisableCircularReferenceDetect);
    }
}
