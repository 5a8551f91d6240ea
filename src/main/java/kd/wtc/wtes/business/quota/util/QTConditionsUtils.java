/*
 * Supplies condition inputs for quota rules. calculateChangeAge and calculateAge derive ages from
 * a reference date, counting whole years by month and day. checkLimitConditions evaluates a rule
 * condition against one parameter map, and getGenConfigConditionParam fills that same map
 * beforehand. The map is shared mutable state: getGenConfigConditionParam writes into it in place,
 * so it must run before checkLimitConditions reads it.
 */
package kd.wtc.wtes.business.quota.util;

import com.alibaba.fastjson.JSON;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.hr.ruleengine.infos.RuleConditionInfo;
import kd.bos.id.IDService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.personfilter.utils.JudgeConditionService;
import kd.wtc.wtbs.business.personfilter.utils.JudgeResult;
import kd.wtc.wtbs.common.retrieval.RetrievalTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.core.VScope;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.access.AccessDto;
import kd.wtc.wtes.business.model.access.ConditionDto;
import kd.wtc.wtes.business.model.quotacal.retrieval.QuotaRetrievalDimensionResult;
import kd.wtc.wtes.business.model.rlqt.QTGenConfig;
import kd.wtc.wtes.business.model.rlqt.QTGenConfigEntry;
import kd.wtc.wtes.business.model.rlqt.QTRule;
import kd.wtc.wtes.business.quota.model.QuotaChageDay;
import kd.wtc.wtes.business.quota.std.QuotaContextStd;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;

/**
 * 假期管理条件判断相关
 */
public class QTConditionsUtils {

    private static final Log logger = LogFactory.getLog(QTConditionsUtils.class);

    /**
     * 计算期间内每次年龄变更的日期及变更后的年龄
     */
    public static List<QuotaChageDay> calculateChangeAge(Date refenceDate, Date startDay, Date endDay, String type) {

        // Returns an empty list when startDay or refenceDate is null, or when the period starts
        // and ends at the same instant. Otherwise each anniversary of refenceDate inside the
        // period becomes one entry carrying the age reached that day.
        if (startDay == null || startDay.compareTo(endDay) == 0 || refenceDate == null) {
            return Collections.emptyList();
        }

        if (endDay.before(endDay)) {
            return Collections.emptyList();
        }

        // 如果结算日期比基准日期都小，就不属于该定额周期,不需要进年龄变更
        if (endDay.before(refenceDate)) {
            return Collections.emptyList();
        }

        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(refenceDate);
        int birthYear = birthCal.get(Calendar.YEAR);
        int birthMonth = birthCal.get(Calendar.MONTH);
        int birthMonthDay = birthCal.get(Calendar.DATE);


        Calendar cal = Calendar.getInstance();
        cal.setTime(endDay);
        int calYear = cal.get(Calendar.YEAR);

        int size = calYear - birthYear + 1;
        List<QuotaChageDay> list = new ArrayList<>(size);

        Calendar start = Calendar.getInstance();
        start.setTime(startDay);
        int startYear = start.get(Calendar.YEAR);
        int startMonth = start.get(Calendar.MONTH);
        int startMonthDay = start.get(Calendar.DATE);


        AtomicInteger age = new AtomicInteger(0);
        // When startDay is after refenceDate, ageInt is the whole years completed at startDay: the
        // year difference, minus one if that year's anniversary has not yet come. birthCal then
        // moves to the last anniversary on or before startDay, and age holds the matching count.
        // Otherwise counting starts from refenceDate itself at age 0.
        if (startDay.after(refenceDate)) {
            int ageInt = startYear - birthYear;
            if (startMonth < birthMonth) {
                ageInt = ageInt - 1;
            } else if (startMonth == birthMonth) {
                if (startMonthDay < birthMonthDay) {
                    ageInt = ageInt - 1;
                }
            }
            birthCal.add(Calendar.YEAR, age.addAndGet(ageInt));
        }

        // Each pass steps birthCal one year and records the new anniversary only if it is still on
        // or before endDay, with value ageTemp + 1. Example: refenceDate 1990-06-15, startDay
        // 2024-01-01, endDay 2024-12-31 gives ageInt 33 and birthCal 2023-06-15. The first pass
        // records 2024-06-15 with age 34. The next pass reaches 2025-06-15, records nothing and
        // ends the loop.
        while (birthCal.getTime().compareTo(endDay) <= 0) {
            birthCal.add(Calendar.YEAR, 1);

            // 年龄
            int ageTemp = age.getAndIncrement();
            if (birthCal.getTime().compareTo(endDay) <= 0) {
                QuotaChageDay quotaChageDay = new QuotaChageDay();
                quotaChageDay.setType(type);
                quotaChageDay.setChangeDate(birthCal.getTime());
                quotaChageDay.setChangeValue(ageTemp + 1);
                list.add(quotaChageDay);
            }


        }


        return list;
    }

    /**
     * Counts whole years from refenceDate to startDay by year, month and day of month, ignoring
     * time of day. It returns 0 when either date is null or startDay is not after refenceDate.
     * Example: 1990-06-15 to 2024-06-14 gives 34, minus one because day 14 precedes 15, so 33.
     */
    public static int calculateAge(Date refenceDate, Date startDay) {
        if (startDay == null || refenceDate == null) {
            return 0;
        }
        Calendar birthCal = Calendar.getInstance();
        birthCal.setTime(refenceDate);
        int birthYear = birthCal.get(Calendar.YEAR);
        int birthMonth = birthCal.get(Calendar.MONTH);
        int birthMonthDay = birthCal.get(Calendar.DATE);

        Calendar start = Calendar.getInstance();
        start.setTime(startDay);
        int startYear = start.get(Calendar.YEAR);
        int startMonth = start.get(Calendar.MONTH);
        int startMonthDay = start.get(Calendar.DATE);
        int startValue = 0;
        if (startDay.after(refenceDate)) {
            int age = startYear - birthYear;
            if (startMonth < birthMonth) {
                age = age - 1;
            } else if (startMonth == birthMonth) {
                if (startMonthDay < birthMonthDay) {
                    age = age - 1;
                }
            }
            startValue = age;
        }
        return startValue;
    }

