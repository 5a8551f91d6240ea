// Stand-in for the Cosmic platform's data-set row (kd.bos.algo): values of one flat result row, read by field name or index.
package kd.bos.algo;

import java.util.Date;

public interface Row {
    Object get(String field);

    Object get(int index);

    Long getLong(String field);

    Date getDate(String field);
}
