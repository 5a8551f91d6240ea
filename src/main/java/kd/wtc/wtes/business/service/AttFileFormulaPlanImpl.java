/*
 * Builds formula-calculation plan time sequences in three linked layers: plan versions, the
 * formula rules they reference, and the formula configs that each rule entry points to.
 * getAttFilePlanSeq fetches plans and collects their rule ids, then calls getFormulaRuleSeq. That
 * method gathers config ids, builds config sequences in assembleConfigSeqBoMap, and attaches them
 * to rules in assembleRuleTimeSeqBoMap. Finally, assemblePlanTimeSeqBoMap attaches the rule
 * sequences to the plans. Every layer groups history rows by boid and wraps each id's list with
 * TimeSeqBo.ofMultiTimeSeq, so each map goes from a business id to all of its versions in the
 * request's date range.
 */
package kd.wtc.wtes.business.service;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.common.util.WTCGrayscaleUtils;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.rlfm.FormulaConfigPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaPlanPackage;
import kd.wtc.wtes.business.model.rlfm.FormulaRulePackage;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * <p>考勤对象中的公式计算方案（结构化）</p>
 */
public class AttFileFormulaPlanImpl implements IAttFilePlan {


    @Override
    public Map<Long, TimeSeqBo<FormulaPlanPackage>> getAttFilePlanSeq(Set<Long> planSetIds, InitParam initRequest) {
        // Ids of zero or below are dropped before any query. For example, {0, 12, -1} becomes
        // [12], and a set with no positive id returns an immutable empty map without touching the
        // database.
        List<Long> planIds = planSetIds.stream().filter(planId -> planId > 0L).collect(Collectors.toList());
        if (planIds.isEmpty()) {
            return Collections.emptyMap();
        }
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();
        // Plan versions are fetched for the request's start and end dates. Only versions whose
        // formularule reference is set contribute a rule id, so a plan without a rule adds nothing
        // to the rule query.
        DynamicObject[] plans = InitHelper.getHisDyArr("wtp_formulaplan", new HashSet<>(planIds), startDate, endDate);
        //取引用了公式规则的方案
        Set<Long> ruleIds = Arrays.stream(plans).filter(plan -> null != plan.getDynamicObject("formularule")).map(plan -> plan.getLong("formularule.id")).collect(Collectors.toSet());
        //组装规则信息
        Map<Long, TimeSeqBo<FormulaRulePackage>> ruleMap = getFormulaRuleSeq(ruleIds, initRequest);
        //把规则挂在方案下
        return assemblePlanTimeSeqBoMap(plans, ruleMap);
    }

    /**
     * 获取公式计算配置时序
     *
     * @param startDate 起始日期
     * @param endDate   结束日期
     * @param configIds 公式计算配置ids
     * @return 公式计算配置时序集合
     */
    private Map<Long, TimeSeqBo<FormulaConfigPackage>> assembleConfigSeqBoMap(LocalDate startDate, LocalDate endDate,
                                                                              Set<Long> configIds) {
        // 历史版本中公式计算配置
        DynamicObject[] configs = InitHelper.getHisDyArr("wtp_formulaset", configIds, startDate, endDate);
        // 公式计算配置时序集合
        Map<Long, TimeSeqBo<FormulaConfigPackage>> configMap = new HashMap<>(16);
        // 根据boId（配置id）分组
        Arrays.stream(configs).collect(Collectors.groupingBy(entity -> entity.getLong("boid")))
                .forEach((boid, list) -> {
                    // 组装公式配置时序对象
                    List<FormulaConfigPackage> packages = list.stream().map(pack -> {
                        // 组装时序信息
                        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(pack);
                        // 组装公式配置
                        return new FormulaConfigPackage(timeSeqEntity);
                    }).collect(Collectors.toList());
                    // 组装公式配置时序
                    configMap.put(boid, TimeSeqBo.ofMultiTimeSeq(packages));
                });
        // A config id with no history rows in the window gets no entry here. The rule assembly
        // then falls back to TimeSeqBo.empty() for it through getOrDefault.
        return configMap;
    }

