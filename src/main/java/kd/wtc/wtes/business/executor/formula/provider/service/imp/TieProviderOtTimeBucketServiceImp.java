/*
 * Filters the candidate data nodes by the condition of a data-source configuration picked by a
 * fixed bid. It uses the version of that configuration in effect on the chain date. Filtering
 * happens only when that version exists and its condition string is not exactly ":". Otherwise the
 * input list comes back as it is.
 */
package kd.wtc.wtes.business.executor.formula.provider.service.imp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.predata.wtbd.PreDasoConf;
import kd.wtc.wtes.business.executor.formula.provider.service.TieProviderTimeBucketService;
import kd.wtc.wtes.business.model.DasoConf;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.service.impl.AccessServiceImpl;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.ContextUtil;

public class TieProviderOtTimeBucketServiceImp extends TieProviderTimeBucketService {
    @Override
    protected List<TieDataNodeStd> getTimeBucketNode(Map<String, Object> paramMap,
                                                     List<TieDataNodeStd> tieDataNodeStdList){
        TieContextStd context = (TieContextStd) paramMap.get("context");
        // getVersionByDate selects the version valid on the context's chain date, so the result
        // depends on which date the chain is running.
        DasoConf dasoConf = ContextUtil.getDasoConfData(context).getByBid(PreDasoConf.PD_1090_S)
                .getVersionByDate(context.getChainDate());
        // A condition string equal to ":" is treated like a missing configuration, and the
        // unfiltered list is returned.
        if(dasoConf != null && !":".equals(dasoConf.getCoditionStr())){
            IAccessService accessService = WTCAppContextHelper.getBean(AccessServiceImpl.class);
            return new ArrayList<>(accessService.accessFilterByCondition(tieDataNodeStdList, dasoConf.getCondition()));
        }
        return tieDataNodeStdList;
    }
}
