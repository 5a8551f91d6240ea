/*
 * Builds effective-dated version objects for attendance plans and rules out of history-versioned
 * entities, limited to a date range. buildPlan reads plan versions, gathers their rule boids and
 * hands them to buildRule. buildRule reads the rule versions, their calculation entry rows, and
 * the attend-config and custom-duration versions those rows point to. It then turns them into
 * TimeSeqBo maps from the bottom up: custom durations and configs first, then calculation lists
 * keyed by rule version id, then rules keyed by boid, then plans keyed by boid. The order matters
 * because each step looks up maps built by the step before it, and the class keeps no mutable
 * state between calls.
 */
package kd.wtc.wtes.business.service.attconfig;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.ruleengine.RuleEngineQueryServiceImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.attconfig.AttCustomDuration;
import kd.wtc.wtes.business.model.attconfig.AttPlan;
import kd.wtc.wtes.business.model.attconfig.AttRule;
import kd.wtc.wtes.business.model.attconfig.AttRuleCal;
import kd.wtc.wtes.business.model.attconfig.AttendConfig;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * Stateless service reached through getInstance; every query goes through the static entity
 * helpers below.
 */
public class AttPlanInitService {
    private static final Log LOG = LogFactory.getLog(AttPlanInitService.class);
    /**
     * One shared, eagerly created instance serves all callers, since no method stores anything on
     * the object.
     */
    private static final AttPlanInitService INS = new AttPlanInitService();
    /**
     * Each helper is bound to one entity number and does the queries and loads for that entity's
     * history versions.
     */
    private final static HRBaseServiceHelper PLAN_HELPER = new HRBaseServiceHelper("wtp_attendplan");
    private final static HRBaseServiceHelper RULE_HELPER = new HRBaseServiceHelper("wtp_attendrule");
    private final static HRBaseServiceHelper CUSTOM_DURATION_HELPER = new HRBaseServiceHelper("wtp_attcustime");
    private final static HRBaseServiceHelper ATTEND_CONFIG_HELPER = new HRBaseServiceHelper("wtp_attendconfig");

    /**
     * query returns only the listed properties, so a plan property read later, such as
     * attdencerule used for the rule boid, has to appear here.
     */
    private final static String PLAN_FIELDS = "id,name,boid,number,bsled,bsed,setruleway,attdencerule";
    /**
     * Rule properties plus entry-row subproperties joined with dots; getAttRuleTimeBoMap reads
     * attendconfigrule, attendancedayrule, attendancetimerule, iscontainovertime and ismultiallow,
     * while the calculation-entry code reads daterangecondition, limitscopecondition and
     * attcustimes.fbasedataid_id, so all of them must stay in this list.
     */
    private final static String RULE_FIELDS = "id,name,boid,number,bsled,bsed,attitem1010,attitem1020,attendruleentity,"
            + WTCStringUtils.joinOnDot("attendruleentity", "attcustimes") + ","
            + WTCStringUtils.joinOnDot("attendruleentity", "attcustimes", "fbasedataid_id") + ","
            + "attendconfigrule" + ","
            + WTCStringUtils.joinOnDot("attendruleentity", "daterangecondition") + ","
            + "attendancedayrule" + ","
            + "attendancetimerule" + ","
            + "iscontainovertime" + ","
            + "ismultiallow" + ","
            + WTCStringUtils.joinOnDot("attendruleentity", "limitscopecondition");

    /**
     * customDurationHisVersionDys2TimeBo reads the attcustimeattentity and condentity rows and
     * attitem.number and attitem.id, which is why those paths are selected.
     */
    private final static String CUSTOM_DURATION_FIELDS = "id,name,boid,number,bsled,bsed,attcustimeattentity.attitemcus,attcustimeattentity.calcmethod,condentity.existatt,condentity.nocountatt,attitem";

    /**
     * Returns the single shared instance; the constructor is private.
     */
    public static AttPlanInitService getInstance(){
        return INS;
    }

