// Stand-in for the WTC base-service plain entity (kd.wtc.wtbs.business): an id and a number.
package kd.wtc.wtbs.business;

import java.io.Serializable;
import java.util.Objects;

public class Entity implements IEntity, Serializable {

    private static final long serialVersionUID = 1L;

    protected long id;
    protected String number;

    public Entity() {
    }

    public Entity(long id, String number) {
        this.id = id;
        this.number = number;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Entity other = (Entity) o;
        return id == other.id && Objects.equals(number, other.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), id, number);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", number='" + number + "'}";
    }
}
