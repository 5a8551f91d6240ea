/*
 * Wraps an AttFileBo as TieAttFileBoExt, passing the id and date getters through and building the
 * version list on first request. Versions are mapped to TieAttFileVersionExtImpl wrappers, cached,
 * and returned as an unmodifiable list, so repeated calls get the same instance.
 */
package kd.wtc.wtes.business.ext.model.common;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import kd.sdk.wtc.wtes.business.tie.model.common.TieAttFileBoExt;
import kd.sdk.wtc.wtes.business.tie.model.common.TieAttFileVersionExt;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.util.WTCCollections;

public class TieAttFileBoExtImpl implements TieAttFileBoExt {
    private AttSubject.AttFileBo attFileBo;

    List<TieAttFileVersionExt> tieAttFileVersionExtList;

    public TieAttFileBoExtImpl(AttSubject.AttFileBo attFileBo) {
        this.attFileBo = attFileBo;
    }

    @Override
    public long getAttFileBoId() {
        return attFileBo.getAttFileBoid();
    }

    @Override
    public LocalDate getStartDate() {
        return attFileBo.getStartDate();
    }

    @Override
    public LocalDate getEndDate() {
        return attFileBo.getEndDate();
    }

    @Override
    public List<TieAttFileVersionExt> getAttFileVersions() {
        // Null means "not built yet". An empty version list is cached like any other, so the
        // conversion runs at most once.
        if (this.tieAttFileVersionExtList == null) {
            this.tieAttFileVersionExtList = WTCCollections.unmodifiableList(
                    attFileBo.getAttFileVersions().stream()
                            .map(TieAttFileVersionExtImpl::new)
                            .collect(Collectors.toList()));
        }
        return this.tieAttFileVersionExtList;
    }
}
