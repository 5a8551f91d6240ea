// Stand-in for the Cosmic platform's filter-condition value (kd.bos.entity.filter): a bean read from condition JSON.
package kd.bos.entity.filter;

public class FilterValue {
    private Object value;
    private String id;

    public FilterValue() {
    }

    public FilterValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
