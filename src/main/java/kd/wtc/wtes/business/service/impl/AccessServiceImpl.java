/*
 * Keeps the time-bucket data nodes that satisfy a configurable boolean rule. The rule comes either
 * as JSON read from a wtbd_dasoconf record or as an AccessDto, and holds named conditions (param,
 * operator, value) plus a tokenized expression over those names. For each bucket, each condition's
 * param picks an extractor from MAPPING that reads one bucket property as a String or a list of
 * Strings. The condition is then stored as a name-to-Boolean entry. The expression tokens are
 * rewritten into a string of 1, 0, &, | and parentheses, and pro scans it to decide whether the
 * bucket is kept.
 */
package kd.wtc.wtes.business.service.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.enums.RuleOperatorEnum;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtes.business.log.TieLogFactory;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.rlra.AttStatusEnum;
import kd.wtc.wtes.business.model.rlra.PunchCardTagEnum;
import kd.wtc.wtes.business.service.IAccessService;
import kd.wtc.wtes.business.std.datanode.ITimeBucket;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucket;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * description: 取数服务默认实现
 *
 */
@SingletonBean
public class AccessServiceImpl implements IAccessService {

    protected final static Log log = TieLogFactory.getLog(AccessServiceImpl.class);

    /**
     * Bound to the wtbd_dasoconf entity; accessFilter reads the "conditions" JSON of one record
     * from it by primary key.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("wtbd_dasoconf");

    /**
     * Maps a condition param to an extractor returning a String or a List<String>, the only two
     * shapes callers evaluate. A param not present here makes get return null, so apply throws
     * NullPointerException.
     */
    private static final Map<String, Function<ITimeBucket, Object>> MAPPING;

    static {
        MAPPING = new HashMap<>();
        // A missing date attribute becomes "", so an is_null condition on it evaluates to true.
        MAPPING.put("dateattribute", tb -> Objects.isNull(tb.getDateAttribute()) ? "" : tb.getDateAttribute().code);
        MAPPING.put("off", tb -> String.valueOf(tb.getShiftSpec().isOff()));
        MAPPING.put("shifttimebucketproperty", tb -> Objects.isNull(tb.getShiftTimeBucketProperty()) ? "" : tb.getShiftTimeBucketProperty().code);
        MAPPING.put("timebucketposition", tb -> tb.getTimeBucketPosition().code);
        // Each set flag of the bill tag adds one fixed code, checked in the order business,
        // vacation, overtime. With no flag set the list is empty, which callers evaluate as "".
        MAPPING.put("attendancebilltag", tb -> {
            List<String> result = new ArrayList<>();
            if (tb.getAttendanceBillTag().isOnBusiness()) {
                result.add("1030_S");
            }
            if (tb.getAttendanceBillTag().isOnVacation()) {
                result.add("1020_S");
            }
            if (tb.getAttendanceBillTag().isOverTime()) {
                result.add("1010_S");
            }
            return result;
        });
        MAPPING.put("punchcardtag.id", tb -> PunchCardTagEnum.getByCode(tb.getPunchCardTag()).getId().toString());
        MAPPING.put("attstatuslist.id", tb -> tb.getAttendanceStatusList().stream().map(element -> AttStatusEnum.getByCode(element).getId().toString()).collect(Collectors.toList()));
        MAPPING.put("absencebillstate", ITimeBucket::getAbsenceBillState);
        MAPPING.put("travelbillstate", ITimeBucket::getTravelBillState);
        MAPPING.put("shifttimebucketseq", tb -> tb.getShiftTimeBucketSeqId().toString());
        MAPPING.put("datetype.id", tb -> tb.getDateType().getId().toString());

        // Keys are copied first because putting into the map while iterating its own key set would
        // throw ConcurrentModificationException. Every extractor is then also registered under the
        // "bucket.wtte_buckettime." prefix, so "bucket.wtte_buckettime.off" and "off" read the
        // same value.
        List<String> keys = new ArrayList<>(MAPPING.keySet());
        for (String key : keys) {
            MAPPING.put("bucket.wtte_buckettime." + key, MAPPING.get(key));
        }
    }

