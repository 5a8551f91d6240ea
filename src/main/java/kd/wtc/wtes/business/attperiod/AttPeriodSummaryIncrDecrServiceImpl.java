/*
 * Applies configured increase and decrease adjustments to attendance-period totals after summary.
 * saveAttTotal sums the batch's attendance records into one value per personal period and item.
 * For each personal period it then resolves the person's file, plan and rule effective on the
 * period date, and walks the rule's effective configurations. For every configuration entry,
 * parseExpress substitutes item totals into the limit expressions and evaluates them. When an
 * entry evaluates true, newAttItemValue writes result rows into the detail collection of the split
 * model that owns the matching main record. A per-period map caches each written item amount, so
 * later entries in the same period build on it instead of the raw sums.
 */
package kd.wtc.wtes.business.attperiod;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.AttitemUnitEnum;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtes.business.attperiod.chain.TieAttPeriodContext;
import kd.wtc.wtes.business.executor.rlotcal.PolicyResultHelp;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemSpec;
import kd.wtc.wtes.business.model.AttItemSpecData;
import kd.wtc.wtes.business.model.AttPeriodSpliteModel;
import kd.wtc.wtes.business.model.AttPeriodTable;
import kd.wtc.wtes.business.model.ShiftSpec;
import kd.wtc.wtes.business.model.rlid.IncrDecrConf;
import kd.wtc.wtes.business.model.rlid.IncrDecrConfEntry;
import kd.wtc.wtes.business.model.rlid.IncrDecrPlan;
import kd.wtc.wtes.business.model.rlid.IncrDecrRule;
import kd.wtc.wtes.business.model.util.ParserUtil;
import kd.wtc.wtes.common.constants.TimeConstants;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtes.common.util.CollectionUtils;

public class AttPeriodSummaryIncrDecrServiceImpl extends AbstractAttPeriodSummary implements AttPeriodSummaryService {
    private static final Log LOG = LogFactory.getLog(AttPeriodSummaryIncrDecrServiceImpl.class);

    /**
     * Column holding a record's numeric value; it is read when summing and written on the
     * generated detail rows.
     */
    private static final String VALUELONG = "valuelong";


    /**
     * Separator for the composite key "period id + APPEND + item id". sumMap building and
     * getAmount must both use it, or lookups miss and fall back to zero.
     */
    private static final String APPEND = "&&";

    /**
     * Columns read by queryAttRecordData from the attendance record detail entity, mostly fields
     * of the linked main record.
     */
    private static final String[] SELECTS = {
            "attmain.personid", "attmain.attperattperiodid", "attmain.perattperiodid", "attmain.orgid", "attitemtype",
            "attitemid", VALUELONG, "attmain.perperiodbegindate", "attmain.perperiodenddate", "attitemvid", "attitemid",
            "owndate", "attmain.jobvid", "attmain.companyvid", "attmain.departmentvid", "attmain.positionvid", "attmain.managescopevid",
            "attmain.affiliateadminorgvid","attmain.reckoner","attmain.attfileid","attmain.attfilevid"};


    /**
     * Results exist only as side effects on the details of splitModelList; the returned model is
     * always null, so callers must read the list they passed in.
     */
    @Override
    public AttPeriodSpliteModel sumBatch(TieAttPeriodContext tieAttPeriodContext,
                                         List<AttPeriodSummaryRequest> summaryRequestList, List<AttPeriodSpliteModel> splitModelList) {
        // 计算累计值
        saveAttTotal(tieAttPeriodContext, summaryRequestList,splitModelList);

        return null;
    }

