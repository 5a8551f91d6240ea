// Stand-in for the Cosmic SDK event of QteGenQTExtPlugin: the quota details of one step, which an extension may adjust.
package kd.sdk.wtc.wtes.business.qte.executor;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public class AfterQteGenQTEvent {
    private final long attPersonId;
    private final LocalDate chainDate;
    private final Map<Long, Object> matchRuleMap;
    private final long attFileBid;
    private final List<QuotaDetail> quotaDetails;
    private final Object initDataExt;
    private final Map<String, Object> initParams;
    private final Map<String, Object> businessCache;

    public AfterQteGenQTEvent(long attPersonId, LocalDate chainDate, Map<Long, Object> matchRuleMap, long attFileBid,
                              List<QuotaDetail> quotaDetails, Object initDataExt, Map<String, Object> initParams,
                              Map<String, Object> businessCache) {
        this.attPersonId = attPersonId;
        this.chainDate = chainDate;
        this.matchRuleMap = matchRuleMap;
        this.attFileBid = attFileBid;
        this.quotaDetails = quotaDetails;
        this.initDataExt = initDataExt;
        this.initParams = initParams;
        this.businessCache = businessCache;
    }

    public long getAttPersonId() { return attPersonId; }
    public LocalDate getChainDate() { return chainDate; }
    public Map<Long, Object> getMatchRuleMap() { return matchRuleMap; }
    public long getAttFileBid() { return attFileBid; }
    public List<QuotaDetail> getQuotaDetails() { return quotaDetails; }
    public Object getInitDataExt() { return initDataExt; }
    public Map<String, Object> getInitParams() { return initParams; }
    public Map<String, Object> getBusinessCache() { return businessCache; }
}
