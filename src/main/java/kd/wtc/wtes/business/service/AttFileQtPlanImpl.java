/*
 * Loads the time-sequenced scheme, rule and sub-setting records for a set of attendance file
 * entries over a date range and assembles them into QTScheme objects, one version list per scheme.
 * getAttFilePlanSeq first calls buildQtContext, which queries the schemes, gathers their rule ids
 * and, through buildQtContextByRule, batch-loads every rule version and each kind of referenced
 * setting into maps on a QTContext. Only after that does buildQtPlans walk the schemes, and each
 * build method turns records into domain objects purely by looking up those maps. The QTContext is
 * the only state the methods share, and every lookup assumes the loading step has already run for
 * the same ids and dates.
 */
package kd.wtc.wtes.business.service;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.init.InitParam;
import kd.wtc.wtes.business.executor.common.InitHelper;
import kd.wtc.wtes.business.init.IAttFilePlan;
import kd.wtc.wtes.business.model.rlqt.QTCalRule;
import kd.wtc.wtes.business.model.rlqt.QTCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTContext;
import kd.wtc.wtes.business.model.rlqt.QTDepartCarryDown;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTInConvert;
import kd.wtc.wtes.business.model.rlqt.QTInConvertEntry;
import kd.wtc.wtes.business.model.rlqt.QTOverDraw;
import kd.wtc.wtes.business.model.rlqt.QTQualification;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.model.rlqt.QTScheme;
import kd.wtc.wtes.business.model.rlqt.QTTurnOverConvert;
import kd.wtc.wtes.business.model.rlqt.QTType;
import kd.wtc.wtes.business.model.rlqt.QTUseConfig;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTCarryDownTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConverTimeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertMethodEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTConvertTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTDateConfigTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTFloatUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTGenTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTOverDrawTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTRoundPriorityEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTTypeEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTUnitEnum;
import kd.wtc.wtes.business.model.rlqt.qtenum.QTVestDayEnum;

/**
 * description: 调休假规则适配器
 */
public class AttFileQtPlanImpl implements IAttFilePlan {

    private static final Log log = LogFactory.getLog(AttFileVaPlanImpl.class);
    /**
     * Field key of the type reference on rule entry rows; it is read both when collecting ids in
     * buildQtContextByRule and when building each QTCalRule, so the two places must stay in step.
     */
    private static final String QT_TYPE = "qttype";

    /**
     * 获取考勤档案中调休假计划
     * 1.获取有效的调休假方案
     * 2.策略一：获取对应方案关联的规则
     * 3.策略二：获取对应方案关联的规则引擎
     */
    @Override
    public Map<Long, TimeSeqAvailableBo<QTScheme>> getAttFilePlanSeq(Set<Long> fileEntryIds, InitParam initRequest) {
        // The context has to be filled first, because none of the build methods query storage;
        // they only read the maps the context already holds.
        QTContext context = buildQtContext(fileEntryIds, initRequest);
        Map<Long, TimeSeqAvailableBo<QTScheme>> qtPlans = buildQtPlans(context);
        log.debug("package QT plan susses\u3002\u3002\u3002\u3002");
        return qtPlans;
    }

    /**
     * Produces one TimeSeqAvailableBo per scheme boid, holding one QTScheme per history version.
     * For example, boid 100 with two versions, one whose srw is "2" and one pointing at rule 7,
     * gives a rule-engine scheme plus a scheme carrying the versions of rule 7.
     */
    private Map<Long, TimeSeqAvailableBo<QTScheme>> buildQtPlans(QTContext context) {
        Map<Long, List<DynamicObject>> planMap = context.getPlanMap();
        // planMap is set only when the scheme query returned rows, so null here means no scheme
        // falls in the range, and the caller gets an empty map.
        if (null == planMap) {
            return Collections.emptyMap();
        }
        Map<Long, TimeSeqAvailableBo<QTScheme>> qtSchemes = new HashMap<>(planMap.size());
        for (Map.Entry<Long, List<DynamicObject>> entry : planMap.entrySet()) {
            List<DynamicObject> planList = entry.getValue();
            if (planList.isEmpty()) {
                continue;
            }

            List<QTScheme> qtSchemesHis = new ArrayList<>(planList.size());
            for (DynamicObject plan : planList) {
                QTScheme qtScheme = new QTScheme(InitHelper.getTimeSeqEntity(plan));
                // 设定具体走策略
                if ("2".equals(plan.getString("srw"))) {
                    qtScheme.setRuleEngine(true);
                } else {
                    // May store null when the version has no rule reference or when no versions of
                    // that rule were loaded for the date range.
                    qtScheme.setQtRule(buildQtRule(plan, context));
                }
                qtSchemesHis.add(qtScheme);
            }
            // The key is the boid shared by all versions of a scheme, not the id of a single
            // version row.
            qtSchemes.put(
                    entry.getKey(),
                    new TimeSeqAvailableBo<>(qtSchemesHis));
        }
        return qtSchemes;
    }

    /**
     * Returns null when the scheme version has no rule reference; otherwise it resolves the rule
     * by its id through the versions already held in the context.
     */
    private TimeSeqAvailableBo<QTRule> buildQtRule(DynamicObject plan, QTContext context) {
        DynamicObject ruleDy = plan.getDynamicObject("rule");
        if (ruleDy == null) {
            return null;
        }
        return buildQtRuleByRuleId(ruleDy.getLong("id"), context);

    }

