/*
 * Parameter object for the step after the vacation daily chain has run. The constructor matches
 * the business trip parameter: the context, raw buckets and both attribute item value maps go to
 * the shared base class. This class adds the vacation rule package, which getVaRuleExt returns.
 */
package kd.wtc.wtes.business.ext.model.va;

import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.exexutor.va.AfterExecVacationParam;
import kd.sdk.wtc.wtes.business.tie.model.va.VaRulePackageExt;
import kd.wtc.wtes.business.ext.model.common.AbstractAfterExecDailyChainParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * 假勤模块执行入参:跑完启用的计算组件之后的参数
 */
public class AfterExecVacationParamImpl extends AbstractAfterExecDailyChainParam implements AfterExecVacationParam {

    private static final long serialVersionUID = -7147765048479231128L;
    /**
     * Final, so the package passed in stays the one returned by getVaRuleExt.
     */
    private final VaRulePackageExt vaRulePackageExt;

    public AfterExecVacationParamImpl(TieContextStd context, List<TieDataNodeStd> rawTimeBuckets, Map<Long, AttItemValue> curPhaseHandleResultAndAttItemValue, Map<Long, AttItemValue> curChainInstances, VaRulePackageExt vaRulePackageExt) {
        super(context, rawTimeBuckets, curPhaseHandleResultAndAttItemValue, curChainInstances);
        this.vaRulePackageExt = vaRulePackageExt;
    }

    @Override
    public VaRulePackageExt getVaRuleExt() {
        return vaRulePackageExt;
    }
}
