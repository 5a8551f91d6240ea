/*
 * Indexes time-sequenced attendance-item label configurations by bid and answers label lookups for
 * a given date. of() builds the bid map. getByBid falls back to an empty sequence for an unknown
 * bid. The version resolved for the date then maps each attendance status, together with a shift
 * time-bucket property and a date type, to "attItem|pairLabel" strings through
 * AttItemLabelConfigEntity.getRelationByParam.
 */
package kd.wtc.wtes.business.model.rlra;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.enums.overwork.OverworkAttendanceEnum;

public class AttItemLabelConfigData {

    /**
     * Fallback in the same "attItem|pairLabel" shape as configured relations, returned when no
     * status yields any relation.
     */
    private static final String DEFAULT_RELATION =
            OverworkAttendanceEnum.OTHER.getNumber() + "|" + TimeBucketLabelEnum.OTHER.getNumber();

    public Map<Long, TimeSeqBo<AttItemLabelConfigEntity>> getBid2SpecBo() {
        return bid2SpecBo;
    }

    private final Map<Long, TimeSeqBo<AttItemLabelConfigEntity>> bid2SpecBo;


    public AttItemLabelConfigData(Map<Long, TimeSeqBo<AttItemLabelConfigEntity>> bid2SpecBo) {
        this.bid2SpecBo = bid2SpecBo;
    }

    public static AttItemLabelConfigData of(List<TimeSeqBo<AttItemLabelConfigEntity>> attItemLabelConfigEntityList) {
        // If two sequences share a bid, the later one in the list replaces the earlier, so only
        // the last is kept.
        Map<Long, TimeSeqBo<AttItemLabelConfigEntity>> bid2SpecBo = new HashMap<>(attItemLabelConfigEntityList.size());
        attItemLabelConfigEntityList.forEach(bo -> bid2SpecBo.put(bo.getBid(), bo));
        return new AttItemLabelConfigData(bid2SpecBo);
    }

    public TimeSeqBo<AttItemLabelConfigEntity> getByBid(Long bid) {
        return bid2SpecBo.getOrDefault(bid, TimeSeqBo.empty());
    }

    public AttItemLabelConfigEntity getDate(Long bid, LocalDate inDate) {
        AttItemLabelConfigEntity data = getByBid(bid).getVersionByDate(inDate);
        return data;
    }

    public AttItemLabelConfigEntity getAttItemLabelConfigEntity(Long bid, LocalDate inDate) {
        return getByBid(bid).getVersionByDate(inDate);
    }

    public List<String> getAttItemLabelListByParam(Long bid, LocalDate inDate, List<String> attStatusList,
                                                   String shiftTimeBucketProperty, String dateType) {
        AttItemLabelConfigEntity entity = getAttItemLabelConfigEntity(bid, inDate);
        // A set merges relations reached through several statuses, so the returned list has no
        // duplicates and its order does not follow the configuration.
        Set<String> resultList = new HashSet<>(16);
        // The loop is skipped when no version resolves for the date or the version has no relation
        // map.
        if (null != entity && null != entity.getAttItemLabelRelationMap()) {
            for (String attStatus : attStatusList) {
                resultList.addAll(entity.getRelationByParam(attStatus, shiftTimeBucketProperty, dateType));
            }
        }
        // The entity already substitutes its default for an unmatched key, so this branch is
        // reached only when the entity or its map is null or attStatusList is empty.
        if (resultList.isEmpty()) {
            resultList.add(DEFAULT_RELATION);
        }
        return new ArrayList<>(resultList);
    }
}
