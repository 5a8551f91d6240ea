// Stand-in for the Cosmic platform's streamed query result (kd.bos.algo): an iterator of flat rows.
package kd.bos.algo;

import java.util.Iterator;

public interface DataSet extends Iterable<Row>, Iterator<Row>, AutoCloseable {
    RowMeta getRowMeta();

    /** Rows of this set followed by the rows of the other (fields matched by position, named as in this set). */
    DataSet union(DataSet other);

    DataSet union(DataSet[] others);

    @Override
    void close();
}
