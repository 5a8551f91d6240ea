/*
 * Runs the exception-calculation extension point after an exception executor step. The previous
 * executor's and current executor's attendance item results are merged, and those labelled with an
 * exception type are turned into extension objects. These go, with the context, to the registered
 * TieExecExExtPlugin plugins through an AfterExecExEvent. Whatever instances the plugins leave on
 * the event are converted back into AttItemValue results and appended to the caller's list. The
 * label keys read on the way out (ex_attr, ex_punchCard, ex_punchPoint, ex_shitCard, exProcess)
 * are the keys appendLabel writes on the way back. All methods are static and share no state.
 */
package kd.wtc.wtes.business.executor.rlex;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtes.business.tie.exexutor.ex.AfterExecExEvent;
import kd.sdk.wtc.wtes.business.tie.exexutor.ex.AfterExecExParam;
import kd.sdk.wtc.wtes.business.tie.exexutor.ex.ExAttItemInstanceExtDTO;
import kd.sdk.wtc.wtes.business.tie.exexutor.ex.TieExecExExtPlugin;
import kd.sdk.wtc.wtes.business.tie.model.attitem.ExAttItemInstanceExt;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.util.WTCAssert;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtes.business.core.scheme.TieStepIdentity;
import kd.wtc.wtes.business.ext.model.attitem.AttItemSpecExtImpl;
import kd.wtc.wtes.business.ext.model.attitem.ExAttItemInstanceExtImpl;
import kd.wtc.wtes.business.ext.model.ex.AfterExecExParamImpl;
import kd.wtc.wtes.business.ext.model.ex.ExRulePackageExtImpl;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.attitem.DataType;
import kd.wtc.wtes.business.model.rlex.ExRulePackage;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.AttItemValue;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.ContextUtil;
import kd.wtc.wtes.business.util.TieContextUtil;
import kd.wtc.wtes.common.util.ILabel;
import kd.wtc.wtes.common.util.Label;
import kd.wtc.wtes.common.util.LabelSet;

/**
 * 例外计算的扩展点的辅助类
 */
class ExExtHelper {
    /**
     * 例外计算的扩展点
     */
    static void afterExecEx(TieContextStd context, List<AttItemValue> curNodeResList, ExRulePackage exRulePackage, long exProcess) {
        // When no proxy is found or it holds no plugin, nothing below runs and curNodeResList is
        // left exactly as passed in.
        WTCPluginProxy<TieExecExExtPlugin> pluginProxy = (WTCPluginProxy) ContextExtUtil.getExtPlugin(context, TieExecExExtPlugin.class.getName());
        if (pluginProxy != null && pluginProxy.hasPlugin()) {
            //传参赋值
            List<TieDataNodeStd> rawTimeBuckets = context.getRawTimeBuckets();
            TieStepIdentity tieStepIdentity = context.getTieStepIdentity();
            ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
            // This shift spec belongs to the chain date and is used only to build the two result
            // maps below. Each extension item later looks up its own shift spec by its resolved
            // shift date.
            ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(context.getChainDate());

            //所有操作节点的考勤项目结果
            Map<Long, AttItemValue> curChainInstances = TieContextUtil.getAllHandleResultAndAttItemValue(context.getAllDataNodes(), shiftSpec, curNodeResList, tieStepIdentity);
            //本阶段的操作节点的考勤项目结果
            Map<Long, AttItemValue> curPhaseHandleResultAndAttItemValue = TieContextUtil.getCurPhaseHandleResultAndAttItemValue(context.getAllDataNodes(), shiftSpec, curNodeResList, tieStepIdentity);

            //当前执行器结果
            List<ExAttItemInstanceExt> exAttItemInstances = convert2ExAttItemInstanceExt(curNodeResList, context);
            // The rule package is wrapped together with exProcess so that a plugin sees which
            // exception process produced these results.
            AfterExecExParam param = new AfterExecExParamImpl(context,
                    rawTimeBuckets, curPhaseHandleResultAndAttItemValue,
                    curChainInstances,
                    new ExRulePackageExtImpl(exRulePackage, exProcess),
                    exAttItemInstances);

            AfterExecExEvent stepEvent = new AfterExecExEvent(param);
            // The same event object is handed to the plugin call, so anything a plugin returns is
            // read back from stepEvent afterwards rather than from a return value.
            pluginProxy.invokeReplace(plugin -> plugin.afterExecEx(stepEvent));

            //接收修改
            if (WTCCollections.isNotEmpty(stepEvent.getExAttItemInstances())) {
                List<AttItemValue> attItemValues = convert2AttItemValue(stepEvent.getExAttItemInstances(), context, exProcess);
                //加入执行器结果
                curNodeResList.addAll(attItemValues);
            }
        }
    }

