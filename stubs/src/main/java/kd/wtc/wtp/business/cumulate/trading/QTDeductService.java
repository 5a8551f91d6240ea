// Stand-in for the sibling module wtp's quota deduction service (kd.wtc.wtp.business.cumulate.trading): takes leave bills' durations from quota lines following the bills' deduction rules, and gives them back.
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.BillEntryDateSplit;
import kd.wtc.wtp.business.cumulate.calculate.model.QTDeductRule;
import kd.wtc.wtp.business.cumulate.calculate.model.QTType;
import kd.wtc.wtp.business.cumulate.calculate.model.result.MBApplyRes;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTDeductService {
    public static final String UN_COVER = "UN_COVER";
    public static final String ENTRY_APPLY_NEGATIVE = "ENTRY_APPLY_NEGATIVE";

    private QTDeductService() {
    }

    // ---------------------------------------------------------------- rules

    /**
     * The deduction rules the bills' entries name (wtp_qtdeducrule rows by id): each rule lists the quota types to take
     * from, in its entry rows (entryentity.qttype, ordered by seq); the types come from wtp_qttype (id, number, name, unit).
     */
    public static Map<Long, QTDeductRule> initDeductRule(List<BillApply> bills) {
        Set<Long> ruleIds = new HashSet<>();
        if (bills != null) {
            for (BillApply bill : bills) {
                ruleIds.addAll(bill.getNonZeroDeductRuleVidList());
            }
        }
        return loadDeductRules(ruleIds);
    }

    public static Map<Long, QTDeductRule> loadDeductRules(Collection<Long> ruleIds) {
        Map<Long, QTDeductRule> res = new HashMap<>();
        if (ruleIds == null || ruleIds.isEmpty()) {
            return res;
        }
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_qtdeducrule").loadDynamicObjectArray(
                new QFilter[]{new QFilter("id", "in", new ArrayList<>(ruleIds))});
        Map<Long, List<Long>> typeOrder = new HashMap<>();
        Set<Long> typeIds = new HashSet<>();
        for (DynamicObject row : rows) {
            List<Object[]> order = new ArrayList<>();
            DynamicObjectCollection entries = row.getDynamicObjectCollection("entryentity");
            if (entries != null) {
                int i = 0;
                for (DynamicObject entry : entries) {
                    long typeId = QTLineDetailDBService.lng(entry.get("qttype"));
                    Object seq = entry.get("seq");
                    long s = seq == null ? i : QTLineDetailDBService.lng(seq);
                    i++;
                    if (typeId != 0L) {
                        order.add(new Object[]{s, typeId});
                    }
                }
            }
            order.sort(Comparator.comparingLong(o -> (Long) o[0]));
            List<Long> ids = new ArrayList<>();
            for (Object[] o : order) {
                ids.add((Long) o[1]);
            }
            typeIds.addAll(ids);
            typeOrder.put(QTLineDetailDBService.lng(row.get("id")), ids);
        }
        Map<Long, QTType> types = new HashMap<>();
        if (!typeIds.isEmpty()) {
            for (DynamicObject t : new HRBaseServiceHelper("wtp_qttype").loadDynamicObjectArray(
                    new QFilter[]{new QFilter("id", "in", new ArrayList<>(typeIds))})) {
                QTType type = new QTType();
                type.setId(QTLineDetailDBService.lng(t.get("id")));
                type.setNumber(QTLineDetailDBService.str(t.get("number")));
                type.setName(QTLineDetailDBService.str(t.get("name")));
                type.setUnit(QTLineDetailDBService.str(t.get("unit")));
                types.put(type.getId(), type);
            }
        }
        for (DynamicObject row : rows) {
            QTDeductRule rule = new QTDeductRule();
            rule.setId(QTLineDetailDBService.lng(row.get("id")));
            rule.setBoId(QTLineDetailDBService.lng(row.get("boid")));
            rule.setNumber(QTLineDetailDBService.str(row.get("number")));
            rule.setName(QTLineDetailDBService.str(row.get("name")));
            for (Long typeId : typeOrder.get(rule.getId())) {
                QTType type = types.get(typeId);
                if (type == null) {
                    type = new QTType();
                    type.setId(typeId);
                }
                rule.getDeductOrder().add(type);
            }
            res.put(rule.getId(), rule);
        }
        return res;
    }

    // ---------------------------------------------------------------- apply time

    /**
     * Gives each bill its apply time: the one recorded on its (or its parent's) stored deal, else its own, else the start of
     * its first entry, else now.
     */
    public static void coverApplyDate(List<BillApply> bills, Map<Long, QTBillDeal> dealByBillId) {
        if (bills == null) {
            return;
        }
        for (BillApply bill : bills) {
            QTBillDeal deal = dealByBillId == null ? null : dealByBillId.get(bill.getId());
            if (deal == null && dealByBillId != null && bill.getParentId() != 0L) {
                deal = dealByBillId.get(bill.getParentId());
            }
            if (deal != null && deal.getApplyTime() != null) {
                bill.setApplyTime(deal.getApplyTime());
            }
            if (bill.getApplyTime() == null) {
                Date first = null;
                for (BillApplyEntry entry : bill.getEntryEntities()) {
                    if (entry.getStartDate() != null && (first == null || entry.getStartDate().before(first))) {
                        first = entry.getStartDate();
                    }
                }
                bill.setApplyTime(first != null ? first : new Date());
            }
        }
    }

    // ---------------------------------------------------------------- refund and deduct

    /** Gives back every stored deal of the runtime's chains, then takes each bill (audited: "used") in the given order. */
    public static MBApplyRes batchRefundAndDeductWithQTRuntime(QTRuntime runtime, List<BillApply> bills) {
        return batchRefundAndDeduct(runtime, bills, false);
    }

    public static MBApplyRes batchRefundAndDeduct(QTRuntime runtime, List<BillApply> bills, boolean freeze) {
        refundAll(runtime);
        if (bills == null) {
            return null;
        }
        for (BillApply bill : bills) {
            QTBillDeal deal = newDeal(runtime, bill, freeze);
            MBApplyRes res = deduct(runtime, bill, freeze, runtime.getPoolLines(), deal, true);
            if (res != null) {
                return res;
            }
            runtime.addChainDeal(deal);
        }
        return null;
    }

    /** Gives back the runtime's stored deals (once each) and marks them for deletion. */
    public static void refundAll(QTRuntime runtime) {
        for (QTBillDeal deal : runtime.getPreQueryBD()) {
            if (runtime.markRefunded(deal)) {
                applyDeal(runtime, deal, -1, null);
                runtime.getWaitDelBillDealPk().add(deal.getId());
            }
        }
    }

    static QTBillDeal newDeal(QTRuntime runtime, BillApply bill, boolean freeze) {
        QTBillDeal deal = new QTBillDeal();
        deal.setBillId(bill.getId());
        deal.setBillNumber(bill.getBillNo());
        deal.setParentBillId(bill.getParentId());
        deal.setAttFileBoId(runtime.getAttFileBoId());
        deal.setApplyTime(bill.getApplyTime());
        deal.setFrozen(freeze);
        deal.setVersion(runtime.getVersion());
        QTBillDeal stored = runtime.getPreQueryBDMap().get(bill.getId());
        if (stored == null && bill.getParentId() != 0L) {
            stored = runtime.getPreQueryBDMap().get(bill.getParentId());
        }
        deal.setChainID(stored != null ? stored.getChainID() : (bill.getParentId() != 0L ? bill.getParentId() : bill.getId()));
        return deal;
    }

    /**
     * Applies (sign 1) or gives back (sign -1) the deal's details on the runtime's lines; with a line map, only on the
     * lines of the map.
     */
    static void applyDeal(QTRuntime runtime, QTBillDeal deal, int sign, Map<Long, QTLineDetail> lines) {
        for (QTBillEntryDeal entryDeal : deal.getEntryDealList()) {
            for (QTBillEntryDealDetail detail : entryDeal.getDetailList()) {
                QTLineDetail line = lines != null ? lines.get(detail.getQtSummaryDetailId()) : runtime.getLine(detail.getQtSummaryDetailId());
                if (line == null) {
                    continue;
                }
                applyAmount(line, detail.getUseType(), sign > 0 ? detail.getValue() : detail.getValue().negate());
                runtime.markDirty(line);
            }
        }
    }

    static void applyAmount(QTLineDetail line, String useType, BigDecimal x) {
        if (QTBillEntryDealDetail.OVERDRAFT.equals(useType)) {
            line.setUseOdValue(line.getUseOdValue().add(x));
            line.setCanBeOdValue(line.getCanBeOdValue().subtract(x));
        } else if (QTBillEntryDealDetail.OVERDRAFT_FREEZE.equals(useType)) {
            line.setFrozenOdValue(line.getFrozenOdValue().add(x));
            line.setCanBeOdValue(line.getCanBeOdValue().subtract(x));
        } else if (QTBillEntryDealDetail.FREEZE.equals(useType)) {
            line.setFreezeValue(line.getFreezeValue().add(x));
            line.setUsableValue(line.getUsableValue().subtract(x));
        } else {
            line.setUsedValue(line.getUsedValue().add(x));
            line.setUsableValue(line.getUsableValue().subtract(x));
        }
    }

    /**
     * Puts a line back to its state before any bill: usable = what it holds in all (usable + used + frozen, or its own value
     * when it holds nothing yet) less the invalid part; overdraft likewise.
     */
    static void resetLine(QTLineDetail line) {
        BigDecimal held = line.getUsableValue().add(line.getUsedValue()).add(line.getFreezeValue()).add(line.getInvalidValue());
        if (held.signum() == 0 && line.getUsedValue().signum() == 0) {
            held = line.getOwnValue().signum() != 0 ? line.getOwnValue()
                    : (line.getCarryDownedValue().signum() != 0 ? line.getCarryDownedValue() : line.getGenValue());
            held = held.add(line.getInvalidValue());
        }
        line.setUsableValue(held.subtract(line.getInvalidValue()));
        line.setUsedValue(BigDecimal.ZERO);
        line.setFreezeValue(BigDecimal.ZERO);
        BigDecimal od = line.getCanBeOdValue().add(line.getUseOdValue()).add(line.getFrozenOdValue());
        if (od.signum() == 0) {
            od = line.getOwnOdValue();
        }
        line.setCanBeOdValue(od);
        line.setUseOdValue(BigDecimal.ZERO);
        line.setFrozenOdValue(BigDecimal.ZERO);
    }

    /**
     * Takes the bill's quota entries from the lines: per entry day, through the rule's quota types in order, from the
     * lines of that type valid that day (the ones expiring first first), usable value first, then overdraft. The details
     * go into the deal. Returns the first problem (negative duration, a day not covered) or null; with stopOnUnCover the
     * bill stops at an uncovered day.
     */
    static MBApplyRes deduct(QTRuntime runtime, BillApply bill, boolean freeze, Collection<QTLineDetail> lines, QTBillDeal deal,
            boolean stopOnUnCover) {
        MBApplyRes firstProblem = null;
        for (BillApplyEntry entry : bill.getEntryEntities()) {
            if (entry.isNonQuota() || entry.getDeductionRuleId() == 0L) {
                continue;
            }
            QTDeductRule rule = runtime.getDeductRuleMap().get(entry.getDeductionRuleId());
            if (rule == null || rule.getDeductOrder().isEmpty()) {
                continue;
            }
            if (entry.getVaTimeDay().signum() < 0 || entry.getVaTimeHour().signum() < 0) {
                return MBApplyRes.error(bill.getId(), ENTRY_APPLY_NEGATIVE, bill.getBillNo() + " entry " + entry.getEntryId() + " is negative");
            }
            QTBillEntryDeal entryDeal = entryDealOf(deal, entry);
            List<BillEntryDateSplit> splits = new ArrayList<>(entry.getSplitList());
            if (splits.isEmpty()) {
                splits.add(new BillEntryDateSplit(entry.getEntryId(), entry.getStartDate(), entry.getVaTimeDay(), entry.getVaTimeHour()));
            }
            splits.sort(Comparator.comparing(BillEntryDateSplit::getDate, Comparator.nullsFirst(Comparator.naturalOrder())));
            for (BillEntryDateSplit split : splits) {
                BigDecimal remDay = nz(split.getVaTimeDay());
                BigDecimal remHour = nz(split.getVaTimeHour());
                if (remDay.signum() < 0 || remHour.signum() < 0) {
                    return MBApplyRes.error(bill.getId(), ENTRY_APPLY_NEGATIVE, bill.getBillNo() + " split " + split.getDate() + " is negative");
                }
                entryDeal.setApplyValue(entryDeal.getApplyValue().add(remDay));
                for (QTType type : rule.getDeductOrder()) {
                    BigDecimal need = type.isHourUnit() ? remHour : remDay;
                    if (need.signum() <= 0) {
                        break;
                    }
                    BigDecimal took = take(runtime, lines, type.getId(), split.getDate(), need, freeze, entryDeal);
                    if (took.compareTo(need) >= 0) {
                        remDay = BigDecimal.ZERO;
                        remHour = BigDecimal.ZERO;
                    } else if (took.signum() > 0) {
                        // what is left, in the unit of this type exactly, in the other unit in proportion
                        BigDecimal left = need.subtract(took);
                        if (type.isHourUnit()) {
                            remDay = remDay.multiply(left).divide(need, 10, RoundingMode.HALF_UP).stripTrailingZeros();
                            remHour = left;
                        } else {
                            remHour = remHour.multiply(left).divide(need, 10, RoundingMode.HALF_UP).stripTrailingZeros();
                            remDay = left;
                        }
                    }
                }
                if (remDay.signum() > 0 || remHour.signum() > 0) {
                    MBApplyRes res = MBApplyRes.error(bill.getId(), UN_COVER, bill.getBillNo() + " is not covered on " + split.getDate());
                    res.getErrEntryRetData().put("unCoverDate", split.getDate());
                    res.getErrEntryRetData().put("entryId", entry.getEntryId());
                    if (stopOnUnCover) {
                        return res;
                    }
                    if (firstProblem == null) {
                        firstProblem = res;
                    }
                }
            }
        }
        return firstProblem;
    }

    private static BigDecimal take(QTRuntime runtime, Collection<QTLineDetail> lines, long qtTypeId, Date date, BigDecimal need, boolean freeze,
            QTBillEntryDeal entryDeal) {
        List<QTLineDetail> candidates = new ArrayList<>();
        for (QTLineDetail line : lines) {
            if (line.getQtTypeId() == qtTypeId && line.isEffect() && covers(line, date)) {
                candidates.add(line);
            }
        }
        candidates.sort(Comparator.comparing((QTLineDetail l) -> useEnd(l), Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(l -> l.getGenStartDate(), Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparingLong(QTLineDetail::getBid));
        BigDecimal took = BigDecimal.ZERO;
        for (int pass = 0; pass < 2 && took.compareTo(need) < 0; pass++) {
            for (QTLineDetail line : candidates) {
                BigDecimal avail = pass == 0 ? line.getUsableValue() : line.getCanBeOdValue();
                BigDecimal rest = need.subtract(took);
                if (avail.signum() <= 0 || rest.signum() <= 0) {
                    continue;
                }
                BigDecimal x = avail.min(rest);
                String useType = pass == 0 ? (freeze ? QTBillEntryDealDetail.FREEZE : QTBillEntryDealDetail.USE)
                        : (freeze ? QTBillEntryDealDetail.OVERDRAFT_FREEZE : QTBillEntryDealDetail.OVERDRAFT);
                applyAmount(line, useType, x);
                runtime.markDirty(line);
                QTBillEntryDealDetail detail = new QTBillEntryDealDetail();
                detail.setQtSummaryDetailId(line.getBid());
                detail.setAttFileBoId(line.getAttFileBoId());
                detail.setQtTypeId(line.getQtTypeId());
                detail.setCycleId(line.getpCycleId());
                detail.setPeriodNum(line.getPeriodNum());
                detail.setDate(date);
                detail.setValue(x);
                detail.setUseType(useType);
                entryDeal.getDetailList().add(detail);
                took = took.add(x);
            }
        }
        return took;
    }

    static QTBillEntryDeal entryDealOf(QTBillDeal deal, BillApplyEntry entry) {
        for (QTBillEntryDeal e : deal.getEntryDealList()) {
            if (e.getBillEntryId() == entry.getEntryId()) {
                return e;
            }
        }
        QTBillEntryDeal e = new QTBillEntryDeal();
        e.setBillEntryId(entry.getEntryId());
        e.setDeductRuleId(entry.getDeductionRuleId());
        e.setStartDate(entry.getStartDate());
        e.setEndDate(entry.getEndDate());
        deal.getEntryDealList().add(e);
        return e;
    }

    private static Date useEnd(QTLineDetail line) {
        return line.getUseEndDate() != null ? line.getUseEndDate() : line.getGenEndDate();
    }

    /** The line can be used on the day (its use range, else its generation range; open ends allowed). */
    static boolean covers(QTLineDetail line, Date date) {
        if (date == null) {
            return true;
        }
        Date start = line.getUseStartDate() != null ? line.getUseStartDate() : line.getGenStartDate();
        Date end = useEnd(line);
        LocalDate day = day(date);
        return (start == null || !day.isBefore(day(start))) && (end == null || !day.isAfter(day(end)));
    }

    static LocalDate day(Date date) {
        return java.time.Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static BigDecimal nz(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }
}
