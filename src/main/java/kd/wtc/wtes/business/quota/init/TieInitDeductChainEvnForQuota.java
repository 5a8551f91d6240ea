/*
 * Builds the deduction-chain environment (a DeductEnv) for quota calculation from the attendance
 * subjects and the date range of an init request. init returns an empty DeductEnv unless the
 * request's account mode is a deduct chain. Otherwise doInit gathers leave bills per attendance
 * file BO id, from the batch deduction service, from status-C bills in the range that are not yet
 * calculated, and from the target bill. It then trims that one shared map in place, in a fixed
 * order, loads the deal chains, deduct rules and quota lines, and stores everything in the
 * DeductEnv. Each step mutates the map that the next one reads, so the order of calls matters: for
 * example, a file that fails in the repair step is skipped by the out-of-range step.
 */
package kd.wtc.wtes.business.quota.init;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillCalResult;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.billcal.IBillCalService;
import kd.wtc.wtes.business.billcal.va.VaBillCalService;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.quotacal.va.QuotaCalBatchReq;
import kd.wtc.wtes.business.quota.model.DeductEnv;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.trading.DateRange;
import kd.wtc.wtp.business.cumulate.trading.QTBillOuterService;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTDeductService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 初始化扣减链环境，用于额度核算
 */
public class TieInitDeductChainEvnForQuota implements QuotaParamInitializer {
    private static final Log log = LogFactory.getLog(TieInitDeductChainEvnForQuota.class);
    /**
     * String.join puts ",entryentity." between the elements, so only the first element carries the
     * prefix itself, giving
     * "entryentity.entrystartdate,entryentity.entryvatimeday,…,entryentity.entryvacationtype".
     */
    private static final String ENTRY_PROP = String.join(",entryentity.", "entryentity.entrystartdate", "entryvatimeday", "entryvatimehour",
            "entrystartmethod", "entryenddate", "owndate", "entryvacationtype");
    /**
     * Header fields of a leave bill followed by the prefixed entry fields, comma-separated; the
     * queries append extra fields such as isdisposable or ishavechange after another comma.
     */
    private static final String VABILL_PROPERTIES = String.join(",", "parentid", "personid", "billno", "attfile", "attfilebasef7", ENTRY_PROP);

