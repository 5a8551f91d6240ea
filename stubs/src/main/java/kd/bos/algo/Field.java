// Stand-in for the Cosmic platform's data-set column (kd.bos.algo): a field name (the select field as written).
package kd.bos.algo;

public class Field {
    private final String name;

    public Field(String name) {
        this(name, name);
    }

    public Field(String name, String alias) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
