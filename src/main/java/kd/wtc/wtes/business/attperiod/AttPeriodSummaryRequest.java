/*
 * Carries one person's summary input: the person id, file ids, the personal period ids to process,
 * a map from those ids to periods, and per-period schemes. AttPeriodSummaryService.perAttPeriodMap
 * combines the id list with the period map. The setters store the given references as they are.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;

/**
 * 汇总请求
 *
 */
public class AttPeriodSummaryRequest {

    private long attPersonId;

    private Set<Long> attFileBoId;

    /**
     * Only ids listed here are read from perAttPeriodMap, so a period present in the map but
     * missing from this list is ignored.
     */
    private List<String> attPeriodIds;

    private Map<String, PerAttPeriod> perAttPeriodMap;

    private Map<String,SchemeWrapper> attPeriodIdToSchemeMap;

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Set<Long> getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(Set<Long> attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public List<String> getAttPeriodIds() {
        return attPeriodIds;
    }

    public void setAttPeriodIds(List<String> attPeriodIds) {
        this.attPeriodIds = attPeriodIds;
    }

    public Map<String,SchemeWrapper> getAttPeriodIdToSchemeMap() {
        return attPeriodIdToSchemeMap;
    }

    public void setAttPeriodIdToSchemeMap(Map<String,SchemeWrapper> attPeriodIdToSchemeMap) {
        this.attPeriodIdToSchemeMap = attPeriodIdToSchemeMap;
    }

    public Map<String, PerAttPeriod> getPerAttPeriodMap() {
        return perAttPeriodMap;
    }

    public void setPerAttPeriodMap(Map<String, PerAttPeriod> perAttPeriodMap) {
        this.perAttPeriodMap = perAttPeriodMap;
    }
}
