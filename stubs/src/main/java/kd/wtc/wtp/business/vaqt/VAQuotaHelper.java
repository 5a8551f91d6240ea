// Stand-in for the sibling module wtp's leave-quota helper (kd.wtc.wtp.business.vaqt): applies calculated leave bills' quota use to the stored quota lines at once.
package kd.wtc.wtp.business.vaqt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTAtomApplyResponse;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.trading.DateRange;
import kd.wtc.wtp.business.cumulate.trading.QTDealRecordDBService;
import kd.wtc.wtp.business.cumulate.trading.QTDeductService;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;
import kd.wtc.wtp.business.cumulate.trading.QTRuntime;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class VAQuotaHelper {
    private VAQuotaHelper() {
    }

    /**
     * All or nothing: per file BO, the stored deals of the bills' chains are given back and the bills taken anew from the
     * file's quota lines (operateType "USE": used, "FREEZE": frozen, "CANCEL"/"REFUND": only given back). On success the
     * lines, deals and bill packages are stored and the quota item rows (wtte_quotadetail) of the changed lines get the
     * new usable / used / frozen values; on a failure nothing is stored.
     */
    public static QTAtomApplyResponse handleApplyReqAtom(QTApplyReq req) {
        if (req == null || req.getBillApplyList() == null || req.getBillApplyList().isEmpty()) {
            return QTAtomApplyResponse.ok();
        }
        String op = req.getOperateType() == null ? "USE" : req.getOperateType().toUpperCase();
        boolean freeze = "FREEZE".equals(op);
        boolean refundOnly = "CANCEL".equals(op) || "REFUND".equals(op) || "REVOKE".equals(op);

        Map<Long, List<BillApply>> byBo = new LinkedHashMap<>();
        for (BillApply bill : req.getBillApplyList()) {
            byBo.computeIfAbsent(bill.getAttFileBoId(), k -> new ArrayList<>()).add(bill);
        }
        List<QTRuntime> runtimes = new ArrayList<>();
        for (Map.Entry<Long, List<BillApply>> e : byBo.entrySet()) {
            QTRuntime runtime = new QTRuntime(e.getKey(), new Date(), "bill");
            List<BillApply> bills = e.getValue();
            prepare(runtime, bills);
            QTDeductService.coverApplyDate(bills, runtime.getPreQueryBDMap());
            bills.sort(Comparator.comparing(BillApply::getApplyTime).thenComparingLong(BillApply::getId));
            MBApplyRes res = QTDeductService.batchRefundAndDeduct(runtime, refundOnly ? new ArrayList<>() : bills, freeze);
            if (res != null) {
                String msg = res.getErrMsg();
                if (QTDeductService.UN_COVER.equals(res.getErrCode())) {
                    msg = "单据[编码=" + billNo(bills, res.getId()) + "]所申请的日期[" + res.getErrEntryRetData().get("unCoverDate") + "]无可用额度。";
                }
                return QTAtomApplyResponse.fail(res.getErrCode(), msg);
            }
            runtime.addDirtyBillApplyPackage(bills);
            runtimes.add(runtime);
        }

        try (TXHandle tx = TX.required()) {
            try {
                QTRuntime.flush(runtimes);
                Set<Long> packageIds = new HashSet<>();
                List<BillApply> packages = new ArrayList<>();
                for (QTRuntime runtime : runtimes) {
                    for (BillApply bill : runtime.getDirtyBillApplyPackage()) {
                        packageIds.add(bill.getId());
                        packageIds.add(bill.getParentId());
                        packages.add(bill);
                    }
                    updateQuotaItems(runtime.getNewestDetail());
                }
                QTDealRecordDBService.deleteBillApplyPackage(packageIds);
                if (!refundOnly) {
                    QTDealRecordDBService.saveBillApplyPackage(packages);
                }
            } catch (RuntimeException ex) {
                tx.markRollback();
                return QTAtomApplyResponse.fail("EXCEPTION", ex.getMessage());
            }
        }
        return QTAtomApplyResponse.ok();
    }

    /** Loads the rules, the stored deals of the bills' chains and the file's lines they may touch into the runtime. */
    private static void prepare(QTRuntime runtime, List<BillApply> bills) {
        Map<Long, QTDeductRule> rules = QTDeductService.initDeductRule(bills);
        runtime.plusDeductRuleMap(rules);
        Set<Long> billIds = new HashSet<>();
        Date min = null;
        Date max = null;
        for (BillApply bill : bills) {
            billIds.add(bill.getId());
            for (BillApplyEntry entry : bill.getEntryEntities()) {
                if (entry.getStartDate() != null && (min == null || entry.getStartDate().before(min))) {
                    min = entry.getStartDate();
                }
                if (entry.getEndDate() != null && (max == null || entry.getEndDate().after(max))) {
                    max = entry.getEndDate();
                }
            }
        }
        List<QTBillDeal> deals = new ArrayList<>();
        for (List<QTBillDeal> chain : QTDealRecordDBService.loadBDByChainId(QTDealRecordDBService.queryChainId(billIds), true).values()) {
            deals.addAll(chain);
        }
        runtime.setPreQueryBD(deals);

        Set<Long> typeIds = new HashSet<>();
        for (QTDeductRule rule : rules.values()) {
            for (QTType type : rule.getDeductOrder()) {
                typeIds.add(type.getId());
            }
        }
        Set<Long> dealLineBids = new HashSet<>();
        for (QTBillDeal deal : deals) {
            for (QTBillEntryDeal entryDeal : deal.getEntryDealList()) {
                for (QTBillEntryDealDetail detail : entryDeal.getDetailList()) {
                    dealLineBids.add(detail.getQtSummaryDetailId());
                }
            }
        }
        List<QTLineDetail> lines = new ArrayList<>();
        if (!typeIds.isEmpty() && min != null && max != null) {
            lines.addAll(QTLineDetailDBService.loadLineBatch(java.util.Collections.singleton(runtime.getAttFileBoId()), typeIds,
                    DateRange.range(min, max).getFilterIntersectionLCRC("usestartdate", "useenddate"), null));
        }
        Set<Long> have = new HashSet<>();
        for (QTLineDetail line : lines) {
            have.add(line.getBid());
        }
        dealLineBids.removeAll(have);
        lines.addAll(QTLineDetailDBService.loadByBids(dealLineBids));
        runtime.plusPool(lines);
    }

    /** The quota item rows of the lines (usable, used, frozen, overdraft) take the lines' values. */
    private static void updateQuotaItems(List<QTLineDetail> lines) {
        Map<Long, BigDecimal> values = new HashMap<>();
        for (QTLineDetail line : lines) {
            put(values, line.getUsableValueId(), line.getUsableValue());
            put(values, line.getUsedValueId(), line.getUsedValue());
            put(values, line.getFreezeValueId(), line.getFreezeValue());
            put(values, line.getCanBeOdValueId(), line.getCanBeOdValue());
            put(values, line.getUseOdValueId(), line.getUseOdValue());
        }
        if (values.isEmpty()) {
            return;
        }
        HRBaseServiceHelper dao = new HRBaseServiceHelper("wtte_quotadetail");
        DynamicObject[] rows = dao.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", new ArrayList<>(values.keySet()))});
        for (DynamicObject row : rows) {
            BigDecimal v = values.get(QTLineDetailDBService.toLong(row.get("id")));
            row.set("attitemvalue", v);
            row.set("attitemvaluestr", v == null ? null : v.stripTrailingZeros().toPlainString());
            row.set("modifytime", new Date());
        }
        if (rows.length > 0) {
            dao.save(rows);
        }
    }

    private static void put(Map<Long, BigDecimal> values, long id, BigDecimal value) {
        if (id != 0L) {
            values.put(id, value);
        }
    }

    private static String billNo(List<BillApply> bills, long id) {
        for (BillApply bill : bills) {
            if (bill.getId() == id) {
                return bill.getBillNo();
            }
        }
        return String.valueOf(id);
    }
}