    /**
     * 将前序执行器和当前执行器的例外考勤项目结果转换为扩展对象
     */
    private static List<ExAttItemInstanceExt> convert2ExAttItemInstanceExt(List<AttItemValue> curNodeResList, TieContextStd context) {
        // The merged list holds the previous executor's nodes first, then the current results, so
        // exceptions from both steps are offered to the plugin.
        List<AttItemValue> exAttItemValues = getExAttItemValues(curNodeResList, context);
        List<ExAttItemInstanceExt> attItemInstanceExts = new ArrayList<>(exAttItemValues.size());
        //例外标记节点过滤不输出
        for (AttItemValue exAttItemValue : exAttItemValues) {
            AttItemInstance attItemInstance = exAttItemValue.getAttItemInstance();
            LabelSet<ILabel> extraLabels = attItemInstance.getExtraLabels();
            // Items labelled ex_no_export with the text "true" are kept out of the plugin's view
            // entirely.
            if (HRStringUtils.equals(extraLabels.getValue("ex_no_export"), Boolean.TRUE.toString())) {
                continue;
            }
            // A missing or empty ex_attr label converts to 0 and the item is skipped as not being
            // an exception. A non-numeric label makes convert2Long throw.
            long exTypeId = convert2Long(extraLabels.getValue("ex_attr"));
            if (exTypeId == 0) {
                continue;
            }
            // When origAttItem is "true", the no-argument constructor is used, so spec, item
            // value, day and seconds are not copied in. Other items carry a wrapped copy of their
            // spec and all three values.
            boolean isOriginEx = HRStringUtils.equals(Boolean.TRUE.toString(), extraLabels.getValue("origAttItem"));
            //原生考勤项目不覆盖itemValue等值
            ExAttItemInstanceExtImpl exAttItemInstanceExt = isOriginEx ? new ExAttItemInstanceExtImpl() : new ExAttItemInstanceExtImpl(new AttItemSpecExtImpl(attItemInstance.getAttItemSpec()), attItemInstance.getItemValue(), attItemInstance.getDay(), attItemInstance.getSecondDecimal());
            // The shift date comes from the root time buckets above this value and falls back to
            // the chain date. It anchors the punch times and the origin-value conversion.
            LocalDate shiftDate = getShiftDate(exAttItemValue, context.getChainDate());
            exAttItemInstanceExt.setShiftDate(getShiftDate(exAttItemValue, context.getChainDate()));
            exAttItemInstanceExt.setExTypeId(exTypeId);

            setShouldPunchCardSeqId(extraLabels, exAttItemInstanceExt, shiftDate);

            // A missing ex_shitCard label gives a time-bucket sequence id of 0.
            long tbPosition = convert2Long(extraLabels.getValue("ex_shitCard"));
            exAttItemInstanceExt.setShiftTimeBucketSeqId(tbPosition);
            setOriginAttItem(exAttItemInstanceExt, context, attItemInstance, shiftDate);

            // A missing exProcess label gives 0. The value is passed through as is, with no
            // default applied on this side.
            long exProcessId = convert2Long(extraLabels.getValue("exProcess"));
            exAttItemInstanceExt.setExProcessId(exProcessId);

            setExFilterType(extraLabels, exAttItemInstanceExt);

            attItemInstanceExts.add(exAttItemInstanceExt);
        }
        return attItemInstanceExts;
    }

    /**
     * 合并前序执行器和当前执行器的考勤项目结果
     */
    private static List<AttItemValue> getExAttItemValues(List<AttItemValue> curNodeResList, TieContextStd context) {
        // Each node of the previous executor is unwrapped to its AttItemValue payload before being
        // merged with the current step's values.
        List<TieDataNodeStd> dataNodesOfPrevStepExecutor = context.getDataNodesOfPrevStepExecutor();
        List<AttItemValue> exAttItemValues = new ArrayList<>(dataNodesOfPrevStepExecutor.size() + curNodeResList.size());
        for (TieDataNodeStd tieDataNodeStd : dataNodesOfPrevStepExecutor) {
            exAttItemValues.add(tieDataNodeStd.unwrapAndCastTo(AttItemValue.class));
        }
        exAttItemValues.addAll(curNodeResList);
        return exAttItemValues;
    }

