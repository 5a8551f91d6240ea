/*
 * Computes leave (vacation) bill results by submitting bill accounting requests to
 * BillAccountingService and turning the per-day accounting output into BillApply objects with
 * per-entry day and hour totals and per-date splits. calBillAugmentation handles one bill: it
 * merges its sorted entry dates into windows, submits one request per window, checks that every
 * inner day has an attendance file and leave package, then merges the results by bill id.
 * calBillDeductionBatch submits one request for many attendance files and reports failures instead
 * of throwing. parseResults is called for each person-day with the shared billApplyMap, which
 * buildTimeBucketResult fills as days accumulate. In that step the day's recorded result-item
 * total is spread over the leave time buckets in proportion to their own values.
 */
package kd.wtc.wtes.business.billcal.va;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.subject.AttPlainSubject;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillCalResult;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountStageType;
import kd.wtc.wtbs.common.predata.wtp.PreDataAccountSteps;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.bill.BillAccountingDaily;
import kd.wtc.wtes.business.bill.BillAccountingRequest;
import kd.wtc.wtes.business.bill.BillAccountingResult;
import kd.wtc.wtes.business.bill.BillAccountingService;
import kd.wtc.wtes.business.billcal.BillAccountingResParser;
import kd.wtc.wtes.business.billcal.IBillCalService;
import kd.wtc.wtes.business.model.AttBillTimeBucket;
import kd.wtc.wtes.business.model.AttBillTimeBucketData;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.AttItemInstance;
import kd.wtc.wtes.business.model.AttRecordModel;
import kd.wtc.wtes.business.model.VaAttPackage;
import kd.wtc.wtes.business.model.quotacal.va.QuotaCalBatchReq;
import kd.wtc.wtes.business.model.rlra.AttendanceBillTag;
import kd.wtc.wtes.business.model.rlva.DeductionRulePackage;
import kd.wtc.wtes.business.model.rlva.VaCalculateRule;
import kd.wtc.wtes.business.model.rlva.VaRulePackage;
import kd.wtc.wtes.business.std.datanode.DataPackageStd;
import kd.wtc.wtes.business.std.datanode.TieDataNodeStd;
import kd.wtc.wtes.business.std.datanode.TimeBucketStd;
import kd.wtc.wtes.common.constants.TimeConstants;
import kd.wtc.wtes.common.enums.AccountStageTypeEnum;
import kd.wtc.wtes.common.enums.AccountStepEnum;
import kd.wtc.wtes.common.lang.WtesBizException;
import kd.wtc.wtes.common.lang.WtesException;

/**
 * Singleton service that is both the leave bill calculator (IBillCalService) and the parser of
 * accounting results (BillAccountingResParser); its only state is the two beans resolved in the
 * constructor.
 */
@SingletonBean
public class VaBillCalService implements IBillCalService<BillApply>, BillAccountingResParser {

    private static final Log LOG = LogFactory.getLog(VaBillCalService.class);
    private final BillAccountingService billAccountingService;
    private final IAttfileLimitScopeService attfileLimitScopeService;
    /**
     * Fallback phase code that getAccountStage returns when no stage maps to the leave pre-data
     * stage.
     */
    private static final String DEFAULT_PHASE = AccountStageTypeEnum.VA_1030_S.getPhaseCode();
    /**
     * Key of the application parameter read by getBillCheckRule.
     */
    private static final String BILL_CHECK_RULE= "billcheckrule";
    /**
     * Decimal scale used, with HALF_UP rounding, for every division and rounding in
     * buildTimeBucketResult.
     */
    private  static final int SACLE =6;

    /**
     * Both collaborators are looked up once from the application context and kept for the
     * singleton's lifetime.
     */
    public VaBillCalService() {
        this.billAccountingService = WTCAppContextHelper.getBean(BillAccountingService.class);
        this.attfileLimitScopeService = WTCAppContextHelper.getBean(AttfileLimitScopeServiceImpl.class);
    }


