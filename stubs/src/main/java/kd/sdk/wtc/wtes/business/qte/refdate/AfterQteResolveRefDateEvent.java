// Stand-in for the Cosmic SDK event of QteRefDateResolutionExtPlugin: one reference date, which an extension may replace.
package kd.sdk.wtc.wtes.business.qte.refdate;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

public class AfterQteResolveRefDateEvent {
    private final long attPersonId;
    private final long attFileBid;
    private final long attFileVid;
    private final LocalDate baseDate;
    private final Long refDateId;
    private Date refDate;
    private final Object initDataExt;
    private final Map<String, Object> initParams;

    public AfterQteResolveRefDateEvent(long attPersonId, long attFileBid, long attFileVid, LocalDate baseDate,
                                       Long refDateId, Date refDate, Object initDataExt, Map<String, Object> initParams) {
        this.attPersonId = attPersonId;
        this.attFileBid = attFileBid;
        this.attFileVid = attFileVid;
        this.baseDate = baseDate;
        this.refDateId = refDateId;
        this.refDate = refDate;
        this.initDataExt = initDataExt;
        this.initParams = initParams;
    }

    public long getAttPersonId() { return attPersonId; }
    public long getAttFileBid() { return attFileBid; }
    public long getAttFileVid() { return attFileVid; }
    public LocalDate getBaseDate() { return baseDate; }
    public Long getRefDateId() { return refDateId; }
    public Date getRefDate() { return refDate; }
    public void setRefDate(Date refDate) { this.refDate = refDate; }
    public Object getInitDataExt() { return initDataExt; }
    public Map<String, Object> getInitParams() { return initParams; }
}
