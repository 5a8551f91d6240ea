/*
 * Carries the parameters that start a quota calculation: the trial-run flag, creation time and
 * user, regular and dynamic quota type ids, attendance plan, accounting mode, and whether a
 * computing bill is calculated in real time, along with that bill's id.
 */
package kd.wtc.wtes.business.quota.service;

import java.time.LocalDateTime;
import java.util.List;

import kd.wtc.wtes.business.task.strategy.model.DisRequest;

/**
 * 定额引擎启动请求，其中包含了启动定额计算所需参数
 */
public interface QuotaRequest extends DisRequest {

    /**
     * 是否为试算
     * @return
     */
    boolean isTest();

    /**
     * 请求创建时间
     * @return
     */
    LocalDateTime getCreateTime();

    /**
     * 请求创建人
     * @return
     */
    default long getCreateUserId(){
        // Implementations that do not override this method report user id 0.
        return 0L;
    }

    /**
     * 定额类型ID（常规）
     */
    List<Long> getRegQtTypeIds();

    /**
     * 定额类型ID（动态）
     */
    List<Long> getDyQtTypeIds();

    /**
     * 考勤方案
     */
    long getTiePlanId();

    /**
     * 获取当期核算方式
     */
    String getAccountMode();

    /**
     * 实时进行计算单核算
     */
    boolean isRealTimeComputingBills();

    /**
     * 计算单ID
     */
    long getComputingBillId();

}