    /**
     * Recalculates one leave bill: entries are grouped into date windows, each window is submitted
     * as its own non-test accounting request, and results are merged by bill id, so a bill seen in
     * several windows comes back once. Any error reported by the accounting service, or any
     * failure while merging, ends the whole call with WtesBizException.
     */
    @Override
    public List<BillApply> calBillAugmentation(BillApply billApply) throws WtesBizException {

        LOG.debug("单据增量计算调用开始：,billNo={}, billApply:{}",billApply.getBillNo(),billApply);
        List<BillApplyEntry> entryEntities = billApply.getEntryEntities();
        if (CollectionUtils.isEmpty(entryEntities)) {
            LOG.info("传入单据无分录，不需调用核算处理.");
            // With no entries nothing is submitted and the input bill is returned unchanged as a
            // one-element list.
            return Lists.newArrayList(billApply);
        }

        // Sorting by start date is required because generateTimePair only ever merges an entry
        // into the last window it built.
        List<BillApplyEntry> sortedEntities =  entryEntities.stream().sorted(Comparator.comparing(BillApplyEntry::getStartDate)).collect(Collectors.toList());
        String traceId = RequestContext.get().getTraceId();

        // 按单据id合并核算结果
        Map<Long, BillApply> billApplies = new HashMap<>(10);
        List<Tuple<LocalDate, LocalDate>> datePairs = generateTimePair(sortedEntities);
        // A value of 0 makes generateRequest generate a plan id instead of using this one.
        long defaultTiePlanId = SystemParamQueryUtil.getDefaultTiePlanId();

        for (Tuple<LocalDate, LocalDate> tuple : datePairs) {
            BillAccountingRequest req = generateRequest(billApply.getAttFileBoId(), billApply.getPersonId(),
                    tuple.getKey(), tuple.getValue(),defaultTiePlanId, Lists.newArrayList(billApply.getId()));

            // The version string is the bill number followed by the current epoch milliseconds, so
            // repeated submits of the same bill get different versions.
            req.setVersion(billApply.getBillNo() + new Date().getTime());
            // Overrides the test flag that generateRequest always sets to true, so this
            // recalculation is a real run.
            req.setTest(false);

            BillAccountingResult submitRes = billAccountingService.submit(req);
            LOG.info("调用单据核算服务完成。traceId:{}", traceId);

            if (!submitRes.getErrorMsgMap().isEmpty()) {
                LOG.warn("调用单据核算链异常，异常信息：{}", submitRes.getErrorMsgMap());
                // Any error stops the loop; the message is the one stored under this bill's
                // attachment-file BO id in the error map.
                throw new WtesBizException(submitRes.getErrorMsgMap().get(billApply.getAttFileBoId()));
            }

            // 分析核算结果
            analyseResultPlan(billApply, submitRes, tuple);

            // 解析结果
            try {
                // The response map is keyed by bill id; mergeBillApplyList drops bills without
                // non-zero deduction rules and folds repeated bills into the first one seen.
                Map<Long, BillApply> billApplyMap = submitRes.getBillApplyResMap();
                mergeBillApplyList(billApplies, billApplyMap);
            } catch (Exception exception) {
                String errorMsg = ResManager.loadKDString("核算结果解析异常，请联系管理员。", "VaBillCalService_01", "wtc-wtes-business");
                LOG.warn("核算结果解析异常，异常信息：", exception);
                throw new WtesBizException(errorMsg);
            }
        }

        LOG.info("单据增量计算调用结束。");
        return Lists.newArrayList(billApplies.values());
    }

    /**
     * 定额核算结果解析
     *
     * @param quotaCal 核算入参
     */
    @Override
    public BillCalResult<BillApply> calBillDeductionBatch(QuotaCalBatchReq quotaCal) {
        String traceId = RequestContext.get().getTraceId();
        LOG.info("【batch】定额核算调用计算开始：{}， traceId:{}", quotaCal, traceId);

        // The person-info map is keyed by attendance file BO id with person ids as values; one
        // request covers all of them over the same date range.
        BillAccountingRequest req = generateRequest(quotaCal.getPersonInfos(), quotaCal.getStartDate(),
                quotaCal.getEndDate(),quotaCal.getTiePlanId(),quotaCal.getBillIds());
        BillAccountingResult submitRes = billAccountingService.submit(req, quotaCal);

        LOG.info("【batch】定额核算调用计算完成：traceId={}", traceId);
        // Unlike calBillAugmentation, failed files do not throw; they are handed back through the
        // result's fail map below.
        if (LOG.isInfoEnabled() && WTCCollections.isNotEmpty(submitRes.getErrorMsgMap())) {
            LOG.info("【batch】调用单据核算链存在异常单据，异常档案BO信息：{}", submitRes.getErrorMsgMap());
        }

        // 解析结果
        Map<Long, BillApply> billApplyResMap = submitRes.getBillApplyResMap();
        BillCalResult<BillApply> billCalResult = new BillCalResult<>();
        billCalResult.setFailAttFileMap(submitRes.getErrorMsgMap());
        billCalResult.setCalcBillApplies(Lists.newArrayList(billApplyResMap.values()));

        return billCalResult;
    }

    /**
     * Returns the phase code of the stage mapped from PreDataAccountStageType.PD_1030_S, or
     * DEFAULT_PHASE when that mapping yields null.
     */
    public String getAccountStage() {
        AccountStageTypeEnum accountStageTypeEnum = AccountStageTypeEnum.from(PreDataAccountStageType.PD_1030_S);
        String accountStage = DEFAULT_PHASE;
        if (accountStageTypeEnum != null) {
            accountStage = accountStageTypeEnum.getPhaseCode();
        }
        LOG.debug("休假阶段编码：{}", accountStage);
        return accountStage;
    }

