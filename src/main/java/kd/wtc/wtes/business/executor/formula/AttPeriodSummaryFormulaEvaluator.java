/*
 * Turns the stored attendance-period summary rows into new summary rows by running each period's
 * configured formulas. sumBatch gets the detail rows and their main rows from the incoming result
 * models. It keeps one main row per period and points that period's details at it, then groups the
 * rows by period. For each period it finds formula config ids through getFormulaIdList and
 * getFormulaRule, calls FormulaService with one context map that is reused across periods, and
 * turns the results into main and detail rows through dealResult and genDetailAttTotalData.
 * addResult collects these rows into a single model, which is returned.
 */
package kd.wtc.wtes.business.executor.formula;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.DynamicObjectJsonSerializer;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.common.lang.WTCBizException;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.AbstractAttPeriodSummary;
import kd.wtc.wtes.business.attperiod.AttPeriodSummaryRequest;
import kd.wtc.wtes.business.attperiod.AttPeriodSummaryService;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.ext.utils.TiePeriodContextExtUtil;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.util.PeriodContextUtil;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtp.business.formula.FormulaCalcUtils;
import kd.wtc.wtp.business.formula.adapt.FormulaService;
import kd.wtc.wtp.business.formula.adapt.provider.SceneEnum;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultDetailVO;
import kd.wtc.wtp.business.formula.adapt.result.WTCCalResultVO;

/**
 * 考勤核算期间统计计算器
 */
public class AttPeriodSummaryFormulaEvaluator extends AbstractAttPeriodSummary implements AttPeriodSummaryService {

    private static final Log LOG = LogFactory.getLog(AttPeriodSummaryFormulaEvaluator.class);

