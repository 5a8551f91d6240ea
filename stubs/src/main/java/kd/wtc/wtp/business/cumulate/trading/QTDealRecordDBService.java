// Stand-in for the sibling module wtp's deduction record store (kd.wtc.wtp.business.cumulate.trading): bill deals (wtp_qtbilldeal + wtp_qtbilldealline) and bill packages (wtp_qtbillpackage).
package kd.wtc.wtp.business.cumulate.trading;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDeal;
import kd.wtc.wtp.business.cumulate.trading.model.QTBillEntryDealDetail;

public class QTDealRecordDBService {
    public static final String DEAL_ENTITY = "wtp_qtbilldeal";
    public static final String DEAL_LINE_ENTITY = "wtp_qtbilldealline";
    public static final String PACKAGE_ENTITY = "wtp_qtbillpackage";

    private QTDealRecordDBService() {
    }

    private static List<Long> list(Collection<Long> ids) {
        List<Long> res = new ArrayList<>(ids.size());
        for (Long id : ids) {
            if (id != null) {
                res.add(id);
            }
        }
        return res;
    }

    // ---------------------------------------------------------------- deals

    /** The deduction chains the bills (or the bills they alter, wtabm_vaapply.parentid) belong to. */
    public static Set<Long> queryChainId(Set<Long> billIds) {
        Set<Long> res = new HashSet<>();
        if (billIds == null || billIds.isEmpty()) {
            return res;
        }
        Set<Long> allBillIds = new HashSet<>(billIds);
        for (DynamicObject bill : new HRBaseServiceHelper("wtabm_vaapply").query("id,parentid",
                new QFilter[]{new QFilter("id", "in", list(billIds))})) {
            long parentId = QTLineDetailDBService.lng(bill.get("parentid"));
            if (parentId != 0L) {
                allBillIds.add(parentId);
            }
        }
        for (DynamicObject row : new HRBaseServiceHelper(DEAL_ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("billid", "in", list(allBillIds))})) {
            res.add(QTLineDetailDBService.lng(row.get("chainid")));
        }
        res.remove(0L);
        return res;
    }

    /** The deals of the chains, by chain id, oldest first. */
    public static Map<Long, List<QTBillDeal>> loadBDByChainId(Set<Long> chainIds, boolean withDetail) {
        Map<Long, List<QTBillDeal>> res = new LinkedHashMap<>();
        if (chainIds == null || chainIds.isEmpty()) {
            return res;
        }
        for (QTBillDeal deal : loadDeals(new QFilter("chainid", "in", list(chainIds)), withDetail)) {
            res.computeIfAbsent(deal.getChainID(), k -> new ArrayList<>()).add(deal);
        }
        return res;
    }

    /** The deals that took something from the lines (line bids), by deal id. */
    public static Map<Long, QTBillDeal> loadBillDealByLineId(Set<Long> lineIds) {
        Map<Long, QTBillDeal> res = new LinkedHashMap<>();
        if (lineIds == null || lineIds.isEmpty()) {
            return res;
        }
        Set<Long> dealIds = new HashSet<>();
        for (DynamicObject row : new HRBaseServiceHelper(DEAL_LINE_ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("linebid", "in", list(lineIds))})) {
            dealIds.add(QTLineDetailDBService.lng(row.get("dealid")));
        }
        for (QTBillDeal deal : loadDealsById(dealIds)) {
            res.put(deal.getId(), deal);
        }
        return res;
    }

    /** For each logic key, the deals that took something from a line of that key (an empty list when none). */
    public static Map<DetailLogicKey, List<QTBillDeal>> loadBillInfo(List<DetailLogicKey> keys) {
        Map<DetailLogicKey, List<QTBillDeal>> res = new LinkedHashMap<>();
        if (keys == null || keys.isEmpty()) {
            return res;
        }
        Set<Long> boIds = new HashSet<>();
        for (DetailLogicKey key : keys) {
            res.put(key, new ArrayList<>());
            boIds.add(key.getAttFileBoId());
        }
        Map<Long, Set<DetailLogicKey>> dealKeys = new HashMap<>();
        for (DynamicObject row : new HRBaseServiceHelper(DEAL_LINE_ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("attfileboid", "in", list(boIds))})) {
            DetailLogicKey key = new DetailLogicKey(QTLineDetailDBService.lng(row.get("attfileboid")), QTLineDetailDBService.lng(row.get("qttypeid")),
                    QTLineDetailDBService.lng(row.get("cycleid")), QTLineDetailDBService.lng(row.get("periodnum")));
            if (res.containsKey(key)) {
                dealKeys.computeIfAbsent(QTLineDetailDBService.lng(row.get("dealid")), k -> new HashSet<>()).add(key);
            }
        }
        for (QTBillDeal deal : loadDealsById(dealKeys.keySet())) {
            for (DetailLogicKey key : dealKeys.get(deal.getId())) {
                res.get(key).add(deal);
            }
        }
        return res;
    }

    public static List<QTBillDeal> loadByBillIds(Collection<Long> billIds) {
        if (billIds == null || billIds.isEmpty()) {
            return new ArrayList<>();
        }
        return loadDeals(new QFilter("billid", "in", list(billIds)), true);
    }

    public static List<QTBillDeal> loadDealsById(Collection<Long> dealIds) {
        if (dealIds == null || dealIds.isEmpty()) {
            return new ArrayList<>();
        }
        return loadDeals(new QFilter("id", "in", list(dealIds)), true);
    }

    private static List<QTBillDeal> loadDeals(QFilter filter, boolean withDetail) {
        List<QTBillDeal> res = new ArrayList<>();
        for (DynamicObject row : new HRBaseServiceHelper(DEAL_ENTITY).loadDynamicObjectArray(new QFilter[]{filter})) {
            QTBillDeal deal = new QTBillDeal();
            deal.setId(QTLineDetailDBService.lng(row.get("id")));
            deal.setBillId(QTLineDetailDBService.lng(row.get("billid")));
            deal.setBillNumber(QTLineDetailDBService.str(row.get("billnumber")));
            deal.setParentBillId(QTLineDetailDBService.lng(row.get("parentbillid")));
            deal.setChainID(QTLineDetailDBService.lng(row.get("chainid")));
            deal.setAttFileBoId(QTLineDetailDBService.lng(row.get("attfileboid")));
            deal.setApplyTime((Date) row.get("applytime"));
            deal.setFrozen(QTLineDetailDBService.bool(row.get("isfrozen")));
            deal.setVersion(QTLineDetailDBService.str(row.get("version")));
            deal.setCreateTime((Date) row.get("createtime"));
            String json = QTLineDetailDBService.str(row.get("dealjson"));
            if (withDetail && json != null && !json.isEmpty()) {
                deal.setEntryDealList(new ArrayList<>(JSON.parseArray(json, QTBillEntryDeal.class)));
            }
            res.add(deal);
        }
        res.sort((a, b) -> Long.compare(a.getCreateTime() == null ? 0L : a.getCreateTime().getTime(),
                b.getCreateTime() == null ? 0L : b.getCreateTime().getTime()));
        return res;
    }

    /** Stores the deals (a deal replaces the stored one of the same id) with their line index rows. */
    public static void saveDeals(Collection<QTBillDeal> deals) {
        if (deals == null || deals.isEmpty()) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        for (QTBillDeal deal : deals) {
            if (deal.getId() == 0L) {
                deal.setId(DB.genGlobalLongId());
            }
            if (deal.getChainID() == 0L) {
                deal.setChainID(deal.getBillId());
            }
            ids.add(deal.getId());
        }
        deleteDeals(ids);
        HRBaseServiceHelper dealDao = new HRBaseServiceHelper(DEAL_ENTITY);
        HRBaseServiceHelper lineDao = new HRBaseServiceHelper(DEAL_LINE_ENTITY);
        List<DynamicObject> dealRows = new ArrayList<>();
        List<DynamicObject> lineRows = new ArrayList<>();
        Date now = new Date();
        for (QTBillDeal deal : deals) {
            if (deal.getCreateTime() == null) {
                deal.setCreateTime(now);
            }
            DynamicObject row = dealDao.generateEmptyDynamicObject();
            row.set("id", deal.getId());
            row.set("billid", deal.getBillId());
            row.set("billnumber", deal.getBillNumber());
            row.set("parentbillid", deal.getParentBillId());
            row.set("chainid", deal.getChainID());
            row.set("attfileboid", deal.getAttFileBoId());
            row.set("applytime", deal.getApplyTime());
            row.set("isfrozen", deal.isFrozen());
            row.set("version", deal.getVersion());
            row.set("createtime", deal.getCreateTime());
            row.set("dealjson", JSON.toJSONString(deal.getEntryDealList()));
            dealRows.add(row);
            Set<Long> lineBids = new HashSet<>();
            for (QTBillEntryDeal entryDeal : deal.getEntryDealList()) {
                for (QTBillEntryDealDetail detail : entryDeal.getDetailList()) {
                    if (!lineBids.add(detail.getQtSummaryDetailId())) {
                        continue;
                    }
                    DynamicObject lineRow = lineDao.generateEmptyDynamicObject();
                    lineRow.set("id", DB.genGlobalLongId());
                    lineRow.set("dealid", deal.getId());
                    lineRow.set("billid", deal.getBillId());
                    lineRow.set("chainid", deal.getChainID());
                    lineRow.set("linebid", detail.getQtSummaryDetailId());
                    lineRow.set("attfileboid", detail.getAttFileBoId() == 0L ? deal.getAttFileBoId() : detail.getAttFileBoId());
                    lineRow.set("qttypeid", detail.getQtTypeId());
                    lineRow.set("cycleid", detail.getCycleId());
                    lineRow.set("periodnum", detail.getPeriodNum());
                    lineRows.add(lineRow);
                }
            }
        }
        dealDao.save(dealRows.toArray(new DynamicObject[0]));
        if (!lineRows.isEmpty()) {
            lineDao.save(lineRows.toArray(new DynamicObject[0]));
        }
    }

    public static void deleteDeals(Collection<Long> dealIds) {
        if (dealIds == null || dealIds.isEmpty()) {
            return;
        }
        new HRBaseServiceHelper(DEAL_ENTITY).deleteByFilter(new QFilter[]{new QFilter("id", "in", list(dealIds))});
        new HRBaseServiceHelper(DEAL_LINE_ENTITY).deleteByFilter(new QFilter[]{new QFilter("dealid", "in", list(dealIds))});
    }

    // ---------------------------------------------------------------- bill packages

    /** The bills as they were when their quota use was last recorded, by bill id. */
    public static Map<Long, BillApply> queryBillApplyPackage(Collection<Long> billIds) {
        Map<Long, BillApply> res = new HashMap<>();
        if (billIds == null || billIds.isEmpty()) {
            return res;
        }
        for (DynamicObject row : new HRBaseServiceHelper(PACKAGE_ENTITY).loadDynamicObjectArray(
                new QFilter[]{new QFilter("billid", "in", list(billIds))})) {
            String json = QTLineDetailDBService.str(row.get("packagejson"));
            if (json != null && !json.isEmpty()) {
                BillApply bill = JSON.parseObject(json, BillApply.class);
                res.put(bill.getId(), bill);
            }
        }
        return res;
    }

    public static void saveBillApplyPackage(Collection<BillApply> bills) {
        if (bills == null || bills.isEmpty()) {
            return;
        }
        Set<Long> ids = new HashSet<>();
        for (BillApply bill : bills) {
            ids.add(bill.getId());
        }
        deleteBillApplyPackage(ids);
        HRBaseServiceHelper dao = new HRBaseServiceHelper(PACKAGE_ENTITY);
        List<DynamicObject> rows = new ArrayList<>();
        for (BillApply bill : bills) {
            DynamicObject row = dao.generateEmptyDynamicObject();
            row.set("id", DB.genGlobalLongId());
            row.set("billid", bill.getId());
            row.set("billno", bill.getBillNo());
            row.set("parentid", bill.getParentId());
            row.set("attfileboid", bill.getAttFileBoId());
            row.set("packagejson", JSON.toJSONString(bill));
            rows.add(row);
        }
        dao.save(rows.toArray(new DynamicObject[0]));
    }

    public static void deleteBillApplyPackage(Collection<Long> billIds) {
        if (billIds == null || billIds.isEmpty()) {
            return;
        }
        Set<Long> ids = new HashSet<>(billIds);
        ids.remove(0L);
        if (!ids.isEmpty()) {
            new HRBaseServiceHelper(PACKAGE_ENTITY).deleteByFilter(new QFilter[]{new QFilter("billid", "in", list(ids))});
        }
    }
}