    /**
     * Public so that a caller that has filled a QTContext with buildQtContextByRule can build a
     * rule on its own. It returns null when the context holds no versions for ruleId. Otherwise it
     * turns each version into a QTRule whose entry rows each become a QTCalRule, wiring every
     * sub-setting through the matching build method.
     */
    public TimeSeqAvailableBo<QTRule> buildQtRuleByRuleId(long ruleId, QTContext context) {
        List<DynamicObject> ruleLists = context.getRuleHisListMap().get(ruleId);
        if (ruleLists == null || ruleLists.isEmpty()) {
            return null;
        }
        List<QTRule> rules = new ArrayList<>(ruleLists.size());
        for (DynamicObject ruleDy : ruleLists) {
            QTRule rule = new QTRule(InitHelper.getTimeSeqEntity(ruleDy));
            DynamicObjectCollection ruleEntryCollection = ruleDy.getDynamicObjectCollection(
                    "entryentity");
            // A version without entry rows is still added, just with no calculation rules, so the
            // list keeps one QTRule for each loaded version.
            if (ruleEntryCollection == null || ruleEntryCollection.isEmpty()) {
                log.debug("why qtRuleEntry is empty? qtRuleId is {}", rule.getId());
                rules.add(rule);
                continue;
            }

            List<QTCalRule> calRules = new ArrayList<>(ruleEntryCollection.size());
            for (DynamicObject ruleEntryRow : ruleEntryCollection) {
                QTCalRule calRule = new QTCalRule();
                DynamicObject target;
                // The type is set only when the row references one; even then buildQtType returns
                // null if the type was not loaded.
                target = ruleEntryRow.getDynamicObject(QT_TYPE);
                if (target != null) {
                    calRule.setQtType(buildQtType(target.getLong("id"), context));
                }

                target = ruleEntryRow.getDynamicObject("qtgenconfig");
                // Each builder returns null for a missing reference, so an unset part of a row
                // shows up as null on the QTCalRule rather than as an error.
                calRule.setGenConfig(buildQtGenConfig(target, context));
                // All four qualification references on a row (gen, use, overdraw, carry) resolve
                // from the same limitConditions map, filled from every one of these fields during
                // loading.
                calRule.setGenQualification(
                        buildQTQualification(
                                ruleEntryRow.getDynamicObject("genqc"),
                                context));
                calRule.setUseConfig(buildQtUseConfig(ruleEntryRow.getDynamicObject("qtuseconfig"), context));
                calRule.setUseQualification(
                        buildQTQualification(
                                ruleEntryRow.getDynamicObject("useqc"),
                                context));

                calRule.setOverDraw(buildOverDraw(ruleEntryRow.getDynamicObject("qtoverdraw"), context));
                calRule.setOverQualification(
                        buildQTQualification(
                                ruleEntryRow.getDynamicObject("overqc"),
                                context));

                calRule.setCarryDown(buildCarryDown(ruleEntryRow.getDynamicObject("qtcarrydown"), context));
                calRule.setCarryQualification(
                        buildQTQualification(
                                ruleEntryRow.getDynamicObject("carryqc"),
                                context));

                // Unlike the other parts, the two conversions are single records rather than
                // version lists, because their tables are loaded by id without a date range.
                calRule.setInconVersion(buildQTInConvert(ruleEntryRow.getDynamicObject("inconvert"), context));
                calRule.setTurnOverConversion(buildTurnOverConversion(ruleEntryRow.getDynamicObject("toconvert"), context));

                calRules.add(calRule);
            }
            rule.setQtRules(calRules);
            rules.add(rule);

        }

        return new TimeSeqAvailableBo<>(rules);
    }

    /**
     * 构造换休年配置
     *
     * @param toConvert
     * @param context
     * @return
     */
    private QTTurnOverConvert buildTurnOverConversion(DynamicObject toConvert, QTContext context) {
        // Returns null when the row has no reference or when the record was not loaded; otherwise
        // it copies method, date, factor and settlement item from that record.
        if (toConvert == null) {
            return null;
        }
        // This map is grouped by id, so each list holds the one record with that id and get(0)
        // below picks it.
        Map<Long, List<DynamicObject>> toConcertMap = context.getToConvert();
        List<DynamicObject> toConvertDys = toConcertMap.get(toConvert.getLong("id"));
        if (toConvertDys == null || toConvertDys.isEmpty()) {
            return null;
        }

        DynamicObject toConvertDy = toConvertDys.get(0);

        QTTurnOverConvert overConversion = new QTTurnOverConvert(toConvertDy.getLong("id"),
                toConvertDy.getString("number"));

        // The stored code is mapped through the enum's getByType; what an unknown or empty code
        // yields depends on that method.
        overConversion.setConvertMethod(
                QTConvertMethodEnum.getByType(toConvertDy.getString("conversionmethod")));
        overConversion.setConvertDate(toConvertDy.getDate("convertdate"));
        overConversion.setSafActor(toConvertDy.getBigDecimal("conversionfator"));

        DynamicObject attItem = toConvertDy.getDynamicObject("settlementitem");
        if (attItem != null) {
            // Only the id of the settlement item is kept; the item itself is not loaded here.
            overConversion.setSettlementItem(attItem.getLong("id"));
        }

        return overConversion;

    }

