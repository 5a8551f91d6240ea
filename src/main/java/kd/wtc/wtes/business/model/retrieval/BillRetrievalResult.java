/*
 * Indexes bill retrieval results by attendance person and roster date, so the calculation can
 * fetch the dimension results of overtime ("OT") or time-cut ("time_cut") bills for one person on
 * one day. The constructor and the two add methods feed results into one of two nested maps
 * through the shared grouping helper. getByPersonAndDate reads them back and defaults to the OT
 * map. Alongside these, two id sets taken from overtime rules are held and queried through the
 * contains methods.
 */
package kd.wtc.wtes.business.model.retrieval;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * 单据检索结果
 */
public class BillRetrievalResult {

    /**
     * Maps person id to roster date to the OT-category results. It stays null until results for
     * that category are supplied.
     */
    private Map<Long, Map<LocalDate, List<BillRetrievalDimensionResult>>> billRretrievalResultDateMap;

    /**
     * 调时间检索结果
     */
    private Map<Long, Map<LocalDate, List<BillRetrievalDimensionResult>>> timeCutRretrievalResultDateMap;

    /**
     * 加班规则中用于检索OT申请单、假单的Id
     */
    Set<Long> otRuleIds = Sets.newHashSetWithExpectedSize(16);

    /**
     * 加班规则中用于检索调时间申请单的Id
     */
    Set<Long> timeCutIds = Sets.newHashSetWithExpectedSize(16);

    /**
     * 根据单据检索的结果构造人员检索结果
     */
    public BillRetrievalResult(Map<String, Set<BillRetrievalDimensionResult>> retrievalResultMap) {
        // Only the "OT" and "time_cut" keys are read; results stored under any other key are
        // ignored.
        if (WTCCollections.isNotEmpty(retrievalResultMap)) {
            Set<BillRetrievalDimensionResult> byBillCate = retrievalResultMap.get("OT");
            if (WTCCollections.isNotEmpty(byBillCate)) {
                // The capacity is sized from the number of results, which is an upper bound on the
                // number of distinct persons.
                billRretrievalResultDateMap = Maps.newHashMapWithExpectedSize(byBillCate.size());
                initRetrievalResultMap(byBillCate, billRretrievalResultDateMap);
            }
            Set<BillRetrievalDimensionResult> timeCutDimensionResults = retrievalResultMap.get("time_cut");
            if (WTCCollections.isNotEmpty(timeCutDimensionResults)) {
                timeCutRretrievalResultDateMap = Maps.newHashMapWithExpectedSize(timeCutDimensionResults.size());
                initRetrievalResultMap(timeCutDimensionResults, timeCutRretrievalResultDateMap);
            }
        }
    }

    /**
     * Puts each result under its person and then its roster date, creating the inner map and list
     * on first use, and appends it. Groups already in resultMap are kept, so repeated calls add to
     * them. Example: results a and b for person 7 on the 3rd and c on the 4th give {7: {3rd: [a,
     * b], 4th: [c]}}.
     */
    private void initRetrievalResultMap(Set<BillRetrievalDimensionResult> dimensionResults, Map<Long, Map<LocalDate, List<BillRetrievalDimensionResult>>> resultMap) {
        for (BillRetrievalDimensionResult dimensionResult : dimensionResults) {
            long attPersonId = dimensionResult.getAttPersonId();
            LocalDate rosterDate = dimensionResult.getRosterDate();
            Map<LocalDate, List<BillRetrievalDimensionResult>> localDateListMap = resultMap.computeIfAbsent(attPersonId, item -> new HashMap<>(16));
            List<BillRetrievalDimensionResult> billRetrievalDimensionResults = localDateListMap.computeIfAbsent(rosterDate, item -> new ArrayList<>(16));
            billRetrievalDimensionResults.add(dimensionResult);
        }
    }

    public void addBillRetrievalResult(Set<BillRetrievalDimensionResult> billRetrievalResultSet) {
        if (WTCCollections.isNotEmpty(billRetrievalResultSet)) {
            // An absent or empty OT map is replaced by a fresh one sized for the incoming set;
            // otherwise the new results are merged into the existing groups.
            if (WTCCollections.isEmpty(billRretrievalResultDateMap)) {
                billRretrievalResultDateMap = Maps.newHashMapWithExpectedSize(billRetrievalResultSet.size());
            }
            initRetrievalResultMap(billRetrievalResultSet, billRretrievalResultDateMap);
        }
    }

    public void addTimeCutRetrievalResult(Set<BillRetrievalDimensionResult> billRetrievalResultSet) {
        if (WTCCollections.isNotEmpty(billRetrievalResultSet)) {
            // Same replace-or-merge rule as for the OT map, applied to the time-cut map.
            if (WTCCollections.isEmpty(timeCutRretrievalResultDateMap)) {
                timeCutRretrievalResultDateMap = Maps.newHashMapWithExpectedSize(billRetrievalResultSet.size());
            }
            initRetrievalResultMap(billRetrievalResultSet, timeCutRretrievalResultDateMap);
        }
    }

    public Set<BillRetrievalDimensionResult> getByPersonAndDate(long attPersonId, LocalDate rosterDate) {
        return getByPersonAndDate(attPersonId, rosterDate, "OT");
    }

    /**
     * Any type other than "time_cut", including null, reads the OT map.
     */
    public Set<BillRetrievalDimensionResult> getByPersonAndDate(long attPersonId, LocalDate rosterDate, String type) {
        Map<Long, Map<LocalDate, List<BillRetrievalDimensionResult>>> resultMap = billRretrievalResultDateMap;
        if ("time_cut".equals(type)) {
            resultMap = timeCutRretrievalResultDateMap;
        }

        if (WTCCollections.isNotEmpty(resultMap)) {
            Map<LocalDate, List<BillRetrievalDimensionResult>> localDateListMap = resultMap.get(attPersonId);
            if (WTCCollections.isNotEmpty(localDateListMap)) {
                List<BillRetrievalDimensionResult> dimensionResults = localDateListMap.get(rosterDate);
                if (WTCCollections.isNotEmpty(dimensionResults)) {
                    // The grouped list is turned into a set, so entries equal by key, person and
                    // date collapse to one.
                    return Sets.newHashSet(dimensionResults);
                }
            }
        }
        // Returns an empty set rather than null when the category, person or date has no results,
        // so callers can iterate without checks.
        return new HashSet<>(0);
    }


    /**
     * Replaces the empty set created at construction; containsOtRuleId then checks against the set
     * passed here.
     */
    public void setOtRuleIds(Set<Long> otRuleIds) {
        this.otRuleIds = otRuleIds;
    }

    public boolean containsOtRuleId(long otRuleId) {
        return otRuleIds.contains(otRuleId);
    }

    /**
     * Replaces the empty set created at construction; containsTimeCutId then checks against the
     * set passed here.
     */
    public void setTimeCutIds(Set<Long> timeCutIds) {
        this.timeCutIds = timeCutIds;
    }

    public boolean containsTimeCutId(long timeCutId) {
        return timeCutIds.contains(timeCutId);
    }

}
