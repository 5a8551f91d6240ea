// Stand-in for the WTC history-model version header (kd.wtc.wtbs.business.timeseq): a plain value with a builder.
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Objects;

public class TimeSeqInfoImpl implements TimeSeqInfo, Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private long bid;
    private String number;
    private LocalDate bsed;
    private LocalDate blsed;

    public TimeSeqInfoImpl() {
    }

    public TimeSeqInfoImpl(long id, long bid, String number, LocalDate bsed, LocalDate blsed) {
        this.id = id;
        this.bid = bid;
        this.number = number;
        this.bsed = bsed;
        this.blsed = blsed;
    }

    public static Builder with() {
        return new Builder();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public long getVid() {
        return id;
    }

    @Override
    public long getBid() {
        return bid;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public LocalDate getBsed() {
        return bsed;
    }

    @Override
    public LocalDate getBlsed() {
        return blsed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimeSeqInfoImpl)) {
            return false;
        }
        TimeSeqInfoImpl that = (TimeSeqInfoImpl) o;
        return id == that.id && bid == that.bid && Objects.equals(number, that.number)
                && Objects.equals(bsed, that.bsed) && Objects.equals(blsed, that.blsed);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, bid, number, bsed, blsed);
    }

    @Override
    public String toString() {
        return "TimeSeqInfo{id=" + id + ", bid=" + bid + ", number='" + number + "', bsed=" + bsed + ", blsed=" + blsed + "}";
    }

    public static class Builder {
        private final TimeSeqInfoImpl target = new TimeSeqInfoImpl();

        public Builder id(long id) {
            target.id = id;
            return this;
        }

        /** Version id; the same value as id. */
        public Builder vid(long vid) {
            target.id = vid;
            return this;
        }

        public Builder bid(long bid) {
            target.bid = bid;
            return this;
        }

        public Builder number(String number) {
            target.number = number;
            return this;
        }

        public Builder bsed(LocalDate bsed) {
            target.bsed = bsed;
            return this;
        }

        public Builder blsed(LocalDate blsed) {
            target.blsed = blsed;
            return this;
        }

        public TimeSeqInfoImpl build() {
            return new TimeSeqInfoImpl(target.id, target.bid, target.number, target.bsed, target.blsed);
        }
    }
}