    /**
     * 构造调休额转换
     *
     * @param inConvert
     * @param context
     * @return
     */
    private QTInConvert buildQTInConvert(DynamicObject inConvert, QTContext context) {
        // Same lookup pattern as the turn-over conversion: null for no reference or an unloaded
        // record, otherwise the single record for that id is turned into a QTInConvert with its
        // entry rows.
        if (inConvert == null) {
            return null;
        }
        Map<Long, List<DynamicObject>> inConvertMap = context.getInConvert();
        List<DynamicObject> inConvertDys = inConvertMap.get(inConvert.getLong("id"));
        if (inConvertDys == null || inConvertDys.isEmpty()) {
            return null;
        }
        // Records here were loaded by id, so there is exactly one per key and the first is the one
        // wanted.
        DynamicObject inConvertDy = inConvertDys.get(0);
        QTInConvert qtInConvert = new QTInConvert(inConvertDy.getLong("id"),
                inConvertDy.getString("number"));
        qtInConvert.setConvertMethod(
                QTConvertMethodEnum.getByType(inConvertDy.getString("convermethod")));

        qtInConvert.setConvertType(
                QTConvertTypeEnum.getByType(inConvertDy.getString("convertype")));

        qtInConvert.setConvertFactor(inConvertDy.getBigDecimal("converfator"));
        qtInConvert.setInConvertEntries(
                buildQTInConvertEntry(inConvertDy.getDynamicObjectCollection("qtinconverentry")));

        return qtInConvert;
    }

    /**
     * Returns an immutable empty list for a null or empty collection, so callers never get null
     * back.
     */
    private List<QTInConvertEntry> buildQTInConvertEntry(
            DynamicObjectCollection qtInConvertEntry) {

        if (qtInConvertEntry == null || qtInConvertEntry.isEmpty()) {
            return Collections.emptyList();
        }

        List<QTInConvertEntry> qtInConvertEntries = new ArrayList<>(qtInConvertEntry.size());
        for (DynamicObject row : qtInConvertEntry) {
            QTInConvertEntry entry = new QTInConvertEntry();
            // Begin and end times are copied as the stored strings; no parsing or ordering check
            // happens here.
            entry.setStartDate(row.getString("begintime"));
            entry.setEndDate(row.getString("endtime"));
            entry.setProportion(row.getBigDecimal("proportion"));
            qtInConvertEntries.add(entry);
        }

        return qtInConvertEntries;
    }

    /**
     * 构造结转配置
     *
     * @param qtCarryDown
     * @param context
     * @return
     */
    private TimeSeqAvailableBo<QTCarryDown> buildCarryDown(DynamicObject qtCarryDown,
                                                           QTContext context) {
        // Builds one QTCarryDown per loaded version of the referenced carry-down setting, or
        // returns null if there is no reference or no version in the range.
        if (qtCarryDown == null) {
            return null;
        }
        List<DynamicObject> qtCarryDownDys = context.getQtCarryDownConfigs()
                .get(qtCarryDown.getLong("id"));
        if (qtCarryDownDys == null || qtCarryDownDys.isEmpty()) {
            return null;
        }

        List<QTCarryDown> qtCarryDowns = new ArrayList<>(qtCarryDownDys.size());
        for (DynamicObject qtCarryDownDy : qtCarryDownDys) {
            QTCarryDown carryDown = new QTCarryDown(InitHelper.getTimeSeqEntity(qtCarryDownDy));
            //结转方式
            carryDown.setCarryDownMethod(
                    QTCarryDownTypeEnum.getByType(qtCarryDownDy.getString("cdmode")));

            // Note that pastduration feeds the pass-duration item while cdpastduration further
            // down feeds the carry-down item; swapping the keys would silently mix the two.
            DynamicObject passDuration = qtCarryDownDy.getDynamicObject("pastduration");
            if (passDuration != null) {
                carryDown.setPassDurationAttItem(passDuration.getLong("id"));
            }
            carryDown.setCarryStartDate(
                    QTDateConfigTypeEnum.getByType(qtCarryDownDy.getString("cdstartdate")));
            // Start and end each use three fields: a boolean flag, an integer amount and a unit
            // code, read from matching keys such as cdsdelay, cdsdelayvalue and cdsdelayunit.
            carryDown.setStartDelay(qtCarryDownDy.getBoolean("cdsdelay"));
            carryDown.setsDelay(qtCarryDownDy.getInt("cdsdelayvalue"));
            carryDown.setStartFloatUnit(
                    QTFloatUnitEnum.getByType(qtCarryDownDy.getString("cdsdelayunit")));

            carryDown.setCarryEndDate(
                    QTDateConfigTypeEnum.getByType(qtCarryDownDy.getString("cdenddate")));
            carryDown.setEndDelay(qtCarryDownDy.getBoolean("cdedelay"));
            carryDown.seteDelay(qtCarryDownDy.getInt("cdedelayvalue"));
            carryDown.setEndFloatUnit(
                    QTFloatUnitEnum.getByType(qtCarryDownDy.getString("cdedelayunit")));

            carryDown.setCarryType(
                    QTOverDrawTypeEnum.getByType(qtCarryDownDy.getString("cdtype")));
            // Both the fixed value and the percentage are copied whatever cdtype says; choosing
            // between them is left to whoever reads carryType.
            carryDown.setFixValue(qtCarryDownDy.getBigDecimal("cdvalue"));
            carryDown.setPercentValue(qtCarryDownDy.getBigDecimal("cdpercent"));
            carryDown.setVDDelay(qtCarryDownDy.getBoolean("cdvdelay"));
            carryDown.setVestDay(
                    QTVestDayEnum.getByType(qtCarryDownDy.getString("cdvestday")));
            carryDown.setVestDayDelay(
                    qtCarryDownDy.getInt("cdvdelayvalue"));
            carryDown.setVestDayFloatUnit(
                    QTFloatUnitEnum.getByType(qtCarryDownDy.getString("cdvdelayunit")));
            // Departure settings live on the same version record, so each version gets its own
            // departure object.
            carryDown.setDepartCarryDown(buildQTDepartCarryDown(qtCarryDownDy));
            carryDown.setOffsetMethod(qtCarryDownDy.getString("offsetmode"));
            carryDown.setOffsetSeq(qtCarryDownDy.getString("offsetseq"));
            //结转时长项目
            DynamicObject cdDurationAttItem = qtCarryDownDy.getDynamicObject("cdduration");
            if (cdDurationAttItem != null) {
                carryDown.setCdDuration(cdDurationAttItem.getLong("id"));
            }
            //预留百分比
            carryDown.setCdPastPercent(qtCarryDownDy.getBigDecimal("cdpastpercent"));
            //超过结转时限废除时长关联
            DynamicObject cdPassDuration = qtCarryDownDy.getDynamicObject("cdpastduration");
            if (cdPassDuration != null) {
                carryDown.setCarryDownAttItem(cdPassDuration.getLong("id"));
            }
            //结算关联
            DynamicObject slmentAttItem = qtCarryDownDy.getDynamicObject("slmentattitem");
            if (slmentAttItem != null) {
                carryDown.setSlmentAttItem(slmentAttItem.getLong("id"));
            }
            qtCarryDowns.add(carryDown);
        }

        return new TimeSeqAvailableBo<QTCarryDown>(qtCarryDowns);
    }