    /**
     * Turns sorted entries into accounting windows that start one day before an entry. An entry
     * opens a new window when its widened start lies after the previous end plus the configured
     * gap; otherwise it extends the last window to one day past its own end. Example with gap 0:
     * entries on days 5–6 and 7–8 give window (4, 6), then the second entry starts at 6, which is
     * not after 6, so the window becomes (4, 9). A later entry on days 10–12 starts at 9, after 8,
     * and opens window (9, 12).
     */
    private List<Tuple<LocalDate, LocalDate>> generateTimePair(List<BillApplyEntry> sortedEntities) {
        // Number of days two entries may be apart and still share a window; 0 when the system
        // parameter is not set.
        int defaultInterval = WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtes.billcal.billIntervalDay", 0);
        LocalDate prevEnd = null;
        List<Tuple<LocalDate, LocalDate>> dates = new ArrayList<>(10);
        for (BillApplyEntry billApplyEntry : sortedEntities) {
            // 多取前一天数据
            LocalDate startLocalDate = WTCDateUtils.toLocalDate(billApplyEntry.getStartDate()).plusDays(-1);
            LocalDate endLocalDate = WTCDateUtils.toLocalDate(billApplyEntry.getEndDate());
            if (prevEnd == null || prevEnd.plusDays(defaultInterval).isBefore(startLocalDate)) {
                Tuple<LocalDate, LocalDate> tuple = Tuple.of(startLocalDate, endLocalDate);
                dates.add(tuple);
                prevEnd = endLocalDate;
            } else {
                Tuple<LocalDate, LocalDate> dateDateTuple = dates.get(dates.size() - 1);
                // A merged window ends one day past the entry's end, but never earlier than the
                // window's current end, so a short entry inside a long one does not shrink it.
                LocalDate mergedEnd = WTCDateUtils.toLocalDate(billApplyEntry.getEndDate()).plusDays(1);
                if (mergedEnd.isBefore(dateDateTuple.getValue())) {
                    mergedEnd = dateDateTuple.getValue();
                }
                dates.set(dates.size() - 1,
                        Tuple.of(dateDateTuple.getKey(), mergedEnd));
                // prevEnd keeps the latest raw entry end, not the widened window end, and is what
                // the next entry's gap test compares against.
                if (endLocalDate.isAfter(prevEnd)) {
                    prevEnd = endLocalDate;
                }
            }
        }
        return dates;
    }

    /**
     * Builds a request for one attendance file and person over the given range. The plan id comes
     * from the caller unless it is 0, and the bill-check flag is read from the application
     * parameter on every call.
     */
    private BillAccountingRequest generateRequest(Long attFileBoId, Long attPersonId,
                                                  LocalDate startDate, LocalDate endDate,
                                                  long tiePlanId, List<Long> billIds) {
        BillAccountingRequest bizOrderRequest = new BillAccountingRequest();

        bizOrderRequest.setAttPersonIds(Lists.newArrayList(attPersonId));
        // 如果传过来的planid为0，就生成planid，否则用传过来的
        if(0L == tiePlanId){
            bizOrderRequest.setPlanId(generatePlanId());
        } else {
            bizOrderRequest.setPlanId(tiePlanId);
        }

        bizOrderRequest.setStartDate(startDate);
        bizOrderRequest.setEndDate(endDate);
        bizOrderRequest.setBillIds(billIds);

        AttPlainSubject subject = new AttPlainSubject();
        subject.setAttFileBoid(attFileBoId);
        subject.setAttPersonId(attPersonId);
        List<AttPlainSubject> subjects = Lists.newArrayList(subject);
        bizOrderRequest.setAttPlainSubject(subjects);
        bizOrderRequest.setSubTaskDispatchedTime(LocalDateTime.now());
        // Requests start as test runs; calBillAugmentation switches its own requests off test
        // after building them.
        bizOrderRequest.setTest(true);

        boolean billCheckRule = getBillCheckRule();
        bizOrderRequest.setBillCheckRule(billCheckRule);
        return bizOrderRequest;
    }

    /**
     * Batch form of generateRequest: one subject per map entry, with keys used as attendance file
     * BO ids and values as person ids, and all values also collected as the request's person ids.
     */
    private BillAccountingRequest generateRequest(Map<Long, Long> attFileInfos, LocalDate startDate, LocalDate endDate,
                                                  long tiePlanid, List<Long> billIds) {
        BillAccountingRequest bizOrderRequest = new BillAccountingRequest();

        bizOrderRequest.setAttPersonIds(Lists.newArrayList(attFileInfos.values()));
        // 如果传过来的planid为0，就生成planid，否则用传过来的
        if(0L == tiePlanid){
            bizOrderRequest.setPlanId(generatePlanId());
        }else{
            bizOrderRequest.setPlanId(tiePlanid);
        }
        bizOrderRequest.setBillIds(billIds);
        bizOrderRequest.setStartDate(startDate);
        bizOrderRequest.setEndDate(endDate);

        List<AttPlainSubject> subjects = new ArrayList<>(10);
        attFileInfos.forEach((attFileBoId, attPersonId) -> {
            AttPlainSubject subject = new AttPlainSubject();
            subject.setAttFileBoid(attFileBoId);
            subject.setAttPersonId(attPersonId);
            subjects.add(subject);
        });

        bizOrderRequest.setAttPlainSubject(subjects);
        bizOrderRequest.setSubTaskDispatchedTime(LocalDateTime.now());
        bizOrderRequest.setTest(true);
        boolean billCheckRule = getBillCheckRule();
        bizOrderRequest.setBillCheckRule(billCheckRule);
        return bizOrderRequest;
    }

