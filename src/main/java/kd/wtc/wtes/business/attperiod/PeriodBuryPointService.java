/*
 * Runs extension plugins after attendance-period summarising and folds their results back into
 * summary records. The summary's main records are grouped by the person attendance-period key
 * "attperattperiodpk", and its detail records by period and item version. From these, each plugin
 * gets a per-period list of item values. Its output is checked by valiteParam against the known
 * periods and the items effective in each period, and only then turned into main and detail
 * records. dealPeriodBuryPoint merges those records into the model it was given, while
 * dealExtendPeriodBuryPoint returns them as a separate model. The builders rely on that validation
 * having passed: they dereference the period and item looked up for every returned key.
 */
package kd.wtc.wtes.business.attperiod;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.sdk.wtc.wtes.business.tie.exexutor.period.TieAttPeriodEvaluatorExt;
import kd.sdk.wtc.wtes.business.tie.exexutor.period.TieExecPerPeriodSummaryExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.attitem.PeriodAttItemInstanceExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.utils.TiePeriodContextExtUtil;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.util.PeriodContextUtil;

class PeriodBuryPointService {

    private final Log LOGGER = LogFactory.getLog(PeriodBuryPointService.class);

    /**
     * Eagerly created single shared instance; the private constructor below keeps callers on
     * getInstance.
     */
    private static PeriodBuryPointService periodBuryPointService = new PeriodBuryPointService();

    private PeriodBuryPointService() {
    }

    public static PeriodBuryPointService getInstance() {
        return periodBuryPointService;
    }

    /**
     * 周期考勤期间聚合项目埋点插件
     *
     * @param tieAttPeriodContext 上下文
     * @param attPeriodSpliteModel 期间数据聚合模型
     */
    public void dealPeriodBuryPoint(TieAttPeriodContext tieAttPeriodContext, AttPeriodSpliteModel attPeriodSpliteModel) {
        // A null model means nothing was summarised, so no plugin is looked up or called.
        if (attPeriodSpliteModel == null) {
            return;
        }
        WTCPluginProxy<TieExecPerPeriodSummaryExtPlugin> wtcPluginProxy = WTCPluginProxyFactory.create(TieExecPerPeriodSummaryExtPlugin.class,
                TieExecPerPeriodSummaryExtPlugin.class.getName());
        // Without a registered plugin, the method returns before any input maps are built, leaving
        // the model unchanged.
        if (!wtcPluginProxy.hasPlugin()) {
            return;
        }
        // All work happens inside the lambda handed to the proxy, which supplies the plugin
        // instance that computes extra values.
        wtcPluginProxy.invokeReplace(wtcPlugin -> {
            // 入参项目-事件实例
            AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
            // Nested map: period pk, then item version id, then the existing detail record for
            // that item.
            Map<Long, Map<Long, DynamicObject>> detailAttitemMap = groupDetailByattPeriodAttitem(attPeriodSpliteModel);
            // Several main records may share a period pk; the builders later use only the first of
            // each group.
            Map<Long, List<DynamicObject>> mainMap = attPeriodSpliteModel.getMainDynamicObjects().stream().collect(Collectors.groupingBy(ob -> ob.getLong("attperattperiodpk")));
            // Collectors.toMap throws IllegalStateException if two item specs share a version id.
            Map<Long, AttItemSpec> attitemMap = attItemSpecData.getPeriodAttitemList().stream().collect(Collectors.toMap(AbstractTimeSeqVersion::getId, attItemSpec -> attItemSpec));
            // Periods whose main records have no details are left out of the plugin input
            // entirely.
            Map<Long, List<PeriodAttItemInstanceExt>> tieAttPeriodItemInstanceExtMap = builtAttitemInfoInputMap(mainMap, detailAttitemMap, attitemMap);
            //调用插件
            LOGGER.debug("hrPlugin.class.name：{} doEvaluate inputParam：{}", wtcPlugin.getClass().getName(), tieAttPeriodItemInstanceExtMap);
            Map<Long, List<PeriodAttItemInstanceExt>> attitemInfoMap = wtcPlugin.afterExecPerPeriodSummary(TiePeriodContextExtUtil.getTieAttPeriodContextExt(tieAttPeriodContext), tieAttPeriodItemInstanceExtMap);
            // A null or empty plugin result leaves the model exactly as it was.
            if (WTCCollections.isEmpty(attitemInfoMap)) {
                return;
            }
            LOGGER.debug("doEvaluate outParam：{}", attitemInfoMap);
            List<PerAttPeriod> perAttPeriodList = tieAttPeriodContext.getPerAttPeriodList();
            // Keys match the period pks the plugin returns; duplicate primary ids would make toMap
            // throw.
            Map<Long, PerAttPeriod> perAttPeriodMap = perAttPeriodList.stream().collect(Collectors.toMap(PerAttPeriod::getPrimaryId, perAttPeriod -> perAttPeriod));
            //根据考勤期间归属，获取每个考勤期间的考勤项目，用于校验扩展插件的有效性
            Map<Long, List<AttItemSpec>> groupAttitemMap = groupAttitemByPerAttPeriodId(perAttPeriodMap, attitemMap);
            // Throws KDBizException on the first invalid period or item, before anything is
            // appended, so a rejected result never changes the model.
            valiteParam(attitemInfoMap, groupAttitemMap, perAttPeriodMap);
            // 构建输出数据（包括期间汇总和期间项目汇总）
            AttPeriodSpliteModel buryAttPeriodSpliteModel = builtPeriodModel(tieAttPeriodContext, attitemMap, attitemInfoMap, mainMap, detailAttitemMap);
            // New main and detail records are appended here, while details that already existed
            // were updated in place by builtPeriodModel.
            attPeriodSpliteModel.getMainDynamicObjects().addAll(buryAttPeriodSpliteModel.getMainDynamicObjects());
            attPeriodSpliteModel.getDetailDynamicObjects().addAll(buryAttPeriodSpliteModel.getDetailDynamicObjects());
        });
    }

