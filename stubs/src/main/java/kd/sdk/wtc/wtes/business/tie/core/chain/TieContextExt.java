// Stand-in for the Cosmic SDK interface TieContextExt: the calculation context as seen by extensions.
package kd.sdk.wtc.wtes.business.tie.core.chain;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import kd.sdk.wtc.wtes.business.tie.model.attenperson.AttendPersonExt;
import kd.sdk.wtc.wtes.business.tie.model.attfile.AttFileExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemSpecExt;
import kd.sdk.wtc.wtes.business.tie.model.card.LogicCardExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;
import kd.sdk.wtc.wtes.business.tie.model.roster.RosterExt;

public interface TieContextExt {
    AttItemSpecExt getAttItemSpecExt(Long bid, LocalDate chainDate);
    RosterExt getRosterExt(LocalDate chainDate);
    RosterExt getRosterExt(long attPersonId, LocalDate chainDate);
    Map<String, Object> getInitMap();
    AttItemInstanceExt genAttItemInstanceExt(Long bid, BigDecimal itemValue, BigDecimal day, BigDecimal secondDecimal);
    AttFileExt getAttFileByAttPersonIdAndDate(long attPersonId, LocalDate inDate);
    Object getExtInItData();
    LocalDate getCalculateDate();
    long getAttPersonId();
    long getAttFileBoId();
    PerAttPeriodExt getPerAttPeriodByAttPersonIdAndDate(long attPersonId, LocalDate chainDate);
    List<PerAttPeriodExt> getPerAttPeriodListByAttPerson(long attPersonId);
    AttendPersonExt getAttendPersonByAttPersonIdAndDate(long attPersonId, LocalDate chainDate);
    List<LogicCardExt> getLogicCardDataByPersonIdAndDate(long attPersonId, LocalDate chainDate);
}
