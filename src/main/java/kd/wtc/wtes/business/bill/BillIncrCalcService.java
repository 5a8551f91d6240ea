/*
 * Runs an incremental trial calculation for a vacation application bill and records each attempt
 * in the wtte_billincrcalclog entity. incrCalc takes a distributed lock, then rejects the run when
 * the lock wait times out, when the bill status is not C, or when a log with status A or C already
 * exists, writing an invalid log in each case. Otherwise it saves an A (in calculation) log,
 * computes the bill's augmentation, sends the result to the quota service as a USE operation, and
 * closes that A log as C or B. The log helpers share a retrynum chain that each new log continues
 * from the newest existing log.
 */
package kd.wtc.wtes.business.bill;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTAtomApplyResponse;
import kd.wtc.wtbs.common.enums.BillIncrCalcResultEnum;
import kd.wtc.wtbs.common.enums.BusinessTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.bill.BillIncrCalcRes;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.billcal.IBillCalService;
import kd.wtc.wtes.business.billcal.va.VaBillCalService;
import kd.wtc.wtp.business.vaqt.VAQuotaHelper;

/**
 *
 * 单据增发增量试算
 */
public class BillIncrCalcService {

    private static final Log LOG = LogFactory.getLog(BillIncrCalcService.class);

    /**
     * All reads and writes of the trial calculation log go through this helper.
     */
    private final HRBaseServiceHelper logHelper = new HRBaseServiceHelper("wtte_billincrcalclog");

    /**
     * Used only to load the bill and read its billstatus.
     */
    private final HRBaseServiceHelper vaApplyBillHelper = new HRBaseServiceHelper("wtabm_vaapply");

