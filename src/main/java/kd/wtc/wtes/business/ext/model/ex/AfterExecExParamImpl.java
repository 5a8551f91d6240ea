/*
 * Carries the inputs of an exception-calculation chain node after it has run, in the form of the
 * AfterExecExParam interface. The shared context, the raw time buckets and the two attendance-item
 * value maps go to AbstractAfterExecDailyChainParam. This class keeps only the exception rule
 * package and its exception item instances. Both are fixed at construction and read back through
 * the two getters.
 */
package kd.wtc.wtes.business.ext.model.ex;

import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.exexutor.ex.AfterExecExParam;
import kd.sdk.wtc.wtes.business.tie.model.attitem.ExAttItemInstanceExt;
import kd.sdk.wtc.wtes.business.tie.model.ex.ExRulePackageExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.ext.model.common.AbstractAfterExecDailyChainParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/*
 * @Description 异常核算链节点执行后参数实现类
 */
public class AfterExecExParamImpl extends AbstractAfterExecDailyChainParam implements AfterExecExParam {

    private static final long serialVersionUID = -3967081551516340846L;

    /**
     * Both fields are stored as the caller passed them; the constructor does no null check or copy
     * of its own.
     */
    private final ExRulePackageExt rulePackageExt;//异常规则

    //异常处理规则包含的异常项目实例
    private final List<ExAttItemInstanceExt> exAttItemInstances;

    public AfterExecExParamImpl(TieContextStd context,List<TieDataNodeStd> rawTimeBuckets,
                                Map<Long, AttItemValue> curPhaseHandleResultAndAttItemValue,
                                Map<Long, AttItemValue> curChainInstances,
                                ExRulePackageExt rulePackageExt,
                                List<ExAttItemInstanceExt> exAttItemInstances) {

        super(context, rawTimeBuckets, curPhaseHandleResultAndAttItemValue, curChainInstances);
        this.rulePackageExt = rulePackageExt;
        this.exAttItemInstances = exAttItemInstances;
    }

    /**
     * 返回异常规则包
     */
    @Override
    public ExRulePackageExt getExRule() {
        return rulePackageExt;
    }

    /**
     * 返回异常规则包含的异常项目实例
     */
    @Override
    public List<ExAttItemInstanceExt> getExAttItemInstances(){
        // The field is not returned directly; it is passed through WTCCollections.unmodifiableList
        // on each call.
        return WTCCollections.unmodifiableList(exAttItemInstances);
    }
}
