// Stand-in for the Cosmic SDK interface TieAttPeriodContextExt: the calculation context as seen by extensions.
package kd.sdk.wtc.wtes.business.tie.core.chain.period;

import java.util.List;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.AttendPersonExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.common.TieAttSubjectExt;
import kd.sdk.wtc.wtes.business.tie.model.init.TieRequestExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;

public interface TieAttPeriodContextExt {
    TieRequestExt getTieRequestExt();
    List<TieAttSubjectExt> getAttSubjects();
    List<PerAttPeriodExt> getPerAttPeriodList();
    AttendPersonExt getAttendPersonByPerAttPeriodId(Long primaryId);
    AttFileExt getAttFileByPerAttPeriodId(Long primaryId);
    AttItemSpecExt getAttItemSpecExt(Long bid, Long primaryId);
}
