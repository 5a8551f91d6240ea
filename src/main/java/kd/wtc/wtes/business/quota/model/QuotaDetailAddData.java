/*
 * Groups quota detail rows, first by attendance file boid and then by quota type id, as a
 * two-level map of models. It is built only through of(). Null or empty input gives an empty,
 * non-null map, and getModelByBoidAndQuotaTypeId never returns null.
 */
package kd.wtc.wtes.business.quota.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * @Description 管理每个人假期类型的额度
 */
public class QuotaDetailAddData {

    /**
     * 第一层key: 考勤档案主表boid
     * 第二层key: 假期类型id
     * value: 单个人员的所有额度
     */
    private Map<Long, Map<Long, List<QuotaDetailAddModel>>> quotaDetailAddModelMap;

    /**
     * The constructor is private, so of() is the only way to get an instance with the map set.
     */
    private QuotaDetailAddData() {
    }


    public static QuotaDetailAddData of(DynamicObject[] quotaDetailDys) {
        QuotaDetailAddData btbData = new QuotaDetailAddData();
        Map<Long, Map<Long, List<QuotaDetailAddModel>>> quotaDetailAddModelMap = Maps.newHashMapWithExpectedSize(16);
        btbData.quotaDetailAddModelMap = quotaDetailAddModelMap;
        // The map is attached before this check, so empty input still gives a usable, empty
        // instance.
        if (quotaDetailDys == null || quotaDetailDys.length == 0) {
            return btbData;
        }
        for (DynamicObject quotaDetailDy : quotaDetailDys) {
            // Both grouping keys are read from entry-level paths; rows that share a boid and a
            // quota type end up in the same list, in input order.
            Long attfileBoid = quotaDetailDy.getLong("entryentity.attfilebase.boid");
            Long qtTypeId = quotaDetailDy.getLong("entryentity.quotatype.id");
            Map<Long, List<QuotaDetailAddModel>> quotaTypeMap = quotaDetailAddModelMap.computeIfAbsent(attfileBoid, key -> new HashMap<>(16));
            List<QuotaDetailAddModel> quotaDetailList = quotaTypeMap.computeIfAbsent(qtTypeId, key -> new ArrayList<>());
            QuotaDetailAddModel model = QuotaDetailAddModel.with()
                    .attFileBoId(attfileBoid)
                    .attFileId(quotaDetailDy.getLong("entryentity.attfilebase.id"))
                    .id(quotaDetailDy.getLong("id"))
                    .qtTypeId(qtTypeId)
                    .geneStartDate(quotaDetailDy.getDate("entryentity.genestartdate"))
                    .useEndDate(quotaDetailDy.getDate("entryentity.useenddate"))
                    .useStartDate(quotaDetailDy.getDate("entryentity.usestartdate"))
                    .value(quotaDetailDy.getBigDecimal("entryentity.value"))
                    .isDpConvert(quotaDetailDy.getBoolean("isdpconvert"))
                    .build();
            quotaDetailList.add(model);
        }
        return btbData;
    }

    /**
     * A missing boid or quota type falls back to immutable empty collections, so callers must not
     * add to the result.
     */
    public List<QuotaDetailAddModel> getModelByBoidAndQuotaTypeId(Long attfileBoid, Long quotaTypeId) {
        Map<Long, List<QuotaDetailAddModel>> quotaDeatlMap = this.quotaDetailAddModelMap.getOrDefault(attfileBoid, Collections.emptyMap());
        return quotaDeatlMap.getOrDefault(quotaTypeId, Collections.emptyList());
    }

    public Map<Long, Map<Long, List<QuotaDetailAddModel>>> getQuotaDetailAddModelMap() {
        return quotaDetailAddModelMap;
    }
}