    @Override
    public List<TieDataNodeStd> accessFilter(List<TieDataNodeStd> rawtimeList, Long pk) {
        // Only the "conditions" field is loaded. If no record matches pk, a warning is logged and
        // a WtesException is thrown.
        DynamicObject dynamicObject = SERVICE_HELPER.queryOne("conditions", pk);
        if (dynamicObject != null) {
            String conditions = dynamicObject.getString("conditions");
            rawtimeList = accessFilterByCondition1(rawtimeList, conditions);
            return rawtimeList;
        } else {
            log.warn("---不存在对应取数配置!---");
            throw new WtesException(ResManager.loadKDString("不存在对应取数配置。", "AccessServiceImpl_0", "wtc-wtes-business", new Object[0]));
        }
    }

    private List<TieDataNodeStd> accessFilterByCondition1(List<TieDataNodeStd> rawtimeList, String conditions) {
        AccessDto accessDto;
        try {
            // Any parse failure is rethrown as a WtesException carrying the raw conditions string.
            accessDto = SerializationUtils.fromJsonString(conditions, AccessDto.class);
        } catch (Exception e) {
            throw new WtesException(e, ResManager.loadKDString("无法解析过滤表达式:", "AccessServiceImpl_1", "wtc-wtes-business", new Object[]{conditions}));
        }
        return accessFilterByCondition(rawtimeList, accessDto);

    }

    @Override
    public List<TieDataNodeStd> accessFilterByCondition(List<TieDataNodeStd> rawtimeList, AccessDto conditions) {
        List<ConditionDto> conditionList = conditions.getConditionList();
        // The expression is already split into tokens, for example
        // ["(","c1","or","c2",")","and","c3"], where c1, c2 and c3 are ConditionDto names.
        String[] condiToken = conditions.getConditionExpressToken();
        // Created once per call and reused for every bucket; each evaluated condition overwrites
        // the entry under its own name.
        Map<String, Boolean> map = new HashMap<>(16);

        List<TieDataNodeStd> filterList = rawtimeList.stream().filter(rawtime -> {
            // Any node that is not a TimeBucketStd is dropped from the result.
            if (rawtime instanceof TimeBucketStd) {
                TimeBucketStd timeBucket = (TimeBucketStd) rawtime;
                for (ConditionDto dto : conditionList) {
                    String param = dto.getParam();
                    Object invoke = MAPPING.get(param).apply(timeBucket);
                    if (invoke instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> bucketProps = (List<String>) invoke;
                        // An empty list is sent to the String overload as "", so the List overload
                        // only ever sees non-empty lists. For example, a bucket with no bill tags
                        // gives true for is_null.
                        if (CollectionUtils.isEmpty(bucketProps)) {
                            putMap(dto, "", map);
                            continue;
                        }
                        putMap(dto, bucketProps, map);
                    } else if (invoke instanceof String) {
                        String bucketProp = (String) invoke;
                        putMap(dto, bucketProp, map);
                    }
                }
                if (log.isDebugEnabled()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(rawtime);
                    String str = ResManager.loadKDString("过滤表达式", "AccessServiceImpl_2", "wtc-wtes-business", new Object[0]);
                    sb.append("---");
                    sb.append(str);
                    sb.append(":");
                    sb.append(map);
                    log.debug("AccessServiceImpl filter: {}", sb);
                }
                return getResultWithOptimization(condiToken, map);
            } else {
                return false;
            }
        }).collect(Collectors.toList());
        return filterList;
    }


    @Override
    public List<TimeBucket> accessFilterByConditionI(List<TimeBucket> rawtimeList, AccessDto conditions) {
        List<ConditionDto> conditionList = conditions.getConditionList();
        String[] condiToken = conditions.getConditionExpressToken();
        Map<String, Boolean> map = new HashMap<>(16);

        // Same evaluation as the TimeBucketStd variant, but with no type check, delegating each
        // element to the private overload with the shared map.
        List<TimeBucket> filterList = rawtimeList.stream().filter(rawtime -> accessFilterByCondition(conditionList, rawtime, map, condiToken)).collect(Collectors.toList());
        return filterList;
    }


