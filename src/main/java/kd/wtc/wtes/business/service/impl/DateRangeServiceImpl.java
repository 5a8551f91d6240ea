/*
 * Filters attendance time buckets against date-range rules: each rule is an AccessDto, either
 * passed in or parsed from the JSON "conditions" field of a wtbd_daterange record. Each condition
 * is reduced to a key (the last dotted segment of its param) and evaluated to a boolean, using a
 * FUNCTION_MAPPING extractor with putMap, the extension plugin, rule-condition retrieval, or
 * partternDatetype for date-type time windows. getResult then substitutes these booleans by
 * condition name into the rule's and/or expression and evaluates it with the recursive pro parser.
 * A matching bucket is returned as a copy linked to its source, or cut into one copy per window
 * overlap when a date-type pattern matched. filterDataNodesWithoutTimeArr applies the same
 * evaluation to a day's roster instead of a timed bucket.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.business.datarange.DateRangeRuleExpPlugin;
import kd.sdk.wtc.wtbs.business.datarange.OnResolveDateRangeEvent;
import kd.sdk.wtc.wtbs.common.enums.WTCDateRangeSource;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;
import kd.wtc.wtbs.business.rulecondition.bill.RuleConditionCommonService;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.core.TieEngineErrorCodes;
import kd.wtc.wtes.business.ext.utils.ContextExtUtil;
import kd.wtc.wtes.business.model.Roster;
import kd.wtc.wtes.business.model.ShiftTableSingle;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.access.ConditionDtoExtBridge;
import kd.wtc.wtes.business.service.IDateRangeService;
import kd.wtc.wtes.business.std.chain.TieContextStd;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.business.util.BillTieRetrievalUtil;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description: 日期范围匹配服务，根据日期类型、日期属性、日期维度时间段等条件对时间段数据进行筛选。
 *
 */
public class DateRangeServiceImpl implements IDateRangeService {
    private static final Log logger = LogFactory.getLog(DateRangeServiceImpl.class);

    /**
     * Maps a condition key to an extractor that reads one bucket attribute as a String; a null
     * date attribute, date type, shift time-bucket property or shift spec yields "", so "is_null"
     * conditions match it.
     */
    private final static Map<String, Function<ITimeBucket, Object>> FUNCTION_MAPPING;

    private final static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_daterange");
    private final static HRBaseServiceHelper service = new HRBaseServiceHelper("wtbd_datetypeper");
    /**
     * Condition keys that can be evaluated from a roster alone; filterDataNodesWithoutTimeArr
     * refuses any rule using another key.
     */
    private final static Set<String> WITH_TIME_RESERVED_ACCESSDTO = Sets.newHashSet("dateattribute", "datetype", "shiftspec", "off");


    static {
        FUNCTION_MAPPING = new HashMap<>();
        FUNCTION_MAPPING.put("dateattribute", (Function<ITimeBucket, Object>) tb -> Objects.isNull(tb.getDateAttribute()) ? "" : tb.getDateAttribute().code);
        FUNCTION_MAPPING.put("datetype", (Function<ITimeBucket, Object>) tb -> Objects.isNull(tb.getDateType()) ? "" : String.valueOf(tb.getDateType().getId()));
        FUNCTION_MAPPING.put("shifttimebucketproperty", (Function<ITimeBucket, Object>) tb -> Objects.isNull(tb.getShiftTimeBucketProperty()) ? "" : tb.getShiftTimeBucketProperty().code);
        // Unlike the other extractors, this one does not check for null before reading the code.
        FUNCTION_MAPPING.put("timebucketposition", (Function<ITimeBucket, Object>) tb -> tb.getTimeBucketPosition().code);
        FUNCTION_MAPPING.put("off", (Function<ITimeBucket, Object>) tb -> Objects.isNull(tb.getShiftSpec()) ? "" : String.valueOf(tb.getShiftSpec().isOff()));
        FUNCTION_MAPPING.put("shiftspec", (Function<ITimeBucket, Object>) tb -> Objects.isNull(tb.getShiftSpec()) ? "" : String.valueOf(tb.getShiftSpec().getBid()));
    }

