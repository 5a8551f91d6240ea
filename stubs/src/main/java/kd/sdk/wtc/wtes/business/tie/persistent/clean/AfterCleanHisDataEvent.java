// Stand-in for the Cosmic SDK event after old results are cleaned: the subjects and the calculation version.
package kd.sdk.wtc.wtes.business.tie.persistent.clean;

import java.util.List;

import kd.sdk.wtc.wtes.business.tie.model.common.TieAttSubjectExt;

public class AfterCleanHisDataEvent {

    public AfterCleanHisDataEvent(List<TieAttSubjectExt> attSubjects, String version) {
    }

}
