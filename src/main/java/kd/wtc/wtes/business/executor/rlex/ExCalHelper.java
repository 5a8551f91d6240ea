/*
 * Loads dated history rows for exception schemes, rules and configs and assembles them into
 * in-memory packages for exception calculation; it also builds derived attendance item values and
 * turns filter conditions into expression strings. getHisDyArr loads rows by id set and date
 * range, and getExConfMap uses it for configs, grouped by boid. getExSchemeHisList then resolves
 * each scheme's rule through getExRule, which resolves each rule entry's config through
 * getConfigList. The rule and config maps must therefore be built before the schemes are
 * assembled. parseCondition and conditionParse turn a stored filter into a space-separated "value
 * == param" expression joined by and/or. All methods are static and share no state.
 */
package kd.wtc.wtes.business.executor.rlex;

import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.timeseq.TimeSeqAvailableBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.EvaluationRuleModel;
import kd.wtc.wtes.business.model.ExAttPackage;
import kd.wtc.wtes.business.model.rlex.ExConfig;
import kd.wtc.wtes.business.model.rlex.ExConfigEntry;
import kd.wtc.wtes.business.model.rlex.ExRuleEntry;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;
import kd.wtc.wtes.business.model.rlexenum.DurationUnitEnum;
import kd.wtc.wtes.business.model.rlexenum.ExDealTypeEnum;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.AttItemValueStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtes.common.util.CollectionUtils;
import kd.wtc.wtes.common.util.Label;

/**
 * 异常计算辅助类
 */
public class ExCalHelper {


    /**
     * Returns an empty array without querying when the id set is null or empty; otherwise loads
     * every row of the entity named by pageKey that matches the id and date-range filters built by
     * TimeSeqEntityGenerateUtils.
     */
    public static DynamicObject[] getHisDyArr(String pageKey, Set<Long> planIdSet, LocalDate startDate, LocalDate endDate) {
        if (planIdSet == null || planIdSet.size() == 0) {
            return new DynamicObject[0];
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(pageKey);
        QFilter[] qFilters = TimeSeqEntityGenerateUtils.getQueryCondition(planIdSet, startDate, endDate);
        return serviceHelper.loadDynamicObjectArray(qFilters);
    }


    private static TimeSeqInfo getTimeSeqEntity(DynamicObject entity) {
        return TimeSeqEntityGenerateUtils.getTimeSeqEntity(entity);
    }

    /**
     * Produces one ExAttPackage per scheme row, in input order.
     */
    public static List<ExAttPackage> getExSchemeHisList(List<DynamicObject> schemeDyList, Map<Long, List<DynamicObject>> ruleHisMap, Map<Long, List<DynamicObject>> configHisMap) {
        List<ExAttPackage> ruleHisList = Lists.newArrayListWithExpectedSize(schemeDyList.size());
        for (DynamicObject schemeHis : schemeDyList) {

            TimeSeqInfo timeSeqEntity = getTimeSeqEntity(schemeHis);
            ExAttPackage vaAttPackage = new ExAttPackage(schemeHis.getLong("id"), schemeHis.getString("number"), timeSeqEntity);

            // A "srw" value of "2" marks the scheme as rule-engine driven, so no exception process
            // or rule is resolved for it. In the other branch the rule may be null when ruleHisMap
            // has no history for the rule id.
            if ("2".equals(schemeHis.getString("srw"))) {
                vaAttPackage.setRuleEngine(true);
            } else {
                TimeSeqAvailableBo<ExRulePackage> exRule = getExRule(schemeHis.getLong("rule.id"), ruleHisMap, configHisMap);
                vaAttPackage.setExProcess(schemeHis.getLong("exprocess.id"));
                vaAttPackage.setExRule(exRule);
            }

            // The attendance item is set in both branches.
            vaAttPackage.setAttItem(schemeHis.getLong("atdattitem.id"));
            ruleHisList.add(vaAttPackage);

        }
        return ruleHisList;
    }


    /**
     * Config ids are taken from every rule row's ruleentryentity. If there are none, getHisDyArr
     * returns an empty array and the map is empty. Grouping by boid puts all dated versions of one
     * config under one key, which getConfigList later looks up by the entry's exconfigid.id.
     */
    public static Map<Long, List<DynamicObject>> getExConfMap(LocalDate startDate, LocalDate endDate, DynamicObject[] exRuleHisArr) {
        Set<Long> configIdHisSet = getConfigIdList(exRuleHisArr);
        DynamicObject[] exConfigArr = getHisDyArr("wtp_exconfig", configIdHisSet, startDate, endDate);
        return Arrays.stream(exConfigArr).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

    }

    /**
     * The set drops ids repeated across rules or entries, so each config is queried once.
     */
    private static Set<Long> getConfigIdList(DynamicObject[] exRuleHisArr) {
        Set<Long> configIdHisSet = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject exRuleHis : exRuleHisArr) {

            DynamicObjectCollection entryList = exRuleHis.getDynamicObjectCollection("ruleentryentity");

            for (DynamicObject entry : entryList) {
                Long configId = entry.getLong("exconfigid.id");
                configIdHisSet.add(configId);
            }
        }
        return configIdHisSet;
    }