    /**
     * Evaluates one condition against a bucket property and stores the outcome under the
     * condition's name, replacing any earlier entry for that name; an operator outside the six
     * cases leaves the map unchanged.
     */
    static void putMap(ConditionDto dto, String bucketProp, Map<String, Boolean> map) {
        String name = dto.getName();
        String operators = dto.getOperators();
        String value = dto.getValue();
        switch (operators) {
            case "==":
                map.put(name, HRStringUtils.equals(value, bucketProp));
                break;
            case "!=":
                map.put(name, !HRStringUtils.equals(value, bucketProp));
                break;
            // The value is split on commas and matched exactly, e.g. value "1,2,3" with property
            // "2" gives true, but "1, 2" would not match "2" because no trimming is done.
            case "in":
                List<String> list = transformer2List(value);
                map.put(name, list.contains(bucketProp));
                break;
            case "not_in":
                List<String> list2 = transformer2List(value);
                map.put(name, !list2.contains(bucketProp));
                break;
            case "is_null":
                map.put(name, HRStringUtils.isEmpty(bucketProp));
                break;
            case "is_not_null":
                map.put(name, HRStringUtils.isNotEmpty(bucketProp));
                break;
            default:
                break;
        }
    }

    /**
     * 按英文逗号转换为List
     */
    private static List<String> transformer2List(String value) {
        // String.split drops trailing empty strings, so "a,b," yields two elements.
        String[] split = value.split(",");
        List<String> strings = Arrays.stream(split).collect(Collectors.toList());
        return strings;
    }


    /**
     * 根据布尔值的返回值确定最终的结果
     *
     * @param expression 校验表达式，如： ((A and (B or C)) or D) and (E or F)
     * @param params     这些值，如： A=true，B=false，C=true，D=false，E=true，F=false
     * @return 返回校验结果
     */
    public static boolean getResult(String expression, Map<String, Boolean> params) {
        // Spaces are removed, "and" becomes "&" and "or" becomes "|", then each condition name is
        // replaced as plain text by "1" or "0". The result is only meaningful when no name
        // contains another name or the words and/or, and every name in the expression has an entry
        // in params.
        expression = expression.replaceAll(" +", "").replaceAll("and", "&").replace("or", "|");
        Set<Map.Entry<String, Boolean>> entrySet = params.entrySet();
        for (Map.Entry<String, Boolean> entry : entrySet) {
            expression = expression.replace(entry.getKey(), entry.getValue() ? "1" : "0");
        }
        // pro packs the end index into the low bits and the truth value into bit 27, so masking
        // with 1 << 27 extracts only the boolean.
        int pro = pro(expression.toCharArray(), 0);
        return (pro & 1 << 27) != 0;
    }

    /**
     * 根据表达式计算布尔值<br/> ((0 & (0 | 1)) | 1) & (0 | 1)
     *
     * @param str 表达式
     */
    public static boolean get(String str) {
        // Evaluates an expression already written with 1, 0, & and |, skipping the name
        // substitution done by getResult.
        int pro = pro(str.toCharArray(), 0);
        return (pro & 1 << 27) != 0;
    }