    /**
     * 查询考勤方案历史版本
     *
     * @param planBoIdSet   考勤方案boId
     * @param startDateTime    开始时间
     * @param endDateTime      结束时间
     * @return 考勤方案历史版本
     */
    private DynamicObject[] queryAttendancePlanHisVersions(Collection<Long> planBoIdSet,
                                                           LocalDate startDateTime, LocalDate endDateTime) {
        LOG.debug("queryAttendancePlanHisVersions.params:{},{},{}", planBoIdSet, startDateTime, endDateTime);
        // The filters cover the given boids and the date range, so the result can hold several
        // versions for one boid and none for a boid with no version in range.
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(planBoIdSet, startDateTime, endDateTime);
        return PLAN_HELPER.query(PLAN_FIELDS, qFilters);
    }

    /**
     * 查询考勤规则历史版本
     *
     * @param attRuleBoIdSet 考勤规则boId集合
     * @param startDateTime    开始时间
     * @param endDateTime      结束时间
     * @return 考勤规则历史版本
     */
    public DynamicObject[] queryAttendanceRuleHisVersions(Collection<Long> attRuleBoIdSet,
                                                          LocalDate startDateTime, LocalDate endDateTime) {
        LOG.debug("queryAttendanceRuleHisVersions.params:{},{},{}", attRuleBoIdSet, startDateTime, endDateTime);
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(attRuleBoIdSet, startDateTime, endDateTime);
        return RULE_HELPER.query(RULE_FIELDS, qFilters);
    }

    /**
     * 查询 考勤规则id和其下面的 规则计算
     *
     * @param attRuleDys 考勤规则
     * @return 考勤规则id和其下面的 规则计算
     */
    public Map<Long, List<DynamicObject>> queryRuleVidAndRuleCal(DynamicObject[] attRuleDys) {
        // A null array gives an empty map, and getRuleVidAndAttRuleCalMap then returns an empty
        // map too.
        if (attRuleDys == null) {
            return Collections.emptyMap();
        }
        // Sized to the number of rule versions because there is one map entry per version.
        Map<Long, List<DynamicObject>> result = new HashMap<>(attRuleDys.length);
        for (DynamicObject attRuleDy : attRuleDys) {
            DynamicObjectCollection dynamicObjectCollection = attRuleDy.getDynamicObjectCollection("attendruleentity");
            List<DynamicObject> attRuleCalDyList =
                    Lists.newArrayListWithExpectedSize(dynamicObjectCollection.size());
            attRuleCalDyList.addAll(dynamicObjectCollection);
            // Keyed by the version primary key id, not by boid, because each version carries its
            // own entry rows; getAttRuleTimeBoMap later looks the list up by that same id. A
            // repeated id would overwrite the earlier entry.
            result.put(attRuleDy.getLong("id"), attRuleCalDyList);
        }
        return result;
    }

    /**
     * 查询考勤分班关联历史版本
     *
     * @param attendConfigBoIdSet 考勤分班boId
     * @param startDateTime         开始时间
     * @param endDateTime           结束时间
     * @return 考勤分班历史版本
     */
    public DynamicObject[] queryAttendConfigHisVersions(Set<Long> attendConfigBoIdSet,
                                                        LocalDate startDateTime, LocalDate endDateTime) {
        LOG.debug("queryAttendConfigHisVersions.params:{},{},{}", attendConfigBoIdSet, startDateTime, endDateTime);
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(attendConfigBoIdSet, startDateTime, endDateTime);
        // Loads whole objects instead of a field list, which is how
        // attendConfigHisVersionDys2TimeBo can read shiftconditionjson_tag and customplugin
        // without selecting them.
        return ATTEND_CONFIG_HELPER.loadDynamicObjectArray(qFilters);
    }

    /**
     * 查询考勤自定义时长历史版本
     *
     * @param cusDurationBoIdSet 考勤自定义时长boId
     * @param startDateTime        开始时间
     * @param endDateTime          结束时间
     * @return 考勤自定义时长历史版本
     */
    public DynamicObject[] queryCustomDurationHisVersions(Collection<Long> cusDurationBoIdSet,
                                                          LocalDate startDateTime, LocalDate endDateTime) {
        LOG.debug("queryCustomDurationHisVersions.params:{},{},{}", cusDurationBoIdSet, startDateTime, endDateTime);
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(cusDurationBoIdSet, startDateTime, endDateTime);
        // Same date-range filter as the other history queries, applied to custom duration boids.
        return CUSTOM_DURATION_HELPER.query(CUSTOM_DURATION_FIELDS, qFilters);
    }

