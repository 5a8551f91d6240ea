/*
 * Loads the check-point tag versions valid within the request's date range, groups them by
 * business id, and turns each group into one time-sequence object held in PunchCardTagData. init
 * fetches and groups first, then builds one object per id while recording any id that fails. It
 * returns a success result, or a partial result with a warning when any id failed. A failed id is
 * left out of the data but does not stop the others.
 */
package kd.wtc.wtes.business.executor.rlra;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.core.TieMsgLevel;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.rlra.PunchCardTagData;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEntity;
import kd.wtc.wtes.business.service.IPunchCardTagService;
import kd.wtc.wtes.business.service.impl.PunchCardTagServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description:加载打卡点标签
 **/
public class TieInitializerPunchCardTagRelation implements TieParamInitializer {

    protected IPunchCardTagService punchCardTagService;

    public TieInitializerPunchCardTagRelation(IPunchCardTagService punchCardTagService) {
        this.punchCardTagService = punchCardTagService;
    }

    public TieInitializerPunchCardTagRelation() {
        this.punchCardTagService = new PunchCardTagServiceImpl();
    }

    @Override
    public InitParamResult init(InitParam initRequest) {
        // Filled by listTimeSeqBo with the business id of each group that threw; if it is
        // non-empty, the result becomes partial instead of success.
        List<Long> warnInfoList = new LinkedList<>();
        Map<Long, List<PunchCardTagEntity>> bo2His = getPunchCardTag(initRequest);
        List<TimeSeqBo<PunchCardTagEntity>> punchCardTagBo = listTimeSeqBo(bo2His, warnInfoList);
        PunchCardTagData punchCardTagData = PunchCardTagData.of(punchCardTagBo);

        if (CollectionUtils.isNotEmpty(warnInfoList)) {
            String warnInfo = getWarnInfo(warnInfoList);
            // The data built from the groups that succeeded is still returned. For example, if ids
            // 1001 and 1002 load and 1002 throws, the data holds one object and the warning ends
            // with key:[1002].
            return InitParamResult.partial(punchCardTagData, new TieMessageStd(TieMsgLevel.WARNING, warnInfo));
        } else {
            return InitParamResult.success(punchCardTagData);
        }
    }

    @Override
    public String category() {
        return "CHECKPOINT_TAG";
    }

    private Map<Long, List<PunchCardTagEntity>> getPunchCardTag(InitParam initRequest) {
        List<PunchCardTagEntity> punchCardTagEntityList = punchCardTagService.listValidHisVersionsInRangeDate(
            initRequest.getStartDate(), initRequest.getEndDate());
        // An empty fetch gives an immutable empty map, so listTimeSeqBo builds nothing and init
        // returns success with empty data.
        if (punchCardTagEntityList.isEmpty()) {
            return Collections.emptyMap();
        }
        // groupingBy never yields an empty list, but its map has no defined iteration order, so
        // the order of built objects and of ids in the warning can vary.
        return punchCardTagEntityList.stream()
            .collect(Collectors.groupingBy(TimeSeqVersion::getBid));
    }

    private List<TimeSeqBo<PunchCardTagEntity>> listTimeSeqBo(Map<Long, List<PunchCardTagEntity>> bo2His,
                                                              List<Long> warnInfoList) {
        List<TimeSeqBo<PunchCardTagEntity>> punchCardTagBo = new ArrayList<>(bo2His.size());
        bo2His.forEach((bid, punchCardTag) -> {
            try {
                // The first version decides the mode for the whole group. With time-sequence info,
                // every version goes into a multi-time-seq object; without it, only this first
                // version is kept.
                PunchCardTagEntity punchCardTagEntity = punchCardTag.get(0);
                TimeSeqBo<PunchCardTagEntity> timeSeqBo = punchCardTagEntity.hasTimeSeqInfo() ?
                    TimeSeqBo.ofMultiTimeSeq(punchCardTag) : TimeSeqBo.ofNonTimeSeq(punchCardTagEntity);
                punchCardTagBo.add(timeSeqBo);
            } catch (Exception e) {
                warnInfoList.add(bid);
            }
        });
        return punchCardTagBo;
    }

    private String getWarnInfo(List<Long> warnInfoList) {
        return new StringBuilder("punchCardTagEntity happen exception, key:[")
            .append(StringUtils.join(warnInfoList, ",")).append("]").toString();
    }

}
