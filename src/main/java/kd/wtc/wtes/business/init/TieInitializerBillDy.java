/*
 * Gathers bill dynamic objects per bill type. Each parser registered in
 * AttBillTimeBucketUtil.billEntry runs with the request and the roster ShiftTable stored under
 * ROSTER, so the roster must be initialized first. The result maps each parser's key to the list
 * that parser returned.
 */
package kd.wtc.wtes.business.init;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitException;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.model.ShiftTable;
import kd.wtc.wtes.business.util.AttBillTimeBucketUtil;

/**
 * 单据动态对象取数初始化器，按单据类型查询单据数据
 */
public class TieInitializerBillDy implements TieParamInitializer {

    @Override
    public InitParamResult init(InitParam initRequest) throws TieParamInitException {
        Map<String, List<DynamicObject>> res = Maps.newHashMapWithExpectedSize(16);
        // Read from earlier results; if ROSTER is missing, null is passed to every parser.
        ShiftTable shiftTable = (ShiftTable)initRequest.getInitParams().get("ROSTER");
        // 遍历提前声明好的所有单据解析器，这里面涵盖了所有单据的取数方法
        for (Map.Entry<String, BiFunction<InitParam, ShiftTable, List<DynamicObject>>> entry : AttBillTimeBucketUtil.billEntry.entrySet()) {
            // 用某一类型单据的解析器对其查询，得到动态对象数据
            List<DynamicObject> apply = entry.getValue().apply(initRequest, shiftTable);
            // 按照单据类型与动态对象数据的映射关系存到map中
            res.put(entry.getKey(), apply);
        }
        // Map keys come from billEntry, so each bill type appears once and no entry is
        // overwritten.
        return InitParamResult.success(res);
    }

    @Override
    public String category() {
        return "BILL_DYNAMICOBJECT";
    }
}