    /**
     * Returns null when the rule id has no history rows. Otherwise each history version becomes
     * its own ExRulePackage with its own formula entries and configs, wrapped together as one
     * time-sequenced object.
     */
    public static TimeSeqAvailableBo<ExRulePackage> getExRule(long exRuleId, Map<Long, List<DynamicObject>> ruleHisMap, Map<Long, List<DynamicObject>> configHisMap) {

        List<DynamicObject> ruleHisList = ruleHisMap.get(exRuleId);
        if (CollectionUtils.isEmpty(ruleHisList)) {
            return null;
        }
        List<ExRulePackage> ruleList = new ArrayList<>(ruleHisList.size());
        for (DynamicObject ruleHis : ruleHisList) {

            DynamicObjectCollection entryEntity = ruleHis.getDynamicObjectCollection("entryentity");
            List<ExRuleEntry> exEntityList = getExProjectEntityList(entryEntity);
            DynamicObjectCollection ruleEntryEntity = ruleHis.getDynamicObjectCollection("ruleentryentity");
            List<TimeSeqAvailableBo<ExConfig>> exConfigList = Lists.newArrayList();

            for (DynamicObject ruleEntry : ruleEntryEntity) {

                Long exConfigId = ruleEntry.getLong("exconfigid.id");

                // getConfigList returns null for a config id missing from configHisMap, and that
                // null is added to the list as is.
                TimeSeqAvailableBo<ExConfig> exConfig = getConfigList(exConfigId, configHisMap);
                exConfigList.add(exConfig);
            }
            ExRulePackage exRulePackage = new ExRulePackage(ruleHis.getLong("id"), ruleHis.getString("number"), getTimeSeqEntity(ruleHis));
            exRulePackage.setConfigList(exConfigList);
            exRulePackage.setEntryPackageList(exEntityList);
            ruleList.add(exRulePackage);
        }
        return new TimeSeqAvailableBo<>(ruleList);
    }

