/*
 * Carries the inputs handed to extension code after attendance calculation. The context, raw time
 * bucket and the two item-value maps go to the shared daily-chain parent, while the rule extension
 * is kept here and returned unchanged by getRuleExt.
 */
package kd.wtc.wtes.business.ext.model.attconfig;

import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.exexutor.att.AfterExecAttendanceParam;
import kd.sdk.wtc.wtes.business.tie.model.attconfig.AttRuleExt;
import kd.wtc.wtes.business.ext.model.common.AbstractAfterExecDailyChainParam;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * description: 出勤计算后插件参数实现类
 *
 */
public class AfterExecAttendanceParamImpl extends AbstractAfterExecDailyChainParam implements AfterExecAttendanceParam {

    private static final long serialVersionUID = -968638223911029813L;

    /**
     * Set once in the constructor and never replaced; no null check is made, so whatever the
     * caller passes is what getRuleExt returns.
     */
    private final AttRuleExt ruleExt;

    public AfterExecAttendanceParamImpl(TieContextStd tieContext,
                                        List<TieDataNodeStd> rawTimeBucket,
                                        Map<Long,
                                                AttItemValue> curStageInstanceMap,
                                        Map<Long,
                                                AttItemValue> curChainInstanceMap,
                                        AttRuleExt ruleExt) {
        // Java requires the parent call first, so the four shared inputs are handed to the parent
        // before ruleExt is assigned.
        super(tieContext, rawTimeBucket, curStageInstanceMap, curChainInstanceMap);
        this.ruleExt = ruleExt;
    }

    @Override
    public AttRuleExt getRuleExt() {
        return ruleExt;
    }
}
