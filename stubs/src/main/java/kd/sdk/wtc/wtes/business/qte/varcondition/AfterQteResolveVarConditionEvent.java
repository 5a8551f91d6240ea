// Stand-in for the Cosmic SDK event of QteVarConditionResolutionExtPlugin: the variable values by id, which an extension may replace.
package kd.sdk.wtc.wtes.business.qte.varcondition;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class AfterQteResolveVarConditionEvent {
    private final long attPersonId;
    private final long attFileBid;
    private final long attFileVid;
    private final LocalDate calDate;
    private final Set<Long> varIds;
    private final Map<Long, BigDecimal> varValues;
    private final Date startDay;
    private final Date endDay;
    private final Object initDataExt;
    private final Map<String, Object> initParams;

    public AfterQteResolveVarConditionEvent(long attPersonId, long attFileBid, long attFileVid, LocalDate calDate,
                                            Set<Long> varIds, Map<Long, BigDecimal> varValues, Date startDay, Date endDay,
                                            Object initDataExt, Map<String, Object> initParams) {
        this.attPersonId = attPersonId;
        this.attFileBid = attFileBid;
        this.attFileVid = attFileVid;
        this.calDate = calDate;
        this.varIds = varIds;
        this.varValues = varValues;
        this.startDay = startDay;
        this.endDay = endDay;
        this.initDataExt = initDataExt;
        this.initParams = initParams;
    }

    public long getAttPersonId() { return attPersonId; }
    public long getAttFileBid() { return attFileBid; }
    public long getAttFileVid() { return attFileVid; }
    public LocalDate getCalDate() { return calDate; }
    public Set<Long> getVarIds() { return varIds; }
    public Date getStartDay() { return startDay; }
    public Date getEndDay() { return endDay; }
    public Object getInitDataExt() { return initDataExt; }
    public Map<String, Object> getInitParams() { return initParams; }

    public BigDecimal getVarValue(Long varId) {
        return varValues.get(varId);
    }

    public void setVarValue(Long varId, BigDecimal value) {
        if (varIds.contains(varId)) {
            varValues.put(varId, value);
        }
    }
}
