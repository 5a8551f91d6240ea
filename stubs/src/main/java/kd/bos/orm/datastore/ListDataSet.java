// Stand-in internal: a data set (kd.bos.algo.DataSet) over flat rows of the in-memory entity store.
package kd.bos.orm.datastore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;

/** Reads forward once (hasNext/next, or iterate); union appends rows of another set by field name, else position. */
public class ListDataSet implements DataSet {
    private final RowMeta meta;
    private final List<Object[]> rows;
    private int pos;
    private boolean closed;

    public ListDataSet(List<String> fieldNames, List<Object[]> rows) {
        this.meta = new RowMeta(new ArrayList<>(fieldNames));
        this.rows = rows;
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return !closed && pos < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new ListRow(meta, rows.get(pos++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    private List<Object[]> remaining() {
        List<Object[]> out = new ArrayList<>();
        while (hasNext()) {
            out.add(rows.get(pos++));
        }
        return out;
    }

    @Override
    public DataSet union(DataSet other) {
        return union(new DataSet[] {other});
    }

    @Override
    public DataSet union(DataSet[] others) {
        String[] names = meta.getFieldNames();
        List<Object[]> all = new ArrayList<>(remaining());
        if (others != null) {
            for (DataSet o : others) {
                if (o == null) {
                    continue;
                }
                RowMeta om = o.getRowMeta();
                int[] map = new int[names.length];
                for (int i = 0; i < names.length; i++) {
                    int j = om.getFieldIndex(names[i]);
                    map[i] = j >= 0 ? j : (i < om.getFieldCount() ? i : -1);
                }
                while (o.hasNext()) {
                    Row r = o.next();
                    Object[] v = new Object[names.length];
                    for (int i = 0; i < names.length; i++) {
                        v[i] = map[i] < 0 ? null : r.get(map[i]);
                    }
                    all.add(v);
                }
            }
        }
        List<String> fieldNames = new ArrayList<>();
        for (String n : names) {
            fieldNames.add(n);
        }
        return new ListDataSet(fieldNames, all);
    }

    @Override
    public void close() {
        closed = true;
    }
}