    /**
     * 查询考勤规则boId
     *
     * @param attPlanDys 考勤方案历史版本
     * @return 考勤规则boId集合
     */
    public Set<Long> getAttRuleBoIdSetByAttPlan(DynamicObject[] attPlanDys) {
        // Collecting into a Set removes duplicates, so several plan versions that share one rule
        // add its boid once.
        return Arrays.stream(attPlanDys).map(dyo -> dyo.getLong("attdencerule.id")).collect(Collectors.toSet());
    }

    /**
     * 查询考勤分班的boId
     *
     * @param ruleCalDys 考勤规则历史版本
     * @return 考勤分班的boId
     */
    public Set<Long> getAttendConfigDysBoId(List<DynamicObject> ruleCalDys) {
        // queryRuleDataPrepare passes the rule versions themselves here, because attendconfigrule
        // is a property of the rule header and not of its entry rows.
        return ruleCalDys.stream().map(dyo -> dyo.getLong("attendconfigrule.id"))
                .collect(Collectors.toSet());
    }

    /**
     * 查询考勤自定义时长的boId
     *
     * @param attRuleCalDys 计算属性数组
     * @return 考勤自定义时长的boId
     */
    public Set<Long> getAttCusBoIdSetByAttPlan(List<DynamicObject> attRuleCalDys) {
        // Each calculation row has a multi-select collection attcustimes; the rows are flattened
        // and their fbasedataid_id values are gathered into one Set, so a duration used by several
        // rows is queried once.
        return attRuleCalDys
                .stream()
                .flatMap(dyo -> dyo.getDynamicObjectCollection("attcustimes").stream())
                .map(dyo -> dyo.getLong("fbasedataid_id")).collect(Collectors.toSet());
    }

    /**
     * 转换每个考勤分班对应的履行版本
     *
     * @param attendConfigDys 之前查询到的考勤分班数组数据
     * @return 考勤分班履行版本
     */
    public Map<Long, TimeSeqBo<AttendConfig>> getAttendConfigTimeBoMap(DynamicObject[] attendConfigDys) {
        // Versions are grouped by boid; for example, three versions with boids 10, 10 and 20 give
        // two entries, where 10 holds two versions and 20 holds one.
        Map<Long, List<DynamicObject>> groupMap
                = Arrays.stream(attendConfigDys).collect(Collectors.groupingBy(dyo -> dyo.getLong("boid")));
        Map<Long, TimeSeqBo<AttendConfig>> resultMap = Maps.newHashMapWithExpectedSize(groupMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
            List<DynamicObject> cusDurationHisVersionDys = entry.getValue();
            // Each group becomes one TimeSeqAvailableBo holding all of that config's versions in
            // the range.
            resultMap.put(entry.getKey(), attendConfigHisVersionDys2TimeBo(cusDurationHisVersionDys));
        }
        LOG.debug("getAttendConfigTimeBoMap.result:{}", resultMap.keySet());
        return resultMap;
    }

    /**
     * 转换每个自定义时长对应的履行版本
     *
     * @param cusDurationDys 之前查询到的考勤时长数组数据
     * @return 考勤时长履行版本
     */
    public Map<Long, TimeSeqBo<AttCustomDuration>> getAttCustomDurationTimeBoMap(DynamicObject[] cusDurationDys) {
        // Same grouping by boid as for configs; the map built here is what getAttCusByRuleCalDy
        // searches by duration boid.
        Map<Long, List<DynamicObject>> groupMap
                = Arrays.stream(cusDurationDys).collect(Collectors.groupingBy(dyo -> dyo.getLong("boid")));
        Map<Long, TimeSeqBo<AttCustomDuration>> resultMap = Maps.newHashMapWithExpectedSize(groupMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
            List<DynamicObject> cusDurationHisVersionDys = entry.getValue();
            resultMap.put(entry.getKey(), customDurationHisVersionDys2TimeBo(cusDurationHisVersionDys));
        }
        LOG.debug("getAttCustomDurationTimeBoMap.result:{}", resultMap.keySet());
        return resultMap;
    }

