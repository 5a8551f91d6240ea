/*
 * Builds, for each attendance file in the request and each requested quota type, the quota cycles
 * that apply and the attendance items they use, keyed by file BoId and quota type id.
 * getCycSetDataNew walks every file of every person range, plus the file just before the first and
 * just after the last, through processCycSetData. That method resolves the quota rule (directly or
 * through the rule engine), computes cycles from the cycle settings, lets an extension plugin
 * replace them, and trims them to the calculation start. Most failures are stored as a
 * QuotaCycInfo carrying a message instead of being thrown. Instances come from of(), and the one
 * result map is filled by all these calls in turn.
 */
package kd.wtc.wtes.business.quota.model;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.model.ruleengine.PolicyResult;
import kd.sdk.wtc.wtes.business.qte.init.BeforeQteCycSetInitEvent;
import kd.sdk.wtc.wtes.business.qte.init.QteCycSetInitExtPlugin;
import kd.sdk.wtc.wtes.business.qte.init.model.CircleConfig;
import kd.sdk.wtc.wtes.business.qte.init.model.CircleRest;
import kd.sdk.wtc.wtp.business.attperiod.PerAttPeriod;
import kd.wtc.wtbs.business.cirenum.AssignTypeEnum;
import kd.wtc.wtbs.business.cirenum.AssignUnitEnum;
import kd.wtc.wtbs.business.cirenum.CircleUnitEnum;
import kd.wtc.wtbs.business.cirenum.WeekLoopDayEnum;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.model.CircleConfigVo;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.util.duringcycle.CircleCalHelper;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.RuleEngineEnum;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.quota.init.QuotaInitParamRequest;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.business.quota.util.RefDateUtils;
import kd.wtc.wtes.business.ruleengine.RuleEngineMetaData;
import kd.wtc.wtes.business.ruleengine.RuleEngineService;
import kd.wtc.wtes.business.ruleengine.RuleParam;

public class QuotaCycSetData {
    private static final Log LOGGER = WTCLogFactory.getLog(QuotaCycSetData.class);
    /**
     * Separator for result keys built as fileBoId + "_" + qtTypeId, so file 1001 with quota type 5
     * gives "1001_5"; getPersonId and getQtTypeId split on it again.
     */
    private static String KEY_APPEND = "_";
    private InitParam initRequest;
    /**
     * Calculation end date from the request; passed to the cycle config check in processCycSetData
     * instead of each file's own end date.
     */
    private LocalDate endDate;
    /**
     * Calculation start date; initCycles uses it to drop cycles that end too early.
     */
    private LocalDate startDate;
    /**
     * Cycle setting objects keyed by the id returned from QTGenConfig.getCycSet().
     */
    private Map<Long, DynamicObject> cycleMap;
    /**
     * Cycle date setting objects keyed by the id returned from QTGenConfig.getCycDateSet(); their
     * cycrefdate feeds getRefDateMap.
     */
    private Map<Long, DynamicObject> cycleDateMap;


    /**
     * Only way to build a usable instance: it copies the start and end dates out of initRequest,
     * and the maps are kept by reference.
     */
    public static QuotaCycSetData of(InitParam initRequest, Map<Long, DynamicObject> cycleMap, Map<Long, DynamicObject> cycleDateMap){
        QuotaCycSetData quotaCycSetData = new QuotaCycSetData();
        quotaCycSetData.initRequest = initRequest;
        quotaCycSetData.startDate = initRequest.getStartDate();
        quotaCycSetData.endDate = initRequest.getEndDate();
        quotaCycSetData.cycleMap = cycleMap;
        quotaCycSetData.cycleDateMap = cycleDateMap;
        return  quotaCycSetData;
    }