    /**
     * Always returns a new object, even when none of the departure fields are set; a missing
     * departduration reference simply leaves its item unset.
     */
    private QTDepartCarryDown buildQTDepartCarryDown(DynamicObject qtCarryDownDy) {
        QTDepartCarryDown qtDepartCarryDown = new QTDepartCarryDown();
        //离职结转废除时长
        DynamicObject departDurationAttItem = qtCarryDownDy.getDynamicObject("departduration");
        if (departDurationAttItem != null) {
            qtDepartCarryDown.setDepartAttItem(departDurationAttItem.getLong("id"));
        }
        qtDepartCarryDown.setDepartCDDelay(qtCarryDownDy.getInt("dpvdelayvalue"));
        qtDepartCarryDown.setDPDelay(qtCarryDownDy.getBoolean("dpvdelay"));
        // The vest-day method is kept as the raw stored string, unlike the main carry-down vest
        // day, which is mapped to QTVestDayEnum.
        qtDepartCarryDown.setVestDayMethod(qtCarryDownDy.getString("dpvestday"));
        qtDepartCarryDown.setVestDayFloatUnit(QTFloatUnitEnum.getByType(qtCarryDownDy.getString("dpvdelayunit")));

        return qtDepartCarryDown;
    }

    /**
     * 透支配置
     *
     * @param qtOverDraw
     * @param context
     * @return
     */
    private TimeSeqAvailableBo<QTOverDraw> buildOverDraw(DynamicObject qtOverDraw,
                                                         QTContext context) {
        // Builds one QTOverDraw per loaded version of the referenced overdraw setting, returning
        // null when there is no reference or no loaded version.
        if (qtOverDraw == null) {
            return null;
        }
        List<DynamicObject> qtOverDrawDys = context.getQtOverConfigs().get(qtOverDraw.getLong("id"));
        if (qtOverDrawDys == null || qtOverDrawDys.isEmpty()) {
            return null;
        }

        List<QTOverDraw> qtOverDraws = new ArrayList<>(qtOverDrawDys.size());
        for (DynamicObject qtOverDrawDy : qtOverDrawDys) {
            QTOverDraw overDraw = new QTOverDraw(InitHelper.getTimeSeqEntity(qtOverDrawDy));
            overDraw.setOverDrawType(
                    QTOverDrawTypeEnum.getByType(qtOverDrawDy.getString("overdrawtype")));
            overDraw.setFixValue(qtOverDrawDy.getBigDecimal("value"));
            overDraw.setPercentValue(qtOverDrawDy.getBigDecimal("percent"));

            // Each attendance-item style reference is optional and stored only as its id; a
            // missing one leaves the matching field unset.
            DynamicObject roundRule = qtOverDrawDy.getDynamicObject("roundrule");
            if (roundRule != null) {
                overDraw.setRoundRule(roundRule.getLong("id"));
            }
            DynamicObject oriAttItem = qtOverDrawDy.getDynamicObject("rawodvalue");
            if (oriAttItem != null) {
                overDraw.setOriOverAttItem(oriAttItem.getLong("id"));
            }

            //设置透支时长关联考勤项目
            DynamicObject odvalue = qtOverDrawDy.getDynamicObject("odvalue");
            if (odvalue != null) {
                overDraw.setOverTimeAttItem(odvalue.getLong("id"));
            }

            //可透支调休额时长合计
            DynamicObject canodvalue = qtOverDrawDy.getDynamicObject("canodvalue");
            if (canodvalue != null) {
                overDraw.setCanOdValue(canodvalue.getLong("id"));
            }
            qtOverDraws.add(overDraw);
        }

        return new TimeSeqAvailableBo<QTOverDraw>(qtOverDraws);
    }

