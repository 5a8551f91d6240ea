// Stand-in for the sibling module wtp's bill-facing quota service (kd.wtc.wtp.business.cumulate.trading): recalculates the bills' quota use on the lines of one quota line key during a quota run.
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTBillOuterService {
    public static final String BILL_DEDUCT_FAIL = "bill_deduct_fail";

    private QTBillOuterService() {
    }

    /**
     * Recalculates the quota use of the lines of a key from scratch: the lines go back to their state before any bill,
     * then the audited bills are taken as used and the bills in approval as frozen, in apply-time order. A bill whose
     * rule only names quota types present here and that is not covered fails with error code "bill_deduct_fail".
     * The runtime keeps the lines and the bills' part of their deals for this key (stored deals of bills no longer there
     * lose their part of this key on flush).
     */
    public static void handleReqSemiAtom(List<BillApply> useBills, List<BillApply> frozenBills, Collection<QTBillDeal> notExistBillDeals,
            List<QTLineDetail> lines, Set<DetailLogicKey> needDelDetailLK, QTRuntime runtime) {
        ownLines(lines, needDelDetailLK, runtime);
        List<Object[]> bills = new ArrayList<>();
        if (useBills != null) {
            for (BillApply bill : useBills) {
                bills.add(new Object[]{bill, Boolean.FALSE});
            }
        }
        if (frozenBills != null) {
            for (BillApply bill : frozenBills) {
                bills.add(new Object[]{bill, Boolean.TRUE});
            }
        }
        List<BillApply> all = new ArrayList<>();
        for (Object[] o : bills) {
            all.add((BillApply) o[0]);
        }
        ensureRules(runtime, all);
        QTDeductService.coverApplyDate(all, null);
        bills.sort(Comparator.comparing((Object[] o) -> ((BillApply) o[0]).getApplyTime()).thenComparingLong(o -> ((BillApply) o[0]).getId()));

        Set<Long> lineTypes = new HashSet<>();
        for (QTLineDetail line : lines) {
            lineTypes.add(line.getQtTypeId());
        }
        for (Object[] o : bills) {
            BillApply bill = (BillApply) o[0];
            boolean freeze = (Boolean) o[1];
            QTBillDeal part = new QTBillDeal();
            MBApplyRes res = QTDeductService.deduct(runtime, bill, freeze, lines, part, false);
            if (res != null && QTDeductService.UN_COVER.equals(res.getErrCode()) && onlyTypesHere(runtime, bill, lineTypes)) {
                throw new KDBizException(new ErrorCode(BILL_DEDUCT_FAIL, "单据[编码=" + bill.getBillNo() + "]所申请的日期["
                        + res.getErrEntryRetData().get("unCoverDate") + "]无可用额度。"));
            }
            if (res != null && QTDeductService.ENTRY_APPLY_NEGATIVE.equals(res.getErrCode())) {
                throw new KDBizException(new ErrorCode(BILL_DEDUCT_FAIL, bill.getBillNo() + "时长为负值，无法进行时长扣减。"));
            }
            mergePart(runtime.semiDealOf(bill, freeze), part);
        }
    }

    /**
     * Puts back on the regenerated lines of a key what the stored deals took from them (no bill is recalculated); what
     * the deals took from lines that are gone is dropped.
     */
    public static void evacuation(List<QTBillDeal> billDeals, List<QTLineDetail> lines, Set<Long> oldDBLineDetailId,
            Set<DetailLogicKey> needDelDetailLK, QTRuntime runtime) {
        Set<DetailLogicKey> keys = ownLines(lines, needDelDetailLK, runtime);
        if (billDeals == null) {
            return;
        }
        Map<Long, QTLineDetail> lineMap = new HashMap<>();
        for (QTLineDetail line : lines) {
            lineMap.put(line.getBid(), line);
        }
        for (QTBillDeal deal : billDeals) {
            BillApply bill = new BillApply().setId(deal.getBillId()).setBillNo(deal.getBillNumber()).setParentId(deal.getParentBillId())
                    .setApplyTime(deal.getApplyTime());
            QTBillDeal part = new QTBillDeal();
            for (QTBillEntryDeal entryDeal : deal.getEntryDealList()) {
                QTBillEntryDeal partEntry = copyEntryHead(entryDeal);
                for (QTBillEntryDealDetail detail : entryDeal.getDetailList()) {
                    QTLineDetail line = lineMap.get(detail.getQtSummaryDetailId());
                    if (line == null || !keys.contains(detail.logicKey())) {
                        continue;
                    }
                    QTDeductService.applyAmount(line, detail.getUseType(), detail.getValue());
                    partEntry.getDetailList().add(detail);
                }
                if (!partEntry.getDetailList().isEmpty()) {
                    part.getEntryDealList().add(partEntry);
                }
            }
            QTBillDeal semi = runtime.semiDealOf(bill, deal.isFrozen());
            semi.setChainID(deal.getChainID());
            mergePart(semi, part);
        }
    }

    /** Zeroed lines take back what the kept deals took from them. */
    public static void doEvacuationForEmptyLine(List<QTBillDeal> billDeals, Map<Long, QTLineDetail> lineMap) {
        if (lineMap == null || lineMap.isEmpty()) {
            return;
        }
        for (QTLineDetail line : lineMap.values()) {
            QTDeductService.resetLine(line);
        }
        if (billDeals == null) {
            return;
        }
        for (QTBillDeal deal : billDeals) {
            for (QTBillEntryDeal entryDeal : deal.getEntryDealList()) {
                for (QTBillEntryDealDetail detail : entryDeal.getDetailList()) {
                    QTLineDetail line = lineMap.get(detail.getQtSummaryDetailId());
                    if (line != null) {
                        QTDeductService.applyAmount(line, detail.getUseType(), detail.getValue());
                    }
                }
            }
        }
    }

    /** Carries the chain and apply time of the stored deals over to the bills' recalculated deals. */
    public static void amend(QTRuntime runtime, Map<DetailLogicKey, List<QTBillDeal>> storedDeals) {
        if (storedDeals == null) {
            return;
        }
        Map<Long, QTBillDeal> semi = runtime.getSemiDeals();
        for (List<QTBillDeal> deals : storedDeals.values()) {
            if (deals == null) {
                continue;
            }
            for (QTBillDeal stored : deals) {
                QTBillDeal fresh = semi.get(stored.getBillId());
                if (fresh != null) {
                    fresh.setChainID(stored.getChainID());
                    if (stored.getApplyTime() != null) {
                        fresh.setApplyTime(stored.getApplyTime());
                    }
                }
            }
        }
    }

    /** Fills what the current bill lacks from the bill recorded at its last quota use (entries, splits, rules, apply time). */
    public static void amendOldBillApply(BillApply bill, BillApply oldBill) {
        if (bill == null || oldBill == null) {
            return;
        }
        if (bill.getApplyTime() == null) {
            bill.setApplyTime(oldBill.getApplyTime());
        }
        if (bill.getEntryEntities() == null || bill.getEntryEntities().isEmpty()) {
            bill.setEntryEntities(new ArrayList<>(oldBill.getEntryEntities()));
            return;
        }
        Map<Long, BillApplyEntry> oldEntries = new HashMap<>();
        for (BillApplyEntry e : oldBill.getEntryEntities()) {
            oldEntries.put(e.getEntryId(), e);
        }
        for (BillApplyEntry entry : bill.getEntryEntities()) {
            BillApplyEntry old = oldEntries.get(entry.getEntryId());
            if (old == null) {
                continue;
            }
            if (entry.getDeductionRuleId() == 0L) {
                entry.setDeductionRuleId(old.getDeductionRuleId());
            }
            if (entry.getSplitList().isEmpty() && !old.getSplitList().isEmpty()) {
                entry.getSplitList().addAll(old.getSplitList());
                entry.adjustSplitTime();
            }
            if (entry.getStartDate() == null) {
                entry.setStartDate(old.getStartDate());
            }
            if (entry.getEndDate() == null) {
                entry.setEndDate(old.getEndDate());
            }
        }
    }

    // ----------------------------------------------------------------

    private static Set<DetailLogicKey> ownLines(List<QTLineDetail> lines, Set<DetailLogicKey> needDelDetailLK, QTRuntime runtime) {
        Set<DetailLogicKey> keys = new LinkedHashSet<>();
        if (needDelDetailLK != null) {
            keys.addAll(needDelDetailLK);
        }
        if (lines != null) {
            for (QTLineDetail line : lines) {
                keys.add(new DetailLogicKey(line));
                QTDeductService.resetLine(line);
            }
            runtime.plusPoolAndMarkDirty(lines);
        }
        runtime.ownKeys(keys);
        return keys;
    }

    private static void ensureRules(QTRuntime runtime, List<BillApply> bills) {
        Set<Long> missing = new HashSet<>();
        for (BillApply bill : bills) {
            for (Long ruleId : bill.getNonZeroDeductRuleVidList()) {
                if (!runtime.getDeductRuleMap().containsKey(ruleId)) {
                    missing.add(ruleId);
                }
            }
        }
        if (!missing.isEmpty()) {
            runtime.plusDeductRuleMap(QTDeductService.loadDeductRules(missing));
        }
    }

    private static boolean onlyTypesHere(QTRuntime runtime, BillApply bill, Set<Long> lineTypes) {
        for (Long ruleId : bill.getNonZeroDeductRuleVidList()) {
            QTDeductRule rule = runtime.getDeductRuleMap().get(ruleId);
            if (rule == null) {
                continue;
            }
            for (QTType type : rule.getDeductOrder()) {
                if (!lineTypes.contains(type.getId())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static QTBillEntryDeal copyEntryHead(QTBillEntryDeal src) {
        QTBillEntryDeal e = new QTBillEntryDeal();
        e.setBillEntryId(src.getBillEntryId());
        e.setDeductRuleId(src.getDeductRuleId());
        e.setStartDate(src.getStartDate());
        e.setEndDate(src.getEndDate());
        e.setApplyValue(src.getApplyValue());
        return e;
    }

    /** Adds the part's entry details to the deal (entries matched by bill entry id). */
    private static void mergePart(QTBillDeal deal, QTBillDeal part) {
        for (QTBillEntryDeal partEntry : part.getEntryDealList()) {
            QTBillEntryDeal target = null;
            for (QTBillEntryDeal e : deal.getEntryDealList()) {
                if (e.getBillEntryId() == partEntry.getBillEntryId()) {
                    target = e;
                }
            }
            if (target == null) {
                deal.getEntryDealList().add(partEntry);
            } else {
                target.getDetailList().addAll(partEntry.getDetailList());
                target.setApplyValue(partEntry.getApplyValue());
            }
        }
    }
}