    /**
     * 增发试算
     *
     * @param billApply 单据申请
     * @return 返回结果
     */
    public BillIncrCalcRes incrCalc(BillApply billApply) {

        LocalDateTime startTime = LocalDateTime.now();
        long billId = billApply.getId();
        String billNo = billApply.getBillNo();
        long attFileBoId = billApply.getAttFileBoId();
        long attFileVId = billApply.getAttFileVId();
        long orgId = billApply.getOrgId();
        // The key holds only the attendance file id, so different bills on the same attendance
        // file are serialized, not just repeated runs of one bill.
        String lockKey = "wtc/wtes/incr/" + billApply.getAttFileBoId();
        String lockDesc = String.format("incrCalc.lock.billNo=%s,billId=%s", billNo, billId);
        // Try-with-resources releases the lock on every return and on an exception.
        try (DLock lock = DLock.create(lockKey, lockDesc)) {

            // 获取当前环境的最大锁定等待时间
            int timeout = WTCAppContextHelper.getSysParams().getIntValue("kd.wtc.wtes.bill.incrCalcTimeout", 5 * 60 * 1000);
            // The wait comes from the system parameter, with 5*60*1000 (300000) as the fallback
            // when it is not set.
            if (!lock.tryLock(timeout)) {
                LOG.warn("incrCalc.billNo={},billId={},scene=tryLock.timeout,lockInfo={}", billNo, billId, DLock.getLockInfo(lockKey));
                DynamicObject log = saveInvalidLog(billId, billNo, startTime, BillIncrCalcResultEnum.TIMEOUT.CODE, BillIncrCalcResultEnum.TIMEOUT.getDesc(), attFileBoId, attFileVId, orgId);
                // Retry is allowed while the new log's retrynum stays below 10; for example, a
                // newest log with retrynum 9 yields a new log with 10, so setRetry(false).
                return BillIncrCalcRes.failure(BillIncrCalcResultEnum.TIMEOUT.CODE).setRetry(log.getInt("retrynum") < 10);
            }

            // 单据未审核通过
            DynamicObject billDy = vaApplyBillHelper.loadSingle(billId);
            // Only status C passes; any other status is logged as UNAUDITED.
            if (!"C".equals(billDy.getString("billstatus"))) {
                LOG.warn("incrCalc.billNo={},billId={},scene=unaudited", billNo, billId);
                DynamicObject log = saveInvalidLog(billId, billNo, startTime, BillIncrCalcResultEnum.UNAUDITED.CODE, BillIncrCalcResultEnum.UNAUDITED.getDesc(), attFileBoId, attFileVId, orgId);
                return BillIncrCalcRes.failure(BillIncrCalcResultEnum.UNAUDITED.CODE).setRetry(log.getInt("retrynum") < 10);
            }

            // 单据试算中
            QFilter filters[] = {new QFilter("billid", "=", billId).and("calcstatus", "in", new String[]{"A", "C"})};
            // A log in status A (running) or C (finished) blocks a new run, so only failed (B)
            // logs or no logs let the calculation proceed; unlike the earlier rejections, this
            // result sets no retry flag.
            DynamicObject logs[] = logHelper.query(filters);
            if (ArrayUtils.isNotEmpty(logs)) {
                LOG.warn("incrCalc.billNo={},billId={},scene=inCalc", billNo, billId);
                saveInvalidLog(billId, billNo, startTime, BillIncrCalcResultEnum.IN_CALC.CODE, BillIncrCalcResultEnum.IN_CALC.getDesc(), attFileBoId, attFileVId, orgId);
                return BillIncrCalcRes.failure(BillIncrCalcResultEnum.IN_CALC.CODE);
            }

            // 试算中
            saveValidLog(billId, billNo, startTime, null, null, "A", attFileBoId, attFileVId, orgId);

            // 试算
            LOG.debug("incrCalc.billNo={},billId={},scene=calc", billNo, billId);
            // The A log saved just above marks this bill as in calculation, so a concurrent caller
            // that gets past the lock hits the check above.
            IBillCalService<BillApply> calcService = new VaBillCalService();
            List<BillApply> calcResult = calcService.calBillAugmentation(billApply);
            LOG.debug("incrCalc.billNo={},billId={},scene=calc}", billNo, billId);
            // When the calculation returns nothing, or no entry with this bill's id, a single copy
            // holding only the bill's identifying fields is sent instead, so the quota request
            // still names the bill.
            if (CollectionUtils.isEmpty(calcResult) || calcResult.stream().noneMatch(bill -> bill.getId() == billId)) {
                calcResult = createEmptyBillApply(billApply);
                LOG.debug("incrCalc.billNo={},billId={},scene=calc", billNo, billId);
            }

            // 试算完成
            QTApplyReq applyReq = new QTApplyReq();
            applyReq.setBillType(BusinessTypeEnum.VACATION.getCode());
            applyReq.setOperateType("USE");
            applyReq.setBillApplyList(calcResult);
            LOG.debug("incrCalc.billNo={},billId={},scene=qt,applyReq={}", billNo, billId, applyReq);
            // The quota request carries the vacation business type and the USE operation over the
            // whole calculation result.
            QTAtomApplyResponse applyRes = VAQuotaHelper.handleApplyReqAtom(applyReq);
            LOG.debug("incrCalc.billNo={},billId={},scene=qt,applyRes={}", billNo, billId, applyRes);

            // 试算日志
            DynamicObject log = logHelper.loadDynamicObject(new QFilter[]{new QFilter("billid", "=", billId).and(new QFilter("calcstatus", "=", "A"))});
            if (applyRes.isSuccess()) {
                log.set("calcstatus", "C");
            } else {
                log.set("errcode", applyRes.getErrCode());
                log.set("errdesc", applyRes.getErrMsg());
                log.set("calcstatus", "B");
            }
            // costtime on the closed log counts from the start of incrCalc, not from when the A
            // log was saved.
            setEndTime(log, startTime);
            logHelper.saveOne(log);

            // The quota outcome is kept only in the log; this returns success whether the log was
            // marked C or B.
            return BillIncrCalcRes.success();
        } catch (Exception exception) {
            LOG.warn("incrCalc.billNo={},billId={},scene=exception", billNo, billId, exception);
            // Passing no status makes saveValidLog turn an open A log into B with the exception
            // text, or insert a new B log if none is open.
            saveValidLog(billId, billNo, startTime, BillIncrCalcResultEnum.EXCEPTION.CODE, BillIncrCalcResultEnum.EXCEPTION.getDesc() + exception.getMessage(), null, attFileBoId, attFileVId, orgId);
            return BillIncrCalcRes.failure(BillIncrCalcResultEnum.EXCEPTION.CODE);
        }
    }

