/*
 * Filters the candidate data nodes by the condition of the business-trip data source in the
 * context's configuration mix. When no such data source is configured, it returns the input
 * unchanged.
 */
package kd.wtc.wtes.business.executor.formula.provider.service.imp;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtes.business.executor.formula.provider.service.TieProviderTimeBucketService;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * @Description 在差旅维度下过滤出差数据
 */
public class TieProviderTlTimeBucketServiceImp extends TieProviderTimeBucketService {
    @Override
    protected List<TieDataNodeStd> getTimeBucketNode(Map<String, Object> paramMap,
                                                     List<TieDataNodeStd> tieDataNodeStdList) {
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // Only a null data source skips filtering here. The data source id is not checked, unlike
        // the attendance variant.
        BizDataSource travelDataSource = ContextUtil.getConfigMix(context).getDataSource(BizTypeEnum.BUSINESS);
        if(travelDataSource==null){
            return tieDataNodeStdList;
        }
        IAccessService accessService = WTCAppContextHelper.getBean(AccessServiceImpl.class);
        // The filter result is returned directly rather than copied into a new list. Callers get
        // whatever list type the access service produces.
        return accessService.accessFilterByCondition(tieDataNodeStdList, travelDataSource.getCondition());
    }
}