    /**
     * Returns the leave calculation rules that apply to this attendance file, keyed by leave type
     * id. Throws WtesException when the day's data package has no leave rule at all.
     */
    protected Map<Long, VaCalculateRule> getVaRuleEntryMap(AttFileModel attFileModel,
                                                           Map<Long, AttfileLimitScope> limitScopeMap,
                                                           DataPackageStd dataPackage) {
        VaRulePackage vaRule = dataPackage.getVaRule();
        if (vaRule == null) {
            LOG.warn("attFileModel.personId:{}", attFileModel.getAttPersonId());
            throw new WtesException(ResManager.loadKDString("找不到休假规则，请联系管理员。", "VaBillCalService_04", "wtc-wtes-business"));
        }

        // Each rule is kept only if its limit JSON matches the limit scope stored for this
        // attendance file's id; when two kept rules share a leave type, the first one in list
        // order wins.
        List<VaCalculateRule> vaCalculateRules = vaRule.getVaCalculateRules();
        // 休假人员限定范围匹配
        return vaCalculateRules
                .stream()
                .filter(vaRuleEntry -> attfileLimitScopeService.matchLimit(limitScopeMap.get(attFileModel.getId()), vaRuleEntry.getLimitJson()))
                .collect(Collectors.toMap(VaCalculateRule::getVaTypeId, vaRuleEntry -> vaRuleEntry, (rule1, rule2) -> rule1));
    }

    /**
     * Groups the step's data nodes by the result item id of their leave rule. Nodes not tagged as
     * on vacation, or whose leave bill type has no rule in ruleEntryMap, are logged and left out,
     * so the map can be empty.
     */
    protected Map<Long, List<TimeBucketStd>> groupDataNodes(List<TieDataNodeStd> dataNodes,
                                                            Map<Long, VaCalculateRule> ruleEntryMap) {
        // 时长映射关系，key 结果项 id
        Map<Long, List<TimeBucketStd>> dataNodeMap = new HashMap<>(16);
        for (TieDataNodeStd dataNodeStd : dataNodes) {
            // Every node is treated as a time bucket; its bill tag supplies the leave bill type
            // used to find the rule.
            TimeBucketStd timeBucket = dataNodeStd.castTo(TimeBucketStd.class);
            AttendanceBillTag attendanceBillTag = timeBucket.getAttendanceBillTag();
            if (!attendanceBillTag.isOnVacation()) {
                LOG.debug("步骤异常，节点不是休假产生{}", attendanceBillTag);
                continue;
            }
            long vaBillTypeId = attendanceBillTag.getVaBillTypeId();
            VaCalculateRule vaCalculateRule = ruleEntryMap.get(vaBillTypeId);
            if (vaCalculateRule == null) {
                LOG.info("根据休假类型未获取到休假规则，vaBillTypeId：{}", vaBillTypeId);
                continue;
            }
            // The result id grouping key is the same id parseResults uses to find the day's record
            // model, which holds the total that is shared out among the buckets in the group.
            List<TimeBucketStd> tieDataNodeStds = dataNodeMap.computeIfAbsent(vaCalculateRule.getResultId(), value -> Lists.newArrayList());
            tieDataNodeStds.add(timeBucket);
        }
        return dataNodeMap;
    }

    /**
     * Creates the result shell for a leave bill. Bill type 0 marks a bill that was among the
     * requested bill ids, and 1 marks one that only appeared in the accounting output.
     */
    private BillApply generateBillApply(long id,List<Long> billIds,
                                        DynamicObject vaApplyBill) {

        BillApply bill = new BillApply();
        bill.setId(id);
        if (billIds.contains(id)) {
            bill.setBillType(0);
        }else{
            bill.setBillType(1);
        }

        // Number, parent, attendance file version, attendance file BO and person ids are all read
        // from the bill's dynamic object.
        bill.setBillNo(vaApplyBill.getString("billno"))
                .setParentId(vaApplyBill.getLong("parentid"))
                .setAttFileVId(vaApplyBill.getLong("attfilebasef7.id"))
                .setAttFileBoId(vaApplyBill.getLong("attfile.id"))
                .setPersonId(vaApplyBill.getLong("personid.id"));
        return bill;
    }

