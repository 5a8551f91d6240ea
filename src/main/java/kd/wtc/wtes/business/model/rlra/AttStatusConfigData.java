/*
 * Indexes time-sequenced attendance-status configurations by bid and resolves which attendance
 * statuses apply on a date for one punch-card tag and a list of bill tags. Each lookup goes from
 * bid to sequence, which is empty for an unknown bid, then to the version for the date, then to
 * AttStatusConfigEntity.getRelationByParam.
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

public class AttStatusConfigData {

    public Map<Long, TimeSeqBo<AttStatusConfigEntity>> getBid2SpecBo() {
        return bid2SpecBo;
    }

    private final Map<Long, TimeSeqBo<AttStatusConfigEntity>> bid2SpecBo;


    public AttStatusConfigData(Map<Long, TimeSeqBo<AttStatusConfigEntity>> bid2SpecBo) {
        this.bid2SpecBo = bid2SpecBo;
    }

    public static AttStatusConfigData of(List<TimeSeqBo<AttStatusConfigEntity>> attStatusConfigEntityList) {
        Map<Long, TimeSeqBo<AttStatusConfigEntity>> bid2SpecBo = new HashMap<>(attStatusConfigEntityList.size());
        // When two sequences share a bid, the later one in the list wins.
        attStatusConfigEntityList.forEach(bo -> bid2SpecBo.put(bo.getBid(), bo));
        return new AttStatusConfigData(bid2SpecBo);
    }

    public TimeSeqBo<AttStatusConfigEntity> getByBid(Long bid) {
        return bid2SpecBo.getOrDefault(bid, TimeSeqBo.empty());
    }

    public AttStatusConfigEntity getDate(Long bid, LocalDate inDate) {
        AttStatusConfigEntity data = getByBid(bid).getVersionByDate(inDate);
        return data;
    }

    public AttStatusConfigEntity getAttStatusConfigEntity(Long bid, LocalDate inDate) {
        return getByBid(bid).getVersionByDate(inDate);
    }

    public List<String> getAttStatusListByTags(Long bid, LocalDate inDate, String punchCardTag, List<String> attendanceBillTagList) {
        AttStatusConfigEntity entity = getAttStatusConfigEntity(bid, inDate);
        // A set removes a status reached through both the punch-card tag and a bill tag, or
        // through several bill tags, and does not keep the order.
        Set<String> resultList = new HashSet<>(16);
        if (null != entity && null != entity.getAttStatusRelationMap()) {
            resultList.addAll(entity.getRelationByParam(punchCardTag, attendanceBillTagList));
        }
        // Reached only when no version resolves or it has no status map, because the entity adds
        // the OTHER code itself when its lookup finds nothing.
        if (resultList.isEmpty()) {
            resultList.add(AttStatusEnum.OTHER.getCode());
        }
        return new ArrayList<>(resultList);
    }
}