    /**
     * 期间汇总后置扩展插件
     *
     * @param tieAttPeriodContext 上下文
     * @param attPeriodSpliteModel 期间数据聚合模型
     * @return AttPeriodSpliteModel
     */
    public AttPeriodSpliteModel dealExtendPeriodBuryPoint(TieAttPeriodEvaluatorExt tieAttPeriodEvaluatorExt, TieAttPeriodContext tieAttPeriodContext, AttPeriodSpliteModel attPeriodSpliteModel) {
        // These empty collections make up the result when there is no extension or it returns
        // nothing.
        DynamicObjectCollection detailAttitemCollect = new DynamicObjectCollection();
        DynamicObjectCollection mainAttitemCollect = new DynamicObjectCollection();
        // 入参项目-事件实例
        AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
        Map<Long, Map<Long, DynamicObject>> detailAttitemMap = groupDetailByattPeriodAttitem(attPeriodSpliteModel);
        Map<Long, List<DynamicObject>> mainMap = attPeriodSpliteModel.getMainDynamicObjects().stream().collect(Collectors.groupingBy(ob -> ob.getLong("attperattperiodpk")));
        Map<Long, AttItemSpec> attitemMap = attItemSpecData.getPeriodAttitemList().stream().collect(Collectors.toMap(AbstractTimeSeqVersion::getId, attItemSpec -> attItemSpec));
        Map<Long, List<PeriodAttItemInstanceExt>> periodItemInstanceExtMap = builtAttitemInfoInputMap(mainMap, detailAttitemMap, attitemMap);
        // The input map is built first but discarded when no extension is supplied.
        if (tieAttPeriodEvaluatorExt == null) {
            return new AttPeriodSpliteModel(mainAttitemCollect, detailAttitemCollect);
        }
        //调用插件
        LOGGER.debug("tieAttPeriodEvaluatorExt doEvaluate inputParam：{}", periodItemInstanceExtMap);
        // The extension receives the period pk to item values map and returns values keyed the
        // same way.
        Map<Long, List<PeriodAttItemInstanceExt>> attitemInfoMap = tieAttPeriodEvaluatorExt.doEvaluate(TiePeriodContextExtUtil.getTieAttPeriodContextExt(tieAttPeriodContext), periodItemInstanceExtMap);
        if (WTCCollections.isEmpty(attitemInfoMap)) {
            return new AttPeriodSpliteModel(mainAttitemCollect, detailAttitemCollect);
        }
        LOGGER.debug("tieAttPeriodEvaluatorExt doEvaluate doputParam：{}", attitemInfoMap);
        List<PerAttPeriod> perAttPeriodList = tieAttPeriodContext.getPerAttPeriodList();
        Map<Long, PerAttPeriod> perAttPeriodMap = perAttPeriodList.stream().collect(Collectors.toMap(PerAttPeriod::getPrimaryId, perAttPeriod -> perAttPeriod));
        //根据考勤期间归属，获取每个考勤期间的考勤项目，用于校验扩展插件的有效性
        Map<Long, List<AttItemSpec>> groupAttitemMap = groupAttitemByPerAttPeriodId(perAttPeriodMap, attitemMap);
        // Validation must pass before building, because the builder looks up each returned period
        // and item without null checks.
        valiteParam(attitemInfoMap, groupAttitemMap, perAttPeriodMap);
        // 构建输出数据（包括期间汇总和期间项目汇总）
        return builtPeriodLastPhaseModel(tieAttPeriodContext, attitemMap, attitemInfoMap, mainMap, detailAttitemMap);
    }