    /**
     * Returns the entry with this id from the result bill, creating it on first use. A new entry
     * starts with zero days and hours and takes its unit, dates and disposable flag from the
     * matching row of the bill's entry collection.
     */
    private BillApplyEntry getBillApplyEntry(long entryId,BillApply bill,
                                       DynamicObject vaApplyBill) {
        //先获取单据bill的分录信息
        List<BillApplyEntry> entryEntities = bill.getEntryEntities();
        Map<Long, BillApplyEntry> billEntryIds = entryEntities.stream()
                .collect(Collectors.toMap(BillApplyEntry::getEntryId, bean -> bean));
        BillApplyEntry billApplyEntry = billEntryIds.get(entryId);

        if (billApplyEntry == null) {

            // Rows are matched by primary key against the entry id; when no row matches, nothing
            // is added and null is returned.
            Map<Object, DynamicObject> entryDynMap = vaApplyBill.getDynamicObjectCollection("entryentity").
                    stream().collect(Collectors.toMap(DataEntityBase::getPkValue, dyn -> dyn));
            DynamicObject entry = entryDynMap.get(entryId);
            if (entry != null) {
                billApplyEntry = new BillApplyEntry()
                        .setEntryId(entry.getLong("id"))
                        .setVaTimeDay(BigDecimal.ZERO)
                        .setVaTimeHour(BigDecimal.ZERO)
                        .setEntryUnit(entry.getString("entryunit"))
                        .setStartDate(entry.getDate("entrystartdate"))
                        .setEndDate(entry.getDate("entryenddate"));
                billApplyEntry.setDisposable(entry.getBoolean("isdisposable"));
                // Appending to the bill's own list lets later buckets and later days find and add
                // to the same entry.
                entryEntities.add(billApplyEntry);
            }
        }
        return billApplyEntry;
    }