    /**
     * 转换考勤计算履行版本map
     *
     * @param rulePkIdAndRuleCalDy 考勤设置的dyo ruleId->[ruleCal1,ruleCal2]
     * @return 考勤计算组的履行版本
     */
    private Map<Long, List<AttRuleCal>> getRuleVidAndAttRuleCalMap(
            Map<Long, List<DynamicObject>> rulePkIdAndRuleCalDy, Map<Long, TimeSeqBo<AttCustomDuration>> cusDurationTimeBoMap,
            Map<Long, TimeSeqBo<AttendConfig>> attendConfigTimeBoMap) {
        // No rule versions means no calculation lists; getAttRuleTimeBoMap then gives every rule
        // an empty list.
        if (CollectionUtils.isEmpty(rulePkIdAndRuleCalDy)) {
            return Collections.emptyMap();
        }
        Map<Long, List<AttRuleCal>> result = Maps.newHashMapWithExpectedSize(rulePkIdAndRuleCalDy.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : rulePkIdAndRuleCalDy.entrySet()) {
            List<DynamicObject> ruleCalCollect = entry.getValue();
            List<AttRuleCal> attRuleCalList = new ArrayList<>(ruleCalCollect.size());
            // A rule version whose row list is empty still gets an entry, with an empty list.
            if (!CollectionUtils.isEmpty(ruleCalCollect)) {
                for (DynamicObject ruleCalDy : ruleCalCollect) {
                    // Only durations that were found in the range are attached to the row; see
                    // getAttCusByRuleCalDy.
                    List<TimeSeqBo<AttCustomDuration>> attCustomDurations = getAttCusByRuleCalDy(ruleCalDy, cusDurationTimeBoMap);
                    // Both conditions stay raw strings here and are passed on to AttRuleCal
                    // unparsed.
                    String condition = ruleCalDy.getString("daterangecondition");
                    String limitCondition = ruleCalDy.getString("limitscopecondition");
                    AttRuleCal attRuleCal = AttRuleCal.create()
                            .setAttCustomDurations(attCustomDurations)
                            .setConditionJson(condition)
                            .setLimitConditionJson(limitCondition).build();
                    attRuleCalList.add(attRuleCal);
                }
            }
            result.put(entry.getKey(), attRuleCalList);
        }
        return result;
    }

    /**
     * 通过计算属性找自定义时长
     *
     * @param ruleCalDy          考勤属性
     * @param cusDurationTimeBoMap 每个自定义时长的timeBo
     * @return 自定义时长的timeBo
     */
    private List<TimeSeqBo<AttCustomDuration>> getAttCusByRuleCalDy(DynamicObject ruleCalDy,
                                                                    Map<Long, TimeSeqBo<AttCustomDuration>> cusDurationTimeBoMap) {
        // Only durations whose boid has a version in the queried range are kept; other ids are
        // skipped, not turned into nulls. An id that appears twice in attcustimes adds the same
        // TimeSeqBo twice.
        List<TimeSeqBo<AttCustomDuration>> attCustomDurations =  Lists.newArrayListWithExpectedSize(10);
        DynamicObjectCollection attCustomCollect = ruleCalDy.getDynamicObjectCollection("attcustimes");
        for(DynamicObject customDy : attCustomCollect){
            long id = customDy.getLong("fbasedataid_id");
            TimeSeqBo<AttCustomDuration> attCustomDurationTimeSeqBo = cusDurationTimeBoMap.get(id);
            if(attCustomDurationTimeSeqBo != null){
                attCustomDurations.add(attCustomDurationTimeSeqBo);
            }
        }
        return attCustomDurations;
    }

