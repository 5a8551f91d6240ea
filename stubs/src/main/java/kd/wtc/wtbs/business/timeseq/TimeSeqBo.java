// Stand-in for the WTC history-model business object (kd.wtc.wtbs.business.timeseq): the versions of one business object, looked up by date.
package kd.wtc.wtbs.business.timeseq;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TimeSeqBo<T extends TimeSeqVersion> implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Comparator<TimeSeqVersion> BY_START = Comparator.comparing(
            (TimeSeqVersion v) -> v.getTimeSeqInfo() == null ? null : v.getTimeSeqInfo().getBsed(),
            Comparator.nullsFirst(Comparator.naturalOrder()));

    /** Versions ordered by their first effective day. */
    protected final List<T> versions;

    /** True when the data has no history: the only version is valid on every day. */
    protected final boolean nonTimeSeq;

    protected TimeSeqBo() {
        this.versions = new ArrayList<>(0);
        this.nonTimeSeq = false;
    }

    protected TimeSeqBo(Collection<? extends T> versions, boolean nonTimeSeq) {
        List<T> list = new ArrayList<>();
        if (versions != null) {
            for (T v : versions) {
                if (v != null) {
                    list.add(v);
                }
            }
        }
        list.sort(BY_START);
        this.versions = list;
        this.nonTimeSeq = nonTimeSeq;
    }

    public static <T extends TimeSeqVersion> TimeSeqBo<T> empty() {
        return new TimeSeqBo<>();
    }

    public static <T extends TimeSeqVersion> TimeSeqBo<T> ofMultiTimeSeq(Collection<? extends T> versions) {
        return new TimeSeqBo<>(versions, false);
    }

    public static <T extends TimeSeqVersion> TimeSeqBo<T> ofNonTimeSeq(T version) {
        return new TimeSeqBo<>(version == null ? Collections.<T>emptyList() : Collections.singletonList(version), true);
    }

    public boolean isEmpty() {
        return versions.isEmpty();
    }

    /** Business-object id of the versions (0 when empty). */
    public long getBid() {
        return versions.isEmpty() ? 0L : versions.get(0).getBid();
    }

    public String getNumber() {
        if (versions.isEmpty()) {
            return null;
        }
        T first = versions.get(0);
        TimeSeqInfo info = first.getTimeSeqInfo();
        return info != null && info.getNumber() != null ? info.getNumber() : first.getNumber();
    }

    /** All versions ordered by effective start. */
    public List<T> getVersions() {
        return new ArrayList<>(versions);
    }

    /** The version effective on the given day, or null. */
    public T getVersionByDate(LocalDate date) {
        for (T v : versions) {
            if (isValidOn(v, date)) {
                return v;
            }
        }
        return null;
    }

    /** The versions whose effective range overlaps [from, to] (open ends when null). */
    public List<T> getVersionsBetweenDate(LocalDate from, LocalDate to) {
        List<T> result = new ArrayList<>();
        for (T v : versions) {
            TimeSeqInfo info = v.getTimeSeqInfo();
            if (nonTimeSeq || info == null) {
                result.add(v);
                continue;
            }
            boolean startsBeforeEnd = to == null || info.getBsed() == null || !info.getBsed().isAfter(to);
            boolean endsAfterStart = from == null || info.getBlsed() == null || !info.getBlsed().isBefore(from);
            if (startsBeforeEnd && endsAfterStart) {
                result.add(v);
            }
        }
        return result;
    }

    /** The current version: the one effective today, else the latest one; null when empty. */
    public T getBoVersion() {
        if (versions.isEmpty()) {
            return null;
        }
        T today = getVersionByDate(LocalDate.now());
        return today != null ? today : versions.get(versions.size() - 1);
    }

    protected boolean isValidOn(T v, LocalDate date) {
        TimeSeqInfo info = v.getTimeSeqInfo();
        if (nonTimeSeq || info == null) {
            return true;
        }
        return info.contains(date);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{bid=" + getBid() + ", versions=" + versions + "}";
    }
}