    /**
     * Maps the internal filter label to the plugin-facing code: exGeneral becomes "1", exConvert
     * becomes "2", and any other value, including a missing label, becomes "3".
     */
    private static void setExFilterType(LabelSet<ILabel> extraLabels, ExAttItemInstanceExtImpl exAttItemInstanceExt) {
        String exFilterType;
        if ("exGeneral".equals(extraLabels.getValue("exFilterType"))) {
            exFilterType = "1";
        } else if ("exConvert".equals(extraLabels.getValue("exFilterType"))) {
            exFilterType = "2";
        } else {
            exFilterType = "3";
        }
        exAttItemInstanceExt.setExFilterType(exFilterType);
    }

    /**
     * Fills in which attendance items the exception came from and their value. The shift spec is
     * that of the item's own shift date, not the chain date.
     */
    private static void setOriginAttItem(ExAttItemInstanceExtImpl exAttItemInstanceExt, TieContextStd context, AttItemInstance attItemInstance, LocalDate shiftDate) {
        ShiftTableSingle currentShiftTable = ContextUtil.getCurrentShiftTable(context);
        ShiftSpec shiftSpec = currentShiftTable.getShiftSpec(shiftDate);
        LabelSet<ILabel> extraLabels = attItemInstance.getExtraLabels();

        //originAttItemBoIds
        AttItemSpec attItemSpec = attItemInstance.getAttItemSpec();
        List<Long> originAttItemBoIds;
        List<Long> originAttItemVids;
        BigDecimal originAttItemValue;
        // In the origin branch the item is its own source: one business id, one version id, and
        // its value in its own unit via getAttItemValue.
        if (exAttItemInstanceExt.isOriginEx()) {
            originAttItemBoIds = Collections.singletonList(attItemSpec.getBid());
            originAttItemVids = Collections.singletonList(attItemSpec.getId());
            originAttItemValue = getAttItemValue(attItemInstance);
        } else {
            AttItemSpecData attItemSpecData = (AttItemSpecData) context.getInitParam("ATT_ITEM_SPEC");
            // ex_origAttItem holds a JSON array of business ids, e.g. "[101,102]". Each id is
            // resolved to the spec version valid on the chain date to obtain its version id.
            originAttItemBoIds = JSON.parseArray(extraLabels.getValue("ex_origAttItem"), Long.class);
            List<AttItemSpec> attItemSpecs = originAttItemBoIds.stream().map(attId -> attItemSpecData.getByBidAndDate(attId, context.getChainDate())).collect(Collectors.toList());
            originAttItemVids = attItemSpecs.stream().map(AbstractTimeSeqVersion::getId).collect(Collectors.toList());
            // Mixed source units are reported in the finest unit among them, so a minute item and
            // an hour item together yield minutes.
            String timeunit = getUnit(attItemSpecs);
            String originAttItemValueStr = extraLabels.getValue("ex_origAttItem_v");
            // ex_origAttItem_v is a duration in seconds. An empty label counts as zero.
            BigDecimal originAttItemValueInSecond = WTCStringUtils.isNotEmpty(originAttItemValueStr) ? new BigDecimal(originAttItemValueStr) : BigDecimal.ZERO;

            // Day values go through the shift spec's own seconds-to-days conversion. Other units
            // are divided with 6 decimals and tail "2" (round down), e.g. 5400 seconds in hours
            // gives 1.500000.
            if (HRStringUtils.equals(timeunit, "day")) {
                originAttItemValue = shiftSpec.secondsToDays(originAttItemValueInSecond);
            } else {
                originAttItemValue = new BigDecimal(getValueString(originAttItemValueInSecond, timeunit, 6, "2"));
            }
        }
        exAttItemInstanceExt.setOriginAttItemBoIds(originAttItemBoIds);
        exAttItemInstanceExt.setOriginAttItemVids(originAttItemVids);
        exAttItemInstanceExt.setOriginAttItemValue(originAttItemValue);
    }