    /**
     * Evaluates every condition against one bucket into map, then applies the tokenized expression
     * to decide whether the bucket is kept.
     */
    private boolean accessFilterByCondition(List<ConditionDto> conditionList, TimeBucket rawtime, Map<String, Boolean> map, String[] condiToken) {
        for (ConditionDto dto : conditionList) {
            String param = dto.getParam();
            Object invoke = MAPPING.get(param).apply(rawtime);
            if (invoke instanceof List) {
                @SuppressWarnings("unchecked")
                List<String> bucketProps = (List<String>) invoke;
                if (CollectionUtils.isEmpty(bucketProps)) {
                    putMap(dto, "", map);
                    continue;
                }
                putMap(dto, bucketProps, map);
            } else if (invoke instanceof String) {
                String bucketProp = (String) invoke;
                putMap(dto, bucketProp, map);
            }
        }
        if (log.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append(rawtime);
            String str = ResManager.loadKDString("过滤表达式", "AccessServiceImpl_2", "wtc-wtes-business", new Object[0]);
            sb.append("---");
            sb.append(str);
            sb.append(":");
            sb.append(map);
            log.debug("AccessServiceImpl filter: {}", sb);
        }
        return getResultWithOptimization(condiToken, map);
    }

    /**
     * The operator string is resolved through RuleOperatorEnum. EQUAL is true when the list
     * contains the value. IN is true when any list item equals any configured value, so [A,B]
     * against [B,C] gives true. Operators outside these six cases write no entry.
     */
    private void putMap(ConditionDto dto, List<String> bucketProp, Map<String, Boolean> map) {
        String name = dto.getName();
        String operators = dto.getOperators();
        RuleOperatorEnum ruleOperatorEnum = RuleOperatorEnum.getEnum(operators);
        switch (ruleOperatorEnum){
            case EQUAL:
                map.put(name, bucketProp.contains(dto.getValue()));
                break;
            case NOT_EQUAL:
                map.put(name, !bucketProp.contains(dto.getValue()));
                break;
            case IN:
                List<String> list = dto.getValueList();
                map.put(name, equalsAnyOne(bucketProp, list));
                break;
            case NOT_IN:
                List<String> notList = dto.getValueList();
                map.put(name, !equalsAnyOne(bucketProp, notList));
                break;
            case IS_NULL:
                map.put(name, CollectionUtils.isEmpty(bucketProp));
                break;
            case IS_NOT_NULL:
                map.put(name, CollectionUtils.isNotEmpty(bucketProp));
                break;
            default:
        }
    }