    /**
     * 构建输出模型
     *
     * @param tieAttPeriodContext 上下文
     * @param attitemMap 系统项目
     * @param attitemInfoMap 自定义项目的返回
     * @param groupMainObject 主表对象分组
     * @param detailAttitemMap 明细对象
     *
     * @return AttPeriodSpliteModel
     */
    private AttPeriodSpliteModel builtPeriodModel(TieAttPeriodContext tieAttPeriodContext, Map<Long, AttItemSpec> attitemMap, Map<Long, List<PeriodAttItemInstanceExt>> attitemInfoMap, Map<Long, List<DynamicObject>> groupMainObject, Map<Long, Map<Long, DynamicObject>> detailAttitemMap) {
        // Period lookup used to create main records for periods that had no summary yet.
        List<PerAttPeriod> perAttPeriodList = tieAttPeriodContext.getPerAttPeriodList();
        Map<Long, PerAttPeriod> perAttPeriodMap = perAttPeriodList.stream().collect(Collectors.toMap(PerAttPeriod::getPrimaryId, perAttPeriod -> perAttPeriod));
        DynamicObjectCollection detailAttitemCollect = new DynamicObjectCollection();
        DynamicObjectCollection mainAttitemCollect = new DynamicObjectCollection();
        // Reserves one id per returned period, which covers the worst case where every period
        // needs a new main. Ids left over when mains already exist are simply unused.
        long[] genLongIds = DB.genLongIds("wtctd_atttotalbase", attitemInfoMap.size());
        // Index of the next unreserved id; it advances only when a main record is actually
        // created.
        int num = 0;
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtctd_atttotalbase");
        for (Map.Entry<Long, List<PeriodAttItemInstanceExt>> attitemEntry : attitemInfoMap.entrySet()) {
            Long attPerAttPeriodId = attitemEntry.getKey();
            DynamicObject main;
            // 用考勤期间id分组，能获取到就更新，获取不到就创建
            List<DynamicObject> mainList = groupMainObject.get(attPerAttPeriodId);
            // No existing main for this period, so a new one is created from the person's period,
            // file and person data.
            if (WTCCollections.isEmpty(mainList)) {
                PerAttPeriod perAttPeriod = perAttPeriodMap.get(attPerAttPeriodId);
                //创建新的主表
                main = builtNewMainDyn(perAttPeriod, tieAttPeriodContext, mainEntityType);
                // A null main means the attendance file or person was missing; the whole period is
                // skipped and the plugin's values for it are dropped.
                if (main == null) {
                    continue;
                }
                // The id must be set before details are built, since each detail copies the main's
                // id into "attmain".
                main.set("id", genLongIds[num]);
                num += 1;
                mainAttitemCollect.add(main);
            } else {
                // An existing main is reused as is and is not added to the output, because it is
                // already in the caller's model.
                main = mainList.get(0);
            }

            // 明细对象为空则按空明细处理
            Map<Long, DynamicObject> detailMap = detailAttitemMap.getOrDefault(attPerAttPeriodId, new HashMap<>());

            //找到输出，返回项目-项目值的map
            List<PeriodAttItemInstanceExt> attitemInfoList = attitemEntry.getValue();
            // Sums the values per item version, so repeated entries add up; for example, item 5
            // returned with 2 and 3.5 gives 5.5.
            Map<Long, BigDecimal> valueMap = Maps.newHashMapWithExpectedSize(16);
            for (PeriodAttItemInstanceExt attitemInfo : attitemInfoList) {
                Long attitemVid = attitemInfo.getAttItemSpecExt().getId();
                valueMap.put(attitemVid, attitemInfo.getItemValue().add(valueMap.getOrDefault(attitemVid, BigDecimal.ZERO)));
            }
            // The same period id is copied into every new detail of this main.
            Long attPeriodId = main.getLong("perattperiodid");
            valueMap.forEach((attitemVid, value) -> {
                //对只有自定义项目的数据，需要创建新对象
                DynamicObject detail = detailMap.get(attitemVid);
                // Detail records exist only for items the regular summary produced; any other item
                // gets a new record.
                if (detail == null) {
                    DynamicObject newDetail = attitemInfoTranToDeatilDyn(attitemVid, value, main, attPeriodId, attitemMap);
                    detailAttitemCollect.add(newDetail);
                } else {
                    // The returned value is added to the stored one rather than replacing it; for
                    // example, an existing 8 and a returned 2 give 10.
                    detail.set("valuelong", value.add(detail.getBigDecimal("valuelong")));
                }
            });
        }
        return new AttPeriodSpliteModel(mainAttitemCollect, detailAttitemCollect);

    }
    