    private static void setShouldPunchCardSeqId(LabelSet<ILabel> extraLabels, ExAttItemInstanceExtImpl exAttItemInstanceExt, LocalDate shiftDate) {

        // A missing ex_punchCard label gives a sequence id of 0.
        long shouldPunchCardSeqId = convert2Long(extraLabels.getValue("ex_punchCard"));
        exAttItemInstanceExt.setShouldPunchCardSeqId(shouldPunchCardSeqId);
        LocalDateTime startTime = null;
        LocalDateTime endTime = null;
        // ex_punchPoint is "start,end", and either side may be empty. For example ",18:00" yields
        // only an end. "09:00," splits to a single element, so the end stays null. Parts that
        // parse neither way also stay null.
        String shouldPunchPoint = extraLabels.getValue("ex_punchPoint");
        if (WTCStringUtils.isNotEmpty(shouldPunchPoint)) {
            String[] shouldPunchPointArr = shouldPunchPoint.split(",");
            if (WTCStringUtils.isNotEmpty(shouldPunchPointArr[0])) {
                startTime = getLocalDateTime(shiftDate, shouldPunchPointArr[0]);
            }
            if (shouldPunchPointArr.length > 1 && WTCStringUtils.isNotEmpty(shouldPunchPointArr[1])) {
                endTime = getLocalDateTime(shiftDate, shouldPunchPointArr[1]);
            }
        }
        exAttItemInstanceExt.setShouldPunchPointStart(startTime);
        exAttItemInstanceExt.setShouldPunchPointEnd(endTime);
    }

    /**
     * 先按时间解析并拼接班次日期，失败时按"yyyy-MM-dd HH:mm"解析，都失败返回null
     */
    private static LocalDateTime getLocalDateTime(LocalDate shiftDate, String text) {
        // Parsing is attempted in two formats. A bare time such as "09:00" is placed on the shift
        // date. A full "yyyy-MM-dd HH:mm" value, the format appendLabel writes, keeps its own
        // date.
        LocalDateTime startTime;
        try {
            LocalTime localTime = LocalTime.parse(text);
            startTime = LocalDateTime.of(shiftDate, localTime);
        } catch (Exception ex) {
            try {
                startTime = LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
            } catch (Exception ex2) {
                startTime = null;
            }
        }
        return startTime;
    }

    /**
     * Checks run from finest to coarsest, so the first unit found wins. A list with none of the
     * first three units, including an empty list, falls through to DAY.
     */
    private static String getUnit(List<AttItemSpec> attItemSpecs) {
        //取其中最小的时间单位
        Set<String> units = attItemSpecs.stream().map(AttItemSpec::getUnit).collect(Collectors.toSet());
        if (units.contains(AttitemUnitEnum.SECOND.getUnit())) {
            return AttitemUnitEnum.SECOND.getUnit();
        }
        if (units.contains(AttitemUnitEnum.MINUTE.getUnit())) {
            return AttitemUnitEnum.MINUTE.getUnit();
        }
        if (units.contains(AttitemUnitEnum.HOUR.getUnit())) {
            return AttitemUnitEnum.HOUR.getUnit();
        }
        return AttitemUnitEnum.DAY.getUnit();
    }

    /**
     * Day-unit items report their day value and "time"-unit items their raw item value. Every
     * other unit converts the stored seconds with the spec's own accuracy and precision tail.
     */
    private static BigDecimal getAttItemValue(AttItemInstance attItemInstance) {
        if (HRStringUtils.equals(attItemInstance.getAttItemSpec().getUnit(), "day")) {
            return attItemInstance.getDay();
        } else if (HRStringUtils.equals(attItemInstance.getAttItemSpec().getUnit(), "time")) {
            return attItemInstance.getItemValue();
        } else {
            return new BigDecimal(getValueString(attItemInstance.getSecondDecimal(), attItemInstance.getAttItemSpec().getUnit(), attItemInstance.getAttItemSpec().getDataAccuracy(), attItemInstance.getAttItemSpec().getPrecisionTail()));
        }
    }

