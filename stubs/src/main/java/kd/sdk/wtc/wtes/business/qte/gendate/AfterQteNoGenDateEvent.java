// Stand-in for the Cosmic SDK event of QteNoGenDateResolutionExtPlugin: the resolved date, which an extension may replace.
package kd.sdk.wtc.wtes.business.qte.gendate;

import java.time.LocalDate;
import java.util.Date;
import java.util.Map;

public class AfterQteNoGenDateEvent {
    private final long attPersonId;
    private final long attFileBid;
    private final long attFileVid;
    private final String noGenDateType;
    private final LocalDate baseDate;
    private Date noGenDate;
    private final Object initDataExt;
    private final Map<String, Object> initParams;

    public AfterQteNoGenDateEvent(long attPersonId, long attFileBid, long attFileVid, String noGenDateType,
                                  LocalDate baseDate, Date noGenDate, Object initDataExt, Map<String, Object> initParams) {
        this.attPersonId = attPersonId;
        this.attFileBid = attFileBid;
        this.attFileVid = attFileVid;
        this.noGenDateType = noGenDateType;
        this.baseDate = baseDate;
        this.noGenDate = noGenDate;
        this.initDataExt = initDataExt;
        this.initParams = initParams;
    }

    public long getAttPersonId() { return attPersonId; }
    public long getAttFileBid() { return attFileBid; }
    public long getAttFileVid() { return attFileVid; }
    public String getNoGenDateType() { return noGenDateType; }
    public LocalDate getBaseDate() { return baseDate; }
    public Date getNoGenDate() { return noGenDate; }
    public void setNoGenDate(Date noGenDate) { this.noGenDate = noGenDate; }
    public Object getInitDataExt() { return initDataExt; }
    public Map<String, Object> getInitParams() { return initParams; }
}