    /**
     * 构造调休额使用配置
     *
     * @param useConfig
     * @param context
     * @return
     */
    private TimeSeqAvailableBo<QTUseConfig> buildQtUseConfig(DynamicObject useConfig,
                                                             QTContext context) {
        // Builds one QTUseConfig per loaded version of the referenced use setting, or null if
        // there is no reference or no version in the range.
        if (useConfig == null) {
            return null;
        }
        long useConfigId = useConfig.getLong("id");
        List<DynamicObject> useConfigDys = context.getQtUseConfigs().get(useConfigId);
        if (useConfigDys == null || useConfigDys.isEmpty()) {
            return null;
        }

        List<QTUseConfig> qtUseConfigs = new ArrayList<>(useConfigDys.size());
        for (DynamicObject useConfigDy : useConfigDys) {
            QTUseConfig qtUseConfig = new QTUseConfig(InitHelper.getTimeSeqEntity(useConfigDy));
            qtUseConfig.setUseStartDate(
                    QTDateConfigTypeEnum.getByType(useConfigDy.getString("usestartdate")));
            // The flag and amount keys differ in form (sdelay versus startdelay, edelay versus
            // enddelay), so edits must keep each pair matched to the stored fields.
            qtUseConfig.setStartDelay(useConfigDy.getBoolean("sdelay"));
            qtUseConfig.setsDelay(useConfigDy.getInt("startdelay"));
            qtUseConfig.setStartFloatUnit(
                    QTFloatUnitEnum.getByType(useConfigDy.getString("startdelayunit")));

            qtUseConfig.setUseEndDate(
                    QTDateConfigTypeEnum.getByType(useConfigDy.getString("useenddate")));
            qtUseConfig.setEndDelay(useConfigDy.getBoolean("edelay"));
            qtUseConfig.seteDelay(useConfigDy.getInt("enddelay"));
            qtUseConfig.setEndFloatUnit(
                    QTFloatUnitEnum.getByType(useConfigDy.getString("enddelayunit")));

            // Start limit, end limit, use duration and freeze are all optional references, each
            // kept only as an id.
            DynamicObject startLimitDy = useConfigDy.getDynamicObject("startlimit");
            if (startLimitDy != null) {
                qtUseConfig.setStartLimit(startLimitDy.getLong("id"));
            }

            DynamicObject endLimitDy = useConfigDy.getDynamicObject("endlimit");
            if (endLimitDy != null) {
                qtUseConfig.setEndLimit(endLimitDy.getLong("id"));
            }

            DynamicObject useDuration = useConfigDy.getDynamicObject("useduration");
            if (useDuration != null) {
                qtUseConfig.setUseDuration(useDuration.getLong("id"));
            }

            DynamicObject freeze = useConfigDy.getDynamicObject("freeze");
            if (freeze != null) {
                qtUseConfig.setFreeze(freeze.getLong("id"));
            }

            qtUseConfigs.add(qtUseConfig);
        }

        return new TimeSeqAvailableBo<>(qtUseConfigs);

    }

    /**
     * 构造调休假限制条件
     *
     * @param qualification
     * @param context
     * @return
     */
    private TimeSeqAvailableBo<QTQualification> buildQTQualification(DynamicObject qualification,
                                                                     QTContext context) {
        // Shared by the four qualification fields of rule entries and by the qualification of
        // generation-config entries; all of them read the limitConditions map, which is grouped by
        // boid and so can hold several versions.
        if (qualification == null) {
            return null;
        }

        long limitId = qualification.getLong("id");
        List<DynamicObject> qualificationDys = context.getLimitConditions().get(limitId);
        if (qualificationDys == null || qualificationDys.isEmpty()) {
            return null;
        }

        List<QTQualification> qtQualifications = new ArrayList<>(qualificationDys.size());
        for (DynamicObject qualificationDy : qualificationDys) {
            QTQualification qualify = new QTQualification(
                    InitHelper.getTimeSeqEntity(qualificationDy));
            // Keys are read exactly as stored, including their trailing letters, such as
            // limitprecentgm; they must match the stored field names.
            qualify.setConditionStr(qualificationDy.getString("conditionstr"));
            qualify.setInspectRang(qualificationDy.getString("inspectrangm"));
            qualify.setLimitMethod(qualificationDy.getString("limitmethodm"));
            qualify.setLimitPercent(qualificationDy.getBigDecimal("limitprecentgm"));
            qualify.setLimitQuatity(qualificationDy.getBigDecimal("limitquatitym"));
            qualify.setQualityType(qualificationDy.getString("qualitytypem"));

            qtQualifications.add(qualify);
        }

        return new TimeSeqAvailableBo<>(qtQualifications);
    }

