// Stand-in for the attendance-file schedule entry (kd.wtc.wtbs.business.model.attfile): a value (plan, mode, card, time zone ...) valid from startDate to endDate.
package kd.wtc.wtbs.business.model.attfile;

import java.io.Serializable;
import java.time.LocalDate;

public class AttFileScheduleEntity<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private LocalDate startDate;
    private LocalDate endDate;
    private T entity;

    public AttFileScheduleEntity() {
    }

    public AttFileScheduleEntity(long id, LocalDate startDate, LocalDate endDate, T entity) {
        this.id = id;
        this.startDate = startDate;
        this.endDate = endDate;
        this.entity = entity;
    }

    public static Builder with() {
        return new Builder();
    }

    public long getId() {
        return id;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public T getEntity() {
        return entity;
    }

    @Override
    public String toString() {
        return "AttFileScheduleEntity{id=" + id + ", " + startDate + ".." + endDate + ", entity=" + entity + "}";
    }

    public static class Builder {
        private long id;
        private LocalDate startDate;
        private LocalDate endDate;
        private Object entity;

        public Builder id(long id) {
            this.id = id;
            return this;
        }

        public Builder startDate(LocalDate startDate) {
            this.startDate = startDate;
            return this;
        }

        public Builder endDate(LocalDate endDate) {
            this.endDate = endDate;
            return this;
        }

        public Builder entity(Object entity) {
            this.entity = entity;
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> AttFileScheduleEntity<T> build() {
            return new AttFileScheduleEntity<>(id, startDate, endDate, (T) entity);
        }
    }
}