    /**
     * Returns the map described on getCycSetData, filled by processCycSetData for each file.
     */
    public Map<String, QuotaCycInfo> getCycSetDataNew() {
        //查询配置的定额类型
        Set<Long> qtTypeIds = Sets.newHashSetWithExpectedSize(16);
        List<Long> dyQtTypeIds = ((QuotaRequest) initRequest.getRequest()).getDyQtTypeIds();
        qtTypeIds.addAll(dyQtTypeIds);
        List<Long> regQtTypeIds = ((QuotaRequest) initRequest.getRequest()).getRegQtTypeIds();
        qtTypeIds.addAll(regQtTypeIds);
        // Shared init data is looked up by fixed keys and cast; a missing entry only fails later,
        // when it is used.
        AttFileCabinet attFileCabinet = (AttFileCabinet) initRequest.getInitParams().get("ATT_FILE");
        AttendPersonData attendPersonData = (AttendPersonData) initRequest.getInitParams().get("ATT_PERINFO");

        QuotaTypeTable quotaTypeTable = (QuotaTypeTable) initRequest.getInitParams().get("QT_TYPE");
        List<AttPersonRange> attPersonRangeList = ((QuotaInitParamRequest) initRequest).getAttSubjects();
        // Sized by person ranges, although each range can add several files times several quota
        // types.
        Map<String, QuotaCycInfo> maps = Maps.newHashMapWithExpectedSize(attPersonRangeList.size());
        for (AttPersonRange attPersonRange : attPersonRangeList) {
            for (AttFileInfo fileInfo : attPersonRange.getAttFileInfoList()) {
                processCycSetData(attFileCabinet, attendPersonData, fileInfo, qtTypeIds, maps,quotaTypeTable);
            }
            //核算区间外取最近一次有效考勤档案前一个档案
            AttFileInfo attFileInfo = attPersonRange.getAttFileInfoList().get(0);
            // One day before the first file starts, so the lookup finds the file that was valid
            // just before the calculation range.
            final LocalDate preFileBoEndDate = WTCDateUtils.toLocalDate(WTCDateUtils.addDays(attFileInfo.getStartDate(), -1));
            setNextOrPreAttFileInfo(attFileCabinet, attendPersonData, attPersonRange, attFileInfo, preFileBoEndDate, qtTypeIds, maps,true,quotaTypeTable);

            //核算区间外取最近一次有效考勤档案后一个档案
            AttFileInfo lastAttFileInfo = attPersonRange.getAttFileInfoList().get(attPersonRange.getAttFileInfoList().size() - 1);
            // One day after the last file ends, to find the file that follows it.
            final LocalDate nextFileBoStartDate = WTCDateUtils.toLocalDate(WTCDateUtils.addDays(lastAttFileInfo.getEndDate(), 1));
            setNextOrPreAttFileInfo(attFileCabinet, attendPersonData, attPersonRange, lastAttFileInfo, nextFileBoStartDate, qtTypeIds, maps, false,quotaTypeTable);
        }
        return maps;
    }