    /**
     * 保存有效的日志，如果有试算中的日志，则更新试算中为失败，否则新增一条日志；传入试算状态时总是新增一条该状态的日志
     *
     * @param billId     单据ID
     * @param billNo     单据NO
     * @param startTime  开始时间
     * @param errCode    错误码
     * @param errDesc    错误描述
     * @param calcStatus 试算状态
     * @param attFileBoId   考勤档案ID
     * @param attFileVId   考勤档案版本ID
     * @param orgId   组织ID
     */
    public void saveValidLog(long billId, String billNo, LocalDateTime startTime, String errCode, String errDesc, String calcStatus, long attFileBoId, long attFileVId, long orgId) {

        int retry = 0;
        DynamicObject inCalcLog = null;
        // A newest log in status A is the open calculation log itself and keeps retry at 0; any
        // other newest log is marked invalid and its retrynum plus one carries into the new log.
        DynamicObject lastLog = queryLastLog(billId);
        if (lastLog != null) {
            if (!"A".equals(lastLog.getString("calcstatus"))) {
                lastLog.set("isvalid", "0");
                retry = lastLog.getInt("retrynum") + 1;
                logHelper.saveOne(lastLog);
                // An A log older than the newest one may still be open, so it is looked up
                // separately to be closed below.
                inCalcLog = logHelper.loadDynamicObject(new QFilter("billid", "=", billId).and(new QFilter("calcstatus", "=", "A")));
            } else {
                inCalcLog = lastLog;
            }
        }

        // Descriptions of 2000 characters or more are cut to the first 2000; for example, a
        // 2500-character message keeps characters 0 to 1999.
        String errDescTrim = StringUtils.length(errDesc) >= 2000 ? errDesc.substring(0, 2000) : errDesc;
        // A new log is inserted when there is no open A log or when a status is given; incrCalc
        // passes A here to open its calculation log.
        if (inCalcLog == null || StringUtils.isNotBlank(calcStatus)) {
            DynamicObject log = createLog(billId, billNo, startTime, attFileBoId, attFileVId, orgId);
            log.set("retrynum", retry);
            log.set("errcode", errCode);
            log.set("errdesc", errDescTrim);
            if (StringUtils.isNotBlank(calcStatus)) {
                log.set("calcstatus", calcStatus);
            }
            logHelper.saveOne(log);
        }
        // Any open A log found above is closed as failed with the same error, even when a new log
        // was also inserted.
        if (inCalcLog != null) {
            inCalcLog.set("calcstatus", "B");
            inCalcLog.set("errcode", errCode);
            inCalcLog.set("errdesc", errDescTrim);
            setEndTime(inCalcLog, startTime);
            logHelper.saveOne(inCalcLog);
        }
    }

    /**
     * 保存无效的日志，不管最后一条日志是什么状态，都是新增
     *
     * @param billId    单据ID
     * @param billNo    单据NO
     * @param startTime 开始时间
     * @param errCode   错误码
     * @param errDesc   错误描述
     * @param attFileBoId  考勤档案ID
     * @param attFileVId  考勤档案版本ID
     * @param orgId  组织
     * @return 返回日志
     */
    private DynamicObject saveInvalidLog(long billId, String billNo, LocalDateTime startTime, String errCode, String errDesc, long attFileBoId, long attFileVId, long orgId) {
        int retry = 0;

        // Retry continues from the newest log whatever its status, so repeated rejections count up
        // 0, 1, 2 and so on.
        DynamicObject lastLog = queryLastLog(billId);
        if (lastLog != null) {
            retry = lastLog.getInt("retrynum") + 1;
        }
        DynamicObject log = createLog(billId, billNo, startTime, attFileBoId, attFileVId, orgId);
        log.set("retrynum", retry);
        log.set("errcode", errCode);
        log.set("errdesc", errDesc);
        // The log keeps the default status B but is flagged invalid; errDesc is stored without the
        // 2000-character cut that saveValidLog applies.
        log.set("isvalid", "0");
        logHelper.saveOne(log);
        return log;
    }

