// Stand-in internal: one row of a data set of the in-memory entity store.
package kd.bos.orm.datastore;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/** Values by field (case-insensitive) or position; missing numbers read as 0 as a database column default does. */
public class ListRow implements Row {
    private final RowMeta meta;
    private final Object[] values;

    public ListRow(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    private int index(String field) {
        int i = meta.getFieldIndex(field == null ? "" : field.trim());
        if (i < 0) {
            throw new IllegalArgumentException("no field " + field + " in data set " + Arrays.toString(
                    meta.getFieldNames()));
        }
        return i;
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public Object get(String field) {
        return values[index(field)];
    }

    @Override
    public Object get(int index) {
        return values[index];
    }

    @Override
    public Long getLong(String field) {
        return Values.toLong(get(field));
    }

    @Override
    public Long getLong(int index) {
        return Values.toLong(get(index));
    }

    @Override
    public Integer getInteger(String field) {
        return Values.toInt(get(field));
    }

    @Override
    public Integer getInteger(int index) {
        return Values.toInt(get(index));
    }

    @Override
    public String getString(String field) {
        return Values.toStr(get(field));
    }

    @Override
    public String getString(int index) {
        return Values.toStr(get(index));
    }

    @Override
    public Date getDate(String field) {
        return Values.toDate(get(field));
    }

    @Override
    public Date getDate(int index) {
        return Values.toDate(get(index));
    }

    @Override
    public BigDecimal getBigDecimal(String field) {
        BigDecimal b = Values.toBigDecimal(get(field));
        return b == null ? BigDecimal.ZERO : b;
    }

    @Override
    public BigDecimal getBigDecimal(int index) {
        BigDecimal b = Values.toBigDecimal(get(index));
        return b == null ? BigDecimal.ZERO : b;
    }

    @Override
    public Boolean getBoolean(String field) {
        return Values.toBoolean(get(field));
    }

    @Override
    public Boolean getBoolean(int index) {
        return Values.toBoolean(get(index));
    }

    @Override
    public Double getDouble(String field) {
        return Values.toDouble(get(field));
    }

    @Override
    public Timestamp getTimestamp(String field) {
        Date d = getDate(field);
        return d == null ? null : new Timestamp(d.getTime());
    }

    Object[] values() {
        return values;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
