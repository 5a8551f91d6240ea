/*
 * Defines the deduction-calculation entry points, one for a single `BillApply` and one for a batch
 * request, both returning results of the implementer's type `T`. It also shares two key constants
 * and a default way to pick the accounting plan id from project parameters.
 */
package kd.wtc.wtes.business.billcal;

import java.util.List;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillCalResult;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountPlan;
import kd.wtc.wtes.business.model.quotacal.va.QuotaCalBatchReq;
import kd.wtc.wtes.common.lang.WtesBizException;

/**
 * description: 账扣服务接口，定义计算入口
 */
public interface IBillCalService<T> {

    String SYS_INTERVAL_KEY = "BILL_INTERVAL_DAY";

    String PLAN_KEY = "DEFAULT_ACCOUNTING_PLANID";

    /**
     * 单条单据的计算入口，
     * 基于假勤核心，产生账扣结果
     *
     * @param billApply 单据
     * @return 计算结果
     */
    List<T> calBillAugmentation(BillApply billApply) throws WtesBizException;


    /**
     * 批量入口
     */
    BillCalResult<T> calBillDeductionBatch(QuotaCalBatchReq calBatchReq) throws WtesBizException;


    /**
     * 取项目参数中的默认核算方案，未配置时使用预置方案
     */
    default long generatePlanId() {
        // A missing parameter and an explicit 0 are both treated as unset.
        Long planId = WTCAppContextHelper.getProjectParams()
                .getLong("kd.wtc.wtes.tie.defaultAccountPlanId");
        if (planId == null || planId == 0) {
            // Falls back to the preset plan, so the result is never 0 unless that preset value is
            // 0 itself.
            planId = PreDataAccountPlan.PD_1010_S;
        }
        return planId;
    }
}
