/*
 * A period summary step that produces no rows. sumBatch ignores the request and split lists, logs
 * the context version at debug level, and returns a model built from two new empty collections. It
 * reads nothing from the context apart from the version.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;

/**
 * 固定明细期间
 *
 *
 **/
public class AttFixAttPeriodSummaryServiceImpl extends AbstractAttPeriodSummary implements AttPeriodSummaryService {
    private static final Log LOGGER = LogFactory.getLog(AttFixAttPeriodSummaryServiceImpl.class);

    /**
     * 按配置方案汇总考勤期间的结果
     *
     * @param tieAttPeriodContext          上下文
     * @param attPeriodSummaryRequestList  输入的人员聚合明细
     * @param attPeriodSpliteModelList     拆分关系
     * @return 返回汇总后的对象
     */
    @Override
    public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, List<AttPeriodSpliteModel> attPeriodSpliteModelList) {
        // Only the context and request list are passed on. The split list received here is
        // dropped.
        return saveAttTotal(tieAttPeriodContext,attPeriodSummaryRequestList);
    }

    private AttPeriodSpliteModel saveAttTotal(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList) {
        LOGGER.debug("AttFixAttPeriodSummaryServiceImpl_beigin_version_{}", tieAttPeriodContext.getVersion());
        // Each call returns a new non-null model with empty collections, so callers never receive
        // null from this step.
        return new AttPeriodSpliteModel(new DynamicObjectCollection(), new DynamicObjectCollection());
    }
}