    /**
     * Returns null when the map is empty or holds no rows for the id. Otherwise each dated config
     * version is built from its header fields and its entryentity rows.
     */
    private static TimeSeqAvailableBo<ExConfig> getConfigList(Long exConfigId, Map<Long, List<DynamicObject>> configHisMap) {
        if (CollectionUtils.isEmpty(configHisMap) || CollectionUtils.isEmpty(configHisMap.get(exConfigId))) {
            return null;
        }
        List<DynamicObject> configHisListDyn = configHisMap.get(exConfigId);
        List<ExConfig> configList = Lists.newArrayListWithExpectedSize(configHisListDyn.size());

        for (DynamicObject config : configHisListDyn) {
            ExConfig.ExConfigBuilder builder = ExConfig.ExConfigBuilder.newEmp();
            builder.id(config.getLong("id")).number(config.getString("number")).timeSeqEntity(getTimeSeqEntity(config))
                    .exTypeId(config.getLong("exattribute.id")).isCustom(config.getBoolean("iscustom"))
                    .isAllPunchCard(config.getBoolean("isallpunchcard")).isFlexAttendance(config.getBoolean("isflexibleattperiod"))
                    .conditions(config.getString("limitfilter")).periodFilter(config.getLong("periodfilter.id"));
            DynamicObjectCollection aEntryEntity = config.getDynamicObjectCollection("entryentity");

            ArrayList<ExConfigEntry> entryList = Lists.newArrayList();
            builder.entryList(entryList);
            for (DynamicObject entryInfo : aEntryEntity) {
                ExConfigEntry.ExConfigEntryBuilder entryBuilder = ExConfigEntry.ExConfigEntryBuilder.getEmp();
                // The logic is always set to "and" here, whatever the row holds. Each unit code is
                // mapped through DurationUnitEnum.getByCode.
                entryBuilder.id(entryInfo.getLong("id")).origAttItem(entryInfo.getLong("originalitem.id"))
                        .backSet(entryInfo.getString("conditionfilter"))
                        .are(entryInfo.getString("are"))
                        .culValue(entryInfo.getBigDecimal("culvalue"))
                        .unit(DurationUnitEnum.getByCode(entryInfo.getString("culunit")))
                        .logic("and").bre(entryInfo.getString("bre"))
                        .maxValue(entryInfo.getBigDecimal("maxvalue"))
                        .aunit(DurationUnitEnum.getByCode(entryInfo.getString("maxunit")))
                        .roundRule(entryInfo.getLong("roundrule.id"))
                        .dealMethod(entryInfo.getString("dealmethod"))
                        .timeValue(entryInfo.getBigDecimal("appointvalue"))
                        .appointUnit(DurationUnitEnum.getByCode(entryInfo.getString("appointunit")))
                        .dealType(ExDealTypeEnum.getByCode(entryInfo.getString("dealtype")))
                        .punchCard(entryInfo.getLong("punchcard.id"));
                // Null elements of the multi-select are skipped. A list, not a set, is used here,
                // so order and duplicates are kept.
                List<Long> attItems = entryInfo.getDynamicObjectCollection("attitems").stream().filter(Objects::nonNull).map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList());

                entryBuilder.resultAttItems(attItems);

                entryList.add(entryBuilder.build());
            }
            configList.add(builder.build());
        }
        return new TimeSeqAvailableBo<>(configList);
    }


    public static AttItemValue getChangeAttItemValue(List<TieDataNodeStd> nodeStdList, AttItemInstance newItemInstance,
                                                     ExRulePackage exRule, ExRuleEntry ruleEntry) {

        // Ties the new item to the rule package under the "wtp_exrule" entity and records the
        // matched rule entry.
        return AttItemValue.builder().attItemInstance(newItemInstance).parentDataNodes(nodeStdList)
                .evaluationRule(EvaluationRuleModel.of(exRule.getId(), "wtp_exrule"))
                .matchedRule(ruleEntry).build();
    }


    public static AttItemValue getAttItemValue(List<TieDataNodeStd> parentNode,
                                               ExConfig config, AttItemInstance newItemInstance) {

        // Same as the rule variant, but the evaluation rule is the config under "wtp_exconfig" and
        // the matched rule is the config itself.
        return AttItemValue.builder().attItemInstance(newItemInstance).parentDataNodes(parentNode)
                .evaluationRule(EvaluationRuleModel.of(config.getId(), "wtp_exconfig"))
                .matchedRule(config).build();
    }

    public static AttItemValue getAttItemValue(AttItemValueStd attItemValueStd, ExConfigEntry configEntry, AttItemInstance newItemInstance) {
        // The parent value's matched rule must be an ExConfig; any other type fails this cast with
        // a ClassCastException.
        ExConfig exConfig = (ExConfig) attItemValueStd.getMatchedRule();

        return AttItemValue.builder().attItemInstance(newItemInstance).parentDataNodes(Collections.singletonList(attItemValueStd))
                .evaluationRule(EvaluationRuleModel.of(exConfig.getId(), "wtp_exconfig"))
                .matchedRule(configEntry).build();
    }

    /**
     * Builds a copy of the original item that keeps its spec, day and second value, passes null
     * for the other two constructor arguments, and keeps its evaluation rule and matched rule. The
     * original becomes the only parent.
     */
    public static AttItemValue changeToAttItemValue(AttItemValueStd attItemValueStd) {
        AttItemInstance origItem = attItemValueStd.getAttItemInstance();
        AttItemInstance attItemInstance = new AttItemInstance(origItem.getAttItemSpec(),
                null, origItem.getDay(), origItem.getSecondDecimal(), null);
        attItemInstance.getExtraLabels().addAll(origItem.getExtraLabels());
        // Besides the copied labels, an origAttItem=true label marks the copy as carrying the
        // original item.
        attItemInstance.getExtraLabels().add(Label.of("origAttItem", Boolean.TRUE.toString()));
        return AttItemValue.builder().attItemInstance(attItemInstance).parentDataNodes(Collections.singletonList(attItemValueStd))
                .evaluationRule(attItemValueStd.getEvaluationRule()).matchedRule(attItemValueStd.getMatchedRule()).build();
    }


    /**
     * 异常规则方案公式计算
     */
    private static List<ExRuleEntry> getExProjectEntityList(DynamicObjectCollection entryEntity) {

        // A null or empty collection yields an empty mutable list.
        List<ExRuleEntry> list = Lists.newArrayList();
        if (CollectionUtils.isEmpty(entryEntity)) {
            return list;
        }


        entryEntity.forEach(dy -> {
            ExRuleEntry.ExRuleEntryBuilder builder = ExRuleEntry.ExRuleEntryBuilder.newEmp();
            builder.id(dy.getLong("id"));
            builder.rela(dy.getString("rela"));
            builder.value(dy.getBigDecimal("value"));
            builder.vunit(DurationUnitEnum.getByCode(dy.getString("vunit")));
            //原始数据标准化，转变为秒级，用于计算
            builder.rawConvertValue(DurationUnitEnum.changeValueToSecond(dy.getString("vunit"), dy.getBigDecimal("value")));
            builder.logic(dy.getString("logic"));
            builder.relas(dy.getString("relas"));

            builder.values(dy.getBigDecimal("values"));
            builder.vunits(DurationUnitEnum.getByCode(dy.getString("vunits")));
            // The second comparison pair is normalised to seconds in the same way as the first.
            builder.rawConvertValues(DurationUnitEnum.changeValueToSecond(dy.getString("vunits"), dy.getBigDecimal("values")));

            builder.dealType(dy.getString("dealtype"));
            builder.addValue(dy.getBigDecimal("appointvalue"));
            builder.appointUnit(DurationUnitEnum.getByCode(dy.getString("appointunit")));
            DynamicObjectCollection attItem = dy.getDynamicObjectCollection("attitem");
            // Collected into a set, so repeated item ids collapse and nulls are skipped.
            Set<Long> attIds = attItem.stream().filter(Objects::nonNull).map(att -> att.getLong("fbasedataid.id")).collect(Collectors.toSet());
            builder.attItemIds(attIds);
            builder.resAttItem(dy.getLong("resattitem.id"));
            builder.exAttribute(dy.getLong("exattribute.id"));
            list.add(builder.build());
        });

        return list;
    }


    /**
     * @param filterRow 解析条件
     */
    public static StringBuilder conditionParse(List<SimpleFilterRow> filterRow, Map<String, String> param) {

        // Each row emits its left bracket, a comparison, its right bracket and a joining word.
        // Only compare type "105" is accepted; any other type throws. Example: row 1 has field
        // "a", filter value "X" and logic "0"; row 2 has field "b" and filter value "Y"; param is
        // {a:"1"}. The result is "X == 1 and Y == null ".
        StringBuilder sb = new StringBuilder();
        for (int index = 0; index < filterRow.size(); index++) {
            SimpleFilterRow row = filterRow.get(index);

            //只支持 等于类型
            if (!"105".equals(row.getCompareType())) {
                throw new KDBizException(ResManager.loadKDString("异常计算条件解析异常,条件不是等于。",
                        "ExCalHelper_0",
                        "wtc-wtes-business"));
            }
            bracket(sb, row.getLeftBracket());
            fileName(param, sb, row);
            bracket(sb, row.getRightBracket());
            logic(filterRow, sb, index, row);

        }
        return sb;
    }

    private static void logic(List<SimpleFilterRow> filterRow, StringBuilder sb, int index, SimpleFilterRow row) {
        // The joining word is written only between rows, so the last row's logic is ignored. An
        // empty logic writes nothing, "0" writes "and", "1" writes "or", and any other code
        // throws.
        if (StringUtils.isNotEmpty(row.getLogic()) && index < filterRow.size() - 1) {
            if (row.getLogic().equals("0")) {
                sb.append("and").append(' ');
            } else if (row.getLogic().equals("1")) {
                sb.append("or").append(' ');
            } else {
                throw new KDBizException(ResManager.loadKDString("异常计算条件解析异常,条件关系(并且和或者)",
                        "ExCalHelper_1",
                        "wtc-wtes-business"));
            }

        }
    }

    /**
     * Puts a space after every bracket so tokens stay separated, e.g. "((" becomes "( ( ".
     */
    private static void bracket(StringBuilder sb, String bracket) {
        if (StringUtils.isNotEmpty(bracket)) {
            if (bracket.contains("(")) {
                sb.append(bracket.replaceAll("\\(", "\\( "));
            }
            if (bracket.contains(")")) {
                sb.append(bracket.replaceAll("\\)", "\\) "));
            }
        }
    }

    /**
     * Rows with an empty field name emit no comparison. The left side is the first filter value of
     * the row, cast to FilterValue; the right side is the param value for the field.
     */
    private static void fileName(Map<String, String> param, StringBuilder sb, SimpleFilterRow row) {
        String fieldName = row.getFieldName();
        String value = param.get(fieldName);
        if (StringUtils.isNotEmpty(fieldName)) {
            // 参数中没有该字段的值时条件不成立，仍输出比较式，保证逻辑词与括号完整
            sb.append(((FilterValue) row.getValue().get(0)).getValue()).append(' ')
                    .append("==").append(" ").append(StringUtils.isNotEmpty(value) ? value : "null").append(' ');
        }
    }

    /**
     * 解析过滤条件
     */
    public static List<SimpleFilterRow> parseCondition(String conditions) {

        // A null or empty string, or JSON with no filter rows, gives an immutable empty list.
        // Otherwise the rows are returned as fastjson parsed them from the FilterCondition JSON.
        if (StringUtils.isEmpty(conditions)) {
            return Collections.emptyList();
        }
        FilterCondition filterCondition = JSONObject.parseObject(conditions, FilterCondition.class);
        List<SimpleFilterRow> filterRow = filterCondition.getFilterRow();
        if (CollectionUtils.isEmpty(filterRow)) {
            return Collections.emptyList();
        }

        return filterRow;
    }

    /**
     * Joins the attendance person id, the formatted chain date and the suffix with no separator.
     * For example, person 42 with suffix "ex" gives "42", then the formatted date, then "ex".
     */
    public static String getVariableKey(TieContextStd context, String append) {
        String chainDate = WTCDateUtils.format(context.getChainDate());
        long attPersonId = context.getAttPersonId();
        return attPersonId + chainDate + append;

    }
}
