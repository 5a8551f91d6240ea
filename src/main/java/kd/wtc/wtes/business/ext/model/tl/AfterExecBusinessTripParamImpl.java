/*
 * Parameter object for the step after the business trip daily chain has run. The base class keeps
 * the context, the raw time buckets and the two attribute item value maps. This class adds the
 * travel rule extension, which getExRuleExt hands back.
 */
package kd.wtc.wtes.business.ext.model.tl;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.exexutor.tvl.AfterExecBusinessTripParam;
import kd.sdk.wtc.wtes.business.tie.model.tvl.TravelRuleExt;
import kd.wtc.wtes.business.ext.model.common.AbstractAfterExecDailyChainParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * 出差模块执行入参
 *
 */
public class AfterExecBusinessTripParamImpl extends AbstractAfterExecDailyChainParam implements AfterExecBusinessTripParam, Serializable {

    /**
     * Travel rule given by the caller; it is stored once and returned unchanged.
     */
    private TravelRuleExt travelRuleExt;

    public AfterExecBusinessTripParamImpl(TieContextStd context, List<TieDataNodeStd> rawTimeBuckets, Map<Long, AttItemValue> curPhaseHandleResultAndAttItemValue, Map<Long, AttItemValue> curChainInstances, TravelRuleExt travelRuleExt) {
        super(context, rawTimeBuckets, curPhaseHandleResultAndAttItemValue, curChainInstances);
        this.travelRuleExt = travelRuleExt;
    }

    @Override
    public TravelRuleExt getExRuleExt() {
        return travelRuleExt;
    }
}
