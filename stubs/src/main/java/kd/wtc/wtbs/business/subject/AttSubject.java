// Stand-in for the WTC attendance subject (kd.wtc.wtbs.business.subject): one attendance person with the attendance-file versions to calculate;
// iterating it yields one entry per calculated day, in date order.
package kd.wtc.wtbs.business.subject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kd.wtc.wtbs.common.util.Tuple;

public class AttSubject implements Iterable<AttSubject.AttSubjectEntry> {

    private final long attPersonId;
    private final List<AttFileBo> attFileBos;
    private transient List<AttSubjectEntry> entries;

    public AttSubject(Long attPersonId, List<AttFileBo> attFileBos) {
        this.attPersonId = attPersonId == null ? 0L : attPersonId;
        this.attFileBos = attFileBos == null ? new ArrayList<>(0) : new ArrayList<>(attFileBos);
        for (AttFileBo bo : this.attFileBos) {
            bo.attSubject = this;
        }
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public List<AttFileBo> getAttFileBos() {
        return attFileBos;
    }

    /** Earliest start day of all file versions. */
    public LocalDate getStartDate() {
        LocalDate min = null;
        for (AttFileBo bo : attFileBos) {
            LocalDate d = bo.getStartDate();
            if (d != null && (min == null || d.isBefore(min))) {
                min = d;
            }
        }
        return min;
    }

    /** Latest end day of all file versions. */
    public LocalDate getEndDate() {
        LocalDate max = null;
        for (AttFileBo bo : attFileBos) {
            LocalDate d = bo.getEndDate();
            if (d != null && (max == null || d.isAfter(max))) {
                max = d;
            }
        }
        return max;
    }

    /** The attendance-file boid whose versions cover the day; null when none. */
    public Long getAttFileBoId(LocalDate date) {
        if (date == null) {
            return null;
        }
        for (AttFileBo bo : attFileBos) {
            for (AttFileVersion v : bo.getAttFileVersions()) {
                if (v.covers(date)) {
                    return bo.getAttFileBoid();
                }
            }
        }
        return null;
    }

    /** All calculated days (one entry per day and file version), linked to their neighbours. */
    public synchronized List<AttSubjectEntry> getEntries() {
        if (entries == null) {
            List<AttSubjectEntry> list = new ArrayList<>();
            for (AttFileBo bo : attFileBos) {
                for (AttFileVersion v : bo.getAttFileVersions()) {
                    if (v.getStartDate() == null || v.getEndDate() == null) {
                        continue;
                    }
                    for (LocalDate d = v.getStartDate(); !d.isAfter(v.getEndDate()); d = d.plusDays(1L)) {
                        if (v.isAccountable(d)) {
                            list.add(new AttSubjectEntry(this, bo, v, d));
                        }
                    }
                }
            }
            list.sort(Comparator.comparing(AttSubjectEntry::getCurrentDate));
            for (int i = 0; i < list.size(); i++) {
                AttSubjectEntry e = list.get(i);
                e.preEntry = i > 0 ? list.get(i - 1) : null;
                e.nextEntry = i + 1 < list.size() ? list.get(i + 1) : null;
            }
            entries = Collections.unmodifiableList(list);
        }
        return entries;
    }

    @Override
    public Iterator<AttSubjectEntry> iterator() {
        return getEntries().iterator();
    }

    @Override
    public String toString() {
        return "AttSubject{attPersonId=" + attPersonId + ", attFileBos=" + attFileBos + "}";
    }

    /** One attendance file (business object) of the subject with its versions to calculate. */
    public static class AttFileBo {
        private final long attFileBoid;
        private final List<AttFileVersion> attFileVersions;
        private AttSubject attSubject;

        public AttFileBo(Long attFileBoid, List<AttFileVersion> attFileVersions) {
            this.attFileBoid = attFileBoid == null ? 0L : attFileBoid;
            List<AttFileVersion> list = attFileVersions == null ? new ArrayList<>(0) : new ArrayList<>(attFileVersions);
            list.sort(Comparator.comparing(AttFileVersion::getStartDate, Comparator.nullsFirst(Comparator.naturalOrder())));
            this.attFileVersions = list;
        }

        public long getAttFileBoid() {
            return attFileBoid;
        }

        public List<AttFileVersion> getAttFileVersions() {
            return attFileVersions;
        }

        public AttSubject getAttSubject() {
            return attSubject;
        }

        public LocalDate getStartDate() {
            LocalDate min = null;
            for (AttFileVersion v : attFileVersions) {
                if (v.getStartDate() != null && (min == null || v.getStartDate().isBefore(min))) {
                    min = v.getStartDate();
                }
            }
            return min;
        }

        public LocalDate getEndDate() {
            LocalDate max = null;
            for (AttFileVersion v : attFileVersions) {
                if (v.getEndDate() != null && (max == null || v.getEndDate().isAfter(max))) {
                    max = v.getEndDate();
                }
            }
            return max;
        }

        @Override
        public String toString() {
            return "AttFileBo{attFileBoid=" + attFileBoid + ", versions=" + attFileVersions + "}";
        }
    }

    /** One version of an attendance file and the days of it to calculate. */
    public static class AttFileVersion {
        private final long attFileVid;
        private final LocalDate startDate;
        private final LocalDate endDate;
        private final boolean legal;
        /** Optional accountable ranges (bill accounting); when set, only days inside one of them are calculated. */
        private final List<Tuple<Date, Date>> billAccountRange;

        public AttFileVersion(Long attFileVid, LocalDate startDate, LocalDate endDate, Boolean legal) {
            this(attFileVid, startDate, endDate, legal, null);
        }

        public AttFileVersion(Long attFileVid, LocalDate startDate, LocalDate endDate, Boolean legal,
                              List<Tuple<Date, Date>> billAccountRange) {
            this.attFileVid = attFileVid == null ? 0L : attFileVid;
            this.startDate = startDate;
            this.endDate = endDate;
            this.legal = legal != null && legal;
            this.billAccountRange = billAccountRange;
        }

        public long getAttFileVid() {
            return attFileVid;
        }

        public LocalDate getStartDate() {
            return startDate;
        }

        public LocalDate getEndDate() {
            return endDate;
        }

        boolean covers(LocalDate date) {
            return startDate != null && endDate != null && !date.isBefore(startDate) && !date.isAfter(endDate);
        }

        boolean isAccountable(LocalDate date) {
            if (billAccountRange == null) {
                return true;
            }
            for (Tuple<Date, Date> range : billAccountRange) {
                LocalDate from = toLocalDate(range.getKey());
                LocalDate to = toLocalDate(range.getValue());
                if ((from == null || !date.isBefore(from)) && (to == null || !date.isAfter(to))) {
                    return true;
                }
            }
            return false;
        }

        private static LocalDate toLocalDate(Date date) {
            if (date == null) {
                return null;
            }
            if (date instanceof java.sql.Date) {
                return ((java.sql.Date) date).toLocalDate();
            }
            return date.toInstant().atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        }

        @Override
        public String toString() {
            return "AttFileVersion{vid=" + attFileVid + ", " + startDate + ".." + endDate + ", legal=" + legal + "}";
        }
    }

    /** One calculated day of the subject. */
    public static class AttSubjectEntry {
        private final AttSubject attSubject;
        private final AttFileBo attFileBo;
        private final AttFileVersion attFileVersion;
        private final LocalDate currentDate;
        private AttSubjectEntry preEntry;
        private AttSubjectEntry nextEntry;

        AttSubjectEntry(AttSubject attSubject, AttFileBo attFileBo, AttFileVersion attFileVersion, LocalDate currentDate) {
            this.attSubject = attSubject;
            this.attFileBo = attFileBo;
            this.attFileVersion = attFileVersion;
            this.currentDate = currentDate;
        }

        public long getAttPersonId() {
            return attSubject.getAttPersonId();
        }

        public long getAttFileBoid() {
            return attFileBo.getAttFileBoid();
        }

        public long getAttFileVid() {
            return attFileVersion.getAttFileVid();
        }

        public LocalDate getCurrentDate() {
            return currentDate;
        }

        /** Start day of the file version the day belongs to. */
        public LocalDate getStartDate() {
            return attFileVersion.getStartDate();
        }

        /** End day of the file version the day belongs to. */
        public LocalDate getEndDate() {
            return attFileVersion.getEndDate();
        }

        public AttSubjectEntry getPreEntry() {
            return preEntry;
        }

        public AttSubjectEntry getNextEntry() {
            return nextEntry;
        }

        @Override
        public String toString() {
            return "AttSubjectEntry{person=" + getAttPersonId() + ", fileBo=" + getAttFileBoid() + ", vid=" + getAttFileVid()
                    + ", date=" + currentDate + "}";
        }
    }
}
