// Stand-in for the sibling module wtp's quota runtime (kd.wtc.wtp.business.cumulate.trading): the quota lines and bill deals of one file BO during a calculation, flushed to the store at the end.
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTRuntime {
    private final long attFileBoId;
    private final String version;
    private volatile boolean discard;

    /** lines by bid */
    private final Map<Long, QTLineDetail> pool = new LinkedHashMap<>();
    private final Set<Long> dirtyLineBids = new LinkedHashSet<>();
    /** logic keys calculated anew in this run: their stored lines not in the pool are dropped on flush */
    private final Set<DetailLogicKey> ownedKeys = new LinkedHashSet<>();

    private final Map<Long, QTDeductRule> deductRuleMap = new HashMap<>();
    private final List<QTBillDeal> preQueryBD = new ArrayList<>();
    private final Map<Long, QTBillDeal> preQueryBDMap = new LinkedHashMap<>();
    private final Set<Long> refundedDealIds = new HashSet<>();

    /** deals that replace the whole record of their bill */
    private final Map<Long, QTBillDeal> chainDeals = new LinkedHashMap<>();
    /** deals holding only the owned keys' part of their bill (merged with the stored record on flush) */
    private final Map<Long, QTBillDeal> semiDeals = new LinkedHashMap<>();
    private final Set<Long> waitDelBillDealPk = new HashSet<>();
    private final List<BillApply> dirtyBillApplyPackage = new ArrayList<>();

    public QTRuntime(long attFileBoId, Date createTime, String version) {
        this.attFileBoId = attFileBoId;
        this.version = version;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public String getVersion() {
        return version;
    }

    /** Marks the runtime as not to be stored (failed or not to be saved). */
    public void discard() {
        this.discard = true;
    }

    public boolean isDiscard() {
        return discard;
    }

    // ---------------------------------------------------------------- lines

    public synchronized void plusPoolAndMarkDirty(Collection<QTLineDetail> lines) {
        if (lines == null) {
            return;
        }
        for (QTLineDetail line : lines) {
            pool.put(line.getBid(), line);
            dirtyLineBids.add(line.getBid());
        }
    }

    public synchronized void plusPool(Collection<QTLineDetail> lines) {
        for (QTLineDetail line : lines) {
            pool.putIfAbsent(line.getBid(), line);
        }
    }

    public synchronized void markDirty(QTLineDetail line) {
        pool.put(line.getBid(), line);
        dirtyLineBids.add(line.getBid());
    }

    public synchronized QTLineDetail getLine(long bid) {
        return pool.get(bid);
    }

    public synchronized List<QTLineDetail> getPoolLines() {
        return new ArrayList<>(pool.values());
    }

    /** The newest version of every line changed in this run (the lines to store). */
    public synchronized List<QTLineDetail> getNewestDetail() {
        List<QTLineDetail> res = new ArrayList<>(dirtyLineBids.size());
        for (Long bid : dirtyLineBids) {
            QTLineDetail line = pool.get(bid);
            if (line != null) {
                res.add(line);
            }
        }
        return res;
    }

    public synchronized void ownKeys(Collection<DetailLogicKey> keys) {
        if (keys != null) {
            ownedKeys.addAll(keys);
        }
    }

    // ---------------------------------------------------------------- rules and deals

    public synchronized void plusDeductRuleMap(Map<Long, QTDeductRule> rules) {
        if (rules != null) {
            deductRuleMap.putAll(rules);
        }
    }

    public synchronized Map<Long, QTDeductRule> getDeductRuleMap() {
        return deductRuleMap;
    }

    /** The stored deals of the chains being recalculated. */
    public synchronized void setPreQueryBD(List<QTBillDeal> deals) {
        preQueryBD.clear();
        preQueryBDMap.clear();
        if (deals != null) {
            preQueryBD.addAll(deals);
            for (QTBillDeal deal : deals) {
                preQueryBDMap.put(deal.getBillId(), deal);
            }
        }
    }

    public synchronized List<QTBillDeal> getPreQueryBD() {
        return preQueryBD;
    }

    /** The stored deals by bill id. */
    public synchronized Map<Long, QTBillDeal> getPreQueryBDMap() {
        return preQueryBDMap;
    }

    synchronized boolean markRefunded(QTBillDeal deal) {
        return refundedDealIds.add(deal.getId());
    }

    public synchronized Set<Long> getWaitDelBillDealPk() {
        return waitDelBillDealPk;
    }

    public synchronized void addChainDeal(QTBillDeal deal) {
        chainDeals.put(deal.getBillId(), deal);
    }

    /** The owned-keys part of a bill's deal (one per bill, created on first use). */
    public synchronized QTBillDeal semiDealOf(BillApply bill, boolean frozen) {
        QTBillDeal deal = semiDeals.get(bill.getId());
        if (deal == null) {
            deal = new QTBillDeal();
            deal.setBillId(bill.getId());
            deal.setBillNumber(bill.getBillNo());
            deal.setParentBillId(bill.getParentId());
            deal.setAttFileBoId(attFileBoId);
            deal.setApplyTime(bill.getApplyTime());
            deal.setVersion(version);
            semiDeals.put(bill.getId(), deal);
        }
        deal.setFrozen(frozen);
        return deal;
    }

    public synchronized Map<Long, QTBillDeal> getSemiDeals() {
        return semiDeals;
    }

    public synchronized void addDirtyBillApplyPackage(List<BillApply> bills) {
        if (bills != null) {
            dirtyBillApplyPackage.addAll(bills);
        }
    }

    public synchronized List<BillApply> getDirtyBillApplyPackage() {
        return dirtyBillApplyPackage;
    }

    // ---------------------------------------------------------------- flush

    /** Stores the lines and deals of every runtime that is not discarded (the caller holds the transaction). */
    public static void flush(Collection<QTRuntime> runtimes) {
        for (QTRuntime runtime : runtimes) {
            if (runtime == null || runtime.isDiscard()) {
                continue;
            }
            runtime.doFlush();
        }
    }

    private synchronized void doFlush() {
        QTLineDetailDBService.saveLines(getNewestDetail(), ownedKeys, version);

        Set<Long> delDealIds = new HashSet<>(waitDelBillDealPk);
        List<QTBillDeal> saveDeals = new ArrayList<>(chainDeals.values());
        if (!semiDeals.isEmpty() || !ownedKeys.isEmpty()) {
            mergeSemiDeals(delDealIds, saveDeals);
        }
        for (QTBillDeal deal : saveDeals) {
            delDealIds.remove(deal.getId());
        }
        QTDealRecordDBService.deleteDeals(delDealIds);
        QTDealRecordDBService.saveDeals(saveDeals);
    }

    /**
     * A stored deal keeps its details on keys not calculated in this run; its details on owned keys are replaced by the
     * ones of this run (none when the bill took nothing from the owned keys this time).
     */
    private void mergeSemiDeals(Set<Long> delDealIds, List<QTBillDeal> saveDeals) {
        List<DetailLogicKey> keys = new ArrayList<>(ownedKeys);
        Map<Long, QTBillDeal> storedByBill = new LinkedHashMap<>();
        for (List<QTBillDeal> deals : QTDealRecordDBService.loadBillInfo(keys).values()) {
            for (QTBillDeal deal : deals) {
                storedByBill.put(deal.getBillId(), deal);
            }
        }
        for (QTBillDeal deal : QTDealRecordDBService.loadByBillIds(semiDeals.keySet())) {
            storedByBill.put(deal.getBillId(), deal);
        }
        for (QTBillDeal stored : storedByBill.values()) {
            if (chainDeals.containsKey(stored.getBillId())) {
                continue;
            }
            QTBillDeal fresh = semiDeals.get(stored.getBillId());
            QTBillDeal target = fresh != null ? fresh : stored;
            if (fresh != null) {
                fresh.setId(stored.getId());
                fresh.setChainID(stored.getChainID());
                if (stored.getApplyTime() != null) {
                    fresh.setApplyTime(stored.getApplyTime());
                }
                fresh.setCreateTime(stored.getCreateTime());
            }
            boolean changed = fresh != null;
            for (QTBillEntryDeal storedEntry : stored.getEntryDealList()) {
                List<QTBillEntryDealDetail> keep = new ArrayList<>();
                for (QTBillEntryDealDetail detail : storedEntry.getDetailList()) {
                    if (ownedKeys.contains(detail.logicKey())) {
                        changed = true;
                    } else {
                        keep.add(detail);
                    }
                }
                if (target == stored) {
                    storedEntry.setDetailList(keep);
                } else if (!keep.isEmpty()) {
                    QTBillEntryDeal freshEntry = null;
                    for (QTBillEntryDeal e : fresh.getEntryDealList()) {
                        if (e.getBillEntryId() == storedEntry.getBillEntryId()) {
                            freshEntry = e;
                        }
                    }
                    if (freshEntry == null) {
                        freshEntry = new QTBillEntryDeal();
                        freshEntry.setBillEntryId(storedEntry.getBillEntryId());
                        freshEntry.setDeductRuleId(storedEntry.getDeductRuleId());
                        freshEntry.setStartDate(storedEntry.getStartDate());
                        freshEntry.setEndDate(storedEntry.getEndDate());
                        freshEntry.setApplyValue(storedEntry.getApplyValue());
                        fresh.getEntryDealList().add(freshEntry);
                    }
                    freshEntry.getDetailList().addAll(0, keep);
                }
            }
            if (target == stored && changed && stored.getEntryDealList().stream().allMatch(e -> e.getDetailList().isEmpty())) {
                delDealIds.add(stored.getId());
            } else if (changed) {
                saveDeals.add(target);
            }
        }
        for (QTBillDeal fresh : semiDeals.values()) {
            if (!storedByBill.containsKey(fresh.getBillId()) && !chainDeals.containsKey(fresh.getBillId())) {
                if (fresh.getChainID() == 0L) {
                    fresh.setChainID(fresh.getParentBillId() != 0L ? fresh.getParentBillId() : fresh.getBillId());
                }
                saveDeals.add(fresh);
            }
        }
    }
}
