/*
 * Loads the item-to-label config versions valid between the request's start and end dates, groups
 * them by bid, turns each group into a TimeSeqBo and packs them all into an
 * AttItemLabelConfigData. A group that throws while being built is skipped and its bid is
 * recorded. init then returns a partial result with the built data and a warning naming those
 * bids, or a plain success when none failed.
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
import kd.wtc.wtes.business.model.rlra.AttItemLabelConfigData;
import kd.wtc.wtes.business.model.rlra.AttItemLabelConfigEntity;
import kd.wtc.wtes.business.service.IAttItemLabelConfigService;
import kd.wtc.wtes.business.service.impl.AttItemLabelConfigServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 考勤项目与打卡标签下拉关系表初始化器
 *
 */
public class TieInitializerAttItemLabelRelation implements TieParamInitializer {

    protected IAttItemLabelConfigService attItemLabelConfigService;

    /**
     * Lets callers supply the service; the no-argument constructor falls back to
     * AttItemLabelConfigServiceImpl.
     */
    public TieInitializerAttItemLabelRelation(IAttItemLabelConfigService attItemLabelConfigService) {
        this.attItemLabelConfigService = attItemLabelConfigService;
    }

    public TieInitializerAttItemLabelRelation(){
        this.attItemLabelConfigService = new AttItemLabelConfigServiceImpl();
    }

    @Override
    public InitParamResult init(InitParam initRequest) {
        List<Long> warnInfoList = new LinkedList<>();

        Map<Long, List<AttItemLabelConfigEntity>> bo2His = this.getAttItemLabelConfigMap(initRequest);

        List<TimeSeqBo<AttItemLabelConfigEntity>> attItemLabelConfigBo = this.listTimeSeqBo(bo2His, warnInfoList);

        AttItemLabelConfigData attItemLabelConfigData = AttItemLabelConfigData.of(attItemLabelConfigBo);

        // The data object is built before this check, so a partial result still holds every group
        // that succeeded.
        if(CollectionUtils.isNotEmpty(warnInfoList)){
            String warnInfo = this.getWarnInfo(warnInfoList);
            return InitParamResult.partial(attItemLabelConfigData, new TieMessageStd(TieMsgLevel.WARNING, warnInfo));
        }

        return InitParamResult.success(attItemLabelConfigData);
    }

    @Override
    public String category() {
        return "ATT_LABEL_RELATION";
    }

    /**
     * 组装考勤项目与打卡标签关系历史有效数据的map
     * @param initRequest
     * @return
     */
    private Map<Long, List<AttItemLabelConfigEntity>> getAttItemLabelConfigMap(InitParam initRequest){
        List<AttItemLabelConfigEntity> attItemLabelConfigEntityList = this.attItemLabelConfigService.listValidHisVersionsInRangeDate(initRequest.getStartDate(), initRequest.getEndDate());
        // An empty lookup yields an empty map, so no groups are built and init returns success
        // with empty data.
        if(attItemLabelConfigEntityList.isEmpty()){
            return Collections.emptyMap();
        }
        // groupingBy gives a HashMap, so bids are visited, and listed in any warning, in hash
        // order rather than in the service's order.
        Map<Long, List<AttItemLabelConfigEntity>> attItemLabelConfigMap = attItemLabelConfigEntityList.stream().collect(Collectors.groupingBy(TimeSeqVersion::getBid));
        return attItemLabelConfigMap;
    }

    /**
     * 组装时序Bo的list
     * @param bo2His
     * @param warnInfoList
     * @return
     */
    private List<TimeSeqBo<AttItemLabelConfigEntity>> listTimeSeqBo(Map<Long, List<AttItemLabelConfigEntity>> bo2His, List<Long> warnInfoList){
        List<TimeSeqBo<AttItemLabelConfigEntity>> attItemLabelConfigBo = new ArrayList<>(bo2His.size());

        bo2His.forEach((bid, attItemLabelConfig)-> {
            try{
                AttItemLabelConfigEntity attItemLabelConfigEntity = attItemLabelConfig.get(0);
                // The first version decides the form: if it has time-sequence info, the whole list
                // becomes a multi-version Bo; otherwise only that first entity is kept. For
                // example, three versions whose first lacks the info give a Bo of that one entity.
                TimeSeqBo<AttItemLabelConfigEntity> timeSeqBo = attItemLabelConfigEntity.hasTimeSeqInfo() ? TimeSeqBo.ofMultiTimeSeq(attItemLabelConfig) : TimeSeqBo.ofNonTimeSeq(attItemLabelConfigEntity);
                attItemLabelConfigBo.add(timeSeqBo);
            } catch (Exception e){
                // Any exception skips just this bid, and the loop goes on with the others.
                warnInfoList.add(bid);
            }

        });
        return attItemLabelConfigBo;
    }

    /**
     * 组装告警信息
     * @param warnInfoList 出现问题的key信息
     * @return
     */
    private String getWarnInfo(List<Long> warnInfoList){
        // For failed bids 101 and 205 this gives attItemLabelConfigEntity happen exception,
        // key:[101,205].
        return new StringBuilder("attItemLabelConfigEntity happen exception, key:[").append(StringUtils.join(warnInfoList, ",")).append("]").toString();
    }


}
