/*
 * Builds the attendance-file part of a calculation init run and returns it as an AttFileCabinet
 * keyed by attendance person id. init first widens the requested date range to the account's
 * attendance-period bounds. It lets an extension plugin add query columns, then queries file
 * versions and their schedule entries (plans, card, mode, period, plus time zone). It also
 * resolves the referenced plan time sequences and turns each person's versions into one
 * multi-version TimeSeqBo per business object. The fields planEnumSet and extKeys are shared
 * between init and the helper methods. The plugin must run before the file query, and the schedule
 * and time-zone maps must be filled before the plan package and the models are built.
 */
package kd.wtc.wtes.business.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtes.business.tie.init.attfile.OnQueryInitParamOfAttFileEvent;
import kd.sdk.wtc.wtes.business.tie.init.attfile.TieInitAttFileExtPlugin;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.model.attfile.AttFileScheduleEntity;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.IAttFileQueryService;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFilePlanEnum;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.core.init.InitParamResult;
import kd.wtc.wtes.business.core.init.TieParamInitializer;
import kd.wtc.wtes.business.ext.model.attfile.AttFileQueryParamExtImpl;
import kd.wtc.wtes.business.ext.utils.TieInitExtUtil;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttFilePlanPackage;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.OtAttPackage;
import kd.wtc.wtes.business.model.TbAttPackage;
import kd.wtc.wtes.business.model.TimeZone;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.rlad.AdPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.service.AttFileAttPlanImpl;
import kd.wtc.wtes.business.service.AttFileExPlanImpl;
import kd.wtc.wtes.business.service.AttFileFormulaPlanImpl;
import kd.wtc.wtes.business.service.AttFileIncrDecrPlanImpl;
import kd.wtc.wtes.business.service.AttFileOtPlanImpl;
import kd.wtc.wtes.business.service.AttFileQtPlanImpl;
import kd.wtc.wtes.business.service.AttFileTbPlanImpl;
import kd.wtc.wtes.business.service.AttFileVaPlanImpl;
import kd.wtc.wtes.business.service.impl.AttFileAdPlanImpl;

/**
 * 组件（考勤档案）初始化器
 *
 */
public class TieInitializerAttFile implements TieParamInitializer {

    private static final Log logger = LogFactory.getLog(TieInitializerAttFile.class);

    /**
     * Plan kinds whose schedule entries are queried and whose plan time sequences are resolved;
     * any kind not in this set gets an empty entry list on each AttFileModel.
     */
    private Set<AttFilePlanEnum> planEnumSet;
    /**
     * 扩展列
     */
    private Set<String> extKeys;

    /**
     * 默认实例
     */
    public TieInitializerAttFile() {
        // The default set holds seven kinds and leaves out QT, so QT schedules are never queried
        // here and getPlanEntryList returns an empty list for QT.
        this.planEnumSet = new HashSet<>(16);
        this.planEnumSet.add(AttFilePlanEnum.VP);
        this.planEnumSet.add(AttFilePlanEnum.TP);
        this.planEnumSet.add(AttFilePlanEnum.OTP);
        this.planEnumSet.add(AttFilePlanEnum.IDP);
        this.planEnumSet.add(AttFilePlanEnum.EXS);
        this.planEnumSet.add(AttFilePlanEnum.ATT);
        this.planEnumSet.add(AttFilePlanEnum.AD);
        // Formula plans are included only while the formula grayscale switch is on; otherwise
        // formula schedules are neither queried nor resolved.
        if (WTCGrayscaleUtils.isFormulaOpen()) {
            this.planEnumSet.add(AttFilePlanEnum.FM);
        }
    }

    /**
     * The caller's set is stored by reference, not copied, so later changes to it affect later
     * init calls.
     */
    public TieInitializerAttFile(final Set<AttFilePlanEnum> planEnumSet) {
        this.planEnumSet = planEnumSet;
    }

