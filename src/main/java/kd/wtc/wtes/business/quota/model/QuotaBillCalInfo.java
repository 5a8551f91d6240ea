/*
 * Computes bill deduction results once, while the object is built, for every attendance file in a
 * batch of subjects, and keeps them for lookup by file. The constructor stores its inputs and runs
 * init. Init either skips the calculation and leaves both maps empty, or works out a date window
 * and calls the bill calculation service bean with a map from file to person. On both paths the
 * instance puts itself into initParams under "QT_BILL_CAL", so initParams must be a writable map.
 * billCalListByAttFileBoId then throws a file's stored failure message, or returns that file's
 * bills.
 */
package kd.wtc.wtes.business.quota.model;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.wtc.wtbs.business.model.CircleRestVo;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillCalResult;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtes.business.billcal.IBillCalService;
import kd.wtc.wtes.business.billcal.va.VaBillCalService;
import kd.wtc.wtes.business.model.attcaltask.AttFileInfo;
import kd.wtc.wtes.business.model.attcaltask.AttPersonRange;
import kd.wtc.wtes.business.model.quotacal.va.QuotaCalBatchReq;
import kd.wtc.wtes.business.model.rlqt.AttRecordDetailHolder;
import kd.wtc.wtes.business.quota.service.QuotaRequest;
import kd.wtc.wtes.common.lang.WtesException;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;

/**
 * @Description 假勤服务调出参数
 */
public class QuotaBillCalInfo {
    private static final Log LOGGER = WTCLogFactory.getLog(QuotaBillCalInfo.class);
    /**
     * 计算算额任务initParams参数
     */
    private Map<String, Object> initParams;
    /**
     * Each subject's attendance files give the overall date window and the boid-to-person map that
     * is sent to the calculation service.
     */
    private List<AttPersonRange> attSubjects;
    private QuotaRequest quotaRequest;
    /**
     * key: 考勤档案boid value：该档案的单据计算结果
     */
    private Map<Long, List<BillApply>> billMap;

    /**
     * key :考勤档案boid ； value: 异常信息
     */
    private Map<Long, String> failAttFileMap;

    /**
     * init runs at once, so initParams must be non-null before construction; quotaRequest is read
     * only if attSubjects, the holder and its cycle settings are all present.
     */
    public QuotaBillCalInfo(List<AttPersonRange> attSubjects, Map<String, Object> initParams, QuotaRequest quotaRequest) {
        this.initParams = initParams;
        this.attSubjects = attSubjects;
        this.quotaRequest = quotaRequest;
        init();
    }

