/*
 * Declares how a calculation's output is parsed into deduction results keyed by Long id, filling
 * the `result2BillList` map passed in. The deprecated overload only forwards to the request-taking
 * form, so an implementer writes one method but must accept a null request when a caller uses the
 * old signature.
 */
package kd.wtc.wtes.business.billcal;

import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtes.business.bill.BillAccountingDaily;
import kd.wtc.wtes.business.bill.BillAccountingRequest;

/**
 * description: 假勤计算结果解析接口
 */
public interface BillAccountingResParser {

    /**
     * 解析计算结果，填充账扣结果
     */
    @Deprecated
    default Map<Long, BillApply> parseResults(List<Long> tieDataNodeIds, BillAccountingDaily accountingDaily,
                                              String accountStage, Map<String, Object> initParams, Map<Long, BillApply> result2BillList) {
        // Passes null as the request, so implementations reached through this overload cannot rely
        // on request data.
        return parseResults(null, tieDataNodeIds, accountingDaily, accountStage, initParams, result2BillList);
    }

    /**
     * 解析计算结果，填充账扣结果
     */
    Map<Long, BillApply> parseResults(BillAccountingRequest request, List<Long> tieDataNodeIds, BillAccountingDaily accountingDaily,
                                      String accountStage, Map<String, Object> initParams, Map<Long, BillApply> result2BillList);
}
