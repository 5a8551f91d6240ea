/*
 * Event argument for custom daily rule evaluation. It carries the standard context and the current
 * chain's item values, and converts both to extension types on first access, then caches them. The
 * list from getTieDataNodeExtList is not derived from these inputs; it is whatever
 * setTieDataNodeExtList last stored, and null until then.
 */
package kd.wtc.wtes.business.ext.model.daily;

import java.util.List;
import java.util.Map;

import kd.sdk.wtc.wtes.business.tie.core.chain.TieContextExt;
import kd.sdk.wtc.wtes.business.tie.exexutor.daily.ExecDailyEvaluatorEvent;
import kd.sdk.wtc.wtes.business.tie.model.attitem.AttItemInstanceExt;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;

/**
 * 自定义规则计算监听事件入参实现类：封装自定义计算规则所需参数
 *
 */
public class ExecDailyEvaluatorEventImpl implements ExecDailyEvaluatorEvent {
    private final TieContextStd context;
    private TieContextExt tieContext;
    private final Map<Long, AttItemValue> curChainAttItemValueMap; // 当前链产生&算规则参与运算的所有项目实例
    /**
     * Converted form of curChainAttItemValueMap. Null or empty means it has not been converted
     * yet.
     */
    private Map<Long, AttItemInstanceExt> curChainInstanceMap;
    private List<AttItemInstanceExt> attItemInstanceExtList;

    /**
     * @param context               上下文
     * @param curChainInstanceMap   当天当前计算链产生&算规则参与运算的所有项目实例
     */
    public ExecDailyEvaluatorEventImpl(TieContextStd context,
                                       Map<Long, AttItemValue> curChainInstanceMap) {
        this.context = context;
        this.curChainAttItemValueMap = curChainInstanceMap;
    }

    @Override
    public TieContextExt getTieContext() {
        if (tieContext == null) {
            this.tieContext = ContextExtUtil.getTieContextExt(this.context);
        }
        return tieContext;
    }

    /**
     * 获取当天当前链产生&算规则参与运算的所有项目实例--map
     * @return 当前链项目实例结果
     */
    @Override
    public Map<Long, AttItemInstanceExt> getCurChainInstanceMap() {
        // Rebuilt whenever the cache is empty, so an input that converts to an empty map is
        // converted again on each call. The caller always receives an unmodifiable view.
        if (WTCMaps.isEmpty(curChainInstanceMap)) {
            curChainInstanceMap = ContextExtUtil.convertToAttItemInstanceMap(curChainAttItemValueMap);
        }
        return WTCMaps.unmodifiableMap(curChainInstanceMap);
    }

    @Override
    public List<AttItemInstanceExt> getTieDataNodeExtList() {
        return this.attItemInstanceExtList;
    }

    /**
     * 更改规则评估传入的项目实例列表引用
     *
     * @param tieDataNodeExtList 数据节点扩展列表
     */
    public void setTieDataNodeExtList(List<AttItemInstanceExt> tieDataNodeExtList) {
        // Only the reference is stored, so later changes the caller makes to the list show through
        // the getter.
        this.attItemInstanceExtList = tieDataNodeExtList;
    }

}