    /**
     * Seconds are returned unchanged, while minutes and hours divide by 60 and 3600. Any other
     * unit yields "", which makes the BigDecimal constructors in the callers throw
     * NumberFormatException.
     */
    private static String getValueString(BigDecimal valueSecond, String unit, int dataAccuracy, String precisionTail) {
        String result;
        switch (unit) {
            case "second":
                result = String.valueOf(valueSecond);
                break;
            case "minute":
                result = scale(valueSecond, dataAccuracy, 60, precisionTail);
                break;
            case "hour":
                result = scale(valueSecond, dataAccuracy, 60 * 60, precisionTail);
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * Precision tail "2" rounds down, "3" rounds up, and anything else rounds half-up. For
     * example, 100 seconds to minutes at accuracy 2 gives 1.66 under "2" and 1.67 under "3" or the
     * default.
     */
    private static String scale(BigDecimal value, int dataaccuracy, int scale, String precisionTail) {
        int precision;
        switch (precisionTail) {
            case "2":
                precision = BigDecimal.ROUND_DOWN;
                break;
            case "3":
                precision = BigDecimal.ROUND_UP;
                break;
            default:
                precision = BigDecimal.ROUND_HALF_UP;
                break;
        }
        return value.divide(new BigDecimal(scale), dataaccuracy, precision).toString();
    }

    private static long convert2Long(String str) {
        // Null or empty text maps to 0. Non-numeric text makes Long.parseLong throw
        // NumberFormatException.
        return WTCStringUtils.isEmpty(str) ? 0L : Long.parseLong(str);
    }

    /**
     * Distinct shift dates are collected from every ancestor. Exactly one date is used as the
     * result. No dates, or two or more (for example, a value drawn from buckets of two shift
     * days), fall back to ownDate.
     */
    private static LocalDate getShiftDate(AttItemValue attItemValue, LocalDate ownDate) {
        List<TieDataNodeStd> tieDataNodeStds = attItemValue.parentDataNodes();
        Set<LocalDate> shiftDateSets = new HashSet<>(2);
        for (TieDataNodeStd tieDataNodeStd : tieDataNodeStds) {
            Set<LocalDate> shiftDateSet = getShiftDate(tieDataNodeStd);
            shiftDateSets.addAll(shiftDateSet);
        }
        if (shiftDateSets.size() == 1) {
            return shiftDateSets.iterator().next();
        }
        return ownDate;
    }

    /**
     * Recurses up the parent chain. Only a TimeBucketStd with no parents contributes its shift
     * date, so root nodes of other types add nothing.
     */
    private static Set<LocalDate> getShiftDate(TieDataNodeStd model) {
        Set<LocalDate> set = new HashSet<>(2);
        if (model instanceof TimeBucketStd && WTCCollections.isEmpty(model.parentDataNodes())) {
            set.add(((TimeBucketStd) model).getShiftDate());
        }
        if (WTCCollections.isNotEmpty(model.parentDataNodes())) {
            for (TieDataNodeStd dataNode : model.parentDataNodes()) {
                set.addAll(getShiftDate(dataNode));
            }
        }
        return set;
    }

    /**
     * 转换为执行器结果
     *
     * @param exAttItemSpecExtList 外部扩展例外
     * @param context              上下文
     * @return 考勤项目结果
     */
    private static List<AttItemValue> convert2AttItemValue(List<ExAttItemInstanceExtDTO> exAttItemSpecExtList, TieContextStd context, long exProcess) {
        // Null entries from the plugin are skipped. Every remaining entry is validated and becomes
        // a fresh AttItemValue that the caller appends to the executor results.
        List<AttItemValue> attItemValues = new ArrayList<>(exAttItemSpecExtList.size());

        ShiftTableSingle shiftTableSingle = ContextUtil.getCurrentShiftTable(context);
        for (ExAttItemInstanceExtDTO attItemInstanceExt : exAttItemSpecExtList) {
            // 跳过插件返回的空元素
            if (attItemInstanceExt != null) {
                checkAttItemInstanceExt(attItemInstanceExt);

                BigDecimal seconds = attItemInstanceExt.getSecondDecimal();
                BigDecimal day = BigDecimal.ZERO;

                // For DURATION items, days are derived from the seconds using the shift spec of
                // the plugin's shift date. Without a shift spec, and for every other data type,
                // day stays zero.
                if (DataType.DURATION.code.equals(attItemInstanceExt.getAttItemSpecExt().dataType())) {
                    ShiftSpec shiftSpec = shiftTableSingle.getShiftSpec(attItemInstanceExt.getShiftDate());
                    if (shiftSpec != null) {
                        day = shiftSpec.secondsToDays(attItemInstanceExt.getSecondDecimal());
                    }
                }
                BigDecimal itemValue = attItemInstanceExt.getItemValue();
                // The cast requires the plugin's spec extension to wrap an internal AttItemSpec
                // instance.
                AttItemSpec attItemSpec = (AttItemSpec) attItemInstanceExt.getAttItemSpecExt().getInstance();

                AttItemInstance attItemInstance = new AttItemInstance(attItemSpec, itemValue, day, seconds, null);
                appendLabel(attItemInstance, attItemInstanceExt, context, exProcess);

                // New results have no parent nodes, so a later shift-date lookup through parents
                // would give the chain date. The shift date is instead kept in the ex_shiftDate
                // label.
                AttItemValue attItemValue = AttItemValue.builder()
                        .parentDataNodes(Lists.newLinkedList())
                        .attItemInstance(attItemInstance)
                        .build();

                attItemValues.add(attItemValue);
            }
        }

        return attItemValues;
    }

    /**
     * Rejects an entry whose spec extension is null or whose exception type id is 0. TIMES data
     * must also carry an item value, and DURATION data must carry seconds.
     */
    private static void checkAttItemInstanceExt(ExAttItemInstanceExtDTO attItemInstanceExt) {
        WTCAssert.nonNull(attItemInstanceExt.getAttItemSpecExt(), "AttItemSpecExt could not be null");
        if (DataType.TIMES.code.equals(attItemInstanceExt.getAttItemSpecExt().dataType())) {
            WTCAssert.state(attItemInstanceExt.getItemValue() != null, "ItemValue of ExAttItemInstanceExtDTO could not be null when data type of AttItemSpecExt is TIMES('0')");
        }
        if (DataType.DURATION.code.equals(attItemInstanceExt.getAttItemSpecExt().dataType())) {
            WTCAssert.state(attItemInstanceExt.getSecondDecimal() != null, "SecondDecimal of ExAttItemInstanceExtDTO could not be null when data type of AttItemSpecExt is DURATION('1')");
        }
        WTCAssert.isTrue(attItemInstanceExt.getExTypeId() != 0, "ExTypeId could not be zero");
    }

    /**
     * Writes the exception labels that convert2ExAttItemInstanceExt reads. origAttItem is set to
     * "false", so such an item later goes through the non-origin branch.
     */
    private static void appendLabel(AttItemInstance attItemInstance, ExAttItemInstanceExtDTO exAttItemInstanceExt, TieContextStd context, long defaultExProcessId) {
        LabelSet<ILabel> extraLabels = attItemInstance.getExtraLabels();
        extraLabels.add(Label.of("ex_attr", String.valueOf(exAttItemInstanceExt.getExTypeId())));
        extraLabels.add(Label.of("origAttItem", Boolean.FALSE.toString()));
        LocalDate shiftDate = exAttItemInstanceExt.getShiftDate();
        // A plugin that leaves the shift date null gets the chain date, stored in "yyyy-MM-dd"
        // form.
        if (shiftDate == null) {
            shiftDate = context.getChainDate();
        }
        extraLabels.add(Label.of("ex_shiftDate", shiftDate.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"))));
        extraLabels.add(Label.of("ex_punchCard", String.valueOf(exAttItemInstanceExt.getShouldPunchCardSeqId())));
        // Punch points are written as "yyyy-MM-dd HH:mm" joined by a comma, and the label is added
        // only when at least one point is set.
        List<String> punchPoints = new ArrayList<>(2);
        if (exAttItemInstanceExt.getShouldPunchPointStart() != null) {
            punchPoints.add(exAttItemInstanceExt.getShouldPunchPointStart().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        }
        if (exAttItemInstanceExt.getShouldPunchPointEnd() != null) {
            punchPoints.add(exAttItemInstanceExt.getShouldPunchPointEnd().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        }
        if (WTCCollections.isNotEmpty(punchPoints)) {
            extraLabels.add(Label.of("ex_punchPoint", WTCStringUtils.join(punchPoints, ",")));
        }
        extraLabels.add(Label.of("ex_shitCard", String.valueOf(exAttItemInstanceExt.getShiftTimeBucketSeqId())));
        long exProcessId = exAttItemInstanceExt.getExProcessId();
        // An exception process id of 0 from the plugin is replaced by the exProcess passed to
        // afterExecEx.
        if (exProcessId == 0) {
            exProcessId = defaultExProcessId;
        }
        extraLabels.add(Label.of("exProcess", String.valueOf(exProcessId)));
        String exFilterType = exAttItemInstanceExt.getExFilterType();
        // An empty filter type from the plugin is stored as "5". This is not one of the three
        // codes setExFilterType produces, so extension-made items stay distinguishable.
        if (WTCStringUtils.isEmpty(exFilterType)) {
            //默认值
            exFilterType = "5";
        }
        extraLabels.add(Label.of("exFilterType", exFilterType));
        //添加一个拓展例外项目的标记
        extraLabels.add(Label.of("EXT_ATT_ITEM_EX"));
    }
}