    /**
     * 转换每个考勤规则对应的履行版本
     *
     * @param attRuleDys        之前查询到的考勤规则数据
     * @param attRuleCalMap 考勤规则关联的考勤计算
     * @return 考勤规则履行版本
     */
    private Map<Long, TimeSeqBo<AttRule>> getAttRuleTimeBoMap(DynamicObject[] attRuleDys, Map<Long, List<AttRuleCal>> attRuleCalMap,
                                                              Map<Long, TimeSeqBo<AttendConfig>> attendConfigTimeBoMap) {
        // Rule versions are grouped by boid for the result, while each version's calculation list
        // is looked up by its own primary key id.
        Map<Long, List<DynamicObject>> groupMap
                = Arrays.stream(attRuleDys).collect(Collectors.groupingBy(dyo -> dyo.getLong("boid")));
        Map<Long, TimeSeqBo<AttRule>> resultMap = Maps.newHashMapWithExpectedSize(groupMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
            List<DynamicObject> attRuleHisVersionDys = entry.getValue();// 版本
            List<AttRule> attRuleHisVersionTimeBos = Lists.newArrayListWithExpectedSize(attRuleHisVersionDys.size());
            for (DynamicObject attRuleHisVersionDy : attRuleHisVersionDys) {
                // The config is looked up by boid, so a rule whose config has no version in the
                // range gets a null config TimeSeqBo.
                Long attendConfigBoId = HistoryEntityUtils.getDynamicObjectFieldId(attRuleHisVersionDy, "attendconfigrule");
                TimeSeqBo<AttendConfig> attendConfigTimeSeqBo = attendConfigTimeBoMap.get(attendConfigBoId);

                // Both values are referenced ids read with getDynamicObjectFieldId and passed to
                // the builder unchanged.
                Long attendDay = HistoryEntityUtils.getDynamicObjectFieldId(attRuleHisVersionDy, "attendancedayrule");
                Long attendHour = HistoryEntityUtils.getDynamicObjectFieldId(attRuleHisVersionDy, "attendancetimerule");
                Long id = attRuleHisVersionDy.getLong("id");
                //时间序列基本对象
                TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(attRuleHisVersionDy);
                List<AttRuleCal> attendConfigList = attRuleCalMap.get(id);
                // Falls back to an empty list so every AttRule gets a non-null list, even when its
                // version was missing from attRuleCalMap.
                attendConfigList = attendConfigList == null ? Collections.emptyList() : attendConfigList;
                attRuleHisVersionTimeBos.add(AttRule.create()
                        .setTimeSeqEntity(timeSeqEntity)
                        .setAttendConfigs(attendConfigList)
                        .setAttendConfigTimeSeqBo(attendConfigTimeSeqBo)
                        .setShouldAttendDay(attendDay)
                        .setShouldAttendHour(attendHour)
                        .setContainOverTime(attRuleHisVersionDy.getBoolean("iscontainovertime"))
                        .setMultiAllow(attRuleHisVersionDy.getBoolean("ismultiallow"))
                        .setId(id).build());
            }
            // All versions of one rule boid go into a single TimeSeqAvailableBo, which the plan
            // conversion then attaches by boid.
            resultMap.put(entry.getKey(), new TimeSeqAvailableBo<>(attRuleHisVersionTimeBos));
        }
        LOG.debug("getAttRuleTimeBoMap.result:{}", resultMap.keySet());
        return resultMap;
    }

    /**
     * 转换每个考勤方案对应的履行版本
     *
     * @param attPlanDys      之前查询到的考勤方案数据
     * @param attRuleTimeBoMap 考勤规则时间履行对象
     * @return 考勤方案履行版本
     */
    private Map<Long, TimeSeqBo<AttPlan>> getAttPlanTimeBoMap(DynamicObject[] attPlanDys,
                                                              Map<Long, TimeSeqBo<AttRule>> attRuleTimeBoMap) {
        // Grouping by boid yields one result entry per plan, whatever the number of versions it
        // has.
        Map<Long, List<DynamicObject>> groupMap
                = Arrays.stream(attPlanDys).collect(Collectors.groupingBy(dyo -> dyo.getLong("boid")));
        // 考勤方案的履行版本信息
        List<Long> planVersionIds = Arrays.stream(attPlanDys)
                .map(dy -> dy.getLong("id"))
                .collect(Collectors.toList());
        Map<Long, String> ruleSetMap = RuleEngineQueryServiceImpl.getInstance()
                .queryRuleEngineAssociation(planVersionIds);
        LOG.debug("getAttPlanTimeBoMap.params:{},result:{}", planVersionIds, ruleSetMap);

        Map<Long, TimeSeqBo<AttPlan>> resultMap = Maps.newHashMapWithExpectedSize(groupMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : groupMap.entrySet()) {
            List<DynamicObject> attPlanHisVersionDys = entry.getValue();
            List<AttPlan> attPlanHisVersionTimeBos = Lists.newArrayListWithExpectedSize(attPlanHisVersionDys.size());
            for (DynamicObject attPlanHisVersionDy : attPlanHisVersionDys) {
                TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(attPlanHisVersionDy);
                // The rule-set way comes from the rule engine map keyed by the version id, not
                // from the plan's own fields; a version with no association gets null here.
                String setRuleWay = ruleSetMap.get(timeSeqEntity.getId()); // 方案首先查找是否由方案配置规则
                Long ruleBoId = HistoryEntityUtils.getDynamicObjectFieldId(attPlanHisVersionDy, "attdencerule");
                // 规则设置方式为"2"时不关联考勤规则
                TimeSeqBo<AttRule> attRuleTime = "2".equals(setRuleWay) ? null : attRuleTimeBoMap.get(ruleBoId);
                attPlanHisVersionTimeBos.add(AttPlan.create()
                        .setTimeSeqEntity(timeSeqEntity)
                        .setSutRuleWay(setRuleWay)
                        .setAttRule(attRuleTime).build());
            }
            resultMap.put(entry.getKey(), new TimeSeqAvailableBo<>(attPlanHisVersionTimeBos));
        }
        LOG.debug("getAttPlanTimeBoMap.result:{}", resultMap.keySet());
        return resultMap;
    }