    /**
     * Compares every pair with HRStringUtils.equals and returns at the first match. Cost grows
     * with the product of both list sizes.
     */
    private boolean equalsAnyOne(List<String> bucketProp, List<String> list) {
        for (String bucketOne : bucketProp) {
            for (String target : list) {
                if (HRStringUtils.equals(target, bucketOne)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Matches the literal operator strings. Here "in" tests membership of the single property
     * value in valueList. An unrecognized operator leaves no entry for this condition.
     */
    private void putMap(ConditionDto dto, String bucketProp, Map<String, Boolean> map) {
        String name = dto.getName();
        String operators = dto.getOperators();
        switch (operators) {
            case "==":
                map.put(name, HRStringUtils.equals(dto.getValue(), bucketProp));
                break;
            case "!=":
                map.put(name, !HRStringUtils.equals(dto.getValue(), bucketProp));
                break;
            case "in":
                List<String> list = dto.getValueList();
                map.put(name, list.contains(bucketProp));
                break;
            case "not_in":
                List<String> notList = dto.getValueList();
                map.put(name, !notList.contains(bucketProp));
                break;
            case "is_null":
                map.put(name, HRStringUtils.isEmpty(bucketProp));
                break;
            case "is_not_null":
                map.put(name, HRStringUtils.isNotEmpty(bucketProp));
                break;
            default:
        }
    }


    /**
     * Splits on commas, so "a,b" gives [a, b].
     */
    @Deprecated
    private List<String> transformer2List(String value) {
        String[] split = value.split(",");
        return Arrays.stream(split).collect(Collectors.toList());
    }



    /**
     * @description 将逻辑表达式中配置项与逻辑运算符替换，使用 <code>pro(char[], int)</code> 求解
     */
    @Deprecated
    public boolean getResult(String str, Map<String, Boolean> params) {
        // Strips spaces and turns "and" into "&" and "or" into "|". Each condition name is then
        // replaced by 1 or 0, all as plain substring replacements over the whole string.
        str = str.replaceAll(" +", "")
                .replaceAll("and", "&")
                .replace("or", "|");

        Set<Map.Entry<String, Boolean>> entrySet = params.entrySet();
        for (Map.Entry<String, Boolean> entry : entrySet) {
            str = str.replace(entry.getKey(), entry.getValue() ? "1" : "0");
        }

        int pro = pro(str.toCharArray(), 0);
        return (pro & 0x08000000) != 0;
    }

    /**
     * @description 将表达式分词中的配置项与逻辑运算符替换后，使用 <code>pro(char[], int)</code> 求解
     */
    private boolean getResultWithOptimization(String[] tokens, Map<String, Boolean> params) {
        // Tokens map one to one. A name with no map entry is kept verbatim, and its characters are
        // later scanned one by one, where only ( ) & | 0 1 affect the result.
        String[] changeTokens = new String[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            if (token.equals("and")) {
                changeTokens[i] = "&";
            } else if (token.equals("or")) {
                changeTokens[i] = "|";
            } else {
                Boolean value = params.get(token);
                if (value != null) {
                    changeTokens[i] = value ? "1" : "0";
                } else {
                    changeTokens[i] = token;
                }
            }
        }
        // Example: with c1 false, c2 true and c3 true, the tokens above join to "(0|1)&1", which
        // evaluates to true.
        String str = String.join("", changeTokens);
        int pro = pro(str.toCharArray(), 0);
        return (pro & 0x08000000) != 0;
    }

    /**
     * @description 逻辑表达式计算函数 时间复杂度 $O(n)$
     */
    public boolean get(String str) {
        // Expects an already encoded string. For "1&(0|1)", the parenthesized part evaluates to
        // true, and true AND true gives true.
        int pro = pro(str.toCharArray(), 0);
        return (pro & 0x08000000) != 0;
    }

    /**
     * @return 0x08000000 位为当前层级的计算结果，其余位为结束索引
     */
    private int pro(char[] arr, int beginIdx) {
        // The result is packed into one int: bit 0x08000000 holds the boolean and the lower bits
        // hold an index, so indices must stay below 0x08000000. Starting as true with preSign '&'
        // lets the first operand decide: '1' keeps true, '0' sets false.
        int culResult = 0x08000000;
        char preSign = '&';

        int len = arr.length;

        int idx = beginIdx;

        while (idx < len) {
            char ch = arr[idx];

            // A ')' ends this level; its index is returned so the caller resumes from it.
            if (ch == ')') {
                return idx | culResult;
            }

            if (ch == '(') {
                // The recursion returns the index of the matching ')', and the mask 0xF7FFFFFF
                // clears the result bit from it. The sub-result stands in as the operand ch, and
                // idx points at the ')', which the idx++ below steps past.
                int pro = pro(arr, idx + 1);
                int subAns = pro & 0x08000000;
                int newIdx = pro & 0xF7FFFFFF;
                ch = subAns == 0 ? '0' : '1';
                idx = newIdx;
            }

            // Operands fold left to right: a '1' after '|' sets true, a '0' after '&' sets false,
            // and any other combination keeps the current value.
            if (ch == '|') {
                preSign = ch;
                // 若当前结果为true，则跳过之后所有表达式
                if (culResult != 0) {
                    // Once the result is true, the rest of this level is skipped. idx is set one
                    // before the closing index so idx++ lands on the ')' and returns, or on the
                    // array length and ends the loop.
                    idx = getIdx4CurLevel(arr, idx + 1) - 1;
                }
            } else if (ch == '&') {
                preSign = ch;
            } else if (ch == '1') {
                if (preSign == '|') {
                    culResult = 0x08000000;
                }
            } else if (ch == '0') {
                if (preSign == '&') {
                    culResult = 0;
                }
            }

            idx++;
        }

        // Reached only when the array ends without a closing ')'; at top level the returned index
        // equals the length.
        return idx | culResult;
    }

    /**
     * @description 计算当前层级的结束索引
     */
    private int getIdx4CurLevel(char[] arr, int beginIdx) {
        // Tracks parenthesis depth and returns the first ')' at depth 0, or the array length if
        // there is none. For "0&(1))" scanned from 0, it returns 5.
        int len = arr.length;
        int idx = beginIdx;
        int count = 0;

        while (idx < len) {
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
            idx++;
        }
        return idx;
    }


}