    /**
     * Looks up the person's file valid on date; if there is none, nothing is added to maps and the
     * range keeps no neighbour file.
     */
    private void setNextOrPreAttFileInfo(AttFileCabinet attFileCabinet, AttendPersonData attendPersonData, AttPersonRange attPersonRange,
                                         AttFileInfo attFileInfo, LocalDate date, Set<Long> qtTypeIds, Map<String, QuotaCycInfo> maps, boolean isPre,QuotaTypeTable quotaTypeTable) {
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attFileInfo.getPersonId(), date);
        if (attFileModel != null) {
            // Builds a fresh AttFileInfo from the found model so it can go through the same
            // processing as the files inside the range.
            AttFileInfo newAttFileInfo = new AttFileInfo();
            newAttFileInfo.setPersonId(attFileInfo.getPersonId());
            newAttFileInfo.setAttFileBaseBoId(attFileModel.getBid());
            newAttFileInfo.setStartDate(attFileModel.getStartDateTime());
            newAttFileInfo.setEndDate(attFileModel.getEndDateTime());
            newAttFileInfo.setEmployeeId(attFileModel.getEmployeeId());
            // Cycles are computed before the file is attached to the range, so its entries are
            // already in maps when callers read the pre or next file.
            processCycSetData(attFileCabinet, attendPersonData, newAttFileInfo, qtTypeIds, maps,quotaTypeTable);
            if (isPre) {
                attPersonRange.setPreAttFileInfo(newAttFileInfo);
            } else {
                attPersonRange.setNextAttFileInfo(newAttFileInfo);
            }
        }
    }

    /**
     * Adds one entry per requested quota type for this file, either cycle data or an error
     * message; for missing file, person or scheme data it returns without adding anything.
     */
    private void processCycSetData(AttFileCabinet attFileCabinet, AttendPersonData attendPersonData, AttFileInfo fileInfo, Set<Long> qtTypeIds, Map<String, QuotaCycInfo> maps,QuotaTypeTable quotaTypeTable) {
        Long attPersonId = fileInfo.getPersonId();
        Long fileBoId = fileInfo.getAttFileBaseBoId();
        // The file's end date is the reference date for every versioned lookup below: file model,
        // person, scheme, rule and configs.
        LocalDate endDate = WTCDateUtils.toLocalDate(fileInfo.getEndDate());
        AttFileModel byAttPersonIdAndDate = attFileCabinet.getByAttPersonIdAndDate(attPersonId, endDate);
        // Returning here also skips the missing-rule loop at the end, so such a file gets no error
        // entries.
        if (null == byAttPersonIdAndDate) {
            return;
        }
        AttendPersonModel byBidAndDate = attendPersonData.getByBidAndDate(byAttPersonIdAndDate, endDate);
        if (null == byBidAndDate) {
            return;
        }
        QTScheme attQtPackage = byAttPersonIdAndDate.getAttQtPackage(endDate);
        if (null == attQtPackage) {
            return;
        }
        // Rule-engine schemes pick the rule per person; other schemes take the rule version valid
        // on the end date.
        QTRule qtRule = null;
        if (attQtPackage.isRuleEngine()) {
            qtRule = getQTRuleByEngine(attQtPackage, attPersonId, endDate, initRequest, fileBoId);
        } else {
            qtRule = attQtPackage.getQtRule().getVersionByDate(endDate);
        }
        // Only a rule-engine miss records an error, and that entry's key is the bare file BoId
        // with no "_" part, unlike the keys below.
        if (null == qtRule) {
            if (attQtPackage.isRuleEngine()) {
                String errorMsg = ResManager.loadKDString("核算时间范围内，考勤档案中的定额方案下规则引擎的规则不匹配，请检查定额方案中规则引擎相关配置。",
                        "QuotaCycSetData_1",
                        "wtc-wtes-business");
                maps.put(String.valueOf(fileBoId), new QuotaCycInfo(errorMsg));
            }
            return;
        }
        // Each calculation rule of the resolved rule can give one entry; a later rule with the
        // same quota type overwrites an earlier one.
        for (QTCalRule rule : qtRule.getQtRules()) {
            TimeSeqAvailableBo<QTGenConfig> genConfigSeq = rule.getGenConfig();
            if (null == genConfigSeq) {
                continue;
            }
            QTGenConfig genConfig = genConfigSeq.getVersionByDate(endDate);
            TimeSeqAvailableBo<QTUseConfig> useConfigSeq = rule.getUseConfig();
            QTUseConfig qtUseConfig = null;
            if (null != useConfigSeq) {
                qtUseConfig = useConfigSeq.getVersionByDate(endDate);
            }
            QTType qtType = genConfig.getQtType();
            // Rules for quota types the request did not ask for are skipped.
            if (!qtTypeIds.contains(qtType.getId())) {
                continue;
            }
            Long cycSetDate = genConfig.getCycDateSet();
            Long cycSet = genConfig.getCycSet();
            DynamicObject cydSetDy = cycleMap.get(cycSet);
            DynamicObject cycSetDateDy = cycleDateMap.get(cycSetDate);
            List<QTGenConfigEntry> qtGenConfigEntries = genConfig.getQtGenConfigEntries();
            long enjoyAttItem = 0;
            long usableAttItem = 0;
            // Only the first generation entry supplies the enjoy and usable items; with no entries
            // both stay 0.
            if (WTCCollections.isNotEmpty(qtGenConfigEntries)) {
                QTGenConfigEntry configEntry = qtGenConfigEntries.get(0);
                enjoyAttItem = configEntry.getEnjoyAttItem();
                usableAttItem = configEntry.getUsableAttItem();
            }
            // Any exception while computing cycles becomes an error entry for this file and type,
            // and the loop carries on with the next rule.
            try {
                Map<Long, Date> refDateMap = getRefDateMap(byBidAndDate, cycSetDateDy, attPersonId,
                        byAttPersonIdAndDate, endDate, initRequest.getInitParams());
                // Validates the cycle and cycle date settings with the resolved reference dates,
                // capped by the calculation end date.
                final CircleConfigVo config = CircleCalHelper.getAndCheckConfig(cydSetDy, cycSetDateDy, refDateMap, WTCDateUtils.toDate(this.endDate));
                QuotaExtPluginHolder pluginHolder = (QuotaExtPluginHolder) initRequest.getInitParams().get("QT_EXT_PLUGIN");
                WTCPluginProxy<QteCycSetInitExtPlugin> instance = (WTCPluginProxy) pluginHolder.getPlugin(QteCycSetInitExtPlugin.class.getName());
                // The plugin sees an SDK copy of the config, so edits it makes to that copy do not
                // reach config.
                BeforeQteCycSetInitEvent event = new BeforeQteCycSetInitEvent(attPersonId, fileBoId, ConfigVoToDto(config), initRequest.getInitParams());
                // invokeReplace lets the plugin fill its own cycle values or mark that the cycles
                // should be empty.
                instance.invokeReplace(plugin -> plugin.beforeCycsetInit(event));
                List<CircleRestVo> circleRestVos;
                // Built-in cycles are used only when the plugin gave no values and did not set the
                // empty tag; the empty tag yields an empty list, and initCycles then returns no
                // cycles.
                if (CollectionUtils.isEmpty(event.getCircleRestValues()) && !event.isEmptyCircleTag()) {
                    circleRestVos = CircleCalHelper.getCircleByConfig(config);
                } else {
                    circleRestVos = circleRestDtoToVo(event, config);
                }
                List<CircleRestVo> restVos = initCycles(circleRestVos, attPersonId);
                maps.put(getMapKey(fileBoId, qtType.getId()),
                        new QuotaCycInfo(restVos, enjoyAttItem, usableAttItem, qtUseConfig));
            } catch (Exception e) {
                maps.put(getMapKey(fileBoId, qtType.getId()), new QuotaCycInfo(e.getMessage()));
            }
        }
        // Any requested type still without an entry gets a "no calculation rule" message, but only
        // if the quota type table knows the id; unknown ids stay absent.
        for (Long qtTypeId : qtTypeIds) {
            QuotaCycInfo quotaCycInfo = maps.get(getMapKey(fileBoId, qtTypeId));
            if (quotaCycInfo == null) {
                QuotaType quotaType = quotaTypeTable.getQuotaTypeById(qtTypeId);
                if (quotaType != null) {
                    String errorMsg = ResManager.loadKDString("{0}无对应计算规则，请检查档案下定额规则的计算规则。",
                            "QuotaCycSetData_2",
                            "wtc-wtes-business",quotaType.getName());
                    maps.put(getMapKey(fileBoId, qtTypeId), new QuotaCycInfo(errorMsg));
                }
            }
        }
    }

    /**
     * Turns the plugin's cycles into CircleRestVo objects, taking index, dates, interval and value
     * from the plugin and all unit, assignment and naming fields from config.
     */
    private static List<CircleRestVo> circleRestDtoToVo(BeforeQteCycSetInitEvent event , CircleConfigVo config){
        // The plugin asked for no cycles, so its values are ignored and an empty list is returned.
        if (event.isEmptyCircleTag()){
            return Lists.newArrayListWithExpectedSize(16);
        }
        List<CircleRestVo> circleRestVos = Lists.newArrayListWithExpectedSize(event.getCircleRestValues().size());
        for(CircleRest circleRest : event.getCircleRestValues()){
            CircleRestVo circleRestVo = new CircleRestVo();
            // Both dates are cut to midnight for the day count and assignment date, while the
            // stored end date is moved to the last moment of its day.
            java.util.Date zeroEndDay = WTCDateUtils.getZeroDate(circleRest.getEndDate());
            java.util.Date zeroStartDay = WTCDateUtils.getZeroDate(circleRest.getStartDate());
            circleRestVo.setEndDate(WTCDateUtils.getDayLastDate(circleRest.getEndDate()));
            circleRestVo.setIndex(circleRest.getIndex());
            circleRestVo.setStartDate(WTCDateUtils.getZeroDate(circleRest.getStartDate()));
            circleRestVo.setInterval(circleRest.getInterval());
            circleRestVo.setAssign(config.getAssign());
            // The appointed end date is a display value: the weekday name for weekly cycles, the
            // day number for monthly ones, or the "last day" text when monthDate is -1.
            if(config.getAppointDate()){
                if(CircleUnitEnum.CIRCLE_UNIT_WEEK == config.getCircleUnit()){
                    circleRestVo.setAppointEndDate(WeekLoopDayEnum.getByKey(config.getWeekDate()).getName());
                }else if(CircleUnitEnum.CIRCLE_UNIT_MONTH == config.getCircleUnit()){
                    String monthDate = (config.getMonthDate() == -1) ? ResManager.loadKDString("最后一日",
                                    "QuotaCycSetData_3",
                                    "wtc-wtes-business")
                            : config.getMonthDate() + "";
                    circleRestVo.setAppointEndDate(monthDate);
                }else if (CircleUnitEnum.CIRCLE_UNIT_YEAR == config.getCircleUnit()){
                    circleRestVo.setAppointEndDate(config.getYearDate());
                }
            }
            // For assigned cycles the assignment date comes from the cycle's own start and end
            // days through the assignment type, then is formatted by the assignment unit.
            if(config.getAssign()){
                circleRestVo.setAssignType(config.getAssignType().getNameCode());
                circleRestVo.setAssignUnit(config.getAssignUnit().getNameCode());

                Calendar seqBegin = Calendar.getInstance();
                seqBegin.setTime(zeroStartDay);
                Calendar seqEnd = Calendar.getInstance();
                seqEnd.setTime(zeroEndDay);
                //获取所要分配的循环日期
                Calendar calendar = AssignTypeEnum.getDateByType(config.getAssignType(),seqBegin,seqEnd);
                //根据循环日期，结合所选日期单位，组装数据
                circleRestVo.setAssignDate(AssignUnitEnum.getAssignDate(calendar,config.getAssignUnit()));
            }

            circleRestVo.setCircleUnit(config.getCircleUnit().getNameCode());
            // Inclusive day count: a cycle starting on day 1 and ending on day 7 spans 6 ×
            // 86,400,000 ms, giving 6 + 1 = 7 days.
            circleRestVo.setCirDay((zeroEndDay.getTime() - zeroStartDay.getTime()) / (1000 * 60 * 60 * 24) + 1);
            circleRestVo.setCirValue(circleRest.getCirValue());
            circleRestVo.setNumber(config.getName());
            circleRestVo.setCycSetId(config.getId());
            // Interval unit is optional; when config has none it stays unset.
            if (config.getIntervalUnit() != null) {
                circleRestVo.setIntervalUnit(config.getIntervalUnit().getNameCode());
            }
            circleRestVos.add(circleRestVo);
        }
        return circleRestVos;
    }

    /**
     * Field-by-field copy of the internal config into the SDK CircleConfig handed to plugins;
     * units are mapped to SDK enums by name code.
     */
    private static CircleConfig ConfigVoToDto(CircleConfigVo configVo){
        CircleConfig circleConfig = new  CircleConfig();
        circleConfig.setAppointDate(configVo.getAppointDate());
        circleConfig.setBeginDate(configVo.getBeginDate());
        circleConfig.setBeginDateId(configVo.getBeginDateId());
        circleConfig.setCirValue(configVo.getCirValue());
        circleConfig.setCount(configVo.getCount());
        circleConfig.setDate(configVo.getDate());
        circleConfig.setEndDate(configVo.getEndDate());
        circleConfig.setId(configVo.getId());
        circleConfig.setInterval(configVo.getInterval());
        circleConfig.setIntervalStr(configVo.getIntervalStr());
        circleConfig.setMonth(configVo.getMonth());
        circleConfig.setMonthDate(configVo.getMonthDate());
        circleConfig.setName(configVo.getName());
        // Per-period data is copied only when present, so an empty list leaves the DTO field unset
        // rather than empty.
        if(!CollectionUtils.isEmpty(configVo.getPerAttPeriods())){
            List<PerAttPeriod> perAttPeriodDtos = Lists.newArrayListWithExpectedSize(configVo.getPerAttPeriods().size());
            for(kd.wtc.wtbs.common.model.period.PerAttPeriod perAttPeriod : configVo.getPerAttPeriods()){
                PerAttPeriod perAttPeriodDto = getPerAttPeriodDto(perAttPeriod);
                perAttPeriodDtos.add(perAttPeriodDto);
            }
            circleConfig.setPerAttPeriods(perAttPeriodDtos);
        }
        circleConfig.setQtCalCall(configVo.isQtCalCall());
        circleConfig.setQtCalEndDate(configVo.getQtCalEndDate());
        // Null units stay unset instead of being mapped.
        if(configVo.getCircleUnit() != null){
            circleConfig.setCircleUnitEnum(kd.sdk.wtc.wtes.business.qte.init.model.CircleUnitEnum.getByNameCode(configVo.getCircleUnit().getNameCode()));
        }
        if(configVo.getIntervalUnit() != null){
            circleConfig.setIntervalUnitEnum(kd.sdk.wtc.wtes.business.qte.init.model.CircleUnitEnum.getByNameCode(configVo.getIntervalUnit().getNameCode()));
        }
        circleConfig.setSelDate(configVo.getSelDate());
        circleConfig.setWeekDate(configVo.getWeekDate());
        circleConfig.setYearDate(configVo.getYearDate());
        return circleConfig;
    }
    /**
     * Copies one internal person period into its SDK form; begin and end dates go to the setters
     * named PerAttPeriodStartDate and PerAttPeriodEndDate.
     */
    private static PerAttPeriod getPerAttPeriodDto(kd.wtc.wtbs.common.model.period.PerAttPeriod attPeriodReport){
        PerAttPeriod perAttPeriod = new PerAttPeriod();
        perAttPeriod.setPersonId(attPeriodReport.getPersonId());
        perAttPeriod.setFileBoId(attPeriodReport.getFileBoId());
        perAttPeriod.setFileId(attPeriodReport.getFileId());
        perAttPeriod.setAttPeriodId(attPeriodReport.getAttPeriodId());
        perAttPeriod.setPerAttPeriodStartDate(attPeriodReport.getPerAttBeginDate());
        perAttPeriod.setPerAttPeriodEndDate(attPeriodReport.getPerAttEndDate());
        perAttPeriod.setPeriodId(attPeriodReport.getPeriodId());
        return perAttPeriod;
    }

    /**
     * 获取定额循环信息
     *
     * @return key: 档案BoId+“_”+定额类型 -> value: 定额循环信息
     */
    public Map<String, QuotaCycInfo> getCycSetData() {
        return getCycSetDataNew();
    }

    /**
     * 获取循环基准日
     */
    private Map<Long, java.util.Date> getRefDateMap(AttendPersonModel byBidAndDate, DynamicObject cycSetDateDy, Long attPersonId, AttFileModel byAttPersonIdAndDate, LocalDate baseDate, Map<String, Object> initParams) {
        // Empty unless the cycle date setting names a reference date, in which case only that id
        // is requested.
        List<Long> expectRefDateIdList = new ArrayList<>(0);
        if (cycSetDateDy != null) {
            // An id of 0 means no reference date is configured, so the list stays empty.
            long refDateId = cycSetDateDy.getLong("cycrefdate.id");
            expectRefDateIdList = (refDateId != 0) ? Collections.singletonList(refDateId) : expectRefDateIdList;
        }
        // RefDateUtils resolves the actual dates for the person and file as of baseDate, the
        // file's end date.
        return RefDateUtils.getRefDateMap(byBidAndDate, byAttPersonIdAndDate, attPersonId, expectRefDateIdList, baseDate, initParams);
    }

    /**
     * Keeps the cycles from the one just before the first cycle that ends on or after startDate,
     * so the previous cycle stays available.
     */
    private List<CircleRestVo> initCycles(List<CircleRestVo> cycles, Long attPersonId) {
        if (cycles.isEmpty()) {
            LOGGER.debug("考勤人{}期间循环信息为空", attPersonId);
            return Collections.emptyList();
        }
        long floorSecond = getMilliseconds(startDate);
        //从第一个终止日期不早于起始日期的循环的前一个循环开始截取
        int floorIdx = 1;
        // Starts at index 1, so the first cycle's end is never checked. With cycles A, B, C where
        // A and B end before startDate and C does not, the loop stops at 2, the decrement gives 1,
        // and B and C are kept.
        while (floorIdx < cycles.size() && cycles.get(floorIdx).getEndDate().getTime() < floorSecond) {
            floorIdx++;
        }
        // If cycle 1 already reaches startDate this gives 0 and all cycles are kept; if none do,
        // it gives size - 1 and only the last cycle is kept.
        floorIdx--;

        // Copies the sublist so the result does not depend on the list it came from.
        return new ArrayList<>(cycles.subList(floorIdx, cycles.size()));
    }

    /**
     * Midnight of the date, in milliseconds, as produced by WTCDateUtils.toDate.
     */
    private long getMilliseconds(LocalDate date) {
        return WTCDateUtils.toDate(date).getTime();
    }
    /**
     * Callers in this class pass the file BoId as the first part, not a person id.
     */
    public static String getMapKey(Long personId, Long quTypeId) {
        return  personId + KEY_APPEND + quTypeId;
    }
    /**
     * Returns the first part of a key, which processCycSetData fills with a file BoId.
     */
    public static long getPersonId(String key) {
        return Long.parseLong(key.split(KEY_APPEND)[0]);
    }
    /**
     * Needs a key with a "_" part; a bare BoId key has no second part and makes the index lookup
     * throw.
     */
    public static long getQtTypeId(String key) {
        return Long.parseLong(key.split(KEY_APPEND)[1]);
    }

    /**
     * Runs the quota rule engine for the scheme, person and date, then maps each returned rule id
     * tagged wtp_qtrule to that rule's version on chainDate.
     */
    private QTRule getQTRuleByEngine(QTScheme qtScheme, long personId, LocalDate chainDate, InitParam initRequest, Long fileBoId) {
        RuleParam ruleParam = new RuleParam(RuleEngineEnum.qt.getSceneNumber(), RuleEngineEnum.qt.getBizApp(), qtScheme.getId(), personId, chainDate, initRequest.getInitParams());
        List<PolicyResult> policyResults = RuleEngineService.callQtRuleEngine(ruleParam, null, chainDate,fileBoId);
        LOGGER.debug("定额初始化匹配的规则引擎结果{}", policyResults);
        String qtRuleTag = "wtp_qtrule";
        Set<Long> ids = RuleEngineService.getRuleIdsByTag(policyResults, qtRuleTag);
        RuleEngineMetaData ruleEngineMetaData = (RuleEngineMetaData) initRequest.getInitParams().get("RULE_ENGINE");
        // No matching rule id means no rule; processCycSetData then records the rule-engine error
        // for the file.
        if (kd.wtc.wtes.common.util.CollectionUtils.isEmpty(ids)) {
            LOGGER.debug("qtrule is empty");
            return null;
        }

        // Ids whose rule has no version on chainDate are dropped.
        List<QTRule> collect = ids.stream().map(id -> {
            TimeSeqBo<QTRule> bizRuleById = (TimeSeqBo) ruleEngineMetaData.getBizRuleById(id);
            return bizRuleById.getVersionByDate(chainDate);
        }).filter(Objects::nonNull).collect(Collectors.toList());
        if (kd.wtc.wtes.common.util.CollectionUtils.isEmpty(collect)) {
            LOGGER.debug("qtrulepackage is empty");
            return null;
        }
        // More than one rule is a configuration error; this exception is thrown outside the try in
        // processCycSetData, so it stops the whole getCycSetDataNew call.
        if (collect.size() > 1) {
            throw new KDBizException(ResManager.loadKDString("定额方案里的规则引擎只能配置一个规则返回。", "QuotaCycSetData_0", "wtc-wtes-business"));
        }
        return collect.get(0);
    }
}
