// Stand-in internal: one row of a data set of the in-memory entity store.
package kd.bos.orm.datastore;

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
    public Date getDate(String field) {
        return Values.toDate(get(field));
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
