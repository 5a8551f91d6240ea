/*
 * Read-only adapter that exposes an AttFileVersion's version id and its start and end dates
 * through TieAttFileVersionExt, passing each call to the wrapped version.
 */
package kd.wtc.wtes.business.ext.model.common;

import java.time.LocalDate;

import kd.sdk.wtc.wtes.business.tie.model.common.TieAttFileVersionExt;
import kd.wtc.wtbs.business.subject.AttSubject;

public class TieAttFileVersionExtImpl implements TieAttFileVersionExt {
    /**
     * Never reassigned after construction, and every getter reads from it.
     */
    private AttSubject.AttFileVersion attFileVersion;

    public TieAttFileVersionExtImpl(AttSubject.AttFileVersion attFileVersion) {
        this.attFileVersion = attFileVersion;
    }

    @Override
    public long getAttFileVid() {
        return attFileVersion.getAttFileVid();
    }

    @Override
    public LocalDate getStartDate() {
        return attFileVersion.getStartDate();
    }

    @Override
    public LocalDate getEndDate() {
        return attFileVersion.getEndDate();
    }
}