    /**
     * 交集使用 & 标志，并集使用 | 标志，首先判断括号内的条件真假<br/>
     *
     * @param arr      字符数组
     * @param beginIdx 起始索引
     * @return 索引值<br/> 运算结果是F则第27位为0，若T则为1，即 pro & 1<<27 为0时结果为F
     */
    private static int pro(char[] arr, int beginIdx) {
        // Evaluation runs strictly left to right with no precedence: the result starts true with a
        // pending '&', a '1' after '|' sets it true and a '0' after '&' sets it false, any other
        // literal keeps it. Example "0&1|1": '0' gives false, '&1' keeps false, '|1' gives true.
        int result = 1 << 27;
        char sign = '&';
        int len = arr.length;
        int idx;
        for (idx = beginIdx; idx < len; idx++) {
            char ch = arr[idx];
            if (ch == ')') { // 遇到')',立刻返回上一层
                // Returning the ')' index with the truth bit lets the caller resume right after
                // this group; indices must stay below 2^27 to not collide with the bit.
                return idx | result;
            }
            if (ch == '(') { // 如果是'(',说明里面有子表达式
                int pro = pro(arr, idx + 1);
                int subResult = pro & 1 << 27;
                // Clears bit 27 to recover the index of the closing ')'.
                int endIdx = pro & (((1 << 27) ^ -1));
                // The whole group is then handled as a single literal, e.g. "(0|1)&0": the group
                // yields '1', '&' keeps true, the final '0' sets false.
                ch = (subResult == 0) ? '0' : '1';
                idx = endIdx;
            }

            if (ch == '|') {
                sign = ch;
                // Short circuit: once the result is true before an '|', the rest of this level
                // cannot change it, so the scan jumps to just before the level's ')' (or the end),
                // and the loop increment lands on it. Thus "1|0&0" evaluates to true.
                if (result != 0) {
                    idx = getIdx4CurLevel(arr, idx + 1) - 1;
                }
            } else if (ch == '&') {
                sign = ch;
            } else if (ch == '1') {
                if (sign == '|') {
                    result = 1 << 27;
                }
            } else if (ch == '0') {
                if (sign == '&') {
                    result = 0;
                }
            }
        }

        // At the outermost level idx equals arr.length here, combined with the truth bit.
        return idx | result;
    }

    /**
     * 返回当前层级结束处')'的索引
     *
     * @param arr      数组
     * @param beginIdx 起始索引
     * @return 索引
     */
    private static int getIdx4CurLevel(char[] arr, int beginIdx) {
        int len = arr.length;
        int count = 0;
        int idx;
        // Counts nested '(' so that only the ')' closing the current level ends the search.
        for (idx = beginIdx; idx < len; idx++) {
            char ch = arr[idx];
            if (ch == '(') {
                count++;
            } else if (ch == ')') {
                if (count == 0) {
                    return idx;
                } else {
                    count--;
                }
            }
        }
        // No unmatched ')' was found, so the array length marks the end of the top level.
        return idx;
    }

    /**
     * Loads the stored rule by meta number and base-data id, then delegates to the AccessDto
     * overload; an empty "conditions" string leaves accessDto null, which that overload rejects
     * with a validation error.
     */
    @Override
    public List<TimeBucket> filterDataNode(WTCDateRangeSource wtcDateRangeSource, TieContextStd context, TimeBucketStd std, String metaNumber, Long pk) {
        //查询对应记录的conditions信息
        DynamicObject dynamicObject = serviceHelper.queryOne("conditions", new QFilter[]{new QFilter("metanumber", "=", metaNumber), new QFilter("basedataid", "=", pk)});       //将条件进行json转换
        String conditionJson = dynamicObject.getString("conditions");
        AccessDto accessDto = null;
        if (HRStringUtils.isNotEmpty(conditionJson)) {
            try {
                accessDto = SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
            } catch (Exception e) {
                logger.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
            }
        }
        return filterDataNode(wtcDateRangeSource, context, std, accessDto);
    }


