/*
 * Step executor for standard nodes; its afterExecute override only calls the inherited hook, so it
 * behaves like TieStepExecutorDefault.
 */
package kd.wtc.wtes.business.std.chain;

import kd.wtc.wtes.business.core.chain.TieExecutionException;
import kd.wtc.wtes.business.core.chain.TieStepExecutorDefault;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * 关联步骤执行器
 */
public class TieStepExecutorStd extends TieStepExecutorDefault<TieDataNodeStd> {
    /**
     * 执行后调用
     */
    @Override
    protected void afterExecute() throws TieExecutionException {
        super.afterExecute();
    }

}