    private void saveAttTotal(TieAttPeriodContext tieAttPeriodContext, List<AttPeriodSummaryRequest> summaryRequestList,
                              List<AttPeriodSpliteModel> spliteModelList) {
        LOG.debug("AttPeriodSummaryIncrDecrServiceImpl_beigin_version_{}", tieAttPeriodContext.getVersion());
        // 未找到人员考勤期间时仅记录告警
        Map<Long, List<PerAttPeriod>> periodMap = tieAttPeriodContext.getPerAttPeriodMap();
        if (CollectionUtils.isEmpty(periodMap)) {
            LOG.warn("AttPeriodSummaryIncrDecrServiceImpl_not_find_PerattPeroid_version_{}",
                    tieAttPeriodContext.getVersion());
        }
        // The person ids and period ids gathered here feed only the debug log below; the
        // calculation itself iterates perPeriodMap.
        List<Long> personIds = Lists.newArrayListWithExpectedSize(periodMap.size());
        Set<String> periodSets = Sets.newHashSetWithExpectedSize(periodMap.size());
        for (AttPeriodSummaryRequest request : summaryRequestList) {
            personIds.add(request.getAttPersonId());
            periodSets.addAll(request.getAttPeriodIds());
        }
        // Duplicates are dropped because several requests may name the same person.
        personIds = personIds.stream().distinct().collect(Collectors.toList());
        if (LOG.isDebugEnabled()) {
            LOG.debug("AttPeriodSummaryIncrDecrServiceImpl_personIds_{},periodSets_{}",
                    WTCStringUtils.subStr(personIds.toString(), 200),
                    WTCStringUtils.subStr(periodSets.toString(), 200));
        }

        // 从汇总数据提供者获取考勤记录
        SummaryDataProvider summaryDataProvider = tieAttPeriodContext.getSummaryDataProvider();
        // Records are grouped by personal period id and item id, with values summed as doubles.
        // For example, two records for period "P1" and item 5 holding 2.5 and 1.5 give the key
        // "P1&&5" with 4.0. This map is the fallback source for getAmount.
        List<DynamicObject> recordDys = summaryDataProvider.getSumAttRecords();
        // 考勤期间ID+项目ID，累计数据
        Map<String, Double> sumMap = recordDys.stream().collect(Collectors.groupingBy(
                dy -> dy.getString("attmain.attperattperiodid") + APPEND + dy.getLong("attitemid"),
                Collectors.summingDouble(dy -> dy.getBigDecimal(VALUELONG).doubleValue())));

        // Keyed by personal period id. A period listed in a request but absent from that request's
        // map is not included here, so it gets no adjustment.
        Map<String, PerAttPeriod> perPeriodMap = perAttPeriodMap(summaryRequestList);

        AttFileCabinet attFileCabinet = tieAttPeriodContext.getAttFileCabinet();

        //1.获取自定义档案的增减计算设置的配置比对
        for (Map.Entry<String, PerAttPeriod> entry : perPeriodMap.entrySet()) {
            String period = entry.getKey();
            PerAttPeriod perAttPeriod = entry.getValue();
            Long attPersonId = perAttPeriod.getPersonId();
            LOG.debug("AttPeriodSummaryIncrDecrServiceImpl_attPersonId_{},period_{}", attPersonId, period);
            // The file, plan and rule are all resolved on this context date, whereas
            // processCondition stamps rows and looks up item specs with the period's begin date.
            LocalDate chainDate = tieAttPeriodContext.getPeriodData(perAttPeriod);
            AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId,chainDate);
            IncrDecrPlan incrDecrPlan = attFileModel.getIncrDecrPlan(chainDate);
            if (incrDecrPlan == null) {
                LOG.warn("AttPeriodSummaryIncrDecrServiceImpl incrDecrPlan is null");
                continue;
            }

            // 根据增减计算规则中的项目公式规则，进行校验匹配
            IncrDecrRule rule = getIncrDecrRule(tieAttPeriodContext,incrDecrPlan,perAttPeriod);

            if (null == rule) {
                LOG.warn("AttPeriodSummaryIncrDecrServiceImpl rule is null");
                continue;
            }
            List<IncrDecrConf> configList = getMatchConfigByIncrDecrRule(rule, chainDate);

            // Created fresh for each period and shared across all of that period's configurations.
            // An item written by an earlier configuration therefore feeds the conditions and
            // results of later ones in the same period, but never those of another period.
            Map<Long, BigDecimal> attItemMap = new HashMap<>(configList.size());

            for (IncrDecrConf conf : configList) {
                //若配置为不适用，则跳过
                if (HRStringUtils.equals("1", conf.getSuitType())) {
                    continue;
                }
                processCondition(conf.getEntry(), attItemMap, sumMap, tieAttPeriodContext, period, perAttPeriod, spliteModelList);
            }

        }

    }

    private void processCondition(List<IncrDecrConfEntry> entry, Map<Long, BigDecimal> attItemMap,
                                  Map<String, Double> sumMap, TieAttPeriodContext tieAttPeriodContext, String period, PerAttPeriod perAttPeriod,
                                  List<AttPeriodSpliteModel> spliteModelList) {
        LocalDate chainDate = WTCDateUtils.toLocalDate(perAttPeriod.getPerAttBeginDate());
        AttItemSpecData attItemSpecData = tieAttPeriodContext.getAttItemSpecData();
        // Entries run in list order, and each true condition writes at once, so later entries see
        // the updated attItemMap values.
        for (IncrDecrConfEntry confEntry : entry) {
            boolean matchExpress = parseExpress(confEntry,attItemMap,period,sumMap);
            //新增累计数据段
            if (matchExpress) {
                newAttItemValue(spliteModelList, confEntry, perAttPeriod, chainDate, attItemSpecData, attItemMap);
            }

        }

    }

    /**
     * Builds a boolean expression by text substitution. For each limit, its items' amounts are
     * added, rounded to 10 decimals and put in place of "attValue" in the limit's parser text.
     * That text then replaces every occurrence of the limit number in the relate expression. For
     * example, items totalling 9.5 with parser "attValue>8" turn limit "L1" into "9.5000000000>8".
     */
    private boolean parseExpress(IncrDecrConfEntry confEntry, Map<Long, BigDecimal> attItemMap, String period, Map<String, Double> sumMap) {
        String relateExpress = confEntry.getRelateExpress();
        for (IncrDecrConfEntry.LimitEntry limitEntry : confEntry.getLimitEntry()) {
            BigDecimal attValue = BigDecimal.ZERO;
            for (Long attItemId : limitEntry.getAttItems()) {
                // getAmount prefers a value already written in this period, else the summed
                // records, else zero.
                attValue = attValue.add(getAmount(attItemMap, period, attItemId, sumMap));
            }
            String parse = limitEntry.getParser().replaceAll("attValue", attValue.setScale(10, RoundingMode.HALF_UP).toString());
            relateExpress = relateExpress.replaceAll(limitEntry.getLimitNo(), parse);

        }
        try {
            LOG.debug(" IncrDecrEvaluator calculate,relateExpress:{}", relateExpress);
            // A parse or evaluation failure is rethrown as WtesException with code rlid_01 and
            // propagates out of sumBatch, rather than counting the condition as false.
            boolean matchExpress = new ParserUtil().calculate(relateExpress, null);
            return matchExpress;
        } catch (Exception e) {
            throw new WtesException(new ErrorCode("rlid_01", ResManager.loadKDString("增减计算限制条件解析异常。", "IncrDecrEvaluator_2", "wtc-wtes-business", new Object[0])), e);
        }

    }


    /**
     * For each result item, adds the signed configured value to any amount already written for
     * that item in this period, then replaces the matching detail row in the owning split model.
     * For example, value 2 with relation "B" and a cached 5 gives 3.
     */
    private void newAttItemValue(List<AttPeriodSpliteModel> spliteModelList,
                                 IncrDecrConfEntry entry, PerAttPeriod perAttPeriod, LocalDate chainDate,
                                 AttItemSpecData attItemSpecData, Map<Long, BigDecimal> attItemMap) {
        Set<Long> attItemIds = entry.getResultEntry().stream().map(IncrDecrConfEntry.ResultEntry::getResultItemId).collect(Collectors.toSet());

        // This date bounds the item query below. Only versions whose bsed..bsled range covers it,
        // with iscurrentversion "0" and item type "2" or "3", are used; an item with no such
        // version gets no row.
        Date date = WTCDateUtils.toDate(chainDate);

        // 基础资料-考勤项目
        DynamicObject[] attItemDys = new HRBaseServiceHelper("wtbd_attitem").query("id,boid",
                new QFilter[]{new QFilter("boid", "in", attItemIds),
                        new QFilter("iscurrentversion", "=", "0"),
                        new QFilter("itemtype", "in", Arrays.asList("2", "3")),
                        new QFilter("bsed", "<=", date).and("bsled", ">=", date)});
        // 按考勤项目BOID分组
        Map<Long, List<DynamicObject>> attItemDyMap = Arrays.stream(attItemDys).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));

        for (IncrDecrConfEntry.ResultEntry resultEntry : entry.getResultEntry()) {
            Long attItemId = resultEntry.getResultItemId();
            String incdecRelation = resultEntry.getResultRel();
            BigDecimal amount = resultEntry.getResultValue();
            // Relation "B" negates the configured value; any other relation keeps it as
            // configured.
            if (StringUtils.equals(incdecRelation, "B")) {
                amount = BigDecimal.ZERO.subtract(amount);
            }


            // Resolved again for every result entry, although the result depends only on the
            // period.
            Map<String, Object> map = getAttMainId(spliteModelList, perAttPeriod);

            long attMainId = (long) map.getOrDefault("attMainId", 0L);
            int index = (int) map.getOrDefault("index", -1);

            // When no main record in any split model matches, the entry is skipped and nothing is
            // written or cached.
            if (attMainId > 0) {
                BigDecimal cacheAmount = attItemMap.get(attItemId);
                if (null != cacheAmount) {
                    amount = amount.add(cacheAmount);
                }
            } else {
                //未找到对应的主表数据
                continue;
            }

            List<DynamicObject> attItemDyList = attItemDyMap.get(attItemId);
            if (HRCollUtil.isNotEmpty(attItemDyList)) {
                // When several versions match the date, the first one returned is used.
                DynamicObject attItemDy = attItemDyList.get(0);
                // 考勤成果明细数据表
                DynamicObject resDyn = BusinessDataServiceHelper.newDynamicObject("wtctd_atttotaldetail");
                resDyn.set("attmain", attMainId);
                resDyn.set("valuelong", amount);
                resDyn.set("perattperiodid", perAttPeriod.getAttPeriodId());
                AttItemSpec attItemSpec = attItemSpecData.getByBidAndDate(attItemId, chainDate);
                // 考勤项目类型
                resDyn.set("attitemtype", attItemSpec.isOriginalItem() ? "0" : "1");
                resDyn.set("attitemid", attItemDy.get("boid"));
                resDyn.set("attitemvid", attItemDy.get("id"));

                //spliteModelList 存在 attMainId 这一项时 将其重合部分去掉
                AttPeriodSpliteModel model = spliteModelList.get(index);
                // Existing detail rows with the same main record, period and item are removed
                // first, so the model keeps one row per item holding the newest accumulated
                // amount.
                DynamicObjectCollection collection = model.getDetailDynamicObjects();
                Iterator<DynamicObject> iterator = collection.iterator();
                while (iterator.hasNext()) {
                    DynamicObject next = iterator.next();
                    boolean sameAttMainId = next.getLong("attmain") == attMainId;
                    boolean samePerAttPeriodId = next.getLong("perattperiodid") == perAttPeriod.getAttPeriodId();
                    boolean sameAttItemId = next.getLong("attitemid") == attItemId;
                    if (sameAttMainId && samePerAttPeriodId && sameAttItemId) {
                        iterator.remove();
                    }
                }
                model.getDetailDynamicObjects().add(resDyn);

                // The amount is cached only when a row was written, so getAmount and later results
                // in this period see the adjusted value.
                attItemMap.put(attItemId, amount);
            }

        }

    }

    /**
     * Scans the split models in order for the first main record matching person, personal period
     * id (case-insensitive) and attendance period id. It returns that record's id under
     * "attMainId" and the model's position under "index". When nothing matches it returns an empty
     * map, which callers read as id 0.
     */
    private Map<String, Object> getAttMainId(List<AttPeriodSpliteModel> spliteModelList, PerAttPeriod perAttPeriod) {
        Map<String, Object> map = new HashMap<>(4);
        long attMainId = 0L;
        for (AttPeriodSpliteModel model : spliteModelList) {
            DynamicObjectCollection mainDynamicObjects = model.getMainDynamicObjects();
            for (DynamicObject mainDy : mainDynamicObjects) {
                boolean sameAttPersonId = mainDy.getLong("personid") == perAttPeriod.getPersonId();
                boolean sameAttPerAttPeriodId = HRStringUtils.equalsIgnoreCase(mainDy.getString("attperattperiodid"), perAttPeriod.getId());
                boolean samePerAttPeriodId = mainDy.getLong("perattperiodid") == perAttPeriod.getAttPeriodId();
                if (sameAttPerAttPeriodId && sameAttPersonId && samePerAttPeriodId) {
                    attMainId = mainDy.getLong("id");
                    int index = spliteModelList.indexOf(model);
                    map.put("index", index);
                    map.put("attMainId", attMainId);
                    break;
                }
            }
            // Stops scanning later models once a positive id has been found.
            if (attMainId > 0) {
                break;
            }
        }
        return map;
    }


    /**
     * A cached value wins even if the record sum differs. A missing key yields zero; for example,
     * no records under "P1&&7" makes item 7 count as 0.
     */
    private BigDecimal getAmount(Map<Long, BigDecimal> attItemMap, String period, Long attItemId, Map<String, Double> sumMap) {
        BigDecimal amount;
        BigDecimal cacheAmount = attItemMap.get(attItemId);
        if (null != cacheAmount) {
            amount = cacheAmount;
        } else {
            String key = period + APPEND + attItemId;
            Double amountDouble = sumMap.get(key);
            amount =  BigDecimal.valueOf(amountDouble == null? 0d : amountDouble);
        }
        return amount;
    }


    /**
     * Divides value by scale and rounds half-up to dataAccuracy decimals; for example, 7200 / 3600
     * at 2 gives 2.00.
     */
    private static BigDecimal scale(BigDecimal value, int dataAccuracy, BigDecimal scale) {
        return value.divide(scale, dataAccuracy, RoundingMode.HALF_UP);
    }

    /**
     * Converts an amount in the given unit to seconds: days through the shift spec, hours and
     * minutes by fixed constants. Any other unit is returned unchanged.
     */
    private BigDecimal getSecond(String unit, BigDecimal amount, ShiftSpec shiftSpec) {
        if (AttitemUnitEnum.DAY.getUnit().equals(unit)) {
            return shiftSpec.daysToSecondDecimal(amount);
        } else if (AttitemUnitEnum.HOUR.getUnit().equals(unit)) {
            return amount.multiply(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL);
        } else if (AttitemUnitEnum.MINUTE.getUnit().equals(unit)) {
            return amount.multiply(TimeConstants.SECOND_OF_ONE_MINUTE_DECIMAL);
        } else {
            return amount;
        }
    }


    /**
     * Flattens the table's per-person period lists into one map keyed by period id; a repeated id
     * keeps the last period seen.
     */
    public Map<String, PerAttPeriod> getPerAttPeriodMap(AttPeriodTable attPeriodTable) {
        Map<Long, List<PerAttPeriod>> periodMap = attPeriodTable.getPerAttPeriodMap();
        Map<String, PerAttPeriod> perPeriodMap = Maps.newHashMapWithExpectedSize(periodMap.size());
        for (Map.Entry<Long, List<PerAttPeriod>> entry : periodMap.entrySet()) {
            for (PerAttPeriod perAttPeriod : entry.getValue()) {
                perPeriodMap.put(perAttPeriod.getId(), perAttPeriod);
            }
        }
        return perPeriodMap;
    }

    /**
     * Loads attendance record details whose main record date lies within startDate..endDate
     * inclusive, for the given file ids, limited to item types "2" and "3".
     */
    private List<DynamicObject> queryAttRecordData(Date startDate, Date endDate, List<Long> attFIleBoIds) {
        // 基础数据-考勤档案ID，考勤记录
        HRBaseServiceHelper attRecordDetailService = new HRBaseServiceHelper("wtdtd_attrecorddetail");
        return Arrays.asList(attRecordDetailService.query(String.join(",", SELECTS),
                new QFilter[]{
                        new QFilter("attmain.owndate", ">=", startDate),
                        new QFilter("attmain.owndate", "<=", endDate),
                        new QFilter("attmain.attfileid", "in", attFIleBoIds),
                        new QFilter("attitemid.itemtype", "in", Arrays.asList("2", "3"))}));
    }

    /**
     * 获取规则中在指定日期生效的增减配置
     *
     * @return 生效的增减配置列表
     */

    private List<IncrDecrConf> getMatchConfigByIncrDecrRule(IncrDecrRule rule, LocalDate chainDate) {
        // Rule tuple order is kept. Tuples with no version effective on the date are dropped, so
        // an empty list means nothing is evaluated for the period.
        List<IncrDecrConf> configList = new LinkedList<>();
        List<IncrDecrRule.Tuple> tuples = rule.getEntities();

        for (IncrDecrRule.Tuple tuple : tuples) {
            IncrDecrConf incrDecrConf = tuple.getIncrDecrConfBo().getVersionByDate(chainDate);
            if (null != incrDecrConf) {
                configList.add(incrDecrConf);
            }
        }

        return configList;
    }

    //获取增减计算规则
    private IncrDecrRule getIncrDecrRule(TieAttPeriodContext tieAttPeriodContext, IncrDecrPlan incrDecrPlan,PerAttPeriod perAttPeriod) {

        IncrDecrRule rule;
        // Set-rule way "2" (case-insensitive) asks the rule engine for the rule. Any other value
        // takes the plan's own rule versioned on the context period date, and a null result makes
        // the caller skip the period.
        if (HRStringUtils.equalsIgnoreCase("2", incrDecrPlan.getSetRuleWay())) {
            rule = PolicyResultHelp.getIncrRuleEngineRule(tieAttPeriodContext, incrDecrPlan, perAttPeriod);
        } else {
            rule = incrDecrPlan.getIncrDecrRule().getVersionByDate(tieAttPeriodContext.getPeriodData(perAttPeriod));
        }
        return rule;
    }


}
