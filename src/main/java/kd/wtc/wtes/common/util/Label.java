/*
 * Immutable label of a key and an optional value, whose equality, hash and text form use both
 * parts.
 */
package kd.wtc.wtes.common.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * 标签的默认实现，键和值相同即视为同一标签
 */
public final class Label implements ILabel, Serializable {

    private static final long serialVersionUID = -5236811738702531463L;

    private final String key;

    private final String value;

    private Label(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 只有键的标签
     */
    public static Label of(String key) {
        return new Label(key, null);
    }

    /**
     * 带值的标签
     */
    public static Label of(String key, String value) {
        return new Label(key, value);
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Only another Label can be equal, so a different ILabel with the same key and value is
        // not.
        if (!(o instanceof Label)) {
            return false;
        }
        Label label = (Label) o;
        // Either part may be null; two labels with null key and null value are equal.
        return Objects.equals(key, label.key) && Objects.equals(value, label.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }

    @Override
    public String toString() {
        // Label.of("a") prints a, and Label.of("a", "1") prints a=1.
        return value == null ? key : key + "=" + value;
    }
}