    /**
     * Same lookup and parsing as the single-bucket variant, applied once to the whole list.
     */
    @Override
    public List<TimeBucket> filterDataNodes(WTCDateRangeSource wtcDateRangeSource,
                                            TieContextStd context,
                                            List<TimeBucketStd> list,
                                            String metaNumber,
                                            Long pk) {
        //查询对应记录的conditions信息
        DynamicObject dynamicObject = serviceHelper.queryOne("conditions", new QFilter[]{new QFilter("metanumber", "=", metaNumber), new QFilter("basedataid", "=", pk)});       //将条件进行json转换
        String conditionJson = dynamicObject.getString("conditions");
        AccessDto accessDto = null;
        if (HRStringUtils.isNotEmpty(conditionJson)) {
            try {
                accessDto = SerializationUtils.fromJsonString(conditionJson, AccessDto.class);
            } catch (Exception e) {
                logger.warn("JsonProcessingException:", e.getMessage());
                throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), "JsonProcessingException");
            }
        }
        return filterDataNodes(wtcDateRangeSource, context, list, accessDto);
    }

    @Override
    public List<TimeBucket> filterDataNode(WTCDateRangeSource wtcDateRangeSource, TieContextStd context, TimeBucketStd std, AccessDto accessDto) {
        return filterDataNode(wtcDateRangeSource, context, std, accessDto, null);
    }

    /**
     * Returns the copies of std that satisfy the rule, which can be empty, a single whole copy, or
     * one clipped copy per overlapping date-type window.
     */
    @Override
    public List<TimeBucket> filterDataNode(WTCDateRangeSource wtcDateRangeSource, TieContextStd context, TimeBucketStd std, AccessDto accessDto, RuleConditionValues retrievalDimension) {
        if (accessDto == null) {
            String tip = ResManager.loadKDString("核算中匹配的日期范围数据不能为空。", "DateRangeServiceImpl_0", "wtc-wtes-business", new Object[0]);
            logger.warn("accessDto can not be null");
            throw new WtesException(TieEngineErrorCodes.getParamValidateErr(), tip);
        }
        List<TimeBucket> resultList = new ArrayList<>();

        List<ConditionDto> conditionList = accessDto.getConditionList();
        String conditionExpressStr = accessDto.getConditionExpressStr();
        Map<String, Boolean> map = new HashMap<>(16);
        // Detected on the raw param with contains, before any key is derived; it decides later
        // whether matched results are cut into sections.
        boolean continsInternal = false;
        for (ConditionDto conditionDto : conditionList) {
            String param = conditionDto.getParam();
            if (param.contains("datetypepattern")) {
                continsInternal = true;
                break;
            }
        }
        // flag holds the value returned by the latest partternDatetype call, and sectionList
        // collects window overlaps from every date-type pattern condition.
        boolean flag = false;
        List<TimeSection> sectionList = new ArrayList<>();
        WTCPluginProxy<DateRangeRuleExpPlugin> pluginProxy = ContextExtUtil.getExtPlugin(context, "kd.sdk.wtc.wtbs.business.datarange.DateRangeRuleExpPlugin");
        for (ConditionDto dto : conditionList) {
            String retrievalWay = dto.getRetrievalWay();
            // Retrieval way "1" means the condition's value is resolved through rule-condition
            // retrieval against retrievalDimension, which fills the map itself.
            if (HRStringUtils.isNotEmpty(retrievalWay) && "1".equals(retrievalWay)) {
                //具备条件取值配置
                kd.wtc.wtbs.business.daterange.access.ConditionDto conditionDto = BillTieRetrievalUtil.wtesDtoToWtbsDto(dto);
                RuleConditionCommonService.configItemRetrieval(conditionDto, map, retrievalDimension);
            } else {
                String param = dto.getParam();
                String paramType = dto.getParamType();
                // Strips ".id" for object-typed params, then keeps the last segment, e.g.
                // "entry.datetype.id" becomes "datetype".
                if (HRStringUtils.equals(paramType, "dynamicObject")) {
                    param = param.replace(".id","");
                }
                String substring = param.substring(param.lastIndexOf(".") + 1);
                if (HRStringUtils.equals(substring, "datetypepattern")) {
                    flag = partternDatetype(map, dto, std, flag, sectionList);
                } else {

                    Function<ITimeBucket, Object> fo = FUNCTION_MAPPING.get(substring);
                    if (fo == null) {
                        // Only OTP-sourced rules ask the extension plugin; a non-null plugin
                        // result is used as this condition's boolean.
                        if (WTCDateRangeSource.OTP.equals(wtcDateRangeSource)) {
                            OnResolveDateRangeEvent onResolveDateRangeEvent = new OnResolveDateRangeEvent(ContextExtUtil.getTieContextExt(context), ContextExtUtil.covertTimeBucketExt(std), new ConditionDtoExtBridge(dto), wtcDateRangeSource);
                            pluginProxy.callReplace(plugin -> {
                                plugin.onResolveDateRange(onResolveDateRangeEvent);
                                return null;
                            });
                            if (onResolveDateRangeEvent.getResult() != null) {
                                map.put(dto.getName(), onResolveDateRangeEvent.getResult());
                                continue;
                            }
                        }
                        // An unresolvable key ends the evaluation early: the bucket is returned
                        // whole as a match, and the remaining conditions and the expression are
                        // not evaluated.
                        logger.debug("wtes.DateRangeServiceImpl not support,{}", substring);
                        TimeBucket timeBucket = std.unwrapAndCopy();
                        timeBucket.setParentDataNodes(Collections.singletonList(std));
                        resultList.add(timeBucket);
                        return resultList;
                    }
                    Object invoke = fo.apply(std);
                    // A List result is tested element by element and an empty list is tested as
                    // ""; the mapped extractors all return String and take the other branch.
                    if (invoke instanceof List) {
                        List<String> bucketProps = (List<String>) invoke;
                        if (CollectionUtils.isEmpty(bucketProps)) {
                            putMap(dto, "", map);
                        } else {
                            for (String bucketProp : bucketProps) {
                                putMap(dto, bucketProp, map);
                            }
                        }
                    } else if (invoke instanceof String) {
                        String bucketProp = (String) invoke;
                        putMap(dto, bucketProp, map);
                    }
                }
            }

        }
        boolean conditionResult = getResult(conditionExpressStr, map);
        if (conditionResult) {
            // Both a date-type pattern condition and at least one overlap are needed to split;
            // otherwise a passing bucket is returned whole.
            if (continsInternal && flag) {
                for (TimeSection timeSection : sectionList) {
                    LocalDateTime startDate = timeSection.getStartDate();
                    LocalDateTime endDate = timeSection.getEndDate();
                    // Each copy keeps std as its parent but takes the overlap's start and end
                    // times.
                    if (startDate != null && endDate != null) {
                        TimeBucket timeBucket = std.unwrapAndCopy();
                        timeBucket.setParentDataNodes(Collections.singletonList(std));
                        timeBucket.setStartTime(startDate);
                        timeBucket.setEndTime(endDate);
                        resultList.add(timeBucket);
                    }
                }
            } else {
                TimeBucket timeBucket = std.unwrapAndCopy();
                timeBucket.setParentDataNodes(Collections.singletonList(std));
                resultList.add(timeBucket);
            }
        }
        return resultList;
    }

    /**
     * Evaluates a date-type pattern condition: the condition starts false and turns true when any
     * window of the referenced wtbd_datetypeper record overlaps the bucket, each overlap being
     * added to sectionList. Windows are placed on the bucket's shift date. Returns true after any
     * overlap, false when the bucket lacks a start or end or the record is missing, and otherwise
     * the incoming flag.
     */
    private Boolean partternDatetype(Map<String, Boolean> map, ConditionDto dto, TimeBucketStd std, boolean flag, List<TimeSection> sectionList) {
        map.put(dto.getName(), Boolean.FALSE);
        LocalDateTime startTime = std.getStartTime();
        LocalDateTime endTime = std.getEndTime();
        if (startTime != null && endTime != null) {
            LocalDate shiftDate = std.getShiftDate();
            String value = dto.getValue();

            // The condition value must be a numeric record id; Long.parseLong throws otherwise.
            DynamicObject dynamicObject = service.loadDynamicObject(new QFilter("id", "=", Long.parseLong(value)));
            if (dynamicObject == null) {
                return Boolean.FALSE;
            }
            String datatype = dynamicObject.getString("datatype");

            // Datatype "2" lists fixed windows, "3" lists per-weekday windows; any other value
            // adds no windows and leaves the condition false.
            if (HRStringUtils.equals(datatype, "2")) {
                DynamicObjectCollection fixtimeentity = dynamicObject.getDynamicObjectCollection("fixtimeentity");
                for (DynamicObject fixtime : fixtimeentity) {
                    String stagdate = fixtime.getString("stagdate");
                    int begintime = fixtime.getInt("begintime");
                    String etagdate = fixtime.getString("etagdate");
                    int endtime = fixtime.getInt("endtime");
                    // Times are seconds of day split into hours, minutes and seconds, e.g. 30600
                    // becomes 08:30:00; atTime rejects an hour of 24, so values must be below
                    // 86400.
                    LocalDateTime enableStart = shiftDate.atTime(begintime / 3600, begintime % 3600 / 60, begintime % 3600 % 60);
                    LocalDateTime enableEnd = shiftDate.atTime(endtime / 3600, endtime % 3600 / 60, endtime % 3600 % 60);
                    // The "C" tag moves the bound one day later and "Q" one day earlier, letting a
                    // window cross midnight relative to the shift date.
                    if ("C".equals(stagdate)) {
                        enableStart = enableStart.plusDays(1L);
                    } else if ("Q".equals(stagdate)) {
                        enableStart = enableStart.minusDays(1L);
                    }
                    if ("C".equals(etagdate)) {
                        enableEnd = enableEnd.plusDays(1L);
                    } else if ("Q".equals(etagdate)) {
                        enableEnd = enableEnd.minusDays(1L);
                    }
                    TimeSection section = generateSection(new TimeSection(startTime, endTime), new TimeSection(enableStart, enableEnd));
                    if (Objects.nonNull(section)) {
                        sectionList.add(section);
                        flag = true;
                        map.put(dto.getName(), Boolean.TRUE);
                    }
                }
            } else if (HRStringUtils.equals(datatype, "3")) {
                // ISO weekday numbers (Monday 1 to Sunday 7) are compared with each entry's
                // "weekday" string, and only enabled entries count.
                DayOfWeek dayOfWeek = shiftDate.getDayOfWeek();
                DynamicObjectCollection weekentry = dynamicObject.getDynamicObjectCollection("weekentry");
                List<DynamicObject> dayenable = weekentry.stream().filter(object -> object.getBoolean("dayenable") && object.getString("weekday").equals(String.valueOf(dayOfWeek.getValue()))).collect(Collectors.toList());
                if (dayenable.size() > 0) {
                    DynamicObject currentWeekDay = dayenable.get(0);
                    String timetype = currentWeekDay.getString("timetype");
                    // Only the first matching weekday entry is used; timetype "1" means the whole
                    // shift date, ending at 23:59:59.
                    if ("1".equals(timetype)) {
                        LocalDateTime enableStart = shiftDate.atTime(0, 0, 0);
                        LocalDateTime enableEnd = shiftDate.atTime(23, 59, 59);
                        TimeSection section = generateSection(new TimeSection(startTime, endTime), new TimeSection(enableStart, enableEnd));
                        if (Objects.nonNull(section)) {
                            sectionList.add(section);
                            flag = true;
                            map.put(dto.getName(), Boolean.TRUE);
                        }
                    } else {
                        // Up to five start/end pairs are read; a pair with both values zero is
                        // treated as unset and skipped.
                        for (int i = 1; i <= 5; i++) {
                            int startSecond = currentWeekDay.getInt("start" + i);
                            int endSecond = currentWeekDay.getInt("end" + i);
                            if (startSecond > 0 || endSecond > 0) {
                                LocalDateTime enableStart = shiftDate.atTime(startSecond / 3600, startSecond % 3600 / 60, startSecond % 3600 % 60);
                                LocalDateTime enableEnd = shiftDate.atTime(endSecond / 3600, endSecond % 3600 / 60, endSecond % 3600 % 60);
                                TimeSection section = generateSection(new TimeSection(startTime, endTime), new TimeSection(enableStart, enableEnd));
                                if (Objects.nonNull(section)) {
                                    sectionList.add(section);
                                    flag = true;
                                    map.put(dto.getName(), Boolean.TRUE);
                                }
                            }
                        }
                    }
                }
            }
            return flag;
        } else {
            if (logger.isDebugEnabled()) {
                logger.debug("DateRangeServiceImpl_partternDatetype  startTime = {},endTime = {}", startTime, endTime);
            }
            return  Boolean.FALSE;
        }
    }


    /**
     * Intersects two intervals by taking the later start and the earlier end, e.g. bucket
     * 09:00–18:00 with window 12:00–14:00 gives 12:00–14:00, while window 19:00–20:00 gives start
     * after end and so null. Touching or zero-length overlaps also give null because the test is
     * strictly isBefore.
     */
    private TimeSection generateSection(TimeSection first, TimeSection second) {
        LocalDateTime startDate = first.getStartDate();
        LocalDateTime endDate = first.getEndDate();
        if (startDate.isBefore(second.getStartDate())) {
            startDate = second.getStartDate();
        }
        if (endDate.isAfter(second.getEndDate())) {
            endDate = second.getEndDate();
        }
        if (startDate.isBefore(endDate)) {
            return new TimeSection(startDate, endDate);
        } else {
            return null;
        }
    }

    /**
     * Start and end pair used for windows and their overlaps with a bucket.
     */
    private static class TimeSection {
        private LocalDateTime startDate;
        private LocalDateTime endDate;

        public TimeSection(LocalDateTime startDate, LocalDateTime endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public LocalDateTime getStartDate() {
            return startDate;
        }

        public void setStartDate(LocalDateTime startDate) {
            this.startDate = startDate;
        }

        public LocalDateTime getEndDate() {
            return endDate;
        }

        public void setEndDate(LocalDateTime endDate) {
            this.endDate = endDate;
        }
    }


    @Override
    public List<TimeBucket> filterDataNodes(WTCDateRangeSource wtcDateRangeSource, TieContextStd context, List<TimeBucketStd> stds, AccessDto accessDto) {
        // Results are concatenated in input order; the four-argument overload passes no retrieval
        // dimension.
        List<TimeBucket> timeBuckets = new ArrayList<>();
        for (TimeBucketStd timeBucketStd : stds) {
            List<TimeBucket> oneList = filterDataNode(wtcDateRangeSource, context, timeBucketStd, accessDto);
            timeBuckets.addAll(oneList);
        }
        return timeBuckets;
    }

    /**
     * Decides whether the rule matches a day using only its roster, for rules whose conditions
     * need no bucket times.
     */
    @Override
    public boolean filterDataNodesWithoutTimeArr(WTCDateRangeSource wtcDateRangeSource, TieContextStd context, AccessDto accessDto, ShiftTableSingle shiftTableSingle, LocalDate chainLocalDate) {
        // A missing rule counts as a match, whereas missing roster inputs below count as no match.
        if (accessDto == null) {
            return true;
        }

        if (!withoutTimeArr(accessDto)) {
            logger.debug("DateRangeServiceImpl_filterDataNodesWithoutTimeArr withoutTimeArr");
            return false;
        }
        if (shiftTableSingle == null || chainLocalDate == null) {
            return false;
        }
        Roster roster = shiftTableSingle.getRoster(chainLocalDate);
        // The synthetic bucket carries only the roster, date type and date attribute of the chain
        // date.
        TimeBucket timeBucket = TimeBucket.builder().roster(roster).dateType(roster.getDateType()).dateAttribute(roster.getDateAttribute()).build();
        List<ConditionDto> conditionList = accessDto.getConditionList();
        String conditionExpressStr = accessDto.getConditionExpressStr();
        Map<String, Boolean> map = new HashMap<>(16);
        WTCPluginProxy<DateRangeRuleExpPlugin> pluginProxy = ContextExtUtil.getExtPlugin(context, "kd.sdk.wtc.wtbs.business.datarange.DateRangeRuleExpPlugin");
        for (ConditionDto dto : conditionList) {
            String name = getDateMatchKey(dto);
            Function<ITimeBucket, Object> fo = FUNCTION_MAPPING.get(name);
            if (fo == null) {
                if (WTCDateRangeSource.OTP.equals(wtcDateRangeSource)) {
                    // The event is built with no time bucket, since none exists in this path.
                    OnResolveDateRangeEvent onResolveDateRangeEvent = new OnResolveDateRangeEvent(ContextExtUtil.getTieContextExt(context), null, new ConditionDtoExtBridge(dto), wtcDateRangeSource);
                    pluginProxy.callReplace(plugin -> {
                        plugin.onResolveDateRange(onResolveDateRangeEvent);
                        return null;
                    });
                    if (onResolveDateRangeEvent.getResult() != null) {
                        map.put(dto.getName(), onResolveDateRangeEvent.getResult());
                        continue;
                    }
                }
                logger.debug("DateRangeServiceImpl_DateRangeServiceImpl not support,{}", name);
                // An unresolvable key makes the day a non-match, unlike the timed path, which
                // returns the bucket whole.
                return false;
            }
            Object invoke = fo.apply(timeBucket);
            if (invoke instanceof List) {
                List<String> bucketProps = (List<String>) invoke;
                if (CollectionUtils.isEmpty(bucketProps)) {
                    putMap(dto, "", map);
                } else {
                    for (String bucketProp : bucketProps) {
                        putMap(dto, bucketProp, map);
                    }
                }
            } else if (invoke instanceof String) {
                String bucketProp = (String) invoke;
                putMap(dto, bucketProp, map);
            }
        }
        boolean matchResult = getResult(conditionExpressStr, map);
        if (logger.isDebugEnabled()) {
            logger.debug("DateRangeServiceImpl_filterDataNodesWithoutTimeArr matchResult = {},condtion={}", matchResult, accessDto.toString());
        }

        return matchResult;
    }

    /**
     * True for a null rule, an empty condition list, or when every condition key is in
     * WITH_TIME_RESERVED_ACCESSDTO; a single other key makes it false.
     */
    private boolean withoutTimeArr(AccessDto accessDto) {
        if (accessDto == null) {
            return true;
        }
        List<ConditionDto> conditionList = accessDto.getConditionList();
        if (CollectionUtils.isEmpty(conditionList)) {
            return true;
        }
        for (ConditionDto conditionDto : conditionList) {
            String name = getDateMatchKey(conditionDto);
            if (!WITH_TIME_RESERVED_ACCESSDTO.contains(name)) {
                logger.debug("DateRangeServiceImpl_withoutTimeArr not contains :{}", name);
                return false;
            }
        }
        return true;
    }

    /**
     * Derives the same key as the inline logic in filterDataNode, e.g. "a.b.shiftspec.id" of type
     * dynamicObject gives "shiftspec", and a param without dots is returned unchanged.
     */
    private String getDateMatchKey(ConditionDto dto) {
        String param = dto.getParam();
        String paramType = dto.getParamType();
        if (HRStringUtils.equals(paramType, "dynamicObject")) {
            param = param.replace(".id", "");
        }
        return param.substring(param.lastIndexOf(".") + 1);
    }


}
