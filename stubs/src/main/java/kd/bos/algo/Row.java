// Stand-in for the Cosmic platform's data-set row (kd.bos.algo): values of one flat result row, read by field name or index.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

public interface Row {
    Object get(String field);

    Object get(int index);

    Long getLong(String field);

    Long getLong(int index);

    Integer getInteger(String field);

    Integer getInteger(int index);

    String getString(String field);

    String getString(int index);

    Date getDate(String field);

    Date getDate(int index);

    BigDecimal getBigDecimal(String field);

    BigDecimal getBigDecimal(int index);

    Boolean getBoolean(String field);

    Boolean getBoolean(int index);

    Double getDouble(String field);

    java.sql.Timestamp getTimestamp(String field);

    RowMeta getRowMeta();
}