    /**
     * 转换考勤分班历史版本
     *
     * @param attendConfigHisVersionDys 考勤分班历史版本
     * @return 考勤分班可用履行版本对象
     */
    private TimeSeqAvailableBo<AttendConfig> attendConfigHisVersionDys2TimeBo(List<DynamicObject> attendConfigHisVersionDys) {
        // groupingBy never builds an empty group, so when called from getAttendConfigTimeBoMap
        // this branch is never taken; it only guards other input.
        if (CollectionUtils.isEmpty(attendConfigHisVersionDys)) {
            return new TimeSeqAvailableBo<>(Collections.emptyList());
        } else {
            List<AttendConfig> attendConfigHisVersionTimeBo = Lists.newArrayListWithExpectedSize(attendConfigHisVersionDys.size());
            for (DynamicObject configDy : attendConfigHisVersionDys) {
                TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(configDy);
                // Each config version keeps its shift-condition tag, its plugin string and its own
                // effective-period info.
                AttendConfig config = AttendConfig.create()
                        .setShiftConditionJsonTag(configDy.getString("shiftconditionjson_tag"))
                        .setCustomPlugin(configDy.getString("customplugin"))
                        .setTimeSeqInfo(timeSeqEntity).build();
                attendConfigHisVersionTimeBo.add(config);
            }
            return new TimeSeqAvailableBo<>(attendConfigHisVersionTimeBo);
        }
    }

    /**
     * 转换考勤自定义时长历史版本
     *
     * @param cusDurationHisVersionDys 考勤时长历史版本
     * @return 考勤时长可用履行版本对象
     */
    private TimeSeqAvailableBo<AttCustomDuration> customDurationHisVersionDys2TimeBo(List<DynamicObject> cusDurationHisVersionDys) {
        // There is no empty check, but the only caller passes groupingBy groups, which always hold
        // at least one version.
        List<AttCustomDuration> cusDurationHisVersionTimeBos = Lists.newArrayListWithExpectedSize(cusDurationHisVersionDys.size());
        for (DynamicObject cusDurationHisVersionDy : cusDurationHisVersionDys) {
            TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(cusDurationHisVersionDy);
            // Each duration entry row becomes a pair of item id and calculation method string.
            List<Tuple<Long, String>> durationEntryList = cusDurationHisVersionDy.getDynamicObjectCollection("attcustimeattentity")
                    .stream().map(dy -> Tuple.create(dy.getLong("attitemcus.id"), dy.getString("calcmethod")))
                    .collect(Collectors.toList());
            // Each condition row becomes a pair of the existatt id and the nocountatt id.
            List<Tuple<Long, Long>> condEntryList = cusDurationHisVersionDy.getDynamicObjectCollection("condentity")
                    .stream().map(dy -> Tuple.create(dy.getLong("existatt.id"), dy.getLong("nocountatt.id")))
                    .collect(Collectors.toList());
            // The duration's own attendance item is carried as both number and id.
            String attItemNumber = cusDurationHisVersionDy.getString("attitem.number");
            Long attItemId = cusDurationHisVersionDy.getLong("attitem.id");
            cusDurationHisVersionTimeBos.add(AttCustomDuration.create()
                    .setTimeSeqInfo(timeSeqEntity)
                    .setDurationEntryList(durationEntryList)
                    .setCondEntryList(condEntryList)
                    .setAttItemNumber(attItemNumber)
                    .setAttItemBid(attItemId)
                    .build());
        }
        return new TimeSeqAvailableBo<>(cusDurationHisVersionTimeBos);
    }

