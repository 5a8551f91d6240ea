/*
 * Narrows the candidate data nodes to those matching the condition of the attendance data source
 * held in the chain context's configuration mix. If that data source, or its id, is not
 * configured, the list passes through unchanged. Otherwise the access service applies the
 * condition and its result is copied into a new list.
 */
package kd.wtc.wtes.business.executor.formula.provider.service.imp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttendAttr;
import kd.wtc.wtes.business.executor.formula.provider.service.TieProviderTimeBucketService;
import kd.wtc.wtes.business.model.BizDataSource;
import kd.wtc.wtes.business.model.BizTypeEnum;
import kd.wtc.wtes.business.model.ConfigMix;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;

/**
 * 用于取考勤数据集和条件过虑的结果集数据
 */
public class TieProviderAttTimeBucketServiceImp extends TieProviderTimeBucketService {

    @Override
    protected List<TieDataNodeStd> getTimeBucketNode(Map<String, Object> paramMap,
                                                     List<TieDataNodeStd> tieDataNodeStdList) {
        // The context must be stored under the key "context"; any other type there fails the cast.
        TieContextStd context = (TieContextStd) paramMap.get("context");
        ConfigMix configMix = ContextUtil.getConfigMix(context);
        BizDataSource dataSource = configMix.getDataSource(BizTypeEnum.ATT, PreDataAttendAttr.PD_1020_S);
        // A data source with a null id counts as not configured, so no filtering happens.
        if(null != dataSource && null != dataSource.getDatasourceId()){
            IAccessService accessService = WTCAppContextHelper.getBean(AccessServiceImpl.class);
            // Wrapping the result in a new ArrayList gives the caller a list of its own, separate
            // from whatever the filter returned.
            return new ArrayList<>(accessService.accessFilterByCondition(tieDataNodeStdList, dataSource.getCondition()));
        }
        return tieDataNodeStdList;
    }
 }
