/*
 * Wraps another QuotaContext for standard data nodes. Each overridden method forwards unchanged to
 * the wrapped context. Extra getters read the person id and period dates from the subject entry,
 * and the chain date and version from the data package. The wrapped context is fixed at
 * construction and never replaced.
 */
package kd.wtc.wtes.business.quota.std;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.quota.chain.QuotaContext;
import kd.wtc.wtes.business.quota.chain.QuotaVariable;
import kd.wtc.wtes.business.quota.datanode.QuotaAttItemValue;
import kd.wtc.wtes.business.quota.datanode.QuotaDataPackage;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.util.QuotaContextUtil;

/**
 * 包装{@link QuotaContext}，并提供便捷的取值方法
 *
 */
public class QuotaContextStd implements QuotaContext<QuotaDataNodeStd> {


    /**
     * Must not be null, since every method dereferences it.
     */
    private final QuotaContext<QuotaDataNodeStd> context;

    public QuotaContextStd(QuotaContext<QuotaDataNodeStd> context){
        this.context=context;
    }

    /**
     * 人员id
     * @return
     */
    public long getAttPersonId(){
        // Unboxes the subject's person id, so that id must not be null.
        return context.getAttSubjectEntry().getPersonId();
    }

    /**
     * 链日期
     * @return
     */
    public LocalDate getChainDate(){
        // Reads the date from the data package rather than the subject, so a package must already
        // exist.
        return context.getDataPackage().getChainDate();
    }

    /**
     * 方便获取人员核算期间开始日期
     * @return
     */
    public LocalDate getStartDate(){
        // Converts the subject's start date on each call; the result is not cached.
        return WTCDateUtils.toLocalDate(context.getAttSubjectEntry().getStartDate());
    }
    /**
     * 方便获取人员核算期间结束日期
     * @return
     */
    public LocalDate getEndDate(){
        return WTCDateUtils.toLocalDate(context.getAttSubjectEntry().getEndDate());
    }

    /**
     *链路是读取的版本
     * @return
     */
    public String getVersion(){
        // The version comes from the package, which QuotaChainExecutorStd fills from the request
        // version.
        return context.getDataPackage().getVersion();
    }

    /**
     * 核算范围
     *
     * @return
     */
    @Override
    public AttPersonRange getAttSubjectEntry() {
        return context.getAttSubjectEntry();
    }

    @Override
    public QuotaRequest getRequest() {
        return context.getRequest();
    }

    @Override
    public QuotaDataPackage<QuotaDataNodeStd> getDataPackage() {
        return context.getDataPackage();
    }

    @Override
    public List<QuotaDataNodeStd> getAllDataNodes() {
        return context.getAllDataNodes();
    }

    @Override
    public QuotaVariable getQuotaVariable() {
        return context.getQuotaVariable();
    }

    @Override
    public Map<String, Object> getInitParams() {
        return context.getInitParams();
    }

    @Override
    public TieStepIdentity getQuotaStepIdentity() {
        return context.getQuotaStepIdentity();
    }

    @Override
    public Long getQuotaTypeId() {
        return context.getQuotaTypeId();
    }

    @Override
    public CircleRestVo getCircleRestVo() {
        return context.getCircleRestVo();
    }

    /**
     * 获取所有已经处理结果的考勤项目数值指标
     *
     * @param dataNodes
     * @return
     */
    public Map<String,QuotaAttItemValue> getAllHandleResultAttItemValueMap(List<QuotaDataNodeStd> dataNodes){
        // Works only on the nodes passed in, not on this context's own nodes; pass
        // getAllDataNodes() to cover every node in the chain.
        return QuotaContextUtil.getAllHandleResultAttItemValue(dataNodes);
    }
}