    /**
     * The returned model holds only rows produced by the formulas in this call, never the incoming
     * rows themselves. Periods with no main row, no context period, no formula ids or no usable
     * results add nothing, so a batch where every period is skipped returns a model with two empty
     * collections.
     */
    @Override
    public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> attPeriodSummaryRequestList, List<AttPeriodSpliteModel> result) {
        List<DynamicObject> detailDynamicObjectList = Lists.newArrayListWithExpectedSize(16);
        // The rest of the method works on the list returned here, and getMainDynamicObjectList
        // later changes the attmain field of detail rows taken from it.
        result = PeriodContextUtil.copyAttPeriodSpliteModelList(result);
        // detailDynamicObjectList starts empty and is filled by this call; everything after this
        // line reads it.
        PeriodContextUtil.dealDetailDynamicObjectList(result, detailDynamicObjectList);
        if(LOG.isDebugEnabled()){
            LOG.debug("sumBatch detailDynamicObjectList:{}", detailDynamicObjectList.stream().map(DynamicObjectJsonSerializer::convertDynamicObjectToJson).collect(Collectors.toList()));
        }
        // The main rows are found from the details, so a main row with no detail row referring to
        // it does not take part in the summary.
        List<DynamicObject> mainDynamicObjectList = PeriodContextUtil.getMainDysByDetail(detailDynamicObjectList,result);
        //每个核算期间只保留一条主表数据，明细指向保留的主表
        mainDynamicObjectList = getMainDynamicObjectList(mainDynamicObjectList,detailDynamicObjectList);
        Map<String, Object> initParams = tieAttPeriodContext.getInitParams();

        // The previous step keeps one main row per distinct period id, so each list in this map
        // holds exactly one row.
        Map<String,List<DynamicObject>> attPeriodId2MainListMap =  mainDynamicObjectList.stream().collect(Collectors.groupingBy(
                dy -> dy.getString("attperattperiodid"),Collectors.toList()));

        if (LOG.isDebugEnabled()) {
            LOG.debug("mainDynamicObjectList size={}", mainDynamicObjectList.size());
            for (DynamicObject dynamicObject : mainDynamicObjectList) {
                LOG.debug("attperattperiodid={},attmianid={}", dynamicObject.getString("attperattperiodid"), dynamicObject.getLong("id"));
            }
        }

        //明细根据attMain分组
        Map<Long, List<DynamicObject>> detail2ListMap =  detailDynamicObjectList.stream().collect(Collectors.groupingBy(
                detailDy -> detailDy.getLong("attmain"),Collectors.toList()));
        FormulaService formulaService = tieAttPeriodContext.getFormulaService();

        // The three init entries stay fixed, while the period keys put in the loop below are
        // overwritten on each pass, so every formula call sees only its own period's values.
        Map<String,Object> contextMap = Maps.newHashMapWithExpectedSize(4);
        contextMap.put("initParams",initParams);
        contextMap.put("tieAttPeriodContext",tieAttPeriodContext);
        contextMap.put("tieAttPeriodContextExt",TiePeriodContextExtUtil.getTieAttPeriodContextExt(tieAttPeriodContext));
        //perAttPeriodId-perAttPeriod
        Map<String,PerAttPeriod> perAttPeriodMap = tieAttPeriodContext.getPerAttPeriodIdMap();
        // This is the accumulator; addResult appends to its collections in place.
        AttPeriodSpliteModel resultModel = new AttPeriodSpliteModel(new DynamicObjectCollection(),
                new DynamicObjectCollection());
        for(Map.Entry<String, List<DynamicObject>> entry : attPeriodId2MainListMap.entrySet()){
            String perAttPeriodId = entry.getKey();
            LOG.debug("sumBatch perAttPeriodId={}",perAttPeriodId);
            List<DynamicObject> mainList = entry.getValue();
            if(CollectionUtils.isEmpty(mainList)){
                LOG.warn("mainList is Empty");
                continue;
            }
            // Because every detail of this period was repointed at the first main row, looking up
            // this id returns all of the period's details.
            DynamicObject attmainDy = mainList.get(0);
            long attMainId = attmainDy.getLong("id");

            // The key is the main row's attperattperiodid string; a period absent from the context
            // map produces no rows.
            PerAttPeriod perAttPeriod = perAttPeriodMap.get(perAttPeriodId);
            if(perAttPeriod == null){
                LOG.warn("sumBatch perAttPeriod is null");
                continue;
            }

            contextMap.put("mainList", mainList);
            // The value is null when no detail row points at this main, and the formulas receive
            // it as null.
            contextMap.put("detailList", detail2ListMap.get(attMainId) );
            contextMap.put("perAttPeriod",perAttPeriod);
            contextMap.put("perAttPeriodId",perAttPeriodId);
            contextMap.put("perAttPeriodPrimaryId",perAttPeriod.getPrimaryId());
            contextMap.put("sceneCode", SceneEnum.ATTTOTAL.getCode());

            //公式清单
            List<Long> formulaIdList = getFormulaIdList(tieAttPeriodContext, perAttPeriod, formulaService);
            // An empty list means no plan, rule or config matched, so the period is skipped
            // without error.
            if(CollectionUtils.isEmpty(formulaIdList)){
                //不需要执行公式
                LOG.debug("sumBatch AttPeriodSummaryFormulaEvaluator formulaIdList is empty,perAttPeriodId={}", perAttPeriodId);
                continue;
            }

            //执行公式
            Map<String,WTCCalResultDetailVO> calResultDetailVOMap;
            // Any failure aborts the whole batch and discards the rows of earlier periods. A
            // WtesException is rethrown as it is, any other KDException is wrapped with its own
            // message, and anything else is wrapped with a localized generic message.
            try {
                LOG.debug("sumBatch formulaService invokeFormula perAttPeriodId={}",perAttPeriodId);
                // The formulas are evaluated as of the person's period end date
                // (getPerAttEndDate), while item versions below are resolved at the
                // attendance-period end date.
                calResultDetailVOMap = formulaService.invokeFormula(formulaIdList,contextMap, perAttPeriod.getFileBoId(), WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate()));
            } catch (Exception ex) {
                LOG.warn("AttPeriodSummaryFormulaEvaluator.sumBatch error ", ex);
                if (ex instanceof WtesException) {
                    throw (WtesException) ex;
                }
                else if (ex instanceof KDException) {
                    throw new WtesBizException(ex,ex.getMessage());
                }
                else {
                    String message = ResManager.loadKDString("考勤核算期间汇总公式运算异常。", "AttPeriodSummaryFormulaEvaluator_0", "wtc-wtes-business", new Object[0]);
                    throw new WtesBizException(ex, message);
                }
            }
            //formulaId - 用到AttItemId
            Map<Long,Set<Long>> formulaId2UsedAttItemIdMap = formulaService.getUsedAttItemId(formulaIdList);
            //resultAttItemId - formulaId
            Map<Long,Long> resultAttItemId2FormulaIdMap = formulaService.getResultAttItemId2FormulaIdMap(formulaIdList);

            // chainDate selects which version of each attendance item applies when the detail rows
            // are built.
            Date attPeriodEndDate = perAttPeriod.getAttPeriodEndDate();
            LocalDate chainDate = WTCDateUtils.toLocalDate(attPeriodEndDate);
            AttPeriodSpliteModel attPeriodSpliteModel = dealResult(calResultDetailVOMap,tieAttPeriodContext,perAttPeriodId,
                    chainDate,formulaId2UsedAttItemIdMap,resultAttItemId2FormulaIdMap);
            // addResult returns the same instance it was given, so this assignment keeps the
            // accumulator unchanged.
            resultModel = addResult(resultModel,attPeriodSpliteModel);
        }
        return resultModel;
    }

    /**
     * This mutates the collections of resultModel and returns that same object;
     * attPeriodSpliteModel is only read.
     */
    private AttPeriodSpliteModel addResult(AttPeriodSpliteModel resultModel, AttPeriodSpliteModel attPeriodSpliteModel) {
        DynamicObjectCollection mainDynamicObjects = resultModel.getMainDynamicObjects();
        mainDynamicObjects.addAll(attPeriodSpliteModel.getMainDynamicObjects());

        DynamicObjectCollection detailDynamicObjects =  resultModel.getDetailDynamicObjects();
        detailDynamicObjects.addAll(attPeriodSpliteModel.getDetailDynamicObjects());
        return resultModel;
    }

    /**
     * It is called once per period, so it creates at most one main row, cached in
     * mainPerattperiodIdMap, and one detail row per usable result value.
     */
    private AttPeriodSpliteModel dealResult(Map<String, WTCCalResultDetailVO> calResultDetailVOMap, TieAttPeriodContext tieAttPeriodContext,
                                            String perAttPeriodId, LocalDate chainDate, Map<Long,Set<Long>> formulaId2UsedAttItemIdMap,Map<Long,Long> resultAttItemId2FormulaIdMap) {

        // If any formula detail is unsuccessful, the method fails fast with that detail's error
        // message and builds no rows for the period.
        Optional<WTCCalResultDetailVO> calResultDetailOp = calResultDetailVOMap.values().stream().filter(aa-> !aa.isSuccess()).findFirst();
        if(calResultDetailOp.isPresent()){
            WTCCalResultDetailVO wtcCalResultDetailVO = calResultDetailOp.get();
            LOG.warn("{} cal error,{}", wtcCalResultDetailVO.getSumResultMap(), wtcCalResultDetailVO.getErrorMsg());
            throw new WTCBizException(wtcCalResultDetailVO.getErrorMsg());
        }
        DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();

        Map<String,PerAttPeriod> perPeriodMap = tieAttPeriodContext.getPerAttPeriodIdMap();
        //perAttPeriodId - main
        Map<String, Long> mainPerattperiodIdMap = Maps.newHashMapWithExpectedSize(16);
        //获取resultVO
        List<WTCCalResultVO> resultVOS = calResultDetailVOMap.values().stream().map(WTCCalResultDetailVO::getSumResultMap)
                .filter(WTCCollections::isNotEmpty).flatMap(sumResultMap -> sumResultMap.values().stream()).collect(Collectors.toList());
        // When no formula produced a summary value, no ids are generated and an empty model is
        // returned.
        if(WTCCollections.isEmpty(resultVOS)){
            return new AttPeriodSpliteModel(mainDynamicObjects, detailDynamicObjects);
        }

        // One id is reserved for each result value, but num only advances when a main row is
        // created. With five values only genLongIds[0] is used, and the array can never be
        // overrun.
        long[] genLongIds = DB.genLongIds("wtctd_atttotalbase", resultVOS.size());
        //构造主表data
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtctd_atttotalbase");
        int num = 0;
        for(WTCCalResultVO value : resultVOS){
            // Values that are null, or whose code FormulaCalcUtils does not accept as an
            // attendance item code, produce no rows.
            if(value.getCalResultValue() == null){
                continue;
            }
            String uniqueCode = value.getUniqueCode();
            if(!FormulaCalcUtils.isAttItemCode(uniqueCode)){
                continue;
            }

            //构建主表
            PerAttPeriod perAttPeriod = perPeriodMap.get(perAttPeriodId);

            if(perAttPeriod == null){
                LOG.warn("AttPeriodSummaryFormulaEvaluator_not_find_perAttPeriod_{}",perAttPeriodId);
                continue;
            }
            // The main row is built lazily on the first usable value. If the att file or person
            // data is missing, the value is skipped without caching anything, so each later value
            // retries the lookups and the period gets no detail rows.
            if(null == mainPerattperiodIdMap.get(perAttPeriodId)){
                AttFileModel attFile = tieAttPeriodContext.getAttFileModelById(perAttPeriod.getPersonId(), perAttPeriod
                        .getFileId());
                if (attFile == null) {
                    LOG.warn("AttPeriodSummaryServiceImpl_not_find_attFileId={}", perAttPeriod.getFileId());
                    continue;
                }
                // The two-argument getPeriodData gives the date at which the person's master data
                // is read.
                LocalDate endDate = tieAttPeriodContext.getPeriodData(perAttPeriod,attFile);

                // 获取人事数据
                AttendPersonModel personModel = tieAttPeriodContext.getAttendPersonModel(attFile, endDate);
                if (personModel == null) {
                    LOG.warn("AttPeriodSummaryServiceImpl_not_find_personModel_personId={},endDate={}", perAttPeriod.getPersonId(), endDate);
                    continue;
                }

                DynamicObject baseAttTotalDy = PeriodContextUtil.getBaseAttTotalData(tieAttPeriodContext,
                        perAttPeriod, personModel, attFile, mainEntityType);

                // num is 0 here because only one main row is created per call.
                long id = genLongIds[num];
                baseAttTotalDy.set("id",id);
                mainDynamicObjects.add(baseAttTotalDy);
                mainPerattperiodIdMap.put(perAttPeriodId,id);
                num++;
            }

            //构造detail
            DynamicObject detailAttTotalDy = genDetailAttTotalData(mainPerattperiodIdMap.get(perAttPeriodId),value,perAttPeriod,tieAttPeriodContext,chainDate);
            // A null detail means the item is a custom item and is left out.
            if(detailAttTotalDy != null){
                detailDynamicObjects.add(detailAttTotalDy);
            }
        }
        return new AttPeriodSpliteModel(mainDynamicObjects, detailDynamicObjects);
    }

    /**
     * The value is always stored in valuelong. If no item version is found for the code at
     * chainDate, the row is still returned, but without the item type, id or version fields.
     */
    private DynamicObject genDetailAttTotalData(Object attMainId, WTCCalResultVO calResultVO, PerAttPeriod perAttPeriod, TieAttPeriodContext tieAttPeriodContext,LocalDate chainDate) {
        DynamicObject resDyn = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
        resDyn.set("attmain", attMainId);
        resDyn.set("valuelong", calResultVO.getCalResultValue());
        resDyn.set("perattperiodid", perAttPeriod.getAttPeriodId());

        String uniqueCode = calResultVO.getUniqueCode();
        // The item's business id is recovered from the formula result's unique code.
        Long attItemBoId = FormulaCalcUtils.getAttItemBoIdByCode(uniqueCode);
        AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
        // getByBidAndDate returns the item version in effect on chainDate, so an item whose
        // definition changed over time is matched to the period end.
        AttItemSpec attItem = attItemSpecData.getByBidAndDate(attItemBoId, chainDate);

        // A null return tells dealResult to drop the row.
        if(attItem != null){
            String itemType = attItem.getItemType();
            // 过滤掉自定义项目
            if ("1".equals(itemType)) {
                return null;
            }
            resDyn.set("attitemtype", itemType);
            resDyn.set("attitemid", attItem.getBid());
            resDyn.set("attitemvid", attItem.getId());
        }
        return resDyn;
    }

    /**
     * 获取主表数据：每个核算期间取第一条主表，并将该期间的明细指向它
     */
    private List<DynamicObject> getMainDynamicObjectList(List<DynamicObject> mainDynamicObjectList,List<DynamicObject> detailDynamicObjectList){
        //根据perAttPeriodId分组
       Map<String, List<DynamicObject> > mainMap =  mainDynamicObjectList.stream().collect(Collectors.groupingBy(
                ob -> ob.getString("attperattperiodid")));

        // The output holds one row per distinct period id, in the map's iteration order and not in
        // input order.
        List<DynamicObject> mainDynamicObjects = Lists.newArrayListWithExpectedSize(16);
        for(Map.Entry<String, List<DynamicObject> > entry : mainMap.entrySet()){
            String perPeriodId = entry.getKey();
            if(perPeriodId == null){
                continue;
            }
            List<DynamicObject> dynamicObjectList = entry.getValue();
            // idList contains the ids of every main row of this period, including the ones about
            // to be dropped.
            List<Long> idList = dynamicObjectList.stream().map(ob -> ob.getLong("id")).collect(Collectors.toList());
            //获取所有明细
            List<DynamicObject> filterDynamicObject = detailDynamicObjectList.stream().filter(ob -> idList.contains(ob.getLong("attmain"))).collect(Collectors.toList());
            // The first main in stream order is kept. For example, if period P has mains 11 and 12
            // and details d1→11 and d2→12, main 11 is kept and d2.attmain is set to 11.
            DynamicObject dynamicObject = dynamicObjectList.get(0);
            mainDynamicObjects.add(dynamicObject);
            for(DynamicObject detail : filterDynamicObject){
                detail.set("attmain",dynamicObject.getLong("id"));
            }
        }
       return mainDynamicObjects;
    }


    /**
     * The lookup chain is: att file from the ATT_FILE cabinet in the init params by person and
     * period date, then the formula plan on that file, then the rule from getFormulaRule, then the
     * rule's configs for that date and for this executor's scheme and step. A missing link returns
     * an empty list.
     */
    public List<Long> getFormulaIdList(TieAttPeriodContext tieAttPeriodContext, PerAttPeriod perAttPeriod, FormulaService formulaService) {
        Map<String, Object> initParams = tieAttPeriodContext.getInitParams();

        Long personId = perAttPeriod.getPersonId();
        // The single-argument getPeriodData date is used for every lookup in this method and in
        // the fixed-rule branch of getFormulaRule.
        LocalDate localDate = tieAttPeriodContext.getPeriodData(perAttPeriod);
        AttFileCabinet attFileCabinet = (AttFileCabinet)initParams.get("ATT_FILE");
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(personId, localDate);

        // 匹配公式方案
        FormulaPlanPackage formulaPlan = attFileModel.getAttFormulaPlanPackage(localDate);
        if (formulaPlan == null) {
            LOG.debug("not find matched formula plan,attFileid={},localDate={}", attFileModel.getId(), localDate);
            return Collections.emptyList();
        }

        FormulaRulePackage formulaRule = getFormulaRule(tieAttPeriodContext, formulaPlan, perAttPeriod, formulaService);
        if(formulaRule == null){
            LOG.debug("not find matched formula rule,attFileid={},localDate={}", attFileModel.getId(), localDate);
            return Collections.emptyList();
        }

        // The step bo id and its scheme bo id limit the configs to those bound to the step
        // currently being executed.
        TieStepIdentity tieStepIdentity = getTieStepIdentity();
        long stepId = tieStepIdentity.getBoId();
        long planId = tieStepIdentity.getPhaseIdentity().getSchemeIdentity().getBoId();
        //通过FormulaRule来获取版本
        List<FormulaConfigPackage> formulaConfigList = formulaRule.getConfigsByDateAndStepId(localDate,planId,stepId);
        if (CollectionUtils.isEmpty(formulaConfigList)) {
            LOG.debug("attsum not find matched formulaConfigList,localDate={},planId={},stepId={}",localDate,planId,stepId);
            return Collections.emptyList();
        }

        return formulaConfigList.stream().map(AbstractTimeSeqVersion::getId).collect(Collectors.toList());
    }

    //获取核算规则
    private FormulaRulePackage getFormulaRule(TieAttPeriodContext tieAttPeriodContext,FormulaPlanPackage formulaPlan, PerAttPeriod perAttPeriod, FormulaService formulaService) {

        // When setRuleWay is "2" (case-insensitive), the rule is chosen by PolicyResultHelp;
        // otherwise it is the version of the plan's rule in effect on the period date. Either path
        // may yield null, which makes getFormulaIdList return an empty list.
        FormulaRulePackage formulaRule;
        //设置规则方式为 2 时按引擎选取规则，否则取公式方案上的规则
        if (HRStringUtils.equalsIgnoreCase("2", formulaPlan.getSetRuleWay())) {
            formulaRule = PolicyResultHelp.getFormulaRuleEngineRule(tieAttPeriodContext, formulaPlan, perAttPeriod);
            if(formulaRule != null){
                //注入formula-service
                Set<Long> collect = formulaRule.getConfigs().stream().flatMap(e -> e.getVersions().stream()).map(AbstractTimeSeqVersion::getId).collect(Collectors.toSet());
                try {
                    // All version ids of the engine-chosen rule's configs are registered with the
                    // service before sumBatch calls invokeFormula for this period, and a
                    // KDBizException raised here is rewrapped as a WtesBizException.
                    formulaService.addFormulaIds(collect);
                }catch (KDBizException e){
                    throw new WtesBizException(e,e.getMessage());
                }
            }
        } else {
            //从公式方案获取公式规则
            formulaRule = (FormulaRulePackage) formulaPlan.getRule().getVersionByDate(tieAttPeriodContext.getPeriodData(perAttPeriod));
        }

        return formulaRule;
    }
}
