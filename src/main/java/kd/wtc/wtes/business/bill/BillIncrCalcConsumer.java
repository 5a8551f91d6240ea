/*
 * Consumes bill messages: each BillApply is run through BillIncCalHelper.runTaskForBill and its
 * outcome is recorded in a log row. The row is saved with status "A" before the run, reloaded by
 * bill id and status "A", set to "C" on success or to "B" with an error code and text, and saved
 * before the message is acknowledged.
 */
package kd.wtc.wtes.business.bill;

import java.time.LocalDateTime;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.task.base.BootTaskRes;
import kd.wtc.wtbs.common.deduction.BillApply;

public class BillIncrCalcConsumer implements MessageConsumer {

    private static final Log LOG = LogFactory.getLog(BillIncrCalcConsumer.class);

    @Override
    public void onMessage(Object data, String messageId, boolean resend, MessageAcker acker) {
        // A payload of any other type cannot be processed, so it is discarded rather than
        // acknowledged.
        if (!(data instanceof BillApply)) {
            LOG.warn("incrCalc.scene=onMessage.illegalArgument,data={},messageId={},resend={}", data, messageId, resend);
            acker.discard(messageId);
            return;
        }
        BillApply billApply = (BillApply) data;
        long billId = billApply.getId();
        String billNo = billApply.getBillNo();
        long attFileBoid = billApply.getAttFileBoId();
        long attFileBoVid = billApply.getAttFileVId();
        long orgId = billApply.getOrgId();
        LOG.debug("incrCalc.billNo={},billId={},scene=onMessage,messageId={},resend={}", billNo, billId, messageId, resend);

        // 新增日志
        BillIncrCalcService service = new BillIncrCalcService();
        LocalDateTime startTime = LocalDateTime.now();
        service.saveValidLog(billId, billNo, startTime, null, null, "A", attFileBoid, attFileBoVid, orgId);

        BootTaskRes bootTaskRes = null;
        try {
            // 开始核算
            bootTaskRes = BillIncCalHelper.runTaskForBill(billApply);
        } catch (Exception exp) {
            LOG.warn("incrCalc.billNo=" + billNo, exp);
            // Wraps an exception that escapes the helper as a system error, so the log row is
            // still updated below.
            bootTaskRes = new BootTaskRes();  //前置异常
            bootTaskRes.markSysError(exp.getMessage());
        }

        // 更新核算日志的核算状态和耗时
        HRBaseServiceHelper logHelper = new HRBaseServiceHelper("wtte_billincrcalclog");
        DynamicObject log = logHelper.loadDynamicObject(new QFilter[]{new QFilter("billid", "=", billId).and(new QFilter("calcstatus", "=", "A"))});
        if (bootTaskRes.isSuccess()) {
            log.set("calcstatus", "C");
        } else if (bootTaskRes.isSysError()) {
            log.set("errcode", "sys");
            String errMsg = bootTaskRes.getRequestTaskId() + ":" + bootTaskRes.getSysErrMsg();
            // Text longer than 2000 characters is cut to its first 1999 characters.
            if (errMsg.length() > 2000) {
                errMsg = errMsg.substring(0, 1999);
            }
            log.set("errdesc", errMsg);
            log.set("calcstatus", "B");
        } else if (bootTaskRes.isBizError()) {
            // 业务异常
            log.set("errcode", "biz");
            String errMsg = bootTaskRes.getRequestTaskId() + ":" + bootTaskRes.getBizErrMsg();
            if (errMsg.length() > 2000) {
                errMsg = errMsg.substring(0, 1999);
            }
            log.set("errdesc", errMsg);
            log.set("calcstatus", "B");
        }
        // 计算总耗时
        service.setEndTime(log, startTime);
        logHelper.saveOne(log);
        // Acknowledgement comes only after the log row is saved, so a failed save leaves the
        // message unacknowledged.
        acker.ack(messageId);
    }
}
