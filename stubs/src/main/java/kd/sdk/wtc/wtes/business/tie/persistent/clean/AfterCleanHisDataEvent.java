// Stand-in for the Cosmic SDK event after old results are cleaned: the subjects and the calculation version.
package kd.sdk.wtc.wtes.business.tie.persistent.clean;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.common.TieAttSubjectExt;

public class AfterCleanHisDataEvent {
    private final List<TieAttSubjectExt> attSubjects;
    private final String version;

    public AfterCleanHisDataEvent(List<TieAttSubjectExt> attSubjects, String version) {
        this.attSubjects = attSubjects;
        this.version = version;
    }

    public List<TieAttSubjectExt> getAttSubjects() { return attSubjects; }
    public String getVersion() { return version; }
}
