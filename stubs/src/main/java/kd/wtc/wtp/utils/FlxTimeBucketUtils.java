// Stand-in for the WTC time-bucket map helper (kd.wtc.wtp.utils): reads one value of a row map as the wanted type.
package kd.wtc.wtp.utils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

public class FlxTimeBucketUtils {

    /**
     * The map's value under the key: as is when it already has the type, else converted (a Date from epoch millis,
     * LocalDateTime, LocalDate or date text; numbers and text by fastjson's rules); null when absent or not convertible.
     */
    public static Object getValue(Map<String, ?> map, String key, Class<?> type) {
        if (map == null || key == null) {
            return null;
        }
        Object value = map.get(key);
        if (value == null || type == null || type.isInstance(value)) {
            return value;
        }
        if (type == Date.class) {
            if (value instanceof LocalDateTime) {
                return Date.from(((LocalDateTime) value).atZone(ZoneId.systemDefault()).toInstant());
            }
            if (value instanceof LocalDate) {
                return Date.from(((LocalDate) value).atStartOfDay(ZoneId.systemDefault()).toInstant());
            }
        }
        try {
            return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
