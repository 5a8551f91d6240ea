/*
 * Builds the item-to-status config data for the request's date range. The service's valid versions
 * in that range are grouped by bid, each group becomes a TimeSeqBo, and all of them are wrapped in
 * an AttStatusConfigData. Bids whose group throws during building are left out and gathered into a
 * warning, which makes the result partial instead of success.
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
import kd.wtc.wtes.business.model.rlra.AttStatusConfigData;
import kd.wtc.wtes.business.model.rlra.AttStatusConfigEntity;
import kd.wtc.wtes.business.service.IAttStatusConfigService;
import kd.wtc.wtes.business.service.impl.AttStatusConfigServiceImpl;
import kd.wtc.wtes.business.std.TieMessageStd;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * 考勤项目与考勤状态关系表数据初始化器
 *
 */
public class TieInitializerAttStatusRelation implements TieParamInitializer {

    protected IAttStatusConfigService attStatusConfigService;

    /**
     * The injected service replaces the default AttStatusConfigServiceImpl that the no-argument
     * constructor creates.
     */
    public TieInitializerAttStatusRelation(IAttStatusConfigService attStatusConfigService) {
        this.attStatusConfigService = attStatusConfigService;
    }

    public TieInitializerAttStatusRelation(){
        this.attStatusConfigService = new AttStatusConfigServiceImpl();
    }


    @Override
    public InitParamResult init(InitParam initRequest) {
        // listTimeSeqBo fills this with the failing bids, in the hash order of the grouped map.
        List<Long> warnInfoList = new LinkedList<>();
        Map<Long, List<AttStatusConfigEntity>> bo2His = this.getAttStatusConfigMap(initRequest);

        List<TimeSeqBo<AttStatusConfigEntity>> attStatusConfigBo = this.listTimeSeqBo(bo2His, warnInfoList);

        AttStatusConfigData attStatusConfigData = AttStatusConfigData.of(attStatusConfigBo);
        // The built data goes out in both branches; only the message differs.
        if(CollectionUtils.isNotEmpty(warnInfoList)){
            String warnInfo = this.getWarnInfo(warnInfoList);
            return InitParamResult.partial(attStatusConfigData, new TieMessageStd(TieMsgLevel.WARNING, warnInfo));
        }

        return InitParamResult.success(attStatusConfigData);
    }

    @Override
    public String category() {
        return "ATT_STATUS_RELATION";
    }


    /**
     * 组装考勤项目与考勤状态关系历史有效数据的map
     * @param initRequest
     * @return
     */
    private Map<Long, List<AttStatusConfigEntity>> getAttStatusConfigMap(InitParam initRequest){
        List<AttStatusConfigEntity> attStatusConfigEntityList = this.attStatusConfigService.listValidHisVersionsInRangeDate(initRequest.getStartDate(), initRequest.getEndDate());
        // Returning early with an empty map means an empty range still succeeds, with empty data
        // and no warning.
        if(attStatusConfigEntityList.isEmpty()){
            return Collections.emptyMap();
        }

        Map<Long, List<AttStatusConfigEntity>> attStatusConfigMap = attStatusConfigEntityList.stream().collect(Collectors.groupingBy(TimeSeqVersion::getBid));
        return attStatusConfigMap;
    }

    /**
     * 组装时序Bo的list
     * @param bo2His
     * @param warnInfoList
     * @return
     */
    private List<TimeSeqBo<AttStatusConfigEntity>> listTimeSeqBo(Map<Long, List<AttStatusConfigEntity>> bo2His, List<Long> warnInfoList){
        List<TimeSeqBo<AttStatusConfigEntity>> attStatusConfigBo = new ArrayList<>(bo2His.size());

        bo2His.forEach((bid, attStatusConfig)-> {
            try{
                // groupingBy never makes an empty group, so this first element exists.
                AttStatusConfigEntity attStatusConfigEntity = attStatusConfig.get(0);
                // Only the first version's time-sequence info is checked. With it, all versions
                // form a multi-version Bo; without it, later versions of the same bid are dropped
                // and the Bo wraps the first version alone.
                TimeSeqBo<AttStatusConfigEntity> timeSeqBo = attStatusConfigEntity.hasTimeSeqInfo() ? TimeSeqBo.ofMultiTimeSeq(attStatusConfig) : TimeSeqBo.ofNonTimeSeq(attStatusConfigEntity);
                attStatusConfigBo.add(timeSeqBo);
            } catch (Exception e){
                // A failure for one bid is caught here so the other bids still build; nothing from
                // this bid reaches the data.
                warnInfoList.add(bid);
            }

        });
        return attStatusConfigBo;
    }

    /**
     * 组装告警信息
     * @param warnInfoList 出现问题的key信息
     * @return
     */
    private String getWarnInfo(List<Long> warnInfoList){
        // With one failed bid, 42, the text ends in key:[42].
        return new StringBuilder("attStatusConfigEntity happen exception, key:[").append(StringUtils.join(warnInfoList, ","))
                .append("]")
                .toString();
    }

}