    /**
     * 把公式配置挂在规则下面
     *
     * @param rules     公式规则
     * @param configMap 公式计算配置时序
     * @return 组装公式规则
     */
    private Map<Long, TimeSeqBo<FormulaRulePackage>> assembleRuleTimeSeqBoMap(DynamicObject[] rules,
                                                                              Map<Long, TimeSeqBo<FormulaConfigPackage>> configMap) {
        //是否开启公式计算灰度
        boolean isFormulaOpen = WTCGrayscaleUtils.isFormulaOpen();
        // 公式规则时序
        Map<Long, TimeSeqBo<FormulaRulePackage>> ruleMap = new HashMap<>(16);
        // 根据boId（公式规则id）分组
        Arrays.stream(rules).collect(Collectors.groupingBy(entity -> entity.getLong("boid"))).forEach((boid, list) -> {
            // 组装公式规则时序对象
            List<FormulaRulePackage> packages = list.stream().map(pack -> {
                // 组装公式规则时序信息
                TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(pack);
                // 组装公式规则对象
                FormulaRulePackage rulePackage = new FormulaRulePackage(timeSeqEntity);
                //规则分录
                DynamicObjectCollection entities = pack.getDynamicObjectCollection("entryentity");
                //公式配置多版本
                List<TimeSeqBo<FormulaConfigPackage>> configSeqs = entities.stream().map(entity -> {
                    //一个规则分录可能对应多个版本的时序信息 需要复制
                    List<FormulaConfigPackage> copyConfPacks = new ArrayList<>(10);
                    //分录对应的配置实际时序数据bo
                    TimeSeqBo<FormulaConfigPackage> configPackages = configMap.getOrDefault(entity.getLong("formulaconfig.id"), TimeSeqBo.empty());
                    //有配置时序数据
                    if (!configPackages.isEmpty()) {
                        // Each rule entry gets fresh FormulaConfigPackage objects built from the
                        // source versions' time-sequence info. The same config can be referenced
                        // by several entries with different exec orders and accumulation steps,
                        // and setting these values on the packages held in configMap would let one
                        // entry overwrite another. For example, two entries pointing to config 5
                        // with execorder 1 and 2 each keep their own order.
                        List<FormulaConfigPackage> sourceConfPacks = configPackages.getVersions();
                        //循环重新赋值多条时序数据放进去，避免影响其他分录
                        for (FormulaConfigPackage sourcePack : sourceConfPacks) {
                            FormulaConfigPackage copyPack = new FormulaConfigPackage(sourcePack.getTimeSeqInfo());
                            copyConfPacks.add(copyPack);
                        }
                        //封装多版本时序数据
                        copyConfPacks.forEach(version -> {
                            // The accumulation-step id is set only when
                            // WTCGrayscaleUtils.isFormulaOpen() returned true. That flag is read
                            // once at the start of this method and applies to every rule and entry
                            // in the call.
                            if (isFormulaOpen) {
                                //累计步骤
                                version.setAccStepId(entity.getLong("accstep.id"));
                            }
                            // The exec order is copied onto every version of this entry, whatever
                            // the flag says.
                            version.setExecOrder(entity.getInt("execorder"));
                        });
                    }
                    // When the config has no versions in the window, this still builds a sequence
                    // from the empty copy list. As a result, configs holds exactly one element per
                    // rule entry, in entry order.
                    return TimeSeqBo.ofMultiTimeSeq(copyConfPacks);
                }).collect(Collectors.toList());
                //按多版本
                rulePackage.setConfigs(configSeqs);

                //科目方案加载到内存
                rulePackage.setAccountPlanId(pack.getLong("accountplan.id"));
                // Each rule version carries its own accountplan id, so the account plan can differ
                // between versions of the same rule.
                return rulePackage;
            }).collect(Collectors.toList());
            // 组装公式规则时序
            ruleMap.put(boid, TimeSeqBo.ofMultiTimeSeq(packages));
        });
        // The result is keyed by rule boid, which matches the formularule ids that plan versions
        // use for lookup.
        return ruleMap;
    }

