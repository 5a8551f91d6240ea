// Stand-in internal: lenient value conversions and comparisons of the in-memory entity store.
package kd.bos.orm.datastore;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;

/** Conversions as the platform's row getters do them: null -> 0 / false / null; numbers of any type; numeric text. */
public final class Values {
    private Values() {
    }

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
        "yyyy/MM/dd", "yyyyMMdd", "HH:mm:ss", "HH:mm"};

    /** Unwraps rows (to their id) and multi-language texts (to their text). */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof OrmLocaleValue) {
            return ((OrmLocaleValue) v).getLocaleValue();
        }
        if (v instanceof Character) {
            return String.valueOf(v);
        }
        return v;
    }

    public static long toLong(Object v) {
        v = plain(v);
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1L : 0L;
        }
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return new BigDecimal(s).longValue();
            } catch (NumberFormatException e2) {
                if ("true".equalsIgnoreCase(s)) {
                    return 1L;
                }
                if ("false".equalsIgnoreCase(s)) {
                    return 0L;
                }
                throw new NumberFormatException("not a number: " + s);
            }
        }
    }

    public static int toInt(Object v) {
        return (int) toLong(v);
    }

    public static boolean toBoolean(Object v) {
        v = plain(v);
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0d;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s) || "y".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
    }

    public static String toStr(Object v) {
        v = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
        if (v == null) {
            return null;
        }
        if (v instanceof String) {
            return (String) v;
        }
        if (v instanceof OrmLocaleValue) {
            return ((OrmLocaleValue) v).getLocaleValue();
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return String.valueOf(v);
    }

    public static BigDecimal toBigDecimal(Object v) {
        v = plain(v);
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return BigDecimal.valueOf(((Number) v).longValue());
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = v.toString().trim();
        return s.isEmpty() ? null : new BigDecimal(s);
    }

    public static Date toDate(Object v) {
        v = plain(v);
        if (v == null) {
            return null;
        }
        if (v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof LocalDate) {
            return Date.from(((LocalDate) v).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof LocalDateTime) {
            return Date.from(((LocalDateTime) v).atZone(ZoneId.systemDefault()).toInstant());
        }
        if (v instanceof ZonedDateTime) {
            return Date.from(((ZonedDateTime) v).toInstant());
        }
        if (v instanceof Instant) {
            return Date.from((Instant) v);
        }
        if (v instanceof LocalTime) {
            return Date.from(((LocalTime) v).atDate(LocalDate.of(1970, 1, 1)).atZone(ZoneId.systemDefault())
                    .toInstant());
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        String s = v.toString().trim();
        if (s.isEmpty()) {
            return null;
        }
        for (String p : DATE_PATTERNS) {
            if (p.replace("'", "").length() != s.length()) {
                continue;
            }
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                return f.parse(s);
            } catch (ParseException e) {
                // next pattern
            }
        }
        if (s.matches("-?\\d+")) {
            return new Date(Long.parseLong(s));
        }
        throw new IllegalArgumentException("not a date: " + s);
    }

    private static boolean isTemporal(Object v) {
        return v instanceof Date || v instanceof LocalDate || v instanceof LocalDateTime || v instanceof ZonedDateTime
                || v instanceof Instant;
    }

    /** A numeric id as Long (numbers, numeric text, rows); anything else unchanged. */
    public static Object normalizeId(Object id) {
        id = plain(id);
        if (id == null) {
            return null;
        }
        if (id instanceof Long) {
            return id;
        }
        if (id instanceof Number) {
            if (id instanceof BigDecimal || id instanceof Double || id instanceof Float) {
                double d = ((Number) id).doubleValue();
                if (d != Math.rint(d)) {
                    return id;
                }
            }
            return ((Number) id).longValue();
        }
        if (id instanceof String) {
            String s = ((String) id).trim();
            if (s.matches("-?\\d{1,18}")) {
                return Long.parseLong(s);
            }
            return s;
        }
        return id;
    }

    /** True for null, 0, blank text. */
    public static boolean isEmptyId(Object id) {
        id = plain(id);
        if (id == null) {
            return true;
        }
        if (id instanceof Number) {
            return ((Number) id).doubleValue() == 0d;
        }
        String s = id.toString().trim();
        return s.isEmpty() || "0".equals(s);
    }

    private static BigDecimal asNumber(Object v) {
        if (v instanceof Number) {
            try {
                return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.matches("[-+]?\\d+(\\.\\d+)?([eE][-+]?\\d+)?")) {
                return new BigDecimal(s);
            }
        }
        return null;
    }

    private static Boolean asBoolean(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0d;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if ("1".equals(s) || "true".equalsIgnoreCase(s)) {
                return Boolean.TRUE;
            }
            if ("0".equals(s) || "false".equalsIgnoreCase(s) || s.isEmpty()) {
                return Boolean.FALSE;
            }
        }
        return null;
    }

    /**
     * Compares two non-null values: booleans with booleans/0/1 text, numbers with numbers and numeric text, dates
     * (Date/LocalDate/LocalDateTime/date text) by instant, the rest as text. Returns null when not comparable.
     */
    public static Integer compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            Boolean x = asBoolean(a);
            Boolean y = asBoolean(b);
            if (x != null && y != null) {
                return Boolean.compare(x, y);
            }
            return null;
        }
        if (isTemporal(a) || isTemporal(b)) {
            try {
                Date x = toDate(a);
                Date y = toDate(b);
                return Long.compare(x.getTime(), y.getTime());
            } catch (RuntimeException e) {
                return null;
            }
        }
        BigDecimal x = asNumber(a);
        BigDecimal y = asNumber(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            @SuppressWarnings("unchecked")
            int c = ((Comparable<Object>) a).compareTo(b);
            return c;
        }
        return a.toString().compareTo(b.toString());
    }

    /**
     * Equality as a database column would give it: a missing value (null) equals the column defaults 0, blank text
     * and false.
     */
    public static boolean looseEquals(Object stored, Object wanted) {
        stored = plain(stored);
        wanted = plain(wanted);
        if (stored == null && wanted == null) {
            return true;
        }
        if (stored == null || wanted == null) {
            Object other = stored == null ? wanted : stored;
            return isDefaultValue(other);
        }
        if (stored instanceof String && wanted instanceof String) {
            return stored.equals(wanted) || ((String) stored).trim().equals(((String) wanted).trim());
        }
        Integer c = compare(stored, wanted);
        return c != null && c == 0;
    }

    private static boolean isDefaultValue(Object v) {
        if (v instanceof Boolean) {
            return !((Boolean) v);
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() == 0d;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            return s.isEmpty() || "0".equals(s) || "false".equalsIgnoreCase(s);
        }
        return false;
    }

    /**
     * A key under which equal values (as looseEquals sees them for numbers, booleans, dates and text) coincide; used
     * for fast "in" tests.
     */
    public static String canonicalKey(Object v) {
        v = plain(v);
        if (v == null) {
            return null;
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "N:1" : "N:0";
        }
        if (isTemporal(v)) {
            return "D:" + toDate(v).getTime();
        }
        BigDecimal n = asNumber(v);
        if (n != null) {
            return "N:" + (n.signum() == 0 ? "0" : n.stripTrailingZeros().toPlainString());
        }
        String s = v.toString().trim();
        if ("true".equalsIgnoreCase(s)) {
            return "N:1";
        }
        if ("false".equalsIgnoreCase(s)) {
            return "N:0";
        }
        return "S:" + s;
    }

    /** A stored copy of a mutable value (dates); immutable values unchanged. */
    public static Object copyScalar(Object v) {
        if (v instanceof java.sql.Timestamp) {
            java.sql.Timestamp t = new java.sql.Timestamp(((java.sql.Timestamp) v).getTime());
            t.setNanos(((java.sql.Timestamp) v).getNanos());
            return t;
        }
        if (v instanceof java.sql.Date) {
            return new java.sql.Date(((Date) v).getTime());
        }
        if (v instanceof Date) {
            return new Date(((Date) v).getTime());
        }
        if (v instanceof OrmLocaleValue) {
            return new OrmLocaleValue((OrmLocaleValue) v);
        }
        return v;
    }
}
