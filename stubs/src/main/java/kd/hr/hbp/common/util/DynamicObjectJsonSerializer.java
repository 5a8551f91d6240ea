// Stand-in for the HR base platform's row-to-JSON serializer (kd.hr.hbp.common.util): the properties a row holds as a
// JSON object (references as their nested properties, entries as arrays, dates as yyyy-MM-dd HH:mm:ss).
package kd.hr.hbp.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import kd.bos.dataentity.entity.DynamicObject;

public class DynamicObjectJsonSerializer {

    public static String convertDynamicObjectToJson(DynamicObject row) {
        if (row == null) {
            return "null";
        }
        Object tree = toTree(row, new IdentityHashMap<Object, Boolean>());
        return JSON.toJSONString(tree, SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    /** The row as nested maps/lists; a row met again on the same path is written as its id only. */
    static Object toTree(Object value, IdentityHashMap<Object, Boolean> path) {
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            if (path.containsKey(row)) {
                return row.getPkValue();
            }
            path.put(row, Boolean.TRUE);
            Map<String, Object> map = new LinkedHashMap<>();
            for (String name : row.propertyNames()) {
                map.put(name, toTree(row.get(name), path));
            }
            path.remove(row);
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                list.add(toTree(o, path));
            }
            return list;
        }
        return value;
    }
}
