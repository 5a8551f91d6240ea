/*
 * Loads time ascription rules from entity wtp_mhsascription for a set of business ids and a date
 * range. It groups the loaded history rows per boid and wraps each group as a multi-version
 * TimeSeqBo of TimeAscriptionRule. generateTimeAscriptionRule maps one row to a rule, copying the
 * non-holiday ascription code and split time that AscriptionStrategyGenerator later reads.
 */
package kd.wtc.wtes.business.executor.timeaffiliation.util;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtes.business.executor.timeaffiliation.model.TimeAscriptionRule;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.lang.NotNull;

/**
 * <p>
 *     归属类 工具类
 */
public class AscriptionUtils {

    /**
     * Ids with no matching rows get no key in the returned map, so callers must handle a missing
     * entry.
     */
    @NotNull
    public static Map<Long, TimeSeqBo<TimeAscriptionRule>> getTimeAscriptionRuleBoMap(Set<Long> ids, LocalDate startDate, LocalDate endDate){
        Map<Long, TimeSeqBo<TimeAscriptionRule>> result = new HashMap<>(ids.size());
        HRBaseServiceHelper hisServiceHelper = new HRBaseServiceHelper("wtp_mhsascription");
        // The query condition is built from the ids and the date range, so several versions of one
        // rule can come back.
        DynamicObject[] hisDynArray = hisServiceHelper.loadDynamicObjectArray(TimeSeqEntityGenerateUtils.getQueryCondition(ids, startDate, endDate));

        Map<Long, List<DynamicObject>> hisDynCluster = new HashMap<>(ids.size());
        // Rows are grouped by boid rather than by row id, which keeps every version of one rule
        // together in load order.
        for (DynamicObject hisDyn : hisDynArray) {
            long fid = hisDyn.getLong("boid");
            List<DynamicObject> list = hisDynCluster.getOrDefault(fid, new LinkedList<>());
            list.add(hisDyn);
            hisDynCluster.put(fid, list);
        }

        for (Map.Entry<Long, List<DynamicObject>> entry : hisDynCluster.entrySet()) {
            // Every version is built with its time-sequence data, so TimeSeqBo.ofMultiTimeSeq
            // receives all versions of the rule.
            List<TimeAscriptionRule> hisSeqList = entry.getValue().stream().map(hisDyn -> generateTimeAscriptionRule(hisDyn, true)).collect(Collectors.toList());
            result.put(entry.getKey(), TimeSeqBo.ofMultiTimeSeq(hisSeqList));
        }
        return result;
    }

    @NotNull
    private static TimeAscriptionRule generateTimeAscriptionRule(DynamicObject dyn, boolean isTimeSeq){
        long id = dyn.getLong("id");
        String number = dyn.getString("number");
        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(dyn);

        // With isTimeSeq true, as the only caller here passes, the rule carries the time-sequence
        // entity; otherwise it gets only its id and number.
        TimeAscriptionRule.Builder builder = isTimeSeq ?
                TimeAscriptionRule.withTimeSeq(id, number, timeSeqEntity) :
                TimeAscriptionRule.withUnTimeSeq(id, number);
        // The nhbegintime field supplies noHolidaySplitTime, the offset used when the ascription
        // code is C.
        builder.noHolidayAscription(dyn.getString("noholidayascription"))
                .noHolidaySplitTime(dyn.getInt("nhbegintime"));

        return builder.build();
    }

}
