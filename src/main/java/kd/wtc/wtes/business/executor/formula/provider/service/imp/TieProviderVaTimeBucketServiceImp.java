/*
 * Filters the candidate data nodes by the condition of the leave data source in the context's
 * configuration mix. If no such data source is present, it returns the input list unchanged. When
 * filtering does happen, the result is copied into a new ArrayList.
 */
package kd.wtc.wtes.business.executor.formula.provider.service.imp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.executor.formula.provider.service.TieProviderTimeBucketService;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 用于取请假配置和条件过虑的数据集
 */
public class TieProviderVaTimeBucketServiceImp extends TieProviderTimeBucketService {

    @Override
    protected List<TieDataNodeStd> getTimeBucketNode(Map<String, Object> paramMap,
                                                     List<TieDataNodeStd> tieDataNodeStdList) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // The lookup is by business type alone, with no second key, unlike the attendance variant.
        BizDataSource dataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.VA);
        if(Objects.nonNull(dataSource)){
            AccessServiceImpl accessService = WTCAppContextHelper.getBean(AccessServiceImpl.class);
            // The bean is fetched as the concrete AccessServiceImpl rather than through
            // IAccessService. The copy gives the caller its own list.
            return new ArrayList<>(accessService.accessFilterByCondition(tieDataNodeStdList, dataSource.getCondition()));
        }
        return tieDataNodeStdList;
    }
}
