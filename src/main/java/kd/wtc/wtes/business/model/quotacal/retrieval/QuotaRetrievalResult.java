/*
 * Indexes quota retrieval dimension results by attendance person id, then by roster date, for
 * per-day lookup. The constructor takes only the "wtp_qtgenconfig" entry of its input map.
 * addQTRetrievalResult merges further sets into the same index. getByPersonAndDate reads from it
 * and returns a new set. A separate set of quota rule ids, replaceable through setQtRuleIds,
 * answers containsQtRuleId.
 */
package kd.wtc.wtes.business.model.quotacal.retrieval;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;

public class QuotaRetrievalResult {

    /**
     * 假期检索结果集 员工、排班日期、检索结果按员工维度、日期维度的Map维度
     */
    private Map<Long, Map<LocalDate, List<QuotaRetrievalDimensionResult>>> qtRretrievalResultDateMap;

    /**
     * 存储假期规则Id
     */
    Set<Long> qtRuleIds = Sets.newHashSetWithExpectedSize(16);

    /**
     * 假期检索结果集
     */
    public QuotaRetrievalResult(Map<String,Set<QuotaRetrievalDimensionResult>> retrievalResultMap){
        // Entries under other keys are ignored; if the map or its "wtp_qtgenconfig" set is empty,
        // the index stays null until addQTRetrievalResult creates it.
        if (WTCCollections.isNotEmpty(retrievalResultMap)) {
            Set<QuotaRetrievalDimensionResult> byBillCate = retrievalResultMap.get("wtp_qtgenconfig");
            if (WTCCollections.isNotEmpty(byBillCate)) {
                this.qtRretrievalResultDateMap = Maps.newHashMapWithExpectedSize(byBillCate.size());
                initRetrievalResultMap(byBillCate,qtRretrievalResultDateMap);
            }
        }
    }

    /**
     * 初始化处理考勤检索所得维度信息
     */
    private void initRetrievalResultMap(Set<QuotaRetrievalDimensionResult> dimensionResults, Map<Long, Map<LocalDate, List<QuotaRetrievalDimensionResult>>> resultMap ){
        Iterator<QuotaRetrievalDimensionResult> iterator = dimensionResults.iterator();
        while (iterator.hasNext()) {
            QuotaRetrievalDimensionResult dimensionResult = iterator.next();
            long attPersonId =  dimensionResult.getAttPersonId();
            LocalDate rosterDate = dimensionResult.getRosterDate();
            // Each result is appended to the list for its person and date, creating missing levels
            // on the way. For example, two results for person 7 on one roster date give that date
            // a list of two. A result merged again by a later call is appended a second time.
            Map<LocalDate, List<QuotaRetrievalDimensionResult>> localDateListMap = resultMap.computeIfAbsent(attPersonId, item -> new HashMap<>(16));
            List<QuotaRetrievalDimensionResult> qtRetrievalDimensionResults = localDateListMap.computeIfAbsent(rosterDate, item -> new ArrayList<>(16));
            qtRetrievalDimensionResults.add(dimensionResult);
        }
    }

    /**
     * 初始化考勤检索结果
     */
    public void addQTRetrievalResult(Set<QuotaRetrievalDimensionResult> qtRetrievalResultSet){
        if (WTCCollections.isNotEmpty(qtRetrievalResultSet)) {
            // This covers both a null index left by the constructor and an empty one; the new
            // map's expected size comes from the incoming set.
            if(WTCCollections.isEmpty(this.qtRretrievalResultDateMap)){
                qtRretrievalResultDateMap = Maps.newHashMapWithExpectedSize(qtRetrievalResultSet.size());
            }
            initRetrievalResultMap(qtRetrievalResultSet,qtRretrievalResultDateMap);
        }
    }

    public Set<QuotaRetrievalDimensionResult> getByPersonAndDate(long attPersonId, LocalDate rosterDate) {
        return getByPersonAndDate(attPersonId,rosterDate,"wtp_qtgenconfig");
    }

    /**
     * Walks person, then date; a missing or empty level at either step yields a new empty set. A
     * hit yields a new set built from the stored list, so callers editing it leave the index
     * unchanged.
     */
    public Set<QuotaRetrievalDimensionResult> getByPersonAndDate(long attPersonId, LocalDate rosterDate, String type) {
        Map<Long, Map<LocalDate, List<QuotaRetrievalDimensionResult>>> resultMap = this.qtRretrievalResultDateMap;
        if (WTCCollections.isNotEmpty(resultMap)) {
            Map<LocalDate, List<QuotaRetrievalDimensionResult>> localDateListMap = resultMap.get(attPersonId);
            if (WTCCollections.isNotEmpty(localDateListMap)) {
                List<QuotaRetrievalDimensionResult> dimensionResults = localDateListMap.get(rosterDate);
                if (WTCCollections.isNotEmpty(dimensionResults)) {
                    return Sets.newHashSet(dimensionResults);
                }
            }
        }
        return new HashSet<>(0);
    }

    public void setQtRuleIds(Set<Long> qtRuleIds) {
        // The reference is replaced, not copied, so containsQtRuleId reads the caller's set from
        // then on, and passing null makes it throw NullPointerException.
        this.qtRuleIds = qtRuleIds;
    }

    public boolean containsQtRuleId(long qtRuleId) {
        return qtRuleIds.contains(qtRuleId);
    }

    public Map<Long, Map<LocalDate, List<QuotaRetrievalDimensionResult>>> getQtRretrievalResultDateMap() {
        // Returns the live index, which may be null; changes made through it affect later lookups.
        return qtRretrievalResultDateMap;
    }

    public Set<Long> getQtRuleIds() {
        // Returns the live set, so additions by callers are seen by containsQtRuleId.
        return qtRuleIds;
    }
}