    /**
     * 构造配置及表单创建需要的配置项
     *
     * @param genConfig
     * @param context
     * @return
     */
    private TimeSeqAvailableBo<QTGenConfig> buildQtGenConfig(DynamicObject genConfig,
                                                             QTContext context) {
        // Builds one QTGenConfig per loaded version of the referenced generation setting, or null
        // when there is no reference or no version in the range.
        if (genConfig == null) {
            return null;
        }

        Map<Long, List<DynamicObject>> qtGenConfigs = context.getQtGenConfigs();
        List<DynamicObject> qtGenConfigDys = qtGenConfigs.get(genConfig.getLong("id"));
        if (qtGenConfigDys == null || qtGenConfigDys.isEmpty()) {
            return null;
        }

        List<QTGenConfig> qtGenConfigList = new ArrayList<>(qtGenConfigDys.size());
        for (DynamicObject qtGenConfigDy : qtGenConfigDys) {
            QTGenConfig qtGenConfig = new QTGenConfig(InitHelper.getTimeSeqEntity(qtGenConfigDy));
            qtGenConfig.setConvertByCondition(
                    QTConvertEnum.getByType(qtGenConfigDy.getString("conditionconvert")));

            // Resolving the type needs qtTypes to be loaded; buildQtContextByRule adds the qttype
            // id of each referenced generation config for this reason.
            DynamicObject qtType = qtGenConfigDy.getDynamicObject("qttype");
            if (qtType != null) {
                long qtTypeId = qtType.getLong("id");
                qtGenConfig.setQtType(buildQtType(qtTypeId, context));
            }

            DynamicObject cycSet = qtGenConfigDy.getDynamicObject("cycset");
            if (cycSet != null) {
                long cycSetId = cycSet.getLong("id");
                qtGenConfig.setCycSet(cycSetId);
                // The reference-date id is read through the cycle-set reference's nested property
                // path, so only its id is kept.
                qtGenConfig.setCycDateSet(cycSet.getLong("cycrefdate.id"));
            }

            qtGenConfig.setTransferOrg(qtGenConfigDy.getBoolean("transferorg"));
            qtGenConfig.setCrossMangOrg(qtGenConfigDy.getString("transfermangorg"));
            qtGenConfig.setConvertByOrg(
                    QTConvertEnum.getByType(qtGenConfigDy.getString("convert")));
            qtGenConfig.setConverTime(
                    QTConverTimeEnum.getByType(qtGenConfigDy.getString("convertime")));
            qtGenConfig.setGenCondition(qtGenConfigDy.getBoolean("gencondition"));
            qtGenConfig.setConvertByCondition(
                    QTConvertEnum.getByType(qtGenConfigDy.getString("conditionconvert")));
            // Entry rows come from the same version record, so each version carries its own list
            // of entries.
            qtGenConfig.setQtGenConfigEntries(buildGenConfigEntry(qtGenConfigDy, context));
            qtGenConfig.setGenDetails(qtGenConfigDy.getBoolean("isgendetails"));
            qtGenConfig.setNoGenBeforeDate(qtGenConfigDy.getString("nogenbeforedate"));

            qtGenConfigList.add(qtGenConfig);
        }

        return new TimeSeqAvailableBo<>(qtGenConfigList);

    }

    /**
     * 构造生成配置分录内容
     *
     * @param qtGenConfigDy
     * @param context
     * @return
     */
    private List<QTGenConfigEntry> buildGenConfigEntry(DynamicObject qtGenConfigDy,
                                                       QTContext context) {
        // Turns each entry row of one generation-config version into a QTGenConfigEntry; an empty
        // or missing collection is logged at debug level and yields an empty list.
        DynamicObjectCollection genConfigEntryDy = qtGenConfigDy.getDynamicObjectCollection(
                "entryentity");
        if (genConfigEntryDy == null || genConfigEntryDy.isEmpty()) {
            log.debug("why qtGenConfigEntry is empty? qtRuleId is {}", qtGenConfigDy.getLong("id"));
            return Collections.emptyList();
        }

        List<QTGenConfigEntry> configEntries = new ArrayList<>(genConfigEntryDy.size());
        for (DynamicObject row : genConfigEntryDy) {
            QTGenConfigEntry configEntry = new QTGenConfigEntry();

            DynamicObject target;
            target = row.getDynamicObject("attitem");
            if (target != null) {
                configEntry.setAttItem(target.getLong("id"));
            }

            configEntry.setEntryBoId(row.getLong("entryboid"));
            configEntry.setConditionFilter(row.getString("conditionfilter"));
            // itemvalue 为空时取 value
            BigDecimal value =
                    row.getBigDecimal("itemvalue") != null ? row.getBigDecimal("itemvalue")
                            : row.getBigDecimal("value");
            configEntry.setValue(value);

            target = row.getDynamicObject("roundrule");
            if (target != null) {
                configEntry.setRoundRule(target.getLong("id"));
            }

            target = row.getDynamicObject("maxattitem");
            if (target != null) {
                configEntry.setMaxAttItem(target.getLong("id"));
            }

            target = row.getDynamicObject("resultattitem");
            if (target != null) {
                configEntry.setResultAttItem(target.getLong("id"));
            }

            target = row.getDynamicObject("enjoyattitem");
            if (target != null) {
                configEntry.setEnjoyAttItem(target.getLong("id"));
            }

            target = row.getDynamicObject("usableattitem");
            if (target != null) {
                configEntry.setUsableAttItem(target.getLong("id"));
            }
            // These qualification ids were merged into limitConditions while the generation
            // configs were loaded, so the lookup in buildQTQualification can find them.
            target = row.getDynamicObject("qualification");
            if (target != null) {
                configEntry.setQtQualification(buildQTQualification(target, context));
            }
            configEntry.setPercent(row.getBigDecimal("percent"));
            configEntry.setRoundPriority(QTRoundPriorityEnum.getByType(row.getString("roundpriority")));

            configEntries.add(configEntry);
        }

        return configEntries;
    }

