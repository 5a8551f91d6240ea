// Stand-in for a date type (kd.wtc.wtbs.common.model.common): a base-data item (workday, rest day, holiday ...) with its date attribute.
package kd.wtc.wtbs.common.model.common;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.wtc.wtbs.common.enums.DateAttribute;

public class DateType implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String number;
    private String name;
    private String chineseName;
    private DateAttribute dateAttribute;
    private OrmLocaleValue ormLocaleName;

    public DateType() {
    }

    public static DateType of(long id, String number, DateAttribute dateAttribute) {
        DateType t = new DateType();
        t.id = id;
        t.number = number;
        t.dateAttribute = dateAttribute;
        return t;
    }

    public static DateType of(long id, String number, String name, String chineseName, DateAttribute dateAttribute,
                              OrmLocaleValue ormLocaleName) {
        DateType t = of(id, number, dateAttribute);
        t.name = name;
        t.chineseName = chineseName;
        t.ormLocaleName = ormLocaleName;
        return t;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getChineseName() {
        return chineseName;
    }

    public DateAttribute getDateAttribute() {
        return dateAttribute;
    }

    public OrmLocaleValue getOrmLocaleName() {
        return ormLocaleName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DateType)) {
            return false;
        }
        DateType that = (DateType) o;
        return Objects.equals(id, that.id) && Objects.equals(number, that.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, number);
    }

    @Override
    public String toString() {
        return "DateType{id=" + id + ", number='" + number + "', dateAttribute=" + dateAttribute + "}";
    }
}
