/*
 * Adapts a TieAttPeriodEvaluatorExt extension to the period summary service. sumBatch takes the
 * split models produced for a batch, works on the list returned by
 * PeriodContextUtil.copyAttPeriodSpliteModelList, and merges the header and detail collections of
 * every model into one combined model. It then passes that model, with the extension and the
 * context, to PeriodBuryPointService, and returns whatever that service returns as the batch
 * result.
 */
package kd.wtc.wtes.business.attperiod;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.sdk.wtc.wtes.business.tie.exexutor.period.TieAttPeriodEvaluatorExt;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.util.PeriodContextUtil;

public class TieAttPeriodEvaluatorExtProxy extends AbstractAttPeriodSummary implements AttPeriodSummaryService {


    /**
     * The extension supplied at construction, which is handed unchanged to PeriodBuryPointService
     * in every sumBatch call.
     */
    private TieAttPeriodEvaluatorExt attPeriodEvaluatorExt;

    public TieAttPeriodEvaluatorExtProxy(TieAttPeriodEvaluatorExt attPeriodEvaluatorExt) {
        this.attPeriodEvaluatorExt = attPeriodEvaluatorExt;
    }


    @Override
    public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, List<AttPeriodSpliteModel> attPeriodSpliteModelList) {
        List<DynamicObject> deailDynamicObjects = Lists.newArrayListWithExpectedSize(16);

        // The parameter is reassigned to the list returned by copyAttPeriodSpliteModelList, so the
        // merge below reads that returned list and not the list the caller passed in.
        attPeriodSpliteModelList = PeriodContextUtil.copyAttPeriodSpliteModelList(attPeriodSpliteModelList);
        PeriodContextUtil.dealDetailDynamicObjectList(attPeriodSpliteModelList, deailDynamicObjects);

        DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();
        //合并所有拆分模型的主表和明细数据
        for (AttPeriodSpliteModel attPeriodSpliteModel : attPeriodSpliteModelList) {
            DynamicObjectCollection curMainDynamicObjects = attPeriodSpliteModel.getMainDynamicObjects();
            if (!WTCCollections.isEmpty(curMainDynamicObjects)) {
                mainDynamicObjects.addAll(curMainDynamicObjects);
            }
            DynamicObjectCollection curDetailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
            if (!WTCCollections.isEmpty(curDetailDynamicObjects)) {
                detailDynamicObjects.addAll(curDetailDynamicObjects);
            }
        }
        return PeriodBuryPointService.getInstance().dealExtendPeriodBuryPoint(attPeriodEvaluatorExt, tieAttPeriodContext,
                new AttPeriodSpliteModel(mainDynamicObjects, detailDynamicObjects));
    }
}