    /**
     * 构建输出模型
     *
     * @param tieAttPeriodContext 上下文
     * @param attitemMap 系统项目
     * @param attitemInfoMap 自定义项目的返回
     * @param groupMainObject 主表对象分组
     * @param detailAttitemMap 明细对象
     *
     * @return AttPeriodSpliteModel
     */
    private AttPeriodSpliteModel builtPeriodLastPhaseModel(TieAttPeriodContext tieAttPeriodContext, Map<Long, AttItemSpec> attitemMap, Map<Long, List<PeriodAttItemInstanceExt>> attitemInfoMap, Map<Long, List<DynamicObject>> groupMainObject, Map<Long, Map<Long, DynamicObject>> detailAttitemMap) {
        // Unlike builtPeriodModel, this builder always returns fresh detail objects and never
        // changes the details it was given.
        DynamicObjectCollection mainDynamicObjects = new DynamicObjectCollection();
        DynamicObjectCollection detailDynamicObjects = new DynamicObjectCollection();
        long[] genLongIds = DB.genLongIds("wtctd_atttotalbase", attitemInfoMap.size());
        int num = 0;
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("wtctd_atttotalbase");
        for (Map.Entry<Long, List<PeriodAttItemInstanceExt>> attitemEntry : attitemInfoMap.entrySet()) {
            Long attPerAttPeriodId = attitemEntry.getKey();
            DynamicObject main;
            // 用考勤期间id分组，能获取到就更新，获取不到就创建
            List<DynamicObject> mainList = groupMainObject.get(attPerAttPeriodId);
            if (WTCCollections.isEmpty(mainList)) {
                // The period comes from the context lookup rather than a prebuilt map, but
                // validation has already guaranteed that it exists.
                PerAttPeriod perAttPeriod = tieAttPeriodContext.getPerAttPeriodByPrimaryId(attPerAttPeriodId);
                //创建新的主表
                main = builtNewMainDyn(perAttPeriod, tieAttPeriodContext, mainEntityType);
                if (main == null) {
                    continue;
                }
                // The new main gets its id here, but it joins the output only if the period has at
                // least one value.
                main.set("id", genLongIds[num]);
                num += 1;
            } else {
                // An existing main is placed in the returned model as well when it gets new
                // details, so the caller receives it together with them.
                main = mainList.get(0);
            }

            //找到输出，返回项目-项目值的map
            List<PeriodAttItemInstanceExt> attitemInfoList = attitemEntry.getValue();
            Map<Long, BigDecimal> valueMap = Maps.newHashMapWithExpectedSize(16);
            for (PeriodAttItemInstanceExt attitemInfo : attitemInfoList) {
                Long attitemVid = attitemInfo.getAttItemSpecExt().getId();
                // Same per-item summing as builtPeriodModel; for example, values 1 and 1 for one
                // item give a single detail holding 2.
                valueMap.put(attitemVid, attitemInfo.getItemValue().add(valueMap.getOrDefault(attitemVid, BigDecimal.ZERO)));
            }
            Long attPeriodId = main.getLong("perattperiodid");
            valueMap.forEach((attitemVid, value) -> {
                //为每个项目创建新的明细对象
                DynamicObject newDetail = attitemInfoTranToDeatilDyn(attitemVid, value, main, attPeriodId, attitemMap);
                detailDynamicObjects.add(newDetail);
            });
            // A period whose plugin list was empty yields neither a main nor details.
            if (!valueMap.isEmpty()) {
                mainDynamicObjects.add(main);
            }
        }
        return new AttPeriodSpliteModel(mainDynamicObjects, detailDynamicObjects);

    }