    /**
     * Returns an empty DeductEnv, with no bill queries, when QTAccountModeHelper.isDeductChain
     * rejects the request's account mode; only deduct-chain requests get the full build.
     */
    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        if (!QTAccountModeHelper.isDeductChain(initRequest.getRequest().getAccountMode())) {
            return QuotaInitParamResult.success(new DeductEnv());
        }
        return doInit(initRequest);
    }

    /**
     * Any KDBizException thrown here aborts the whole init: when the target bill is no longer
     * found with status C, or when it turns out to be a parent bill in a deal chain.
     */
    private QuotaInitParamResult doInit(QuotaInitParamRequest initRequest) {
        long billId = initRequest.getRequest().getComputingBillId();
        BillApply tarBill = null;
        // A computing bill id of 0 means no single target bill, so tarBill stays null and the
        // target-specific checks further down are skipped.
        if (billId != 0) {
            HRBaseServiceHelper vaBaseServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");
            QFilter idFilter = new QFilter("id", "=", billId);
            QFilter statusFilter = new QFilter("billstatus", "in", WTCCollections.modifiableList("C"));
            // The id filter and the status-C filter must both match; an empty result means the
            // bill changed state since the request was made, and calculation stops.
            DynamicObject[] billApplyDyns = vaBaseServiceHelper.query(VABILL_PROPERTIES + ",isdisposable", new QFilter[]{idFilter, statusFilter});
            if (billApplyDyns.length == 0) {
                throw new KDBizException(ResManager.loadKDString("检测到单据[id=%s]状态已发生变化，终止本次单据核算。",
                        "TieInitDeductChainEvnForQuota_1", "wtc-wtes-business", billId));
            }
            tarBill = TieInitCycleSetForQuota.generateBillApply(billApplyDyns[0]);
        }

        LocalDate allSubjectMinStartDate = initRequest.getStartDate();
        LocalDate allSubjectMaxEndDate = initRequest.getEndDate();
        // Maps each attendance file BO id to its person id across all subjects, keeping subject
        // order; if a BO id repeats, the later person id overwrites the earlier one.
        Map<Long, Long> personInfo = Maps.newLinkedHashMapWithExpectedSize(16);
        initRequest.getAttSubjects().forEach(item -> item.getAttFileInfoList().forEach(
                        attFileInfo -> personInfo.put(attFileInfo.getAttFileBaseBoId(), attFileInfo.getPersonId())
                )
        );
        IBillCalService<BillApply> vaBillCalService = (IBillCalService<BillApply>) WTCAppContextHelper.getBean(VaBillCalService.class);
        // The batch request names no bill ids and turns logging off, so the service works from the
        // person map and from the request's start and end dates alone.
        QuotaCalBatchReq quotaReq = new QuotaCalBatchReq()
                .setBillIds(Collections.emptyList())
                .setLoggingProcess(false)
                .setPersonInfos(personInfo)
                .setStartDate(allSubjectMinStartDate)
                .setEndDate(allSubjectMaxEndDate);
        quotaReq.setTiePlanId(initRequest.getRequest().getTiePlanId());
        quotaReq.setInitParams(null);
        BillCalResult<BillApply> billCalResult = vaBillCalService.calBillDeductionBatch(quotaReq);
        List<BillApply> calBillList = billCalResult.getCalcBillApplies();
        log.info("TieInitDeductChainEvnForQuota calBill:{}", calBillList.stream().map(BillApply::getBillNo).collect(Collectors.toList()));
        // 补充当前时间段内已被变更、但是未走假勤核算的单据
        calBillList.addAll(initChangeIllegalBillAndNotCountAuditBill(initRequest, allSubjectMinStartDate, allSubjectMaxEndDate, calBillList));

        // The fail map is written to later by repairBillAndDetectLegalBill, so a missing or empty
        // result is replaced by a modifiable empty map.
        Map<Long, String> failAttFileMap = WTCCollections.isEmpty(billCalResult.getFailAttFileMap()) ? WTCCollections.modifiableEmptyMap() : billCalResult.getFailAttFileMap();
        Map<Long, List<BillApply>> fileBo2billMap = calBillList.stream().collect(Collectors.groupingBy(BillApply::getAttFileBoId));

        // The target bill is added only when its file did not fail and no grouped bill has the
        // same id; for example, if billId is 100 and the batch returned bills 90 and 100,
        // existedBills is 1 and nothing is added.
        if (tarBill != null && !failAttFileMap.containsKey(tarBill.getAttFileBoId())) {
            long existedBills = fileBo2billMap.values().stream().flatMap(Collection::stream).filter(ele -> ele.getId() == billId).count();
            if (existedBills == 0) {
                fileBo2billMap.computeIfAbsent(tarBill.getAttFileBoId(), key -> WTCCollections.modifiableEmptyList()).add(tarBill);
            }
        }

        // Order matters: repair first records failed files, the out-of-range step skips those
        // files and adds empty lists for subject files, the extra step drops files that are not
        // legal, and duplicate removal runs last on what remains.
        repairBillAndDetectLegalBill(failAttFileMap, fileBo2billMap);
        excludeOutRangeBill(fileBo2billMap, failAttFileMap, initRequest.getAttSubjects());
        excludeExtraBill(fileBo2billMap, initRequest.getAttSubjects());
        excludeRepeatBill(fileBo2billMap);

        // 初始化扣减链
        Map<Long, List<QTBillDeal>> fileBo2BillDealMap = initQTBillDeal(fileBo2billMap);

        // Drops bills that are the parent of any loaded deal; if the target bill itself is
        // dropped, calculation stops because the bill is being changed.
        boolean excludeTarBill = excludeNotLeafBill(fileBo2BillDealMap, fileBo2billMap, tarBill);
        if (excludeTarBill) {
            throw new KDBizException(ResManager.loadKDString("检测到单据[id=%s]正在发生变更，终止本次单据核算。",
                    "TieInitDeductChainEvnForQuota_3", "wtc-wtes-business", billId));
        }

        // 初始化扣减规则
        Map<Long, QTDeductRule> deductRuleMap = initDeductRule(fileBo2billMap);
        // 检测扣减链中是否有同一张单据的扣减记录重复出现
        Set<Long> billIdExistRepeatBD = detectedRepeatBillDeal(fileBo2BillDealMap);
        Map<Long, List<QTLineDetail>> fileBo2Line = initQTLine(fileBo2billMap, deductRuleMap, fileBo2BillDealMap, initRequest);

        // Stays empty unless some bill has repeated deals; then the non-zero quota-line ids used
        // by those bills' deal details are collected, every deal on those lines is loaded, and the
        // deals are grouped by attendance file BO id.
        Map<Long, List<QTBillDeal>> useToRepairLineBDMap = WTCCollections.modifiableEmptyMap();
        if (WTCCollections.isNotEmpty(billIdExistRepeatBD)) {
            log.warn("TieInitDeductChainEvnForQuota detected exist repeat BillDeal, billIdSet:{}", billIdExistRepeatBD);
            Set<Long> needRepairLineIds = fileBo2BillDealMap.values().stream()
                    .flatMap(Collection::stream)
                    .filter(ele -> billIdExistRepeatBD.contains(ele.getBillId()))
                    .flatMap(ele -> ele.getEntryDealList().stream())
                    .flatMap(ele -> ele.getDetailList().stream())
                    .map(QTBillEntryDealDetail::getQtSummaryDetailId)
                    .filter(ele -> ele != 0L)
                    .collect(Collectors.toSet());
            Map<Long, QTBillDeal> billDealMap = QTDealRecordDBService.loadBillDealByLineId(needRepairLineIds);
            for (QTBillDeal billDeal : billDealMap.values()) {
                useToRepairLineBDMap.computeIfAbsent(billDeal.getAttFileBoId(), key -> WTCCollections.modifiableEmptyList()).add(billDeal);
            }
        }

        // The item map is built from the final line map, so it covers only items that the loaded
        // quota lines use.
        Map<Long, Long> itemVid2ItemBoIdMap = initItemVid2BoIdMap(fileBo2Line);
        DeductEnv deductEnv = new DeductEnv();
        deductEnv.setItemVid2ItemBoIdMap(itemVid2ItemBoIdMap);
        deductEnv.setFailAttFileBoMap(failAttFileMap);
        deductEnv.setFileBo2BillMap(fileBo2billMap);
        deductEnv.setDeductRuleMap(deductRuleMap);
        deductEnv.setFileBo2BillDealMap(fileBo2BillDealMap);
        deductEnv.setBillSetExistRepeatBillDeal(billIdExistRepeatBD);
        deductEnv.setUseToRepairLineBDMap(useToRepairLineBDMap);
        deductEnv.setFileBo2LineMap(fileBo2Line);
        deductEnv.initLineUseDateRange();

        return QuotaInitParamResult.success(deductEnv);
    }

    /**
     * 初始化当前时间段内被变更的、未走假勤核算的“非法”的单据
     */
    private List<BillApply> initChangeIllegalBillAndNotCountAuditBill(QuotaInitParamRequest initRequest, LocalDate allSubjectMinStartDate, LocalDate allSubjectMaxEndDate,
                                                        List<BillApply> calBillList) {

        // Takes file BO ids from every subject, whether legal or not; legality is applied later by
        // the exclusion steps.
        Set<Long> boIdSet = initRequest
                .getAttSubjects().stream()
                .flatMap(ele -> ele.getAttFileInfoList().stream())
                .map(AttFileInfo::getAttFileBaseBoId).collect(Collectors.toSet());

        Set<Long> excludeBillIdSet = calBillList.stream().map(BillApply::getId).collect(Collectors.toSet());

        // Bills qualify when their startdate/enddate span meets the request range under
        // getFilterIntersectionLCRC, they belong to a subject file, they have status C, and they
        // were not returned by the batch service.
        DateRange dateRange = DateRange.range(
                WTCDateUtils.toDate(allSubjectMinStartDate),
                WTCDateUtils.toDate(allSubjectMaxEndDate)
        );
        // 1、查询时间段内已审核且未参与核算的申请单
        QFilter filter = new QFilter("attfile", "in", boIdSet)
                .and("id", "not in", excludeBillIdSet)
                .and(dateRange.getFilterIntersectionLCRC("startdate", "enddate"))
                .and("billstatus", "=", "C");
        HRBaseServiceHelper vaBillDao = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject[] billArr = vaBillDao.query(VABILL_PROPERTIES + "," + "isdisposable,ishavechange", filter.toArray());
        // Only bills flagged ishavechange can be excluded in the next step; bills without the flag
        // always pass through.
        Set<Long> beAlteredBillIdSet = Arrays.stream(billArr).filter(ele -> ele.getBoolean("ishavechange"))
                .map(ele -> ele.getLong("id")).collect(Collectors.toSet());

        // 2、排除已存在有效变更单的申请单
        List<String> effectAlterBillStatus = WTCCollections.modifiableList("C", "B", "D");
        // Looks for change bills whose parentid is one of the flagged bills and whose status is C,
        // B or D.
        QFilter effectAlterBillStatusFilter = new QFilter("parentid", "in", beAlteredBillIdSet)
                .and("billstatus", "in", effectAlterBillStatus);
        DynamicObject[] alterBillArr = vaBillDao.query("parentid", effectAlterBillStatusFilter.toArray());
        Set<Long> effectBeAlteredBillId = Arrays.stream(alterBillArr).map(ele -> ele.getLong("parentid")).collect(Collectors.toSet());
        // Keeps every queried bill that no such change bill points to; for example, with bill 1
        // flagged and having a status-B change bill, bill 2 flagged with none, and bill 3 not
        // flagged, bills 2 and 3 are returned.
        List<BillApply> extraBills = Arrays.stream(billArr)
                .filter(ele -> !effectBeAlteredBillId.contains(ele.getLong("id")))
                .map(TieInitCycleSetForQuota::generateBillApply)
                .collect(Collectors.toList());

        if (WTCCollections.isNotEmpty(extraBills)) {
            log.info("TieInitDeductChainEvnForQuota initChangeIllegalBillAndNotCountAuditBill:{}",
                    extraBills.stream().map(BillApply::getBillNo).collect(Collectors.toList()));
        }
        return extraBills;
    }

    /**
     * Collects the parent bill id of every deal across all files and removes bills with those ids
     * from fileBo2billMap in place, whatever file they sit under; the deal map is left unchanged.
     * Returns true only when a target bill exists and was among those removed.
     */
    private boolean excludeNotLeafBill(Map<Long, List<QTBillDeal>> fileBo2BillDealMap, Map<Long, List<BillApply>> fileBo2billMap, BillApply tarBill) {
        Set<Long> parentBillIdSet = WTCCollections.modifiableEmptySet();
        for (List<QTBillDeal> bdList : fileBo2BillDealMap.values()) {
            for (QTBillDeal billDeal : bdList) {
                parentBillIdSet.add(billDeal.getParentBillId());
            }
        }
        parentBillIdSet.remove(0L);// 0L 表示没有父单据
        Set<Long> removeBills = WTCCollections.modifiableEmptySet();
        for (List<BillApply> billList : fileBo2billMap.values()) {
            Iterator<BillApply> iterator = billList.iterator();
            while (iterator.hasNext()) {
                BillApply bill = iterator.next();
                if (parentBillIdSet.contains(bill.getId())) {
                    removeBills.add(bill.getId());
                    iterator.remove();
                }
            }
        }
        if (WTCCollections.isNotEmpty(removeBills)) {
            log.warn("TieInitDeductChainEvnForQuota detected billCal return data contain not leaf bill:{}", removeBills);
        }
        return tarBill != null && removeBills.contains(tarBill.getId());
    }

    /**
     * Finds bill ids that occur in more than one deal across all files; the seen set is never
     * cleared between files. For example, a deal for bill 5 under file A and another for bill 5
     * under file B yield {5}.
     */
    private Set<Long> detectedRepeatBillDeal(Map<Long, List<QTBillDeal>> fileBo2BillDealMap) {
        Set<Long> repeatBillID = new HashSet<>(16);
        Set<Long> billIdSet = new HashSet<>(fileBo2BillDealMap.size());
        for (List<QTBillDeal> sameBoBD : fileBo2BillDealMap.values()) {
            for (QTBillDeal billDeal : sameBoBD) {
                if (!billIdSet.add(billDeal.getBillId())) {
                    repeatBillID.add(billDeal.getBillId());
                }
            }
        }
        return repeatBillID;
    }

    /**
     * Looks up each usable-value item vid used by the lines in wtbd_attitem and maps its id to its
     * boid; a vid with no matching row has no entry in the result.
     */
    private Map<Long, Long> initItemVid2BoIdMap(Map<Long, List<QTLineDetail>> fileBo2Line) {
        Set<Long> itemVidSet = fileBo2Line.values().stream().flatMap(Collection::stream)
                .map(QTLineDetail::getUsableValueAttItemVid).collect(Collectors.toSet());
        HRBaseServiceHelper itemDao = new HRBaseServiceHelper("wtbd_attitem");
        DynamicObject[] itemArr = itemDao.query("id,boid", new QFilter("id", "in", itemVidSet).toArray());
        Map<Long, Long> res = new HashMap<>(itemArr.length);
        for (DynamicObject item : itemArr) {
            res.put(item.getLong("id"), item.getLong("boid"));
        }
        return res;
    }

    /**
     * Keeps only the first occurrence of each bill id within each file's list; the set is cleared
     * per file, so the same bill under two different files stays in both.
     */
    private void excludeRepeatBill(Map<Long, List<BillApply>> fileBo2billMap) {
        Set<Long> billIdSet = new HashSet<>(16);
        for (Map.Entry<Long, List<BillApply>> entry : fileBo2billMap.entrySet()) {
            entry.getValue().removeIf(next -> !billIdSet.add(next.getId()));
            billIdSet.clear();
        }
    }

    /**
     * Flattens the bills of all files into one list and hands it to QTDeductService; the returned
     * map is passed unchanged to initQTLine and to the DeductEnv.
     */
    private Map<Long, QTDeductRule> initDeductRule(Map<Long, List<BillApply>> fileBo2billMap) {
        List<BillApply> allBills = fileBo2billMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        return QTDeductService.initDeductRule(allBills);
    }

    /**
     * Finds the chain ids of all bills and loads every deal of those chains. Each chain is filed
     * under the attendance file BO id of its first deal, and null or empty chains are skipped.
     * Within each file, deals with a repeated id are dropped, keeping the first; a file with no
     * loaded chain has no key in the result.
     */
    private Map<Long, List<QTBillDeal>> initQTBillDeal(Map<Long, List<BillApply>> fileBo2billMap) {
        List<BillApply> allBills = fileBo2billMap.values().stream().flatMap(Collection::stream).collect(Collectors.toList());
        Set<Long> chainId = QTDealRecordDBService.queryChainId(allBills.stream().map(BillApply::getId).collect(Collectors.toSet()));

        Map<Long, List<QTBillDeal>> allBDChain = QTDealRecordDBService.loadBDByChainId(chainId, true);
        Map<Long, List<QTBillDeal>> res = new HashMap<>(fileBo2billMap.size());
        for (List<QTBillDeal> bdChain : allBDChain.values()) {
            if (bdChain == null || bdChain.size() <= 0) {
                continue;
            }
            long attFileBoId = bdChain.get(0).getAttFileBoId();
            res.computeIfAbsent(attFileBoId, key -> new ArrayList<>(16)).addAll(bdChain);
        }

        Set<Long> bdIdSet = new HashSet<>(16);
        for (List<QTBillDeal> samBoBD : res.values()) {
            samBoBD.removeIf(bd -> !bdIdSet.add(bd.getId()));
            bdIdSet.clear();
        }
        return res;
    }

    /**
     * Collects the quota type ids from every rule's deduction order plus the request's reg and dy
     * type ids, and the non-zero quota-line ids that deal details reference. The date range starts
     * as the request range and widens to cover every bill entry; for example, a 1–31 March request
     * with an entry from 28 February to 2 March gives 28 February–31 March. Only legal subject
     * files are queried. Lines are then de-duplicated by bid across all files, keeping the first,
     * and grouped by file BO id.
     */
    private Map<Long, List<QTLineDetail>> initQTLine(Map<Long, List<BillApply>> fileBo2billMap, Map<Long, QTDeductRule> deductRuleMap,
                                                     Map<Long, List<QTBillDeal>> fileBo2BillDealMap, QuotaInitParamRequest initRequest) {
        Set<Long> allNeedQueryQTTypeId = new HashSet<>(16);
        // 扣减规则中的额度类型id
        allNeedQueryQTTypeId.addAll(deductRuleMap.values().stream().flatMap(ele -> ele.getDeductOrder().stream())
                .map(QTType::getId).collect(Collectors.toSet()));
        // 请求中的额度类型
        allNeedQueryQTTypeId.addAll(initRequest.getRequest().getRegQtTypeIds());
        allNeedQueryQTTypeId.addAll(initRequest.getRequest().getDyQtTypeIds());

        Set<Long> allBillDealUsedQTLineIdSet = fileBo2BillDealMap.values().stream().flatMap(Collection::stream)
                .flatMap(ele -> ele.getEntryDealList().stream())
                .flatMap(ele -> ele.getDetailList().stream())
                .map(QTBillEntryDealDetail::getQtSummaryDetailId)
                .filter(ele -> ele != 0L).collect(Collectors.toSet());// 扣减链中使用到的额度明细ID

        Date initMinStartDate = WTCDateUtils.toDate(initRequest.getStartDate());
        Date initMaxEndDate = WTCDateUtils.toDate(initRequest.getEndDate());
        for (List<BillApply> sameBoBills : fileBo2billMap.values()) {
            for (BillApply bill : sameBoBills) {
                for (BillApplyEntry billEntry : bill.getEntryEntities()) {
                    if (billEntry.getStartDate().before(initMinStartDate)) {
                        initMinStartDate = billEntry.getStartDate();
                    }
                    if (billEntry.getEndDate().after(initMaxEndDate)) {
                        initMaxEndDate = billEntry.getEndDate();
                    }
                }
            }
        }

        Set<Long> allNeedQueryFileBoId = initRequest.getAttSubjects().stream().flatMap(ele -> ele.getAttFileInfoList().stream())
                .filter(ele -> ele.getLegal() != null && ele.getLegal())
                .map(AttFileInfo::getAttFileBaseBoId).collect(Collectors.toSet());

        // The date filter matches lines whose usestartdate/useenddate span meets the widened
        // range; the extra id filter is passed on separately to
        // QTLineDetailDBService.loadLineBatch.
        QFilter dateFilter = DateRange.range(initMinStartDate, initMaxEndDate)
                .getFilterIntersectionLCRC("usestartdate", "useenddate");
        QFilter extraLineFilter = new QFilter("id", "in", allBillDealUsedQTLineIdSet);
        List<QTLineDetail> allNeedUsedLine = QTLineDetailDBService.loadLineBatch(allNeedQueryFileBoId, allNeedQueryQTTypeId, dateFilter, extraLineFilter);

        // 按 bid 去重，查询结果中可能出现重复的额度
        Set<Long> deWeightSet = new HashSet<>(16);
        Map<Long, List<QTLineDetail>> res = new HashMap<>(allNeedQueryFileBoId.size());
        for (QTLineDetail line : allNeedUsedLine) {
            if (deWeightSet.add(line.getBid())) {
                List<QTLineDetail> details = res.computeIfAbsent(line.getAttFileBoId(), key -> new ArrayList<>(4));
                details.add(line);
            }
        }
        return res;
    }

    /**
     * Patches each bill with the bill package recorded for its id, when one exists. The first bill
     * in a file that still has no entries marks the whole file as failed, storing that bill's
     * number in the message and replacing any earlier message for the file, and the scan of that
     * file stops there.
     */
    private void repairBillAndDetectLegalBill(Map<Long, String> failAttFileMap, Map<Long, List<BillApply>> fileBo2billMap) {
        List<Long> allBillId = fileBo2billMap.values().stream()
                .flatMap(Collection::stream)
                .map(BillApply::getId)
                .collect(Collectors.toList());
        Map<Long, BillApply> oldBillInfo = QTDealRecordDBService.queryBillApplyPackage(allBillId);
        Set<Long> detectedFailFileBo = new HashSet<>(4);
        for (Map.Entry<Long, List<BillApply>> entry : fileBo2billMap.entrySet()) {
            Long fileBoId = entry.getKey();
            List<BillApply> sameBoBills = entry.getValue();
            for (BillApply bill : sameBoBills) {
                long billId = bill.getId();
                BillApply oldBill = oldBillInfo.get(billId);
                if (oldBill != null) {
                    // 用已记录的单据信息修补当前单据
                    QTBillOuterService.amendOldBillApply(bill, oldBill);
                }

                // 修补后仍无分录的单据视为非法数据
                if (WTCCollections.isEmpty(bill.getEntryEntities())) {
                    log.warn("TieInitDeductChainEvnForQuota occur illegal bill:{}", bill);
                    failAttFileMap.put(fileBoId, ResManager.loadKDString("单据核算中出现非法的无分录数据，单据编码=%s。",
                            "TieInitDeductChainEvnForQuota_2", "wtc-wtes-business", bill.getBillNo()));
                    detectedFailFileBo.add(fileBoId);
                    break;
                }
            }
        }

        // Failed files are removed only after the entrySet loop ends, because removing keys from a
        // HashMap while iterating its entrySet would throw ConcurrentModificationException.
        if (!detectedFailFileBo.isEmpty()) {
            log.warn("TieInitDeductChainEvnForQuota remove bill for fail fileBo:{}", detectedFailFileBo);
            for (Long failFileBoId : detectedFailFileBo) {
                fileBo2billMap.remove(failFileBoId);
            }
        }
    }

    /**
     * Goes through every file of every subject. It skips failed files, gives a subject file with
     * no bills an empty list, and empties the list of a file that is not legal; excludeExtraBill
     * later removes that key. For a legal file it keeps only bills whose entry span meets the
     * subject span.
     */
    private void excludeOutRangeBill(Map<Long, List<BillApply>> fileBo2billMap, Map<Long, String> failAttFileMap, List<AttPersonRange> attSubjects) {
        // 必须出现在AttSubject中且 AttSubject.legal = true 时，才是合法数据
        for (AttPersonRange subject : attSubjects) {
            for (AttFileInfo fileBoRepresent : subject.getAttFileInfoList()) {
                Long fileBoId = fileBoRepresent.getAttFileBaseBoId();
                if (failAttFileMap.containsKey(fileBoId)) {
                    continue;
                }
                Date subjectStartDate = fileBoRepresent.getStartDate();
                Date subjectEndDate = fileBoRepresent.getEndDate();
                List<BillApply> sameBoBills = fileBo2billMap.get(fileBoId);
                if (sameBoBills == null) {
                    log.warn("TieInitDeductChainEvnForQuota detected fileBo:{} in attSubjects, but not occur on fileBo2billMap and fileBoRepresent. now give it empty value.", fileBoId);
                    fileBo2billMap.put(fileBoId, WTCCollections.modifiableEmptyList());
                    continue;
                }

                // A null legal flag counts as not legal.
                if (fileBoRepresent.getLegal() == null || !fileBoRepresent.getLegal()) {
                    log.warn("TieInitDeductChainEvnForQuota remove bills for subject[boId={}, legal={}, subjectStartDate={}, subjectEndDate={}], removeBillIds={}",
                            fileBoId, fileBoRepresent.getLegal(), subjectStartDate, subjectEndDate,
                            sameBoBills.stream().map(BillApply::getId).collect(Collectors.toList()));
                    sameBoBills.clear();
                    continue;
                }

                Iterator<BillApply> iterator = sameBoBills.iterator();
                List<BillApply> currentBoRemoveBills = WTCCollections.modifiableEmptyList();
                while (iterator.hasNext()) {
                    BillApply bill = iterator.next();
                    // A bill with no entries leaves both dates null and is therefore removed.
                    Date billMinStart = null, billMaxEnd = null;
                    for (BillApplyEntry billEntry : bill.getEntryEntities()) {
                        if (billMinStart == null || billEntry.getStartDate().before(billMinStart)) {
                            billMinStart = billEntry.getStartDate();
                        }
                        if (billMaxEnd == null || billEntry.getEndDate().after(billMaxEnd)) {
                            billMaxEnd = billEntry.getEndDate();
                        }
                    }
                    // Both spans are widened to whole days before the test; for example, entries
                    // from 5 March 14:00 to 6 March 09:00 become 5 March 00:00 through the last
                    // moment of 6 March, which meets a subject running from 6 to 31 March, so the
                    // bill is kept.
                    if (billMinStart != null && billMaxEnd != null
                            && WTCDateUtils.hasIntersectionLCRC(
                            WTCDateUtils.getZeroDate(billMinStart),      // 只取日期，将时分秒都置为零
                            WTCDateUtils.getDayLastDate(billMaxEnd),    // 取当天的最后时刻
                            WTCDateUtils.getZeroDate(subjectStartDate),
                            WTCDateUtils.getDayLastDate(subjectEndDate))
                    ) {
                        continue;
                    }
                    currentBoRemoveBills.add(bill);
                    iterator.remove();
                }
                if (WTCCollections.isNotEmpty(currentBoRemoveBills)) {
                    log.info("TieInitDeductChainEvnForQuota remove bills for " +
                                    "subject[boId={}, subjectStartDate={}, subjectEndDate={}], removeBills={}",
                            fileBoId, subjectStartDate, subjectEndDate, currentBoRemoveBills);
                    currentBoRemoveBills.clear();
                }
            }
        }
    }

    /**
     * Removes every file key that is not marked legal in at least one subject, including the empty
     * lists that excludeOutRangeBill left for files that are not legal or that have no bills.
     */
    private void excludeExtraBill(Map<Long, List<BillApply>> fileBo2billMap, List<AttPersonRange> attSubjects) {
        Set<Long> allLegalFileBo = attSubjects.stream()
                .flatMap(ele -> ele.getAttFileInfoList().stream())
                .filter(ele -> ele.getLegal() != null && ele.getLegal())
                .map(AttFileInfo::getAttFileBaseBoId)
                .collect(Collectors.toSet());
        Set<Long> occurFileBo = new HashSet<>(fileBo2billMap.keySet());
        occurFileBo.removeAll(allLegalFileBo);
        if (!occurFileBo.isEmpty()) {
            log.warn("TieInitDeductChainEvnForQuota remove bills that occur in fileBo2billMap, " +
                    "but it's fileBo not in attSubjects or in attSubjects but not legal. fileBoList:{}", occurFileBo);
            for (Long fileBo : occurFileBo) {
                fileBo2billMap.remove(fileBo);
            }
        }
    }

    /**
     * Returns the fixed category key "QT_DEDUCT_CHAIN_EVN" for this initializer.
     */
    @Override
    public String category() {
        return "QT_DEDUCT_CHAIN_EVN";
    }
}
