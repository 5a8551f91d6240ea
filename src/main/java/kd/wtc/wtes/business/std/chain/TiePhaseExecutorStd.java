package kd.wtc.wtes.business.std.chain;

import kd.wtc.wtes.business.core.chain.TiePhaseExecutorDefault;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;

/**
 * 关联阶段执行器接口实现类
 */
public class TiePhaseExecutorStd extends TiePhaseExecutorDefault<TieDataNodeStd> {


}