    /**
     * 查询最后一条日志
     *
     * @param billId 单据ID
     * @return 返回日志
     */
    private DynamicObject queryLastLog(long billId) {
        // 只查询需要使用的字段
        String fields = String.join(",", "billid", "billno",
                "calcstatus", "retrynum", "billtype",
                "starttime", "isvalid", "endtime", "costtime",
                "retrynum", "errcode", "errdesc");
        QFilter filters[] = {new QFilter("billid", "=", billId)};
        // Sorting by createtime descending with a limit of 1 returns only the newest log for the
        // bill, or null when it has none.
        DynamicObject lastLogs[] = logHelper.query(fields,filters, "createtime desc", 1);
        return ArrayUtils.isNotEmpty(lastLogs) ? lastLogs[0] : null;
    }

    /**
     * 创建一条日志，calcstatus默认为B
     *
     * @param billId    单据ID
     * @param billNo    单据NO
     * @param startTime 开始时间
     * @param attFileBoId  考勤档案ID
     * @param attFileVId  考勤档案版本ID
     * @param orgId  组织
     * @return 返回日志
     */
    private DynamicObject createLog(long billId, String billNo, LocalDateTime startTime, long attFileBoId, long attFileVId, long orgId) {
        DynamicObject log = new DynamicObject(EntityMetadataCache.getDataEntityType("wtte_billincrcalclog"));
        log.set("billid", billId);
        log.set("billno", billNo);
        // New logs start as failed (B), with retrynum 0, billtype A and isvalid 1; callers
        // overwrite status and retry as needed.
        log.set("calcstatus", "B");
        log.set("retrynum", 0);
        log.set("billtype", "A");
        log.set("attfilebo", attFileBoId);
        log.set("attfileid", attFileVId);
        log.set("org", orgId);
        log.set("starttime", Date.from(startTime.atZone(ZoneId.systemDefault()).toInstant()));
        log.set("isvalid", "1");
        // The end time is set at creation, so a log that is never closed still carries a duration.
        setEndTime(log, startTime);
        return log;
    }

    /**
     * 设置日志的试算结束时间
     *
     * @param log       日志
     * @param startTime 开始时间
     */
    public void setEndTime(DynamicObject log, LocalDateTime startTime) {
        LocalDateTime endTime = LocalDateTime.now();
        log.set("endtime", Date.from(endTime.atZone(ZoneId.systemDefault()).toInstant()));
        // The millisecond difference divided by 1000.0 gives seconds with a fraction; for example,
        // 1234 ms is stored as 1.234.
        log.set("costtime", ChronoUnit.MILLIS.between(startTime, endTime) / 1000.0);
    }

    /**
     * 创建一个空的单据对象，防止计算接口返回空集合
     *
     * @param billApply 单据申请
     * @return 返回对象
     */
    public List<BillApply> createEmptyBillApply(BillApply billApply) {
        // Only the identifying fields are copied from the request, and the returned list is an
        // immutable single-element list.
        BillApply emptyBill = new BillApply();
        emptyBill.setId(billApply.getId());
        emptyBill.setBillNo(billApply.getBillNo());
        emptyBill.setPersonId(billApply.getPersonId());
        emptyBill.setAttFileBoId(billApply.getAttFileBoId());
        emptyBill.setAttFileVId(billApply.getAttFileVId());
        emptyBill.setParentId(billApply.getParentId());
        emptyBill.setBillType(billApply.getBillType());
        emptyBill.setLoggingProcess(billApply.isLoggingProcess());
        return Collections.singletonList(emptyBill);
    }
}
