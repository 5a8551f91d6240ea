// Stand-in for the WTC value-retrieval service (kd.wtc.wtbd): fetches the values of configured retrieval items ("wtbd_retrieval") for each dimension (att file on a date).
package kd.wtc.wtbd.business.retrieval.service;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * A retrieval item ("wtbd_retrieval" row): uniquecode, sourcetype ("entity" - default, "context" - the bill being
 * matched, see RetrievalRuleMatchService - or "dimension" - the dimension itself), entity and field (the value's
 * path in the source row), keytype (which id of the dimension selects source rows: attfileid - default -,
 * attfileboid, attpersonid, personboid, employeeboid, depempboid), keyfield (the source field compared with it,
 * default "id" for attfileid and "boid" for attfileboid, else the key type), datefield (optional: only rows of the
 * dimension's day), aggregate (optional: sum, count, max, min; default the first row). Source rows with a validity
 * (bsed..bsled) count only when valid on the dimension's day. After retrievalData each dimension holds, under each
 * unique code, the value found (null when none). An unknown unique code is refused.
 */
public class RetrievalService<T extends RetrievalAttFileDateDimension> {

    static final String ITEM_ENTITY = "wtbd_retrieval";

    protected final Set<String> uniqueCodes = new LinkedHashSet<>(16);
    protected final List<T> dimensions = new ArrayList<>(16);

    public void addRetrievalUnicode(Collection<String> codes) {
        if (codes != null) {
            uniqueCodes.addAll(codes);
        }
    }

    public void addRetrievalDimension(Collection<? extends T> dims) {
        if (dims != null) {
            dimensions.addAll(dims);
        }
    }

    public void retrievalData() {
        if (uniqueCodes.isEmpty() || dimensions.isEmpty()) {
            return;
        }
        Map<String, DynamicObject> items = new HashMap<>(uniqueCodes.size() * 2);
        for (DynamicObject item : new HRBaseServiceHelper(ITEM_ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("uniquecode", "in", uniqueCodes)})) {
            items.put(item.getString("uniquecode"), item);
        }
        List<String> unknown = new ArrayList<>(0);
        for (String code : uniqueCodes) {
            if (!items.containsKey(code)) {
                unknown.add(code);
            }
        }
        if (!unknown.isEmpty()) {
            throw new KDBizException("取数项不存在：" + unknown);
        }
        for (String code : uniqueCodes) {
            DynamicObject item = items.get(code);
            String source = item.getString("sourcetype");
            if ("context".equalsIgnoreCase(source)) {
                for (T dim : dimensions) {
                    dim.putValue(code, fromContext(item, dim));
                }
            } else if ("dimension".equalsIgnoreCase(source)) {
                for (T dim : dimensions) {
                    dim.putValue(code, fromDimension(item.getString("field"), dim));
                }
            } else {
                fromEntity(code, item);
            }
        }
    }

    /** Values of a "context" item: none here (only rule-match dimensions carry a bill). */
    protected Object fromContext(DynamicObject item, T dim) {
        return null;
    }

    private static Object fromDimension(String field, RetrievalAttFileDateDimension dim) {
        if (field == null) {
            return null;
        }
        if ("owndate".equalsIgnoreCase(field)) {
            return dim.getOwnDate();
        }
        return dim.keyOf(field);
    }

    private void fromEntity(String code, DynamicObject item) {
        String entity = item.getString("entity");
        String field = item.getString("field");
        String keyType = item.getString("keytype");
        String keyField = item.getString("keyfield");
        if (keyField == null || keyField.trim().isEmpty()) {
            keyField = keyType == null || "attfileid".equalsIgnoreCase(keyType) ? "id"
                    : "attfileboid".equalsIgnoreCase(keyType) ? "boid" : keyType;
        }
        Set<Long> keys = new LinkedHashSet<>(dimensions.size() * 2);
        for (T dim : dimensions) {
            Long k = dim.keyOf(keyType);
            if (k != null) {
                keys.add(k);
            }
        }
        Map<Long, List<DynamicObject>> rowsByKey = new HashMap<>(keys.size() * 2 + 1);
        if (!keys.isEmpty() && entity != null) {
            for (DynamicObject row : new HRBaseServiceHelper(entity).loadDynamicObjectArray(
                    new QFilter[]{new QFilter(keyField, "in", keys)})) {
                Object kv = row.get(keyField);
                long k = kv instanceof DynamicObject ? ((Number) ((DynamicObject) kv).getPkValue()).longValue() : row.getLong(keyField);
                rowsByKey.computeIfAbsent(k, x -> new ArrayList<>(2)).add(row);
            }
        }
        String dateField = item.getString("datefield");
        String aggregate = item.getString("aggregate");
        for (T dim : dimensions) {
            Long k = dim.keyOf(keyType);
            List<DynamicObject> rows = k == null ? null : rowsByKey.get(k);
            List<Object> values = new ArrayList<>(2);
            if (rows != null) {
                for (DynamicObject row : rows) {
                    if (onDay(row, dateField, dim.getOwnDate())) {
                        values.add(row.get(field));
                    }
                }
            }
            dim.putValue(code, aggregate(values, aggregate));
        }
    }

    private static boolean onDay(DynamicObject row, String dateField, Date ownDate) {
        if (ownDate == null) {
            return true;
        }
        LocalDate day = local(ownDate);
        if (dateField != null && !dateField.trim().isEmpty()) {
            Date d = row.getDate(dateField);
            return d != null && local(d).equals(day);
        }
        Date bsed = row.containsProperty("bsed") ? row.getDate("bsed") : null;
        Date bsled = row.containsProperty("bsled") ? row.getDate("bsled") : null;
        return (bsed == null || !local(bsed).isAfter(day)) && (bsled == null || !local(bsled).isBefore(day));
    }

    static Object aggregate(List<Object> values, String aggregate) {
        String a = aggregate == null ? "" : aggregate.trim().toLowerCase();
        if ("count".equals(a)) {
            return values.size();
        }
        if (values.isEmpty()) {
            return "sum".equals(a) ? BigDecimal.ZERO : null;
        }
        if ("sum".equals(a) || "max".equals(a) || "min".equals(a)) {
            BigDecimal result = null;
            for (Object v : values) {
                BigDecimal b = v instanceof BigDecimal ? (BigDecimal) v
                        : v instanceof Number ? new BigDecimal(v.toString())
                        : v == null ? null : new BigDecimal(v.toString().trim());
                if (b == null) {
                    continue;
                }
                if (result == null) {
                    result = b;
                } else if ("sum".equals(a)) {
                    result = result.add(b);
                } else if ("max".equals(a)) {
                    result = result.max(b);
                } else {
                    result = result.min(b);
                }
            }
            return result;
        }
        return values.get(0);
    }

    static LocalDate local(Date d) {
        return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
