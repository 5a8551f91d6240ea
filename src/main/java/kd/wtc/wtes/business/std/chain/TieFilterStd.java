/*
 * Standard filter contract: the inherited filter method wraps the generic context in a new
 * TieContextStd and forwards to doFilter, which implementations supply.
 */
package kd.wtc.wtes.business.std.chain;

import kd.wtc.wtes.business.core.chain.TieContext;
import kd.wtc.wtes.business.core.chain.TieDataResult;
import kd.wtc.wtes.business.core.chain.TieFilter;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

public interface TieFilterStd extends TieFilter<TieDataNodeStd> {

    /**
     * 判断数据节点是否命中
     */
    @Override
    default TieDataResult<TieDataNodeStd> filter(TieContext<TieDataNodeStd> context) {
        return doFilter(new TieContextStd(context));
    }

    TieFilterResultStd doFilter(TieContextStd context);
}
