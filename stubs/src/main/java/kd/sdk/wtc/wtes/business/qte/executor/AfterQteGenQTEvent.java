// Stand-in for the Cosmic SDK event of QteGenQTExtPlugin: the quota details of one step, which an extension may adjust.
package kd.sdk.wtc.wtes.business.qte.executor;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public class AfterQteGenQTEvent {
    private final long attFileBid;
    private final List<QuotaDetail> quotaDetails;

    public AfterQteGenQTEvent(long attPersonId, LocalDate chainDate, Map<Long, Object> matchRuleMap, long attFileBid,
                              List<QuotaDetail> quotaDetails, Object initDataExt, Map<String, Object> initParams,
                              Map<String, Object> businessCache) {
        this.attFileBid = attFileBid;
        this.quotaDetails = quotaDetails;
    }

    public long getAttFileBid() { return attFileBid; }
    public List<QuotaDetail> getQuotaDetails() { return quotaDetails; }
}