    /**
     * Produces the cabinet in one pass: it widens the dates, runs the plugin, queries files,
     * admin-org versions, schedules, time zones and plans, then groups by person and by boid to
     * build the time sequences.
     */
    @Override
    public InitParamResult init(final InitParam initRequest) {
        //初始化人员集
        List<Long> attPersonIds = initRequest.getAttPersonIds();

        // The range only ever grows. For example, a request for days 10 to 20 with account periods
        // spanning days 1 to 31 queries days 1 to 31. A range already wider than the periods stays
        // unchanged.
        LocalDate startDate = initRequest.getStartDate();
        //根据账套的最小考勤期间的开始日期与当前时间区间最小的开始日期取最小
        //如果账套的最小考勤期间的开始日期为null，则取当前时间区间最小的开始日期为初始化开始时间
        AttPeriodTable attPeriodTable = (AttPeriodTable) initRequest.getInitParams().get("ATT_PERIOD");
        // The ATT_PERIOD entry must already be in the init params; if it is missing, the cast
        // yields null and this call throws a NullPointerException.
        Optional<PerAttPeriod> minPeriod = attPeriodTable.getAccountMinAttPeriodBeginDate();
        if (minPeriod.isPresent()) {
            LocalDate minPeriodDate = WTCDateUtils.toLocalDate(minPeriod.get().getPerAttBeginDate());
            startDate = minPeriodDate.isBefore(startDate) ? minPeriodDate : startDate;
        }
        //根据账套的最大考勤期间的结束日期与当前时间区间最大的结束日期取最大
        //如果账套的最大考勤期间的结束日期为null，则取当前时间区间最大的结束日期为初始化结束时间
        LocalDate endDate = initRequest.getEndDate();
        Optional<PerAttPeriod> maxAttPeriodEndDate = attPeriodTable.getAccountMaxAttPeriodEndDate();
        if (maxAttPeriodEndDate.isPresent()) {
            LocalDate maxPeriodDate = WTCDateUtils.toLocalDate(maxAttPeriodEndDate.get().getPerAttEndDate());
            endDate = maxPeriodDate.isAfter(endDate) ? maxPeriodDate : endDate;
        }

        logger.debug("init attFile initRequest attPersonIds {},startDate{},endDate{}", attPersonIds, startDate, initRequest.getEndDate());
        // Every query below uses this one shared service instance.
        IAttFileQueryService queryService = AttFileQueryServiceImpl.getInstance();

        // The query service takes a list of parameters, but this initializer only ever adds the
        // single parameter built below.
        List<AttFileQueryParam> attFileQueryParamList = Lists.newArrayListWithExpectedSize(2);
        //查询考勤档案
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(WTCDateUtils.toDate(startDate), WTCDateUtils.toDate(endDate));
        // Person ids are copied into a set, so duplicates in the request are collapsed before
        // querying.
        attFileQueryParam.setAttPersonSetIds(new HashSet<>(attPersonIds));
        // A null status makes the query return files of every attendance status, not only active
        // ones.
        attFileQueryParam.setAttStatus(null); //全量获取，不区分考勤状态
        // The permission check is turned off because this is a background init, not a user query.
        attFileQueryParam.setAuthCheck(false);

        // Every field later read from a file object in getOneAttFileTimeSeqBo and
        // queryAffiliateAdminOrgVid must be listed here. The extension plugin may append more
        // columns to this comma-separated list.
        String properties = "atttag.attendstatus,id,boid,attperson.id,bsed,bsled,number,startdate,enddate,dependency.name,dependency.id,org.id,empposorgrel.id,empposorgrel.datastatus,cmpemp.id," +
                "empposorgrel.adminorg.id,cmpemp.company.id,empposorgrel.job.id,empposorgrel.position.id,affiliateadminorg.id,empgroup.id," +
                "dependencytype.id,workplace.id,ismanaged,atttag.id,org.number,dependency.number,affiliateadminorg.number,dependencytype.number,workplace.number,atttag.number,empgroup.number," +
                "employee.id,depemp.id,person.id,company.id";
        attFileQueryParam.setProperties(properties);
        // extKeys is re-created on each init call so plugin keys from an earlier run do not leak
        // into this one; getOneAttFileTimeSeqBo reads it later.
        extKeys = Sets.newHashSet();
        // 调用扩展点
        invokeAttFileInitExtPlugin(attFileQueryParam, this.extKeys);

        attFileQueryParamList.add(attFileQueryParam);
        List<DynamicObject> attFileDyCollection = queryService.queryAttFiles(attFileQueryParamList);
        // With no files found, the method skips all schedule and plan queries and returns an empty
        // cabinet as a success.
        if (attFileDyCollection.isEmpty()) {
            return InitParamResult.success(new AttFileCabinet(Collections.emptyMap()));
        }

        //查询挂靠行政组织的历史版本
        Map<Long, List<DynamicObject>> affiliateAdminOrgVidMap = queryAffiliateAdminOrgVid(attFileDyCollection);

        // One boid per version row, so a file with several versions contributes its boid more than
        // once; this list keys the schedule queries.
        List<Long> attFileIds = attFileDyCollection.stream().map(attFileDy -> attFileDy.getLong("boid")).collect(Collectors.toList());
        if (logger.isDebugEnabled()) {
            logger.debug("init attFile attFileIds {}", attFileIds);
        }

        //查询历史表分录
        List<String> planList = planEnumSet.stream().map(AttFilePlanEnum::getSign).collect(Collectors.toList());
        // Card, mode and period entries are fetched in the same batch as the plan entries, each
        // under its own key in the returned map.
        planList.addAll(Arrays.asList(AttFileScheduleEnum.CARD.getKey(), AttFileScheduleEnum.MODE.getKey(), AttFileScheduleEnum.PERIOD.getKey()));
        AttFileScheduleServiceImpl instance = AttFileScheduleServiceImpl.getInstance();
        // The result is keyed first by plan sign or schedule key, then by file boid, giving the
        // list of entry rows for that file.
        Map<String, Map<Long, List<DynamicObject>>> scheduleMap = instance.queryAttFileSchedule(planList, attFileIds);
        // 加入时区
        loadTimeZone(scheduleMap, attFileIds);

        //查询方案
        AttFilePlanPackage attFilePlanPackage = setAttFilePlanMap(initRequest, attFileDyCollection, scheduleMap);

        //构造考勤档案对象并按每个人进行分组
        Map<Long, List<DynamicObject>> attFileDyMap = attFileDyCollection.stream().collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("attperson.id")));
        // Each person maps to one TimeSeqBo per attendance file business object.
        Map<Long, List<TimeSeqBo<AttFileModel>>> attFileTimeSeqBoMap = Maps.newHashMapWithExpectedSize(attFileDyMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entries : attFileDyMap.entrySet()) {
            Long attPersonId = entries.getKey();
            List<DynamicObject> attFileOnePersonDyList = entries.getValue();
            // A person can have several files (boids), and each file several versions; grouping by
            // boid keeps all versions of one file together for ofMultiTimeSeq.
            Map<Long, List<DynamicObject>> attFileOneBoDyMap = attFileOnePersonDyList.stream().collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getLong("boid")));
            List<TimeSeqBo<AttFileModel>> attFileOnePersonTimeSeqBoList = Lists.newArrayListWithExpectedSize(attFileOneBoDyMap.size());
            for (Map.Entry<Long, List<DynamicObject>> attFileEntries : attFileOneBoDyMap.entrySet()) {
                List<DynamicObject> boFileDyList = attFileEntries.getValue();
                List<AttFileModel> oneBoAttFileModelList = Lists.newArrayListWithExpectedSize(boFileDyList.size());
                for (DynamicObject file : boFileDyList) {
                    getOneAttFileTimeSeqBo(oneBoAttFileModelList, file, attFilePlanPackage, scheduleMap, affiliateAdminOrgVidMap);
                }
                // Each version built above carries its own bsed/bsled range, and they are combined
                // here into one time sequence per file.
                TimeSeqBo<AttFileModel> attFileOneTimeSeqBo = TimeSeqBo.ofMultiTimeSeq(oneBoAttFileModelList);
                attFileOnePersonTimeSeqBoList.add(attFileOneTimeSeqBo);
            }
            attFileTimeSeqBoMap.put(attPersonId, attFileOnePersonTimeSeqBoList);
        }
        return InitParamResult.success(new AttFileCabinet(attFileTimeSeqBoMap));
    }


    /**
     * Time zones are queried apart from the batch call, and the map is stored under the TZ key.
     * This must run before models are built, or getTimeZoneEntryList would find no map for that
     * key.
     */
    private void loadTimeZone(Map<String, Map<Long, List<DynamicObject>>> scheduleMap, List<Long> attFileIds) {
        Map<Long, List<DynamicObject>> timeZoneListMap = AttFileScheduleServiceImpl.getInstance().queryAttFileSchedule(attFileIds, AttFileScheduleEnum.TZ, true);
        scheduleMap.put(AttFileScheduleEnum.TZ.getKey(), timeZoneListMap);
    }

    /**
     * Looks up the valid versions of every affiliated admin org referenced by the files, grouped
     * by the org's boid. An org with no matching version has no key, so its file gets null for
     * affiliateAdminOrgVid.
     */
    private Map<Long, List<DynamicObject>> queryAffiliateAdminOrgVid(List<DynamicObject> attFileDyCollection) {
        QFilter qFilter = WTCHisServiceHelper.validQFilter();
        // The file field affiliateadminorg.id holds the org's boid, which is why the filter below
        // matches it against boid.
        List<Long> ids = attFileDyCollection.stream().map(attFileDy -> attFileDy.getLong("affiliateadminorg.id")).collect(Collectors.toList());
        qFilter.and("boid", "in", ids);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("haos_adminorghr");
        // Only id, boid and the bsed/bsled validity range are loaded, which is enough to pick a
        // version by date.
        DynamicObject[] dys = helper.queryOriginalArray("id, boid, bsed, bsled", new QFilter[]{qFilter});
        return Arrays.stream(dys).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * For each configured plan kind, collects the plan ids used by any file and loads each plan's
     * time sequence into one package, keyed by plan id.
     */
    private AttFilePlanPackage setAttFilePlanMap(InitParam initRequest, List<DynamicObject> attFileDyCollection, Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        AttFilePlanPackage attFilePlanPackage = new AttFilePlanPackage();

        for (AttFilePlanEnum attFilePlanEnum : planEnumSet) {
            Set<Long> planSetIds = Sets.newHashSetWithExpectedSize(16);
            // The kind's default plan is always loaded, even when no schedule entry refers to it.
            planSetIds.add(attFilePlanEnum.getDefaultPlanId());
            attFileDyCollection.forEach(dynamicObject -> {
                // Relies on the batch schedule query having returned a map for every sign in
                // planEnumSet; a file with no entries of this kind adds nothing.
                List<DynamicObject> scheduleList = scheduleMap.get(attFilePlanEnum.getSign()).get(dynamicObject.getLong("boid"));
                if (scheduleList == null) {
                    return;
                }
                // The plan id sits in the column named by the kind's entity id; collecting into
                // the set removes duplicates across files.
                planSetIds.addAll(scheduleList.stream().map(object -> object.getLong(attFilePlanEnum.getEntityId())).collect(Collectors.toSet()));
            });
            if (planSetIds.isEmpty()) {
                continue;
            }
            // Each case hands the id set to its own plan service and stores the resulting map in
            // the matching slot of the package, which getOneAttFileTimeSeqBo reads back.
            switch (attFilePlanEnum) {
                case VP:
                    AttFileVaPlanImpl vaPlanImpl = new AttFileVaPlanImpl();
                    Map<Long, TimeSeqAvailableBo<VaAttPackage>> attFileVaSeqMap = vaPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                    attFilePlanPackage.setAttFileVpMap(attFileVaSeqMap);
                    break;
                case TP:
                    AttFileTbPlanImpl tbPlanImpl = new AttFileTbPlanImpl();
                    Map<Long, TimeSeqBo<TbAttPackage>> attFileTbSeqMap = tbPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                    attFilePlanPackage.setAttFileTpMap(attFileTbSeqMap);
                    break;
                case OTP:
                    AttFileOtPlanImpl otPlanImpl = new AttFileOtPlanImpl();
                    Map<Long, TimeSeqBo<OtAttPackage>> attFileOtSeqMap = otPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                    attFilePlanPackage.setAttFileOtpMap(attFileOtSeqMap);
                    break;
                case EXS:
                    AttFileExPlanImpl exPlanImpl = new AttFileExPlanImpl();
                    Map<Long, TimeSeqAvailableBo<ExAttPackage>> attFileExSeqMap = exPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                    attFilePlanPackage.setAttFileExpMap(attFileExSeqMap);
                    break;
                case IDP:
                    AttFileIncrDecrPlanImpl incrDecrPlanImpl = new AttFileIncrDecrPlanImpl();
                    Map<Long, TimeSeqBo<IncrDecrPlan>> attFileIncrDecrSeqMap = incrDecrPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                    attFilePlanPackage.setAttFileIdpMap(attFileIncrDecrSeqMap);
                    break;
                case ATT:
                    AttFileAttPlanImpl attFileAttPlan = new AttFileAttPlanImpl();
                    Map<Long, TimeSeqBo<AttPlan>> attFilePlanSeqMap = attFileAttPlan.getAttFilePlanSeq(planSetIds, initRequest);
                    attFilePlanPackage.setAttFileAttMap(attFilePlanSeqMap);
                    break;
                // Only the QT load is timed and logged at debug level.
                case QT:
                    long startTime = System.currentTimeMillis();
                    AttFileQtPlanImpl attFileQTPlan = new AttFileQtPlanImpl();
                    Map<Long, TimeSeqAvailableBo<QTScheme>> qtFilePlanSeqMap = attFileQTPlan.getAttFilePlanSeq(planSetIds, initRequest);
                    attFilePlanPackage.setAttFileQtMap(qtFilePlanSeqMap);
                    long endTime = System.currentTimeMillis();
                    logger.debug("init qtPlan info useTime{}", endTime - startTime);
                    break;
                case AD:
                    AttFileAdPlanImpl attFileAdPlanImpl = new AttFileAdPlanImpl();
                    Map<Long, TimeSeqBo<AdPlanPackage>> attFileAdPlanSeqMap = attFileAdPlanImpl.getAttFilePlanSeq(planSetIds, initRequest);
                    attFilePlanPackage.setAttFileAdMap(attFileAdPlanSeqMap);
                    break;
                case FM:
                    // 公式方案
                    AttFileFormulaPlanImpl attFileFormulaPlan = new AttFileFormulaPlanImpl();
                    Map<Long, TimeSeqBo<FormulaPlanPackage>> attFileFormulaPlanSeqMap = attFileFormulaPlan.getAttFilePlanSeq(planSetIds, initRequest);
                    attFilePlanPackage.setAttFileFormulaPlanMap(attFileFormulaPlanSeqMap);
                    break;
                // Kinds without a case here are skipped, so their package slot is left as the
                // package set it.
                default:
                    break;
            }
        }
        return attFilePlanPackage;
    }

    /**
     * Builds one AttFileModel from a single file version and appends it to the given list, which
     * the caller turns into one multi-version sequence.
     */
    private void getOneAttFileTimeSeqBo(List<AttFileModel> onePersonAttFileModelList, DynamicObject file, AttFilePlanPackage attFilePlanPackage,
                                        Map<String, Map<Long, List<DynamicObject>>> scheduleMap, Map<Long, List<DynamicObject>> affiliateAdminOrgVidMap) {
        long attPersonId = file.getLong("attperson.id");
        // bid is the file's business id (boid) and vid the version id (id); bsed/bsled bound this
        // version's validity.
        TimeSeqInfoImpl fileTimeSeqEntity = TimeSeqInfoImpl.with().bsed(WTCDateUtils.toLocalDate(file.getDate("bsed"))).
                blsed(WTCDateUtils.toLocalDate(file.getDate("bsled"))).bid(file.getLong("boid")).vid(file.getLong("id"))
                .number(file.getString("number")).build();
        // Mode, time zone and card lists depend on their keys being in scheduleMap. Mode and card
        // come from the batch query, and time zone comes from loadTimeZone.
        List<AttFileScheduleEntity<AttModeEnum>> attModesList = getModeEntryList(file, scheduleMap);
        //时区
        List<AttFileScheduleEntity<TimeZone>> timeZoneList = getTimeZoneEntryList(file, scheduleMap);
        List<AttFileScheduleEntity<String>> attCardList = getCardEntryList(file, scheduleMap);

        // Each plan list pairs this file's schedule rows of one kind with the plan sequences
        // resolved in setAttFilePlanMap.
        List<AttFileScheduleEntity<TimeSeqBo<VaAttPackage>>> attVaPlanList = getPlanEntryList(file, attFilePlanPackage.getAttFileVpMap(), AttFilePlanEnum.VP, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<TbAttPackage>>> attTpPlanList = getPlanEntryList(file, attFilePlanPackage.getAttFileTpMap(), AttFilePlanEnum.TP, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<ExAttPackage>>> attExsPlanList = getPlanEntryList(file, attFilePlanPackage.getAttFileExpMap(), AttFilePlanEnum.EXS, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<OtAttPackage>>> attOtPlanList = getPlanEntryList(file, attFilePlanPackage.getAttFileOtpMap(), AttFilePlanEnum.OTP, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<IncrDecrPlan>>> attIdPlanList = getPlanEntryList(file, attFilePlanPackage.getAttFileIdpMap(), AttFilePlanEnum.IDP, scheduleMap);
        // With the default plan set, QT has no schedule map, so this list is empty.
        List<AttFileScheduleEntity<TimeSeqBo<QTScheme>>> attQtPlanList = getPlanEntryList(file, attFilePlanPackage.getAttFileQtMap(), AttFilePlanEnum.QT, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<AttPlan>>> attAttPlanList = getPlanEntryList(file, attFilePlanPackage.getAttFileAttMap(), AttFilePlanEnum.ATT, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<AdPlanPackage>>> attAdPlanList = getPlanEntryList(file, attFilePlanPackage.getAttFileAdMap(), AttFilePlanEnum.AD, scheduleMap);
        List<AttFileScheduleEntity<TimeSeqBo<FormulaPlanPackage>>> attFormulaPlanList = getPlanEntryList(file, attFilePlanPackage.getAttFileFormulaPlanMap(), AttFilePlanEnum.FM,
                scheduleMap);


        // affiliateAdminOrgVid gets every valid version of the affiliated org, not a single one,
        // and is null when queryAffiliateAdminOrgVid found none.
        AttFileModel attFileModel = AttFileModel.withTimeSeq(fileTimeSeqEntity).attPersonId(attPersonId)
                .startDate(WTCDateUtils.toLocalDate(file.getDate("startdate"))).endDate(WTCDateUtils.toLocalDate(file.getDate("enddate")))
                .dependency(file.getString("dependency.name")).dependencyId(file.getLong("dependency.id")).orgId(file.getLong("org.id"))
                .empposorgrelId(file.getLong("empposorgrel.id")).epRelStatusEnum(file.getString("empposorgrel.datastatus"))
                .cmpempId(file.getLong("cmpemp.id")).adminOrgId(file.getLong("empposorgrel.adminorg.id"))
                .companyId(file.getLong("company.id"))
                .jobId(file.getLong("empposorgrel.job.id")).positionId(file.getLong("empposorgrel.position.id"))
                .affiliateAdminOrgBid(file.getLong("affiliateadminorg.id"))
                .affiliateAdminOrgVid(affiliateAdminOrgVidMap.get(file.getLong("affiliateadminorg.id")))
                .empGroup(file.getLong("empgroup.id"))
                .dependencyType(file.getLong("dependencytype.id"))
                .workplace(file.getLong("workplace.id"))
                .attCardList(attCardList).attModesList(attModesList).timeZoneList(timeZoneList).attExPackageList(attExsPlanList)
                .attTbPackageList(attTpPlanList).attVaPackageList(attVaPlanList).attOtPackageList(attOtPlanList).attIdPackageList(attIdPlanList)
                .attAttPackageList(attAttPlanList).attQtPackageList(attQtPlanList).attAdPackageList(attAdPlanList)
                .attFormulaPlanPackageList(attFormulaPlanList).number(file.getString("number")).isManaged(file.getBoolean("ismanaged"))
                .attTagId(file.getLong("atttag.id"))
                .orgNumber(file.getString("org.number"))
                .dependencyNumber(file.getString("dependency.number"))
                .affiliateAdminOrgNumber(file.getString("affiliateadminorg.number"))
                .dependencyTypeNumber(file.getString("dependencytype.number"))
                .workplaceNumber(file.getString("workplace.number"))
                .attTagNumber(file.getString("atttag.number"))
                .empGroupNumber(file.getString("empgroup.number"))
                //组件扩展属性
                .extAttribute(TieInitExtUtil.buildDataAttribute(file, this.extKeys))
                .employeeId(file.getLong("employee.id"))
                .depempBoid(file.getLong("depemp.id"))
                .personBoid(file.getLong("person.id"))
                .build();
        onePersonAttFileModelList.add(attFileModel);
    }

    /**
     * Converts this file's time-zone rows into dated entries. Each entry carries the zone's id,
     * number and time difference, and its range comes from bsed/bsled.
     */
    private List<AttFileScheduleEntity<TimeZone>> getTimeZoneEntryList(DynamicObject file, Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        String key = AttFileScheduleEnum.TZ.getKey();
        List<DynamicObject> scheduleDys = scheduleMap.get(key).get(file.getLong("boid"));
        // The initial capacity falls back to 1 when the file has no rows; it only sizes the list.
        int size = scheduleDys == null ? 1 : scheduleDys.size();
        List<AttFileScheduleEntity<TimeZone>> timeZoneList = Lists.newArrayListWithExpectedSize(size);
        // A file with no time-zone rows gets an empty, modifiable list, not null.
        if (CollectionUtils.isEmpty(scheduleDys)) {
            return timeZoneList;
        }
        for (DynamicObject timeZone : scheduleDys) {
            AttFileScheduleEntity<TimeZone> timeZoneEntryEntity = AttFileScheduleEntity.with().id(timeZone.getLong("id")).
                    startDate(WTCDateUtils.toLocalDate(timeZone.getDate("bsed"))).
                    endDate(WTCDateUtils.toLocalDate(timeZone.getDate("bsled"))).
                    entity(new TimeZone(timeZone.getInt("tz.timedif"), timeZone.getLong("tz.id"), timeZone.getString("tz.number"))).build();
            timeZoneList.add(timeZoneEntryEntity);
        }
        return timeZoneList;
    }

    /**
     * Generic over the plan type: each schedule row becomes an entry whose entity is looked up in
     * map by the row's plan id.
     */
    private <T> List<AttFileScheduleEntity<T>> getPlanEntryList(DynamicObject file, Map<Long, T> map, AttFilePlanEnum attFilePlanEnum, Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        Map<Long, List<DynamicObject>> planEntry = scheduleMap.get(attFilePlanEnum.getSign());
        // Kinds outside planEnumSet were never queried and have no map, so they yield an immutable
        // empty list.
        if (planEntry == null) {
            return Collections.emptyList();
        }
        List<DynamicObject> scheduleDys = planEntry.get(file.getLong("boid"));
        int size = scheduleDys == null ? 1 : scheduleDys.size();
        List<AttFileScheduleEntity<T>> attPlanList = Lists.newArrayListWithExpectedSize(size);
        // A file with no rows of this kind gets an empty, modifiable list.
        if (scheduleDys == null || scheduleDys.isEmpty()) {
            return attPlanList;
        }
        for (DynamicObject scheduleDy : scheduleDys) {
            long planId = scheduleDy.getLong(attFilePlanEnum.getEntityId());
            // If the plan id was not loaded into map, the entry's entity is null.
            T obj = map.get(planId);
            // Plan rows are dated by startdate/enddate, while card, mode and time-zone rows use
            // bsed/bsled.
            AttFileScheduleEntity<T> planEntryEntity = AttFileScheduleEntity.with().id(scheduleDy.getLong("id")).startDate(WTCDateUtils.toLocalDate(scheduleDy.getDate("startdate")))
                    .endDate(WTCDateUtils.toLocalDate(scheduleDy.getDate("enddate"))).entity(obj).build();
            attPlanList.add(planEntryEntity);
        }
        return attPlanList;
    }

    /**
     * Converts this file's card rows into dated entries whose entity is the card string.
     */
    private List<AttFileScheduleEntity<String>> getCardEntryList(DynamicObject file, Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        String key = AttFileScheduleEnum.CARD.getKey();
        List<DynamicObject> scheduleDys = scheduleMap.get(key).get(file.getLong("boid"));
        int size = scheduleDys == null ? 1 : scheduleDys.size();
        List<AttFileScheduleEntity<String>> attCardList = Lists.newArrayListWithExpectedSize(size);
        if (CollectionUtils.isEmpty(scheduleDys)) {
            return attCardList;
        }
        for (DynamicObject card : scheduleDys) {
            AttFileScheduleEntity<String> cardEntryEntity = AttFileScheduleEntity.with().id(card.getLong("id")).
                    startDate(WTCDateUtils.toLocalDate(card.getDate("bsed"))).
                    endDate(WTCDateUtils.toLocalDate(card.getDate("bsled"))).
                    entity(card.getString(key)).build();
            attCardList.add(cardEntryEntity);
        }
        return attCardList;
    }

    /**
     * Converts this file's mode rows into dated entries, mapping each stored string to an
     * AttModeEnum through AttModeEnum.of.
     */
    private List<AttFileScheduleEntity<AttModeEnum>> getModeEntryList(DynamicObject file, Map<String, Map<Long, List<DynamicObject>>> scheduleMap) {
        String key = AttFileScheduleEnum.MODE.getKey();
        List<DynamicObject> scheduleDys = scheduleMap.get(key).get(file.getLong("boid"));
        int size = scheduleDys == null ? 1 : scheduleDys.size();
        List<AttFileScheduleEntity<AttModeEnum>> attModesList = Lists.newArrayListWithExpectedSize(size);
        if (CollectionUtils.isEmpty(scheduleDys)) {
            return attModesList;
        }
        for (DynamicObject mode : scheduleDys) {
            // As with card rows, the mode value is read from a column named by the MODE schedule
            // key.
            AttFileScheduleEntity<AttModeEnum> modeEntryEntity = AttFileScheduleEntity.with().id(mode.getLong("id")).startDate(WTCDateUtils.toLocalDate(mode.getDate("bsed"))).
                    endDate(WTCDateUtils.toLocalDate(mode.getDate("bsled"))).entity(AttModeEnum.of(mode.getString(key))).build();
            attModesList.add(modeEntryEntity);
        }
        return attModesList;
    }

    /**
     * The category name under which this initializer's result is identified.
     */
    @Override
    public String category() {
        return "ATT_FILE";
    }

    /**
     * 调用考勤档案初始化扩展插件
     *
     * @param attFileQueryParam attFileQueryParam
     * @param extKeys 扩展列
     */
    private void invokeAttFileInitExtPlugin(AttFileQueryParam attFileQueryParam, Set<String> extKeys) {
        // The proxy is created for the extension interface by its fully qualified name.
        WTCPluginProxy<TieInitAttFileExtPlugin> tieInitParamExtPluginProxy = WTCPluginProxyFactory.create(TieInitAttFileExtPlugin.class, "kd.sdk.wtc.wtes.business.tie.init.attfile.TieInitAttFileExtPlugin");
        tieInitParamExtPluginProxy.invokeReplace(plugin -> {
            // The plugin sees the query parameter through a wrapper built on the same object, so
            // it can work with the query before it runs.
            OnQueryInitParamOfAttFileEvent event = new OnQueryInitParamOfAttFileEvent(new AttFileQueryParamExtImpl(attFileQueryParam));
            ((TieInitAttFileExtPlugin) plugin).onQueryAttFile(event);
            // Only when the plugin declares extra keys are the query properties rebuilt; otherwise
            // they stay exactly as set in init.
            if (WTCCollections.isNotEmpty(event.getExtKeys())) {
                // Splitting into a set removes duplicate column names. The rejoined string does
                // not keep the original column order.
                Set<String> propertiesSet = new HashSet<>(Arrays.asList(WTCStringUtils.split(attFileQueryParam.getProperties(), ",")));
                // Keys are added to the shared extKeys set so that getOneAttFileTimeSeqBo copies
                // those columns into each model's extended attributes.
                extKeys.addAll(event.getExtKeys());
                propertiesSet.addAll(extKeys);
                attFileQueryParam.setProperties(WTCStringUtils.join(new ArrayList<>(propertiesSet), ","));
            }
        });
    }
}
