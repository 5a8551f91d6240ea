/*
 * Creates bill-deduction routers that all receive one shared result map keyed by Long, which the
 * caller can read through getBillApplyResMap and reset with clear.
 */
package kd.wtc.wtes.business.drouter;

import java.util.Map;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.bill.BillAccountingRouter;
import kd.wtc.wtes.business.core.drouter.DataPackageRouterFactory;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.drouter.DataPackageRouterStd;

/**
 * Description:发送扣除申请的路由工厂
 *
 */
public class BillAccountingDataPackageRouterFactory implements DataPackageRouterFactory<TieDataNodeStd> {
    /**
     * 扣除需要传递扣除申请结果
     */
    private final Map<Long,BillApply> billApplyResMap = Maps.newHashMapWithExpectedSize(16);
    @Override
    public DataPackageRouterStd create() {
        // Each router gets this same map instance, so clear() empties what every created router
        // sees.
        return new BillAccountingRouter(this.billApplyResMap);
    }

    public Map<Long, BillApply> getBillApplyResMap() {
        return billApplyResMap;
    }

    public void clear(){
        billApplyResMap.clear();
    }
}
