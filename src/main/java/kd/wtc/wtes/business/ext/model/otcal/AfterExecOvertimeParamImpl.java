/*
 * Carries the inputs of an overtime-calculation chain node after it has run, in the form of
 * AfterExecOvertimeParam. The context, raw time buckets and both attendance-item value maps go to
 * AbstractAfterExecDailyChainParam. This class adds only the overtime rule package, which is set
 * once in the constructor and returned by reference.
 */
package kd.wtc.wtes.business.ext.model.otcal;

import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.exexutor.otcal.AfterExecOvertimeParam;
import kd.sdk.wtc.wtes.business.tie.model.otcal.OtRulePackageExt;
import kd.wtc.wtes.business.ext.model.common.AbstractAfterExecDailyChainParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/*
 * @Description 加班核算链节点执行后参数实现类
 */
public class AfterExecOvertimeParamImpl extends AbstractAfterExecDailyChainParam implements AfterExecOvertimeParam {
    
    private static final long serialVersionUID = 4998119020401500090L;

    /**
     * The package is already the extension-facing OtRulePackageExt, so the getter returns it
     * unchanged and builds no new wrapper.
     */
    private final OtRulePackageExt otRulePackageExt;

    public AfterExecOvertimeParamImpl(TieContextStd context, List<TieDataNodeStd> rawTimeBuckets,
        Map<Long, AttItemValue> curPhaseHandleResultAndAttItemValue,
        Map<Long, AttItemValue> curChainInstances,OtRulePackageExt otRulePackageExt) {
        super(context, rawTimeBuckets, curPhaseHandleResultAndAttItemValue, curChainInstances);
        this.otRulePackageExt = otRulePackageExt;
    }

    @Override
    public OtRulePackageExt getOtRulePackageExt() {
        return otRulePackageExt;
    }
    
}