    /**
     * 根据考勤期间归属，获取每个考勤期间的考勤项目
     *
     * @param perAttPeriodMap 考勤期间数据
     * @param attitemMap  考勤项目数据
     *
     * @return 考勤期间-项目的map
     */
    private Map<Long, List<AttItemSpec>> groupAttitemByPerAttPeriodId(Map<Long, PerAttPeriod> perAttPeriodMap, Map<Long, AttItemSpec> attitemMap) {
        Map<Long, List<AttItemSpec>> groupAttitemMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long, PerAttPeriod> entry : perAttPeriodMap.entrySet()) {
            PerAttPeriod perAttPeriod = entry.getValue();
            // Null periods are skipped, so they get no entry and later fail validation.
            if (perAttPeriod == null) {
                continue;
            }
            // The list is created even if no item matches, and valiteParam rejects an empty list.
            List<AttItemSpec> attItemSpecList = groupAttitemMap.computeIfAbsent(perAttPeriod.getPrimaryId(), key -> new ArrayList<>());
            LocalDate perAttBeginDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttBeginDate());
            LocalDate perAttEndDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttEndDate());
            attitemMap.forEach((vid, attItemSpec) -> {
                // Inclusive overlap test between the item version's valid range and the person's
                // period. For example, period days 1 to 30 with version days 20 to 40 overlap,
                // while a version ending on day 0 does not.
                if(attItemSpec.getTimeSeqInfo().getBsed().compareTo(perAttEndDate) <= 0 && attItemSpec.getTimeSeqInfo().getBlsed().compareTo(perAttBeginDate) >= 0){
                    attItemSpecList.add(attItemSpec);
                }
            });
        }
        return groupAttitemMap;

    }

    /**
     * 校验各个参数的有效性
     *
     * @param attitemInfoMap 扩展插件输出
     * @param groutAttitemMap 考勤期间对应生效的考勤项目
     * @param perAttPeriodMap 考勤期间数据
     */
    private void valiteParam(Map<Long, List<PeriodAttItemInstanceExt>> attitemInfoMap, Map<Long, List<AttItemSpec>> groutAttitemMap, Map<Long, PerAttPeriod> perAttPeriodMap) {
        for (Map.Entry<Long, List<PeriodAttItemInstanceExt>> attitemEntry : attitemInfoMap.entrySet()) {
            Long attPerAttPeriodId = attitemEntry.getKey();
            //考勤期间ID的有效性校验
            PerAttPeriod perAttPeriod = perAttPeriodMap.get(attPerAttPeriodId);
            // Every key returned by the plugin must be a person attendance period in the context.
            if (perAttPeriod == null) {
                throw new KDBizException(ResManager.loadKDString("人员考勤期间{0}不存在!", "PeriodBuryPointContextUtil_01", "wtc-wtes-formplugin", attPerAttPeriodId));
            }
            List<PeriodAttItemInstanceExt> attitemInfoList = attitemEntry.getValue();
            //项目的有效性校验
            List<AttItemSpec> attItemSpecList = groutAttitemMap.get(attPerAttPeriodId);
            // The period must have at least one item version effective within its dates.
            if (WTCCollections.isEmpty(attItemSpecList)) {
                throw new KDBizException(ResManager.loadKDString("人员考勤期间{attPerAttPeriodId}内项目不存在!", "PeriodBuryPointContextUtil_02", "wtc-wtes-formplugin", attPerAttPeriodId));
            }
            // Only items effective in this specific period are accepted, so a valid item from
            // another period's dates is rejected here.
            Map<Long, AttItemSpec> attitemMap = attItemSpecList.stream().collect(Collectors.toMap(AbstractTimeSeqVersion::getId, ob -> ob));
            for (PeriodAttItemInstanceExt attitemInfo : attitemInfoList) {
                Long attitemVid = attitemInfo.getAttItemSpecExt().getId();
                AttItemSpec attItemSpec = attitemMap.get(attitemVid);
                // The first unknown or out-of-range item version aborts the whole run with an
                // exception.
                if (attItemSpec == null) {
                    throw new KDBizException(ResManager.loadKDString("考勤项目{0}不存在!", "PeriodBuryPointContextUtil_03", "wtc-wtes-formplugin", attitemVid));
                }
            }
        }
    }

    /**
     * 构建输入项目-事件实例数据
     *
     * @param mainMap 正常主表对象
     * @param detailAttitemMap 正常的明细
     * @param attitemMap 正常项目
     *
     * @return 输入数据
     */
    private Map<Long, List<PeriodAttItemInstanceExt>> builtAttitemInfoInputMap(Map<Long, List<DynamicObject>> mainMap, Map<Long, Map<Long, DynamicObject>> detailAttitemMap, Map<Long, AttItemSpec> attitemMap) {
        Map<Long, List<PeriodAttItemInstanceExt>> periodAttItemInstanceExtMap = Maps.newHashMapWithExpectedSize(16);
        for (Map.Entry<Long, List<DynamicObject>> entry : mainMap.entrySet()) {
            Long attPerAttPeriodId = entry.getKey();
            Map<Long, DynamicObject> detailMap = detailAttitemMap.get(attPerAttPeriodId);
            // Periods with no detail records contribute no input list to the plugin.
            if (WTCCollections.isEmpty(detailMap)) {
                continue;
            }
            List<PeriodAttItemInstanceExt> tieAttPeriodItemInstanceExtList = periodAttItemInstanceExtMap.computeIfAbsent(attPerAttPeriodId, key -> new ArrayList<>());
            // Each existing detail becomes one input entry: its item spec wrapped for the
            // extension API and its "valuelong" value.
            detailMap.forEach((attitemVid, detail) -> tieAttPeriodItemInstanceExtList.add(new PeriodAttItemInstanceExt(new AttItemSpecExtImpl(attitemMap.get(attitemVid)), detail.getBigDecimal("valuelong"))));

        }
        return periodAttItemInstanceExtMap;
    }

    /**
     * 明细数据按考勤期间-项目分组
     *
     * @param attPeriodSpliteModel 正常汇总返回值
     *
     * @return 按考勤期间-项目分组的数据
     */
    private Map<Long, Map<Long, DynamicObject>> groupDetailByattPeriodAttitem(AttPeriodSpliteModel attPeriodSpliteModel) {
        // 期间汇总，主表对象
        List<DynamicObject> mainDynamicObjects = attPeriodSpliteModel.getMainDynamicObjects();
        // 期间汇总，明细对象
        List<DynamicObject> detailDynamicObjects = attPeriodSpliteModel.getDetailDynamicObjects();
        // 以期间汇总主表主键分组
        Map<Long, List<DynamicObject>> detailMainMap = detailDynamicObjects.stream().collect(Collectors.groupingBy(ob -> ob.getLong("attmain")));
        // 以周期考勤期间pk分组的数据
        Map<Long, List<DynamicObject>> mainMap = mainDynamicObjects.stream().collect(Collectors.groupingBy(ob -> ob.getLong("attperattperiodpk")));
        // perAttPeriodIds主表映射targetIds明细数据 <考勤期间pk，<考勤项目vId，明细数据>>
        Map<Long, Map<Long, DynamicObject>> detailAttitemMap = Maps.newHashMapWithExpectedSize(16);
        // Each period pk gets an inner map, possibly empty, which merges the details of all mains
        // sharing that pk.
        mainMap.forEach((attperattPeriodId, entry) -> {
            Map<Long, DynamicObject> detailAttitemValueMap = detailAttitemMap.computeIfAbsent(attperattPeriodId, key -> new HashMap<>());
            for (DynamicObject dynamicObject : entry) {
                Long id = dynamicObject.getLong("id");
                List<DynamicObject> details = detailMainMap.get(id);
                if (!WTCCollections.isEmpty(details)) {
                    for (DynamicObject detail : details) {
                        // Keyed by item version, so a later detail with the same "attitemvid"
                        // within a period overwrites an earlier one.
                        detailAttitemValueMap.put(detail.getLong("attitemvid"), detail);
                    }
                }
            }
        });
        return detailAttitemMap;
    }


    /**
     * 自定义项目项目映射回考勤项目返回值
     *
     * @param attitemVid 考勤项目版本id
     * @param attitemValue 项目值
     * @param main 考勤期间对象
     * @param attPeriodId 跟周期考勤期间记录
     *
     * @return {@link DynamicObject}
     */
    private DynamicObject attitemInfoTranToDeatilDyn(Long attitemVid, BigDecimal attitemValue, DynamicObject main, Long attPeriodId, Map<Long, AttItemSpec> attitemMap) {
        // The spec is present for any item that passed validation, because the per-period lists
        // are built from this same map.
        AttItemSpec attItem = attitemMap.get(attitemVid);
        DynamicObject detail = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
        // This requires the main's id to be set already; new mains receive theirs before this
        // call.
        detail.set("attmain", main.getLong("id"));
        detail.set("valuelong", attitemValue);
        detail.set("perattperiodid", attPeriodId);
        // Item type, base id and version id are copied from the spec, not from the plugin's output
        // object.
        detail.set("attitemtype", attItem.getItemType());
        detail.set("attitemid", attItem.getBid());
        detail.set("attitemvid", attItem.getId());
        return detail;
    }

    /**
     * <p>构建新的主表</p>
     *
     * @param perAttPeriod 考勤期间记录
     * @param tieAttPeriodContext 期间上下文
     * @param mainEntityType 主表数据类型
     * @return {@link DynamicObject}
     */
    private DynamicObject builtNewMainDyn(PerAttPeriod perAttPeriod, TieAttPeriodContext tieAttPeriodContext, MainEntityType mainEntityType) {
        // 考勤档案
        AttFileModel attFile = tieAttPeriodContext.getAttFileByPerAttPeriodId(perAttPeriod.getPrimaryId());
        // Without an attendance file, no main can be built and the caller skips the period.
        if (attFile == null) {
            LOGGER.debug("attFileMap_not_find_attFileId={}", perAttPeriod.getFileId());
            return null;
        } else {
            // The person is looked up by the same period primary id, and a missing person also
            // aborts creation.
            AttendPersonModel personModel = tieAttPeriodContext.getAttendPersonByPerAttPeriodId(perAttPeriod.getPrimaryId());
            if(personModel == null){
                LOGGER.debug("AttPeriodSummaryServiceImpl_not_find_personModel_personId={}", perAttPeriod.getPersonId());
                return null;
            } else {
                // The shared context utility fills the new main from the period, person and file
                // data using the given entity type.
                return PeriodContextUtil.getBaseAttTotalData(tieAttPeriodContext, perAttPeriod, personModel, attFile, mainEntityType);
            }
        }
    }
    
}