    private void init() {
        AttRecordDetailHolder holder = (AttRecordDetailHolder) initParams.get("QT_ATT_RECORD_DETAIL");
        // The calculation is skipped when subjects or holder are null, there are no cycle
        // settings, the account mode is a deduct chain, or real-time bill computing is off;
        // lookups then return empty lists.
        if (null == attSubjects || null == holder ||
                WTCCollections.isEmpty(holder.getCycSetMap())
                || QTAccountModeHelper.isDeductChain(quotaRequest.getAccountMode())
                || !quotaRequest.isRealTimeComputingBills()) {
            // These are shared immutable empty maps, so nothing may add entries to them later.
            this.billMap = Collections.EMPTY_MAP;
            this.failAttFileMap = Collections.EMPTY_MAP;
            initParams.put("QT_BILL_CAL", this);
            LOGGER.debug("QuotaBillCalInfo_not_call_cal_service");
            return;
        }
        // Earliest start date across every file of every subject; get() throws
        // NoSuchElementException if the subjects hold no files at all.
        Date minDate = attSubjects.stream()
                .map(item -> item.getAttFileInfoList().stream().map(AttFileInfo::getStartDate).collect(Collectors.toList()))
                .collect(Collectors.toList())
                .stream().flatMap(Collection::stream)
                .sorted(Comparator.comparing(Date::getTime))
                .findFirst().get();
        // Latest end date across every file, found the same way by sorting in reverse.
        Date maxDate = attSubjects.stream()
                .map(item -> item.getAttFileInfoList().stream().map(AttFileInfo::getEndDate).collect(Collectors.toList()))
                .collect(Collectors.toList())
                .stream().flatMap(Collection::stream)
                .sorted(Comparator.comparing(Date::getTime).reversed())
                .findFirst().get();
        // From each successful cycle setting, take the earliest-starting rest period that overlaps
        // [minDate, maxDate], then the earliest of those. For example, files spanning day 10–20
        // with periods 1–15 and 16–31 give 1–15 here and 16–31 below, so the window widens to
        // 1–31.
        Optional<CircleRestVo> minDateVo = holder.getCycSetMap()
                .values()
                .stream()
                .filter(QuotaCycInfo::isSuccessFlag)
                .map(cycSet -> cycSet.getRestVos().stream()
                        .filter(info -> info.getStartDate().compareTo(maxDate) <= 0 && info.getEndDate().compareTo(minDate) >= 0)
                        .min(Comparator.comparing(CircleRestVo::getStartDate)).orElse(null))
                .filter(Objects::nonNull)
                .min(Comparator.comparing(CircleRestVo::getStartDate));

        Optional<CircleRestVo> maxDateVo = holder.getCycSetMap()
                .values()
                .stream()
                .filter(QuotaCycInfo::isSuccessFlag)
                .map(cycSet -> cycSet.getRestVos().stream()
                        .filter(info -> info.getStartDate().compareTo(maxDate) <= 0 && info.getEndDate().compareTo(minDate) >= 0)
                        .max(Comparator.comparing(CircleRestVo::getEndDate)).orElse(null))
                .filter(Objects::nonNull)
                .max(Comparator.comparing(CircleRestVo::getEndDate));

        // When no successful overlapping period exists, the request's own start and end dates are
        // used instead.
        LocalDate expectStartDate = minDateVo.isPresent() ? WTCDateUtils.toLocalDate(minDateVo.get().getStartDate()) : quotaRequest.getStartDate();
        LocalDate expectEndDate = maxDateVo.isPresent() ? WTCDateUtils.toLocalDate(maxDateVo.get().getEndDate()) : quotaRequest.getEndDate();

        // 预扣单的计算,需要根据预扣拉出来的时间范围来算单据.
        Map<Long, Map<DetailLogicKey, List<QTBillDeal>>> boDetailLKListMap = holder.getBoDetailLKListMap();
        // If there is no pre-deduction trading data, the cycle-based window is used as it is.
        if (boDetailLKListMap != null) {
            // 交易结果中所有的QTBillEntryDeal
            List<QTBillEntryDeal> bedList = boDetailLKListMap.values().stream()
                    .filter(Objects::nonNull)
                    .flatMap(ele -> ele.values().stream())
                    .filter(Objects::nonNull)
                    .flatMap(Collection::stream)
                    .filter((Objects::nonNull))
                    .flatMap(ele -> ele.getEntryDealList().stream())
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            // Both stay null when there are no entry deals; the first entry seeds both values,
            // then later entries widen them.
            Date tMinDate = null;
            Date tMaxDate = null;
            for (QTBillEntryDeal bed : bedList) {
                Date sDate = bed.getStartDate();
                Date eDate = bed.getEndDate();
                if (tMinDate == null) {
                    tMinDate = sDate;
                }
                if (tMaxDate == null) {
                    tMaxDate = eDate;
                }
                if (sDate.before(tMinDate)) {
                    tMinDate = sDate;
                }
                if (eDate.after(tMaxDate)) {
                    tMaxDate = eDate;
                }
            }
            // If the window is still unset, the earliest deal date seeds both ends; after that,
            // that date only ever widens the window, never narrows it.
            if (tMinDate != null) {
                LocalDate localMinDate = WTCDateUtils.toLocalDate(tMinDate);
                expectStartDate = expectStartDate == null ? localMinDate : expectStartDate;
                expectEndDate = expectEndDate == null ? localMinDate : expectEndDate;
                if (localMinDate.isBefore(expectStartDate)) {
                    expectStartDate = localMinDate;
                }
                if (localMinDate.isAfter(expectEndDate)) {
                    expectEndDate = localMinDate;
                }
            }
            // The latest deal date is checked against both ends, so a date outside the window on
            // either side widens it.
            if (tMaxDate != null) {
                LocalDate localMaxDate = WTCDateUtils.toLocalDate(tMaxDate);
                if (localMaxDate.isBefore(expectStartDate)) {
                    expectStartDate = localMaxDate;
                }
                if (localMaxDate.isAfter(expectEndDate)) {
                    expectEndDate = localMaxDate;
                }
            }
        }

        // The map keeps subject order; if a boid appears twice, the later person id replaces the
        // earlier one.
        Map<Long, Long> personInfo = Maps.newLinkedHashMapWithExpectedSize(16);
        attSubjects.forEach(item -> item.getAttFileInfoList().forEach(attFileInfo -> personInfo.put(attFileInfo.getAttFileBaseBoId(), attFileInfo.getPersonId())));
        IBillCalService<BillApply> vaBillCalService = WTCAppContextHelper.getBean(VaBillCalService.class);
        QuotaCalBatchReq quotaReq = new QuotaCalBatchReq()
                .setBillIds(Collections.emptyList())
                .setLoggingProcess(false)
                .setPersonInfos(personInfo)
                .setStartDate(expectStartDate)
                .setEndDate(expectEndDate);
        quotaReq.setTiePlanId(quotaRequest.getTiePlanId());
        // The service gets the same initParams map that this instance is later stored into.
        quotaReq.setInitParams(initParams);
        BillCalResult<BillApply> billCalResult = vaBillCalService.calBillDeductionBatch(quotaReq);
        // A null or empty failure map from the service becomes the shared empty map, so get()
        // below never runs on null.
        this.failAttFileMap = WTCCollections.isEmpty(billCalResult.getFailAttFileMap()) ? Collections.EMPTY_MAP : billCalResult.getFailAttFileMap();
        // groupingBy throws NullPointerException if any bill has a null attendance file boid.
        Map<Long, List<BillApply>> resultMap = billCalResult.getCalcBillApplies().stream().collect(Collectors.groupingBy(BillApply::getAttFileBoId));
        this.billMap = WTCCollections.isEmpty(resultMap) ? Collections.EMPTY_MAP : resultMap;
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("QuotaBillCalInfo call bill cal res:{}, failMap:{}", resultMap, failAttFileMap);
        }
        // The instance is registered only after both maps are filled.
        initParams.put("QT_BILL_CAL", this);
    }


    /**
     * A non-empty failure message for the file takes priority and is thrown as WtesException. An
     * unknown boid, or one with no bills, gives an empty list.
     */
    public List<BillApply> billCalListByAttFileBoId(Long attFileBoId) {
        if (WTCStringUtils.isNotEmpty(failAttFileMap.get(attFileBoId))) {
            throw new WtesException(failAttFileMap.get(attFileBoId));
        }
        List<BillApply> billApplies = this.billMap.get(attFileBoId);
        if (WTCCollections.isEmpty(billApplies)) {
            return Collections.emptyList();
        }
        return billApplies;
    }
}