    /**
     * 构造调休类型
     *
     * @param qtTypeId
     * @param context
     * @return
     */
    private QTType buildQtType(long qtTypeId, QTContext context) {
        // Returns null when the type id was not loaded; otherwise it copies number, name and the
        // three enum codes from the record.
        List<DynamicObject> qtTypes = context.getQtTypes().get(qtTypeId);
        if (qtTypes == null || qtTypes.isEmpty()) {
            return null;
        }
        // Types are loaded by id with no date range, so each list holds a single record.
        DynamicObject qtTypeDy = qtTypes.get(0);

        QTType qtType = new QTType(qtTypeDy.getLong("id"), qtTypeDy.getString("number"));
        qtType.setName(qtTypeDy.getString("name"));
        qtType.setQtMethod(
                QTTypeEnum.getByType(qtTypeDy.getString("category")));
        qtType.setUnit(
                QTUnitEnum.getByType(qtTypeDy.getString("unit")));
        qtType.setqTGenTypeEnum(
                QTGenTypeEnum.getByType(qtTypeDy.getString("gentype")));

        return qtType;
    }

    /**
     * 构造规则对应的上下文
     *
     * @param ruleIdList 调休规则集合
     * @param initRequest
     */
    public void buildQtContextByRule(Set<Long> ruleIdList, InitParam initRequest, QTContext context) {
        // 根据时间计算出有效的调休规则历史
        LocalDate startDate = initRequest.getStartDate();
        // The range is stored on the context as Date values converted from the request's LocalDate
        // bounds.
        LocalDate endDate = initRequest.getEndDate();
        context.setStartDate(WTCDateUtils.toDate(startDate));
        context.setEndDate(WTCDateUtils.toDate(endDate));

        // Loads the versions of the requested rules for the request's date range; the same range
        // is used for every versioned sub-setting below.
        DynamicObject[] vaRuleHisList = InitHelper.getHisDyArr("wtp_qtrule",
                ruleIdList, startDate, endDate);

        // Grouping by boid puts all versions of one rule under one key; for example, two versions
        // with boid 7 become 7 mapped to both of them.
        Map<Long, List<DynamicObject>> ruleHisListMap
                = Arrays.stream(vaRuleHisList)
                .collect(Collectors.groupingBy(info -> info.getLong("boid")));
        context.setRuleHisListMap(ruleHisListMap);

        // Sets remove ids that many rows or versions share, so each table is queried once with a
        // single in-filter.
        Set<Long> qtTypes = new HashSet<>(16);
        Set<Long> qtGenConfigs = new HashSet<>(16);
        Set<Long> limitConditions = new HashSet<>(16);
        Set<Long> qtUseConfigs = new HashSet<>(16);
        Set<Long> qtOverConfigs = new HashSet<>(16);
        Set<Long> qtCarryDownConfigs = new HashSet<>(16);
        Set<Long> inConvert = new HashSet<>(16);
        Set<Long> toConvert = new HashSet<>(16);

        for (DynamicObject dynamicObject : vaRuleHisList) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(
                    "entryentity");

            if (dynamicObjectCollection != null) {
                for (DynamicObject dy : dynamicObjectCollection) {
                    DynamicObject value = dy.getDynamicObject(QT_TYPE);
                    if (value != null) {
                        qtTypes.add(value.getLong("id"));
                    }

                    value = dy.getDynamicObject("qtgenconfig");
                    if (value != null) {
                        qtGenConfigs.add(value.getLong("id"));
                        // The type of each referenced generation config is collected too, so
                        // buildQtGenConfig can resolve it through the same qtTypes map.
                        qtTypes.add(value.getLong("qttype.id"));
                    }

                    value = dy.getDynamicObject("genqc");
                    if (value != null) {
                        limitConditions.add(value.getLong("id"));
                    }

                    value = dy.getDynamicObject("qtuseconfig");
                    if (value != null) {
                        qtUseConfigs.add(value.getLong("id"));
                    }
                    value = dy.getDynamicObject("useqc");
                    if (value != null) {
                        limitConditions.add(value.getLong("id"));
                    }

                    value = dy.getDynamicObject("qtoverdraw");
                    if (value != null) {
                        qtOverConfigs.add(value.getLong("id"));
                    }
                    value = dy.getDynamicObject("overqc");
                    if (value != null) {
                        limitConditions.add(value.getLong("id"));
                    }

                    value = dy.getDynamicObject("qtcarrydown");
                    if (value != null) {
                        qtCarryDownConfigs.add(value.getLong("id"));
                    }
                    value = dy.getDynamicObject("carryqc");
                    if (value != null) {
                        limitConditions.add(value.getLong("id"));
                    }

                    value = dy.getDynamicObject("inconvert");
                    if (value != null) {
                        inConvert.add(value.getLong("id"));
                    }
                    value = dy.getDynamicObject("toconvert");
                    if (value != null) {
                        toConvert.add(value.getLong("id"));
                    }
                }
            }
        }

        // Each table is queried only when something references it; when nothing does, the matching
        // context map is never set.
        if (!qtTypes.isEmpty()) {
            // Types are plain records fetched by id, not versions in the date range, so grouping
            // by id gives one record per key.
            DynamicObject[] qtTypeArr = new HRBaseServiceHelper("wtp_qttype").loadDynamicObjectArray(
                    new QFilter[]{new QFilter("id", "in", qtTypes)});
            context.setQtTypes(
                    Arrays.stream(qtTypeArr).collect(Collectors.groupingBy(info -> info.getLong("id")))
            );
        }

