// Stand-in for the WTC history-model version base class (kd.wtc.wtbs.business.timeseq): id/number plus the version header, with a generic builder.
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.util.Objects;

public abstract class AbstractTimeSeqVersion implements TimeSeqVersion, Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    protected long id;
    protected String number;
    private TimeSeqInfo timeSeqInfo;

    protected AbstractTimeSeqVersion() {
    }

    protected AbstractTimeSeqVersion(TimeSeqInfo timeSeqInfo) {
        this.timeSeqInfo = timeSeqInfo;
        if (timeSeqInfo != null) {
            this.id = timeSeqInfo.getId();
            this.number = timeSeqInfo.getNumber();
        }
    }

    protected AbstractTimeSeqVersion(long id, String number) {
        this.id = id;
        this.number = number;
    }

    protected AbstractTimeSeqVersion(Builder<?, ?> builder) {
        this.timeSeqInfo = builder.timeSeqInfo;
        this.id = builder.id;
        this.number = builder.number;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public TimeSeqInfo getTimeSeqInfo() {
        return timeSeqInfo;
    }

    @Override
    public boolean hasTimeSeqInfo() {
        return getTimeSeqInfo() != null;
    }

    @Override
    public long getBid() {
        TimeSeqInfo info = getTimeSeqInfo();
        return info != null ? info.getBid() : id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AbstractTimeSeqVersion other = (AbstractTimeSeqVersion) o;
        return id == other.id && getBid() == other.getBid() && Objects.equals(number, other.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), id, number);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", number='" + number + "', timeSeqInfo=" + getTimeSeqInfo() + "}";
    }

    /**
     * Generic builder: subclasses' builders extend it, return self() from their setters and create the
     * instance in building(); build() runs check() first.
     *
     * @param <E> the built type
     * @param <B> the concrete builder type
     */
    public abstract static class Builder<E extends AbstractTimeSeqVersion, B extends Builder<E, B>> {

        private TimeSeqInfo timeSeqInfo;
        private long id;
        private String number;

        protected Builder(TimeSeqInfo timeSeqInfo) {
            this.timeSeqInfo = timeSeqInfo;
            if (timeSeqInfo != null) {
                this.id = timeSeqInfo.getId();
                this.number = timeSeqInfo.getNumber();
            }
        }

        protected Builder(long id, String number) {
            this.id = id;
            this.number = number;
        }

        protected Builder(E source) {
            this.timeSeqInfo = source.getTimeSeqInfo();
            this.id = source.getId();
            this.number = source.getNumber();
        }

        protected abstract B self();

        protected abstract E building();

        /** Validates the collected values; subclasses extend it. */
        protected void check() {
        }

        public B id(long id) {
            this.id = id;
            return self();
        }

        public B number(String number) {
            this.number = number;
            return self();
        }

        public E build() {
            check();
            return building();
        }
    }
}
