// Stand-in for the Cosmic SDK event of QteNoGenDateResolutionExtPlugin: the resolved date, which an extension may replace.
package kd.sdk.wtc.wtes.business.qte.gendate;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

public class AfterQteNoGenDateEvent {
    private Date noGenDate;

    public AfterQteNoGenDateEvent(long attPersonId, long attFileBid, long attFileVid, String noGenDateType,
                                  LocalDate baseDate, Date noGenDate, Object initDataExt, Map<String, Object> initParams) {
        this.noGenDate = noGenDate;
    }

    public Date getNoGenDate() { return noGenDate; }
}
