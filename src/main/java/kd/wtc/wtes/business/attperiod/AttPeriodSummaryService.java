/*
 * Defines the contract for period summary steps. Each implementation carries a step identity and
 * performs its batch work through sumBatch. perAttPeriodMap offers a shared way to merge the
 * personal periods named by a batch of requests into one lookup keyed by period id.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.common.util.CollectionUtils;

public interface AttPeriodSummaryService {
    /**
     * 获取当前TieStepService服务的唯一标识
     *
     * @return 唯一标识
     */
    TieStepIdentity getTieStepIdentity();

    void setTieStepIdentity(TieStepIdentity tieStepIdentity);

    /**
     * Returns Collections.emptyMap, which cannot be modified, for an empty request list, and a new
     * mutable map otherwise. Requests lacking ids or a period map are skipped, and ids with no
     * period are dropped. An id repeated across requests keeps the period from the last such
     * request.
     */
    default Map<String, PerAttPeriod> perAttPeriodMap(
            List<AttPeriodSummaryRequest> attPeriodSummaryRequestList) {
        Map<String, PerAttPeriod> perAttPeriodAllMap = Maps.newHashMapWithExpectedSize(16);
        if (CollectionUtils.isEmpty(attPeriodSummaryRequestList)) {
            return Collections.emptyMap();
        }
        for (AttPeriodSummaryRequest attPeriodSummaryRequest : attPeriodSummaryRequestList) {
            List<String> attPeriodIds = attPeriodSummaryRequest.getAttPeriodIds();
            if (CollectionUtils.isEmpty(attPeriodIds)) {
                continue;
            }
            Map<String, PerAttPeriod> perAttPeriodMap =
                    attPeriodSummaryRequest.getPerAttPeriodMap();
            if (CollectionUtils.isEmpty(perAttPeriodMap)) {
                continue;
            }
            for (String attPeriodId : attPeriodIds) {
                PerAttPeriod perAttPeriod = perAttPeriodMap.get(attPeriodId);
                if (perAttPeriod != null) {
                    perAttPeriodAllMap.put(attPeriodId, perAttPeriod);
                }
            }
        }
        return perAttPeriodAllMap;
    }

    // 批量汇总计算
    AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext,
                                  List<AttPeriodSummaryRequest> attPeriodSummaryRequestList,
                                  List<AttPeriodSpliteModel> spliteModelList);

}
