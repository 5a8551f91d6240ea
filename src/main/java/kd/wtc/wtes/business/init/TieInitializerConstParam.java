/*
 * Loads the time-limit parameter history versions that fall inside the accounting-period range and
 * hands them to the engine as ConstParamData under CONST_PARAM. init first derives the date range
 * from the ATT_PERIOD table already held in the request's init params. It then queries the service
 * for valid versions in that range, groups them by business id, and wraps each group as one
 * multi-version TimeSeqBo. The service comes from the one-argument constructor or the setter; the
 * no-argument constructor uses ConstParamServiceImpl.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ConstParam;
import kd.wtc.wtes.business.service.ConstParamData;
import kd.wtc.wtes.business.service.IConstParamService;
import kd.wtc.wtes.business.service.impl.ConstParamServiceImpl;

/**
 * 时限参数因子
 */
public class TieInitializerConstParam implements TieParamInitializer {

    protected IConstParamService iConstParamService;

    public TieInitializerConstParam(IConstParamService iConstParamService) {
        this.iConstParamService = iConstParamService;
    }

    public TieInitializerConstParam() {
        this.iConstParamService = new ConstParamServiceImpl();
    }

    @Override
    public InitParamResult init(InitParam initRequest) {
        // An empty version list yields an empty map, so the result still succeeds, carrying
        // ConstParamData built from an empty list.
        Map<Long, List<ConstParam>> bo2His = this.getConstParam(initRequest);
        ConstParamData constParamData = ConstParamData.of(this.listTimeSeqBo(bo2His));
        return InitParamResult.success( constParamData );
    }

    /**
     *当前核算周期内的时限参数列表
     */
    private Map<Long, List<ConstParam>> getConstParam(InitParam initRequest) {
        // The ATT_PERIOD entry must already be in the init params; if it is missing, get returns
        // null and the next call on attPeriodTable throws NullPointerException.
        AttPeriodTable attPeriodTable=  (AttPeriodTable) initRequest.getInitParams().get( "ATT_PERIOD" );
        //开始时间为null,默认等于请求的核算周期开始时间
        Optional<PerAttPeriod> optionalMin = attPeriodTable.getAccountMinAttPeriodBeginDate();
        LocalDate periodStartDate=optionalMin.isPresent()? WTCDateUtils.toLocalDate( optionalMin.get().getPerAttBeginDate() )
                :initRequest.getStartDate();
        // The end works the same way as the start: without a maximum period end date, the
        // request's end date bounds the query.
        Optional<PerAttPeriod> optionalMax = attPeriodTable.getAccountMaxAttPeriodEndDate();
        LocalDate periodEndDate=optionalMax.isPresent()? WTCDateUtils.toLocalDate( optionalMax.get().getPerAttEndDate())
                :initRequest.getEndDate();
        List<ConstParam> attItemSpecs = this.iConstParamService.listValidHisVersionsInRangeDate(
                periodStartDate,periodEndDate);
        if (attItemSpecs.isEmpty()) {
            return Collections.emptyMap();
        } else {
            // Groups versions by business id, e.g. two versions with bid 10 and one with bid 20
            // give {10=[v1,v2], 20=[v3]}.
            return attItemSpecs.stream().collect(Collectors.groupingBy(TimeSeqVersion::getBid));
        }
    }

    /**
     * 装配ConstParam 为时序对象
     * @param bo2His key: 对象ID  value: 时序版本视图列表
     * @return TimeSeqBo<ConstParam> 列表
     */
    private List<TimeSeqBo<ConstParam>> listTimeSeqBo(Map<Long, List<ConstParam>> bo2His) {
        List<TimeSeqBo<ConstParam>> constParamBo = new ArrayList<>( bo2His.size() );
        bo2His.forEach( (bid, constParams) -> {
            // Each business id's whole version list becomes one TimeSeqBo, so the example above
            // yields two entries, in the map's iteration order.
            TimeSeqBo<ConstParam> timeSeqBo = TimeSeqBo.ofMultiTimeSeq( constParams );
            constParamBo.add( timeSeqBo );
        } );
        return constParamBo;
    }

    @Override
    public String category() {
        return "CONST_PARAM";
    }

    public void setiConstParamService(IConstParamService iConstParamService) {
        this.iConstParamService = iConstParamService;
    }
}