    /**
     * 查询考勤方案及其关联的考勤规则等动态对象数据
     *
     * @param fileEntryIds   考勤方案boId集合
     * @param startDate      统计范围开始日期
     * @param endDate        统计范围截止日期
     * @return 考勤方案boId与其履行版本的Map
     */
    public Map<Long, TimeSeqBo<AttPlan>> buildPlan(Set<Long> fileEntryIds, LocalDate startDate, LocalDate endDate) {
        // queryPlanDataPrepare reads the plan versions, but only its plan array is used here; the
        // rule side is built again below through buildRule.
        DataPrepare dataQuery = queryPlanDataPrepare(fileEntryIds, startDate, endDate);
        Set<Long> ruleBoId = Sets.newHashSetWithExpectedSize(dataQuery.getAttPlanDys().length);
        for (DynamicObject attPlan : dataQuery.getAttPlanDys()) {
            // The rule boids come from the plan versions, and the Set merges plans that share a
            // rule.
            ruleBoId.add(HistoryEntityUtils.getDynamicObjectFieldId(attPlan, "attdencerule"));
        }
        // buildRule runs its own queries for these boids over the same date range.
        Map<Long, TimeSeqBo<AttRule>> attRuleTimeBoMap = buildRule(ruleBoId, startDate, endDate);
        // The plans are linked to rules by boid through attRuleTimeBoMap.
        return getAttPlanTimeBoMap(dataQuery.getAttPlanDys(), attRuleTimeBoMap);
    }

    /**
     * 获取当前的考勤规则信息
     *
     * @param fileEntryIds 考勤规则boId
     * @param startDate      统计范围开始日期
     * @param endDate        统计范围截止日期
     * @return 考勤规则boId与其履行版本的Map
     */
    public Map<Long, TimeSeqBo<AttRule>> buildRule(Set<Long> fileEntryIds, LocalDate startDate, LocalDate endDate) {
        // Durations and configs are converted first because the calculation and rule steps only
        // look them up in these maps.
        DataPrepare dataQuery = queryRuleDataPrepare(fileEntryIds, startDate, endDate);
        Map<Long, TimeSeqBo<AttCustomDuration>> attCustomDurationTimeBoMap = getAttCustomDurationTimeBoMap(dataQuery.getAttCustomDurations());
        Map<Long, TimeSeqBo<AttendConfig>> attConfigTimeBoMap = getAttendConfigTimeBoMap(dataQuery.getAttendConfigDys());
        // The result is keyed by rule version id, which is what getAttRuleTimeBoMap expects.
        Map<Long, List<AttRuleCal>> ruleVidAndRuleCalHis = getRuleVidAndAttRuleCalMap(dataQuery.getRulePkIdAndRuleCalDy(),
                attCustomDurationTimeBoMap, attConfigTimeBoMap);
        // The config map is passed again because each rule version also carries its own config
        // TimeSeqBo.
        return getAttRuleTimeBoMap(dataQuery.getAttRuleDys(), ruleVidAndRuleCalHis, attConfigTimeBoMap);
    }

    private DataPrepare queryPlanDataPrepare(Set<Long> fileEntryIds, LocalDate startDate, LocalDate endDate) {
        // Plan versions found in the range decide which rule boids the following rule queries use.
        DynamicObject[] attPlanDys = queryAttendancePlanHisVersions(fileEntryIds, startDate, endDate);
        Set<Long> attRuleBoIds = getAttRuleBoIdSetByAttPlan(attPlanDys);
        DataPrepare dataPrepare = queryRuleDataPrepare(attRuleBoIds, startDate, endDate);
        // This is the only place that sets attPlanDys; from queryRuleDataPrepare alone it stays
        // null.
        dataPrepare.setAttPlanDys(attPlanDys);
        return dataPrepare;
    }

