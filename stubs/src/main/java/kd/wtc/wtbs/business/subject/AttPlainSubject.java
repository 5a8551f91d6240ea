// Stand-in for the WTC plain attendance subject (kd.wtc.wtbs.business.subject): an attendance person id and an attendance-file boid.
package kd.wtc.wtbs.business.subject;

import java.io.Serializable;
import java.util.Objects;

public class AttPlainSubject implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long attPersonId;
    private Long attFileBoid;

    public AttPlainSubject() {
    }

    public AttPlainSubject(Long attPersonId, Long attFileBoid) {
        this.attPersonId = attPersonId;
        this.attFileBoid = attFileBoid;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(Long attFileBoid) {
        this.attFileBoid = attFileBoid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AttPlainSubject)) {
            return false;
        }
        AttPlainSubject that = (AttPlainSubject) o;
        return Objects.equals(attPersonId, that.attPersonId) && Objects.equals(attFileBoid, that.attFileBoid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(attPersonId, attFileBoid);
    }

    @Override
    public String toString() {
        return "AttPlainSubject{attPersonId=" + attPersonId + ", attFileBoid=" + attFileBoid + "}";
    }
}
