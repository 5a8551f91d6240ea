// Stand-in for the Cosmic SDK event of QteRefDateResolutionExtPlugin: one reference date, which an extension may replace.
package kd.sdk.wtc.wtes.business.qte.refdate;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

public class AfterQteResolveRefDateEvent {
    private Date refDate;

    public AfterQteResolveRefDateEvent(long attPersonId, long attFileBid, long attFileVid, LocalDate baseDate,
                                       Long refDateId, Date refDate, Object initDataExt, Map<String, Object> initParams) {
        this.refDate = refDate;
    }

    public Date getRefDate() { return refDate; }
}
