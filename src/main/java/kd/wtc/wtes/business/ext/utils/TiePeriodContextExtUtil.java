/*
 * Factory helpers that wrap a period context or a single per-person period in their SDK extension
 * types; both overloads share one name and differ only by argument type.
 */
package kd.wtc.wtes.business.ext.utils;

import kd.sdk.wtc.wtes.business.tie.core.chain.period.TieAttPeriodContextExt;
import kd.sdk.wtc.wtes.business.tie.model.perattperiod.PerAttPeriodExt;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.ext.model.perattperiod.PerAttPeriodExtImpl;
import kd.wtc.wtes.business.ext.period.chain.TieAttPeriodContextExtImpl;

public class TiePeriodContextExtUtil {

    public static TieAttPeriodContextExt getTieAttPeriodContextExt(TieAttPeriodContext tieAttPeriodContext) {
        return new TieAttPeriodContextExtImpl(tieAttPeriodContext);
    }

    /**
     * Despite the shared name, this overload returns a per-person period wrapper, not a context.
     */
    public static PerAttPeriodExt getTieAttPeriodContextExt(PerAttPeriod perAttPeriod) {
        return new PerAttPeriodExtImpl(perAttPeriod);
    }
}