    private DataPrepare queryRuleDataPrepare(Set<Long> fileEntryIds, LocalDate startDate, LocalDate endDate) {
        // 考勤规则历史版本
        DynamicObject[] attRuleDys = queryAttendanceRuleHisVersions(fileEntryIds, startDate, endDate);
        // 考勤规则id、考勤规则计算
        Map<Long, List<DynamicObject>> rulePkIdAndRuleCalDy = queryRuleVidAndRuleCal(attRuleDys);
        // All entry rows of all rule versions are flattened into one list so the duration boids
        // can be gathered in a single pass.
        List<DynamicObject> ruleCalDys = new ArrayList<>(10);
        for (List<DynamicObject> value : rulePkIdAndRuleCalDy.values()) {
            ruleCalDys.addAll(value);
        }
        // 考勤分班查询
        Set<Long> attendConfigBoIdSet = getAttendConfigDysBoId(Arrays.asList(attRuleDys));
        // Config versions are queried with the same date range as the rules that refer to them.
        DynamicObject[] attendConfigDys = queryAttendConfigHisVersions(attendConfigBoIdSet, startDate, endDate);
        // 考勤自定义时长查询
        Set<Long> attCusBoIds = getAttCusBoIdSetByAttPlan(ruleCalDys);
        // With no duration ids the query still runs, using filters built from an empty set.
        DynamicObject[] attCustomDurations = queryCustomDurationHisVersions(attCusBoIds, startDate, endDate);

        // The holder only carries query results between the query and conversion steps and is not
        // kept after buildPlan or buildRule returns.
        DataPrepare dataPrepare = new DataPrepare();
        dataPrepare.setAttRuleDys(attRuleDys);
        dataPrepare.setRulePkIdAndRuleCalDy(rulePkIdAndRuleCalDy);
        dataPrepare.setAttendConfigDys(attendConfigDys);
        dataPrepare.setAttCustomDurations(attCustomDurations);
        return dataPrepare;
    }

    /**
     * 构造引擎需准备当前数据
     */
    private static class DataPrepare {
        /**
         * 考勤方案
         */
        private DynamicObject[] attPlanDys;
        /**
         * 考勤规则
         */
        private DynamicObject[] attRuleDys;
        /**
         * 考勤规则计算按规则分组
         */
        private Map<Long, List<DynamicObject>> rulePkIdAndRuleCalDy;

        /**
         * 考勤分班
         */
        private DynamicObject[] attendConfigDys;

        /**
         * 考勤自定义时长
         */
        private DynamicObject[] attCustomDurations;

        /**
         * Null unless the holder came from queryPlanDataPrepare.
         */
        public DynamicObject[] getAttPlanDys() {
            return attPlanDys;
        }

        public void setAttPlanDys(DynamicObject[] attPlanDys) {
            this.attPlanDys = attPlanDys;
        }

        public DynamicObject[] getAttRuleDys() {
            return attRuleDys;
        }

        public void setAttRuleDys(DynamicObject[] attRuleDys) {
            this.attRuleDys = attRuleDys;
        }

        public Map<Long, List<DynamicObject>> getRulePkIdAndRuleCalDy() {
            return rulePkIdAndRuleCalDy;
        }

        public void setRulePkIdAndRuleCalDy(Map<Long, List<DynamicObject>> rulePkIdAndRuleCalDy) {
            this.rulePkIdAndRuleCalDy = rulePkIdAndRuleCalDy;
        }

        public DynamicObject[] getAttendConfigDys() {
            return attendConfigDys;
        }

        public void setAttendConfigDys(DynamicObject[] attendConfigDys) {
            this.attendConfigDys = attendConfigDys;
        }

        public DynamicObject[] getAttCustomDurations() {
            return attCustomDurations;
        }

        public void setAttCustomDurations(DynamicObject[] attCustomDurations) {
            this.attCustomDurations = attCustomDurations;
        }

    }

    /**
     * Private so that INS stays the only instance.
     */
    private AttPlanInitService(){

    }
}