        if (!qtGenConfigs.isEmpty()) {
            DynamicObject[] genConfigArr = InitHelper.getHisDyArr("wtp_qtgenconfig",
                    qtGenConfigs, startDate, endDate);

            context.setQtGenConfigs(
                    Arrays.stream(genConfigArr).collect(
                            Collectors.groupingBy(info -> info.getLong("boid")))
            );
            // This must run before the limitConditions query below; otherwise qualifications used
            // only by generation-config entries would never be loaded.
            for (DynamicObject dynamicObject : genConfigArr) {
                Set<Long> qualificationIds = dynamicObject.getDynamicObjectCollection("entryentity")
                        .stream()
                        .filter(dy1 -> dy1.getDynamicObject("qualification") != null)
                        .map(dy1 -> dy1.getDynamicObject("qualification").getLong("id"))
                        .collect(Collectors.toSet());
                limitConditions.addAll(qualificationIds);
            }
        }

        // By this point the set holds the four rule-entry qualification fields plus the
        // generation-entry qualifications, all fetched as versions in one query.
        if (!limitConditions.isEmpty()) {
            DynamicObject[] limitConditionArr = InitHelper.getHisDyArr("wtp_qtqualification",
                    limitConditions, startDate, endDate);

            context.setLimitConditions(
                    Arrays.stream(limitConditionArr).collect(
                            Collectors.groupingBy(info -> info.getLong("boid")))
            );
        }

        if (!qtUseConfigs.isEmpty()) {
            DynamicObject[] qtUseConfigArr = InitHelper.getHisDyArr("wtp_qtuseconfig",
                    qtUseConfigs, startDate, endDate);

            context.setQtUseConfigs(
                    Arrays.stream(qtUseConfigArr).collect(
                            Collectors.groupingBy(info -> info.getLong("boid")))
            );
        }

        if (!qtOverConfigs.isEmpty()) {
            DynamicObject[] qtOverConfigArr = InitHelper.getHisDyArr("wtp_qtoverdraw",
                    qtOverConfigs, startDate, endDate);

            context.setQtOverConfigs(
                    Arrays.stream(qtOverConfigArr).collect(
                            Collectors.groupingBy(info -> info.getLong("boid")))
            );
        }

        if (!qtCarryDownConfigs.isEmpty()) {
            DynamicObject[] qtCarryDownConfigArr = InitHelper.getHisDyArr(
                    "wtp_qtcarrydown",
                    qtCarryDownConfigs, startDate, endDate);

            context.setQtCarryDownConfigs(
                    Arrays.stream(qtCarryDownConfigArr).collect(
                            Collectors.groupingBy(info -> info.getLong("boid")))
            );
        }

        // Conversion settings, like types, are loaded as plain records by id without the date
        // range.
        if (!inConvert.isEmpty()) {
            DynamicObject[] inConvertArr = new HRBaseServiceHelper(
                    "wtp_qtinconversion").loadDynamicObjectArray(
                    new QFilter[]{new QFilter("id", "in", inConvert)});
            context.setInConvert(Arrays.stream(inConvertArr)
                    .collect(Collectors.groupingBy(info -> info.getLong("id"))));
        }

        if (!toConvert.isEmpty()) {
            DynamicObject[] toConvertArr = new HRBaseServiceHelper(
                    "wtp_qtturnoverconver").loadDynamicObjectArray(
                    new QFilter[]{new QFilter("id", "in", toConvert)});
            context.setToConvert(Arrays.stream(toConvertArr)
                    .collect(Collectors.groupingBy(info -> info.getLong("id"))));
        }
    }

    /**
     * Queries the scheme versions for the given entry ids and range, groups them by boid and, only
     * when they reference rules, loads all rule-related data into the same context.
     */
    private QTContext buildQtContext(Set<Long> fileEntryIds, InitParam initRequest) {
        QTContext context = new QTContext();
        LocalDate startDate = initRequest.getStartDate();
        LocalDate endDate = initRequest.getEndDate();

        // 查询按照分录ID和时间范围，查询有效的调休假方案
        DynamicObject[] qtPlanList = InitHelper.getHisDyArr("wtp_qtscheme",
                fileEntryIds, startDate, endDate);
        // planMap is left unset when no scheme matches, which buildQtPlans reads as having no
        // plans.
        if (qtPlanList.length != 0) {
            Map<Long, List<DynamicObject>> planMap = Arrays.stream(qtPlanList)
                    .collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
            context.setPlanMap(planMap);
        }

        // Rule ids are gathered across every scheme version; an empty set skips rule loading, so
        // the context dates and rule maps stay unset.
        Set<Long> ruleIdList = getRuleIdList(qtPlanList);
        if (!ruleIdList.isEmpty()) {
            buildQtContextByRule(ruleIdList, initRequest, context);
        }
        return context;
    }

    /**
     * Collects the distinct rule ids referenced by the given scheme versions, skipping versions
     * without a rule; an empty array gives an empty set.
     */
    private Set<Long> getRuleIdList(DynamicObject[] qtPlanHisList) {
        Set<Long> ruleIdList = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject qtPlanHis : qtPlanHisList) {
            DynamicObject qtRule = qtPlanHis.getDynamicObject("rule");
            if (Objects.nonNull(qtRule)) {
                ruleIdList.add(qtRule.getLong("id"));
            }
        }
        return ruleIdList;
    }
}