    /**
     * 组装公式计算方案时序数据
     *
     * @param plans   公式计算方案
     * @param ruleMap 公式计算规则及配置
     * @return 公式计算方案
     */
    private Map<Long, TimeSeqBo<FormulaPlanPackage>> assemblePlanTimeSeqBoMap(DynamicObject[] plans,
                                                                              Map<Long, TimeSeqBo<FormulaRulePackage>> ruleMap) {
        // 公式计算方案时序集合
        Map<Long, TimeSeqBo<FormulaPlanPackage>> result = new HashMap<>(16);
        // 根据boId（方案id）分组
        Arrays.stream(plans).collect(Collectors.groupingBy(config -> config.getLong("boid")))
                .forEach((boid, list) -> {
                    // 组装公式计算方案时序对象
                    List<FormulaPlanPackage> packages = list.stream().map(pack -> {
                        // 组装时序信息
                        TimeSeqInfoImpl timeSeqEntity = TimeSeqEntityGenerateUtils.getTimeSeqEntity(pack);
                        // 组装公式计算方案
                        FormulaPlanPackage planPackage = new FormulaPlanPackage(timeSeqEntity);
                        //设置规则的方式
                        String setRuleWay = pack.getString("setruleway");
                        // The setruleway value is stored on the plan version unchanged. The value
                        // "2" also stops a rule from being attached below.
                        planPackage.setSetRuleWay(setRuleWay);
                        // 处理公式规则（设置规则的方式为2时不挂规则）
                        DynamicObject rule = pack.getDynamicObject("formularule");
                        // A rule is attached only when the version references one and setruleway
                        // is not "2". For example, a version with a rule and way "1" gets the
                        // rule's sequence, while way "2" leaves the rule unset even though
                        // formularule is filled.
                        if (null != rule  && !HRStringUtils.equals("2",setRuleWay)) {
                            long ruleId = (Long) rule.getPkValue();
                            // If the rule had no history rows in the window, ruleMap.get returns
                            // null, and the plan version is given a null rule.
                            planPackage.setRule(ruleMap.get(ruleId));
                        }
                        return planPackage;
                    }).collect(Collectors.toList());
                    // 组装公式计算方案时序
                    result.put(boid, TimeSeqBo.ofMultiTimeSeq(packages));
                });
        // The result is keyed by plan boid. Positive ids that had no plan history row in the
        // window are absent from it.
        return result;
    }

    /**
     * 获取公式计算规则时序
     *
     * @param ruleIds 规则ids
     * @param initRequest 初始化上下文
     * @return 公式计算规则时序
     */
    public Map<Long, TimeSeqBo<FormulaRulePackage>> getFormulaRuleSeq(Set<Long> ruleIds, InitParam initRequest) {
        // 历史版本中公式计算规则
        DynamicObject[] rules = InitHelper.getHisDyArr("wtp_formularule", ruleIds, initRequest.getStartDate(),
                initRequest.getEndDate());
        // 公式计算配置ids
        Set<Long> configIds = new HashSet<>(16);
        // Gathers config ids from every entry of every rule version, skipping entries whose
        // formulaconfig is empty. All configs for the batch are then fetched in a single history
        // query.
        for (DynamicObject rule : rules) {
            DynamicObjectCollection configs = rule.getDynamicObjectCollection("entryentity");
            for (DynamicObject config : configs) {
                DynamicObject formulaConfig;
                // 存在计算配置id
                if ((formulaConfig = config.getDynamicObject("formulaconfig")) != null) {
                    // The set removes duplicates, so a config referenced by several entries or
                    // rule versions is loaded once.
                    configIds.add((Long) formulaConfig.getPkValue());
                }
            }
        }
        // 公式计算配置时序
        Map<Long, TimeSeqBo<FormulaConfigPackage>> configMap = assembleConfigSeqBoMap(initRequest.getStartDate(),
                initRequest.getEndDate(), configIds);
        //组装规则
        return assembleRuleTimeSeqBoMap(rules, configMap);
    }
}
