package kd.wtc.wtes.business.quota.engine;

import java.util.List;

import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.service.QuotaRequest;

/**
 * 额度计算员工范围检查器.
 */
public interface QuotaRangeChecker {

    /**
     * 设置请求入参.
     *
     * @param request QuotaRequest.
     */
    void setQuotaRequest(QuotaRequest request);

    /**
     * 额度计算员工范围检查.
     */
    void check();

    /**
     * 获取应排除的员工消息.
     *
     * @return 应排除的员工消息
     */
    String getExcludeMessage();

    /**
     * 返回应计算的申请对象列表.
     *
     * @return 应计算的申请对象列表.
     */
    List<AttPersonRange> getAttSubjects();

    /**
     * 返回应排除的申请对象列表.
     *
     * @return 应排除的申请对象列表.
     */
    List<AttPersonRange> getAttExcludeSubject();

}