    /**
     * Spreads the recorded total of one result item over that group's time buckets for chainDate
     * and adds each share to the matching bill entry and its split for that date. Non-final
     * buckets get a share in proportion to their original item value; the last bucket takes what
     * is left, so rounding does not make the shares drift from the recorded total.
     */
    protected void buildTimeBucketResult(BillAccountingRequest request,
                                         List<Long> billIds,
                                         LocalDate chainDate,
                                         AttRecordModel attRecordModel,
                                         Map.Entry<Long, List<TimeBucketStd>> mapEntry,
                                         Map<Long, VaCalculateRule> ruleEntryMap,
                                         Map<Long, BillApply> billApplyMap,
                                         Map<Long, DynamicObject> billMap) {

        Long resultId = mapEntry.getKey();
        // Without a record model for this result item, the total to share out is zero, yet entries
        // and splits are still created with zero values.
        BigDecimal attRecordSecond = BigDecimal.ZERO;
        BigDecimal attRecordDay = BigDecimal.ZERO;
        if (attRecordModel != null) {
            attRecordSecond = attRecordModel.getValueSecondDecimal();
            attRecordDay = attRecordModel.getValue();
        }

        BigDecimal usedDay = BigDecimal.ZERO;
        BigDecimal usedSecond = BigDecimal.ZERO;
        List<TimeBucketStd> timeBucketStds = mapEntry.getValue();
        if (CollectionUtils.isEmpty(timeBucketStds)) {
            LOG.debug("当前时间对解析异常，tuneBucket的entryId:{}", resultId);
            return;
        }

        // First pass: totals of the rule's original item over all buckets, used as the
        // denominators of the shares.
        BigDecimal sumSeconds = BigDecimal.ZERO;
        BigDecimal sumDays = BigDecimal.ZERO;
        for (TimeBucketStd timebucketStd : timeBucketStds) {
            VaCalculateRule sumRule = ruleEntryMap.get(timebucketStd.getAttendanceBillTag().getVaBillTypeId());
            Optional<AttItemInstance> sumInstanceOp = timebucketStd.getAttItemInstances().stream()
                    .filter(attItemInstance -> attItemInstance.getAttItemSpec().getBid() == sumRule.getOriginId())
                    .findFirst();
            if (sumInstanceOp.isPresent()) {
                AttItemInstance instance = sumInstanceOp.get();
                sumSeconds = sumSeconds.add(instance.getSecondDecimal());
                sumDays = sumDays.add(instance.getDay());
            }
        }
        
        // The request's flag is used when there is one, so the application parameter is read again
        // only when no request is given.
        boolean billCheckRule; 
        if(request != null) {
        	billCheckRule = request.getBillCheckRule();
        }else {
        	billCheckRule = getBillCheckRule();
        }


        // Example for days: recorded total 1.0, bucket days 0.5 and 0.25, sum 0.75. The first
        // bucket gets 1.0 × 0.5 / 0.75 = 0.666667 and adds it to usedDay; the last gets 1.0 −
        // 0.666667 = 0.333333. Seconds are shared the same way and then turned into hours.
        for (int index = 0; index < timeBucketStds.size(); index++) {
            TimeBucketStd timebucketStd = timeBucketStds.get(index);
            AttendanceBillTag attendanceBillTag = timebucketStd.getAttendanceBillTag();
            long vaBillId = attendanceBillTag.getVaBillId();
            long vaEntityId = attendanceBillTag.getVaBillEntryId();
            VaCalculateRule vaCalculateRule = ruleEntryMap.get(attendanceBillTag.getVaBillTypeId());
            Optional<AttItemInstance> attItemInstanceOp = timebucketStd.getAttItemInstances().stream().filter(attItemInstance -> {
                return attItemInstance.getAttItemSpec().getBid() == vaCalculateRule.getOriginId();
            }).findFirst();
            // A bucket with no instance of the rule's original item gets no share and is not added
            // to any entry.
            if (!attItemInstanceOp.isPresent()) {
                LOG.info("根据规则中配置的考勤项目ID未找到计算出的考勤项目，  vaCalculateRule.getOriginId()：{}", vaCalculateRule.getOriginId());
                continue;
            }
            AttItemInstance instance = attItemInstanceOp.get();
            BigDecimal seconds = instance.getSecondDecimal();
            BigDecimal days = instance.getDay();

            BigDecimal resultHour;
            BigDecimal resultDay;
            // 如果是最后一个tuneBucket，则为剩下的时长。
            if (timeBucketStds.size() - 1 == index) {
                // Remainder: recorded seconds minus the seconds already given out, divided by
                // TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL to get hours at six decimals.
                resultHour = attRecordSecond.subtract(usedSecond).divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, SACLE, RoundingMode.HALF_UP);
                // 设置完成后 取6位
                resultDay = attRecordDay.subtract(usedDay).setScale(SACLE, RoundingMode.HALF_UP);
            } else {
                BigDecimal resultSeconds = BigDecimal.ZERO;
                //  分母不为 0 的前提下才算分数
                if (sumSeconds.compareTo(BigDecimal.ZERO) != 0) {
                    // Seconds are multiplied before dividing, so precision is lost only once, at
                    // the final six-decimal rounding; with a zero sum the share stays zero.
                    resultSeconds = attRecordSecond.multiply(seconds).divide(sumSeconds, SACLE, RoundingMode.HALF_UP);
                }

                resultHour = resultSeconds.divide(TimeConstants.SECOND_OF_ONE_HOUR_DECIMAL, SACLE, RoundingMode.HALF_UP);

                resultDay = BigDecimal.ZERO;
                //  分母不为 0 的前提下才算分数
                if (BigDecimal.ZERO.compareTo(sumDays) != 0) {
                    resultDay = attRecordDay.multiply(days).divide(sumDays, SACLE, RoundingMode.HALF_UP);
                }
                // 已使用时间累加
                usedDay = usedDay.add(resultDay);
                usedSecond = usedSecond.add(resultSeconds);
            }

            // Bills are created once per bill id in the shared map, so buckets from many days and
            // result items add to the same BillApply.
            DynamicObject vaApplyBill = billMap.get(vaBillId);
            BillApply bill = billApplyMap.computeIfAbsent(vaBillId, billApply -> generateBillApply(vaBillId, billIds, vaApplyBill));

            BillApplyEntry billApplyEntry = getBillApplyEntry(vaEntityId,bill, vaApplyBill);
            if (billApplyEntry != null) {
                // Marks the entry as non-quota when the leave rule is not quota-based; the last
                // bucket processed for the entry sets the value.
                boolean quota = vaCalculateRule.getQuota();
                billApplyEntry.setNonQuota(!quota);
                // 累加数据
                BigDecimal vaTimeDay = resultDay.add(billApplyEntry.getVaTimeDay());
                BigDecimal vaTimeHour = resultHour.add(billApplyEntry.getVaTimeHour());
                billApplyEntry.setVaTimeDay(vaTimeDay).setVaTimeHour(vaTimeHour);

                // 1. 判断分录中有没有扣减规则 设置扣减规则
                long deductionRuleId = 0L;
                // The deduction rule id is the version of the rule's deduction package effective
                // on chainDate, or 0 when there is no sequence or no version for that date.
                TimeSeqBo<DeductionRulePackage> vaDeductionRulePackageTimeSeqBo = vaCalculateRule.getVaDeductionRulePackageTimeSeqBo();
                if (vaDeductionRulePackageTimeSeqBo != null) {
                    DeductionRulePackage deductionRulePackage = vaDeductionRulePackageTimeSeqBo.getVersionByDate(chainDate);
                    if (deductionRulePackage != null) {
                        deductionRuleId = deductionRulePackage.getId();
                    }
                }
                // When bill checking is on, an entry that already has a non-zero deduction rule
                // keeps it; when it is off, or the entry has none, the id for this day replaces
                // it, including 0.
                if (billApplyEntry.getDeductionRuleId() == 0L || !billCheckRule) {
                    billApplyEntry.setDeductionRuleId(deductionRuleId);
                }

                // 2. 设置日期拆分信息
                List<BillEntryDateSplit> splitList = billApplyEntry.getSplitList();
                // There is at most one split per date, as toMap requires: an existing split for
                // chainDate gets this share added, otherwise a new split holds it.
                Map<Date, BillEntryDateSplit> splitMap = splitList.stream().collect(Collectors.toMap(BillEntryDateSplit::getDate, split -> split));
                BillEntryDateSplit currentSplit = splitMap.get(WTCDateUtils.toDate(chainDate));
                if (currentSplit != null) {
                    currentSplit.setVaTimeDay(currentSplit.getVaTimeDay().add(resultDay));
                    currentSplit.setVaTimeHour(currentSplit.getVaTimeHour().add(resultHour));
                } else {
                    BillEntryDateSplit splitResult = new BillEntryDateSplit(vaEntityId, WTCDateUtils.toDate(chainDate), resultDay, resultHour);
                    splitList.add(splitResult);
                }
            }
        }
    }

    /**
     * True only when the billcheckrule parameter of the wtp application, read from cache for the
     * root organization, equals the string "0".
     */
    private boolean getBillCheckRule() {
        long orgId = SystemParamQueryUtil.getWTCRootOrg();
        String appId = AppMetadataCache.getAppInfo("wtp").getId();
        AppParam appParam = new AppParam(appId, orgId);
        String billcheckrule = (String) SystemParamServiceHelper.loadAppParameterFromCache(appParam, BILL_CHECK_RULE);
        return StringUtils.equals("0", billcheckrule);
    }

    /**
     * Folds one accounting response into the accumulated map. A bill whose list of non-zero
     * deduction rule ids is empty is skipped; a bill seen for the first time is stored as is, and
     * a repeat is merged entry by entry.
     */
    private void mergeBillApplyList(Map<Long, BillApply> mergedMap, Map<Long, BillApply> targetMap) {
        for (Map.Entry<Long, BillApply> longBillApplyEntry : targetMap.entrySet()) {
            BillApply target = longBillApplyEntry.getValue();

            // 过滤掉没有非零扣减规则的单据
            List<Long> nonZeroDeductRuleVidList = target.getNonZeroDeductRuleVidList();
            if (CollectionUtils.isEmpty(nonZeroDeductRuleVidList)) {
                continue;
            }

            BillApply resBillApply = mergedMap.get(longBillApplyEntry.getKey());
            if (resBillApply == null) {
                mergedMap.put(longBillApplyEntry.getKey(), target);
            } else {
                //判断是否有重复的分录
                merge(resBillApply, target);
            }

        }
    }

    /**
     * Merges a later bill into an earlier one with the same id. Unknown entries are appended
     * whole; for known entries only splits for dates not yet present are added, and a date already
     * present keeps the earlier split.
     */
    private void merge(BillApply resoult, BillApply target) {
        Map<Long, BillApplyEntry> resEntry = resoult.getEntryEntities().stream()
                .collect(Collectors.toMap(BillApplyEntry::getEntryId, entry -> entry));
        Map<Long, BillApplyEntry> targetEntryMap = target.getEntryEntities().stream()
                .collect(Collectors.toMap(BillApplyEntry::getEntryId, entry -> entry));
        for (Map.Entry<Long, BillApplyEntry> targetEntry : targetEntryMap.entrySet()) {
            BillApplyEntry resApplyEntry = resEntry.get(targetEntry.getKey());
            if (resApplyEntry == null) {
                resoult.getEntryEntities().add(targetEntry.getValue());
                continue;
            }
            // 判断日期
            List<BillEntryDateSplit> splitList = resApplyEntry.getSplitList();
            Map<Date, BillEntryDateSplit> splitMap = splitList.stream().collect(Collectors.toMap(BillEntryDateSplit::getDate, split -> split));

            List<BillEntryDateSplit> targetSplitList = targetEntry.getValue().getSplitList();
            targetSplitList.forEach(targetSplit -> {
                // 如果日期不存在
                if (splitMap.get(targetSplit.getDate()) == null) {
                    splitList.add(targetSplit);
                }
            });
            // After the split list may have grown, adjustSplitTime is called on the existing
            // entry.
            resApplyEntry.adjustSplitTime();
        }
    }

    /**
     * Checks that every inner day of a window has an attendance file for the bill's person and a
     * leave package on that day, and throws WtesBizException on the first day that lacks one. Both
     * window ends are excluded: for window (4, 9) days 5 to 8 are checked, and for window (4, 6)
     * only day 5.
     */
    private void analyseResultPlan(BillApply billApply, BillAccountingResult submitRes, Tuple<LocalDate, LocalDate> tuple) {
        AttFileCabinet attFileCabinet = submitRes.getAttFileCabinet();
        LocalDate chainDate = tuple.getKey().plusDays(1);
        while (tuple.getValue().isAfter(chainDate)) {
            AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(billApply.getPersonId(), chainDate);
            if (attFileModel == null) {
                String errorMsg = ResManager.loadKDString("找不到考勤档案，请联系管理员。", "VaBillCalService_03", "wtc-wtes-business");
                LOG.warn("核算结果解析异常，未查到考勤档案，chainDate:", chainDate);
                throw new WtesBizException(errorMsg);
            }

            VaAttPackage attVaPackage = attFileModel.getAttVaPackage(chainDate);
            if (attVaPackage == null) {
                String errorMsg = ResManager.loadKDString("找不到休假方案，请联系管理员。", "VaBillCalService_02", "wtc-wtes-business");
                LOG.warn("核算结果解析异常，未查到休假方案，chainDate:", chainDate);
                throw new WtesBizException(errorMsg);
            }
            chainDate = chainDate.plusDays(1);
        }
    }

    /**
     * Per-day parser called by the accounting chain. It takes the leave step's data nodes from the
     * day's package, picks the rules matching the person's attendance file, groups the buckets by
     * result item and lets buildTimeBucketResult write shares into billApplyMap. The same map is
     * passed in and returned, so results build up across days.
     */
    @Override
    public Map<Long, BillApply> parseResults(BillAccountingRequest request,
                                             List<Long> billIds,
                                             BillAccountingDaily accountingDaily,
                                             String accountStage,
                                             Map<String, Object> initParams,
                                             Map<Long, BillApply> billApplyMap) {

        // A null map is replaced by a new one so that results from this day are still returned.
        if (billApplyMap == null) {
            billApplyMap = new HashMap<>(16);
        }

        // 获取考勤档案
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        // 获取考勤单据节点信息
        AttBillTimeBucketData attBillTimeBucketData = (AttBillTimeBucketData) initParams.get("BILL_TIME_BUCKET");

        // 获取限定范围限制
        Map<Long, AttfileLimitScope> limitScopeMap = (Map<Long, AttfileLimitScope>) initParams.get("LIMIT_SCOPE");

        // Only nodes under the given account stage and the step mapped from
        // PreDataAccountSteps.PD_LE_1010_S are considered; with none, the map comes back
        // unchanged.
        DataPackageStd dataPackage = accountingDaily.getDataPackage();
        AccountStepEnum vaStep = AccountStepEnum.from(PreDataAccountSteps.PD_LE_1010_S);
        List<TieDataNodeStd> paramDataNodes = dataPackage.getDataNodesByStepNumber(accountStage, vaStep.getCode());
        if (CollectionUtils.isEmpty(paramDataNodes)) {
            LOG.info("未过滤到指定步骤下的dataNodes:accountStage:{} ", accountStage);
            return billApplyMap;
        }

        long personId = dataPackage.getAttPersonId();

        // Leave bill dynamic objects of this person's bill time buckets, keyed by id; buckets
        // without one are skipped and the first object per id is kept.
        List<AttBillTimeBucket> billTimeBuckets = attBillTimeBucketData.getBillTimeBuckets(personId);

        // 获取单据dyn map
        Map<Long, DynamicObject> billDynsMap = billTimeBuckets.stream()
                .filter(bucket -> bucket.getVaBillDyn() != null)
                .map(AttBillTimeBucket::getVaBillDyn)
                .collect(Collectors.toMap(dyn -> dyn.getLong("id"), dyn -> dyn, (dyn1, dyn2) -> dyn1));

        LocalDate chainDate = dataPackage.getChainDate();
        List<AttRecordModel> recordModelList = accountingDaily.getRecordModelList();
        // key: 结果项id（非原始项id）
        Map<Long, AttRecordModel> recordModelMap = recordModelList.stream().collect(Collectors.toMap(AttRecordModel::getAttItemId, model -> model));

        // Without an attendance file for the person on the chain date, no rules can be chosen and
        // the day adds nothing.
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(personId, chainDate);
        if (attFileModel == null) {
            LOG.info("考勤档案在对应日未查询到结果：personId：{}， chainDate:{}", personId, chainDate);
            return billApplyMap;
        }

        Map<Long, VaCalculateRule> ruleEntryMap = getVaRuleEntryMap(attFileModel, limitScopeMap, dataPackage);
        Map<Long, List<TimeBucketStd>> timeBucketMap = groupDataNodes(paramDataNodes, ruleEntryMap);
        if (LOG.isDebugEnabled()) {
            Set<Long> occurBillId = timeBucketMap.values().stream().flatMap(Collection::stream)
                    .filter(Objects::nonNull)
                    .map(TimeBucketStd::getAttendanceBillTag)
                    .filter(Objects::nonNull)
                    .map(AttendanceBillTag::getVaBillId)
                    .collect(Collectors.toSet());
            LOG.debug("出现过的单据, personId={}, billId={}", personId, occurBillId);
        }

        // Each result item group is shared out against its own record model, which is null when
        // the day recorded nothing for that item.
        for (Map.Entry<Long, List<TimeBucketStd>> mapEntry : timeBucketMap.entrySet()) {
            Long resultId = mapEntry.getKey();
            AttRecordModel attRecordModel = recordModelMap.get(resultId);
            buildTimeBucketResult(request, billIds, chainDate,
                    attRecordModel, mapEntry,
                    ruleEntryMap, billApplyMap, billDynsMap);
        }

        return billApplyMap;
    }
}
