/*
 * Returns the incoming node list unchanged, so this time-bucket variant keeps every node and
 * applies no filter.
 */
package kd.wtc.wtes.business.executor.formula.provider.service.imp;

import java.util.List;
import java.util.Map;

import kd.wtc.wtes.business.executor.formula.provider.service.TieProviderTimeBucketService;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * 所有值
 */
public class TieProviderALLTimeBucketServiceImp extends TieProviderTimeBucketService {

    @Override
    protected List<TieDataNodeStd> getTimeBucketNode(Map<String, Object> paramMap,
                                                     List<TieDataNodeStd> tieDataNodeStdList){
        // The same list instance goes back to the caller, so any change the caller makes affects
        // the original list.
        return tieDataNodeStdList;
    }
}
