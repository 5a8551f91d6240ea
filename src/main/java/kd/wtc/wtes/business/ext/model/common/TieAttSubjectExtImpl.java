/*
 * Adapts an AttSubject to TieAttSubjectExt. The person id and date range come straight from the
 * subject, while its file list is wrapped in TieAttFileBoExtImpl objects on first request. Each
 * file wrapper builds its own version list lazily, so the subject, file and version tree is
 * converted only as deep as callers walk it.
 */
package kd.wtc.wtes.business.ext.model.common;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.common.TieAttFileBoExt;
import kd.sdk.wtc.wtes.business.tie.model.common.TieAttSubjectExt;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.WTCCollections;

public class TieAttSubjectExtImpl implements TieAttSubjectExt {
    private final AttSubject attSubject;
    private List<TieAttFileBoExt> tieAttFileBoExtList;

    public TieAttSubjectExtImpl(AttSubject attSubject) {
        this.attSubject = attSubject;
    }

    @Override
    public long getAttPersonId() {
        return this.attSubject.getAttPersonId();
    }

    @Override
    public List<TieAttFileBoExt> getAttFileBos() {

        // Built once. Later calls return the same cached unmodifiable list.
        if (tieAttFileBoExtList == null) {
            this.tieAttFileBoExtList = WTCCollections.unmodifiableList(
                    this.attSubject.getAttFileBos().stream()
                            .map(TieAttFileBoExtImpl::new)
                            .collect(Collectors.toList()));
        }
        return tieAttFileBoExtList;
    }

    @Override
    public LocalDate getStartDate() {
        return attSubject.getStartDate();
    }

    @Override
    public LocalDate getEndDate() {
        return attSubject.getEndDate();
    }
}