    /**
     * A null condition means no limit and matches. Otherwise paramMp becomes the only row of a map
     * keyed by a freshly generated id, which serves only as a row key, and the matched flag of the
     * judge result is returned.
     */
    public static boolean checkLimitConditions(RuleConditionInfo conditionInfo, Map<String, Object> paramMp) {

        if (conditionInfo == null) {
            return true;
        }
        LinkedHashMap<Long, Map<String, Object>> dataMap = Maps.newLinkedHashMap();
        long id = IDService.get().genLongId();
        dataMap.put(id, paramMp);

        JudgeResult judge = JudgeConditionService.judgeOriginalParam(dataMap, conditionInfo);

        return judge.isMatched();
    }

    public static void getGenConfigConditionParam(QuotaContextStd contextstd, QTGenConfig genConfig, Map<String, Object> paramMp) {
        List<QTGenConfigEntry> qtGenConfigEntries = genConfig.getQtGenConfigEntries();
        if (WTCCollections.isNotEmpty(qtGenConfigEntries)) {
            AttFileModel attFileModel = QuotaContextUtil.getAttFileModle(contextstd, contextstd.getChainDate());

            //匹配假勤规则
            String ruleKey = "matchRuleLineVar" + attFileModel.getId();
            // The matched rule is read from a line-scoped context variable keyed by the prefix
            // plus the attendance file id, so it must already be set for this line.
            QTRule qtRule = contextstd.getVariable(ruleKey, VScope.LINE);

            LocalDate endDateLocal = attFileModel.getEndDate();
            Date cycEnd = contextstd.getCircleRestVo().getEndDate();
            // The retrieval date is the earlier of the attendance file end date and the cycle end
            // date.
            Date endDate = WTCDateUtils.toDate(endDateLocal).before(cycEnd) ? WTCDateUtils.toDate(endDateLocal) : cycEnd;
            Set<QuotaRetrievalDimensionResult> quotaRetrievalDimensionResults = QTTieRetrievalUtil.getQTRetrievalResultOfDate(contextstd, qtRule, WTCDateUtils.toLocalDate(endDate));
            List<QuotaRetrievalDimensionResult> list = Lists.newArrayListWithExpectedSize(16);
            if (WTCCollections.isNotEmpty(quotaRetrievalDimensionResults)) {
                // Only results whose dimension key equals the index key built from file bid, quota
                // type, cycle set and cycle index are kept. The list stays empty when retrieval
                // returns nothing.
                final String dimensionKey = DetailLogicKey.getIndexKey(attFileModel.getBid(),
                    contextstd.getQuotaTypeId(),
                    contextstd.getCircleRestVo().getCycSetId(),
                    contextstd.getCircleRestVo().getIndex());
                list = quotaRetrievalDimensionResults.stream().filter(item -> item.getDimensionKey().equals(dimensionKey)).collect(Collectors.toList());

            }
            for (QTGenConfigEntry qtGenConfigEntry : qtGenConfigEntries) {
                String conditionStr = qtGenConfigEntry.getReplaceCondition();
                // Entries without replace-condition JSON, or whose AccessDto has no conditions,
                // add nothing.
                if (StringUtils.isEmpty(conditionStr)) {
                    continue;
                }
                AccessDto accessDto = SerializationUtils.fromJsonString(conditionStr, AccessDto.class);
                List<ConditionDto> conditionDtos = accessDto.getConditionList();
                if (WTCCollections.isEmpty(conditionDtos)) {
                    continue;
                }
                for (ConditionDto conditionDto : conditionDtos) {
                    //取值方式
                    String retrievalWay = conditionDto.getRetrievalWay();
                    // A CONFIG retrieval way with matching results stores the dimension value of
                    // uniqueCode under param. When several results match, each overwrites the
                    // previous one, so the last in list order remains.
                    if (WTCCollections.isNotEmpty(list) && HRStringUtils.isNotEmpty(retrievalWay) && RetrievalTypeEnum.CONFIG.getValue().equals(retrievalWay)) {
                        for (QuotaRetrievalDimensionResult quotaRetrievalDimensionResult : list) {
                            Object object = quotaRetrievalDimensionResult.getRetrievalDimension().getValue(conditionDto.getUniqueCode());
                            paramMp.put(conditionDto.getParam(), object);
                        }
                    } else {
                        // Otherwise an existing param value is kept, and a missing one is copied
                        // from the key named by param1. An empty param1 skips the condition, and
                        // an absent param1 key puts null under param.
                        if (!paramMp.containsKey(conditionDto.getParam())) {
                            String newkey = conditionDto.getParam();
                            String oldKey = conditionDto.getParam1();
                            if (StringUtils.isEmpty(oldKey)) {
                                continue;
                            }
                            paramMp.put(newkey, paramMp.get(oldKey));
                        }
                    }
                }
            }
            // The map is serialized to JSON only when debug is enabled, though it is written at
            // info level.
            if (logger.isDebugEnabled()) {
                logger.info("QTConditionsUtils.getGenConfigConditionParam param:{}", JSON.toJSONString(paramMp));
            }
        }
    }
}
