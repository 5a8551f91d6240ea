// Stand-in for the sibling module wtp's quota line store (kd.wtc.wtp.business.cumulate.trading): reads and writes QTLineDetail rows of wtp_qtlinedetail.
package kd.wtc.wtp.business.cumulate.trading;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.cumulate.calculate.model.result.QTPool;
import kd.wtc.wtp.business.cumulate.trading.model.DetailLogicKey;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

public class QTLineDetailDBService {
    public static final String ENTITY = "wtp_qtlinedetail";

    private static final class Col {
        final String name;
        final Function<QTLineDetail, Object> getter;
        final BiConsumer<QTLineDetail, Object> setter;

        Col(String name, Function<QTLineDetail, Object> getter, BiConsumer<QTLineDetail, Object> setter) {
            this.name = name;
            this.getter = getter;
            this.setter = setter;
        }
    }

    private static final List<Col> COLS = Arrays.asList(
            new Col("bid", QTLineDetail::getBid, (l, v) -> l.setBid(lng(v))),
            new Col("attfileboid", QTLineDetail::getAttFileBoId, (l, v) -> l.setAttFileBoId(lng(v))),
            new Col("attfilevid", QTLineDetail::getAttFileVid, (l, v) -> l.setAttFileVid(lng(v))),
            new Col("orgid", QTLineDetail::getOrgId, (l, v) -> l.setOrgId(lng(v))),
            new Col("qttypeid", QTLineDetail::getQtTypeId, (l, v) -> l.setQtTypeId(lng(v))),
            new Col("pcycleid", QTLineDetail::getpCycleId, (l, v) -> l.setpCycleId(lng(v))),
            new Col("periodnum", QTLineDetail::getPeriodNum, (l, v) -> l.setPeriodNum((int) lng(v))),
            new Col("source", QTLineDetail::getSource, (l, v) -> l.setSource(str(v))),
            new Col("busstatus", QTLineDetail::getBusstatus, (l, v) -> l.setBusstatus(str(v))),
            new Col("vesttype", QTLineDetail::getVestType, (l, v) -> l.setVestType(str(v))),
            new Col("genstartdate", QTLineDetail::getGenStartDate, (l, v) -> l.setGenStartDate((Date) v)),
            new Col("genenddate", QTLineDetail::getGenEndDate, (l, v) -> l.setGenEndDate((Date) v)),
            new Col("usestartdate", QTLineDetail::getUseStartDate, (l, v) -> l.setUseStartDate((Date) v)),
            new Col("useenddate", QTLineDetail::getUseEndDate, (l, v) -> l.setUseEndDate((Date) v)),
            new Col("crossstartdate", QTLineDetail::getCrossStartdate, (l, v) -> l.setCrossStartdate((Date) v)),
            new Col("crossenddate", QTLineDetail::getCrossEnddate, (l, v) -> l.setCrossEnddate((Date) v)),
            new Col("carrydownedstart", QTLineDetail::getCarryDownedStart, (l, v) -> l.setCarryDownedStart((Date) v)),
            new Col("carrydownedend", QTLineDetail::getCarryDownedend, (l, v) -> l.setCarryDownedend((Date) v)),
            new Col("orignusestartdate", QTLineDetail::getOrignUseStartDate, (l, v) -> l.setOrignUseStartDate((Date) v)),
            new Col("orignuseenddate", QTLineDetail::getOrignEndStartDate, (l, v) -> l.setOrignEndStartDate((Date) v)),
            new Col("createtime", QTLineDetail::getCreateTime, (l, v) -> l.setCreateTime((Date) v)),
            new Col("genconditionstr", QTLineDetail::getGenConditionStr, (l, v) -> l.setGenConditionStr(str(v))),
            new Col("detailsourceid", QTLineDetail::getDetailSourceId, (l, v) -> l.setDetailSourceId(lng(v))),
            new Col("qtdetailaddid", QTLineDetail::getQtDetailAddId, (l, v) -> l.setQtDetailAddId(lng(v))),
            new Col("issettlement", QTLineDetail::isSettlement, (l, v) -> l.setSettlement(bool(v))),
            new Col("isdpconvert", QTLineDetail::isDpConvert, (l, v) -> l.setDpConvert(bool(v))),
            new Col("usableitemvid", QTLineDetail::getUsableValueAttItemVid, (l, v) -> l.setUsableValueAttItemVid(lng(v))),
            new Col("genvalue", QTLineDetail::getGenValue, (l, v) -> l.setGenValue(dec(v))),
            new Col("ownvalue", QTLineDetail::getOwnValue, (l, v) -> l.setOwnValue(dec(v))),
            new Col("ownodvalue", QTLineDetail::getOwnOdValue, (l, v) -> l.setOwnOdValue(dec(v))),
            new Col("usablevalue", QTLineDetail::getUsableValue, (l, v) -> l.setUsableValue(dec(v))),
            new Col("freezevalue", QTLineDetail::getFreezeValue, (l, v) -> l.setFreezeValue(dec(v))),
            new Col("usedvalue", QTLineDetail::getUsedValue, (l, v) -> l.setUsedValue(dec(v))),
            new Col("invalidvalue", QTLineDetail::getInvalidValue, (l, v) -> l.setInvalidValue(dec(v))),
            new Col("canbeodvalue", QTLineDetail::getCanBeOdValue, (l, v) -> l.setCanBeOdValue(dec(v))),
            new Col("useodvalue", QTLineDetail::getUseOdValue, (l, v) -> l.setUseOdValue(dec(v))),
            new Col("frozenodvalue", QTLineDetail::getFrozenOdValue, (l, v) -> l.setFrozenOdValue(dec(v))),
            new Col("invalidodvalue", QTLineDetail::getInvalidOdValue, (l, v) -> l.setInvalidOdValue(dec(v))),
            new Col("nousegenvalue", QTLineDetail::getNoUseGenValue, (l, v) -> l.setNoUseGenValue(dec(v))),
            new Col("pastvalue", QTLineDetail::getPastValue, (l, v) -> l.setPastValue(dec(v))),
            new Col("balance", QTLineDetail::getBalance, (l, v) -> l.setBalance(dec(v))),
            new Col("carrydownedvalue", QTLineDetail::getCarryDownedValue, (l, v) -> l.setCarryDownedValue(dec(v))),
            new Col("departvalue", QTLineDetail::getDepartValue, (l, v) -> l.setDepartValue(dec(v))),
            new Col("settlementvalue", QTLineDetail::getSettlementValue, (l, v) -> l.setSettlementValue(dec(v))),
            new Col("balanceuseodvalue", QTLineDetail::getBalanceUseOdValue, (l, v) -> l.setBalanceUseOdValue(dec(v))),
            new Col("cdcanbeodvalue", QTLineDetail::getCdCanBeOdValue, (l, v) -> l.setCdCanBeOdValue(dec(v))),
            new Col("genvalueid", QTLineDetail::getGenValueId, (l, v) -> l.setGenValueId(lng(v))),
            new Col("ownvalueid", QTLineDetail::getOwnValueId, (l, v) -> l.setOwnValueId(lng(v))),
            new Col("ownodvalueid", QTLineDetail::getOwnOdValueId, (l, v) -> l.setOwnOdValueId(lng(v))),
            new Col("nousegenvalueid", QTLineDetail::getNoUseGenValueId, (l, v) -> l.setNoUseGenValueId(lng(v))),
            new Col("pastvalueid", QTLineDetail::getPastValueId, (l, v) -> l.setPastValueId(lng(v))),
            new Col("balanceid", QTLineDetail::getBalanceId, (l, v) -> l.setBalanceId(lng(v))),
            new Col("carrydownedvalueid", QTLineDetail::getCarryDownedValueId, (l, v) -> l.setCarryDownedValueId(lng(v))),
            new Col("departvalueitemid", QTLineDetail::getDepartValueItemId, (l, v) -> l.setDepartValueItemId(lng(v))),
            new Col("settlementvalueid", QTLineDetail::getSettlementValueId, (l, v) -> l.setSettlementValueId(lng(v))),
            new Col("usablevalueid", QTLineDetail::getUsableValueId, (l, v) -> l.setUsableValueId(lng(v))),
            new Col("freezevalueid", QTLineDetail::getFreezeValueId, (l, v) -> l.setFreezeValueId(lng(v))),
            new Col("usedvalueid", QTLineDetail::getUsedValueId, (l, v) -> l.setUsedValueId(lng(v))),
            new Col("invalidvalueid", QTLineDetail::getInvalidValueId, (l, v) -> l.setInvalidValueId(lng(v))),
            new Col("canbeodvalueid", QTLineDetail::getCanBeOdValueId, (l, v) -> l.setCanBeOdValueId(lng(v))),
            new Col("useodvalueid", QTLineDetail::getUseOdValueId, (l, v) -> l.setUseOdValueId(lng(v))));

    private QTLineDetailDBService() {
    }

    private static HRBaseServiceHelper dao() {
        return new HRBaseServiceHelper(ENTITY);
    }

    /** Lines of the file BOs and quota types that also meet the filter, one pool per file BO and quota type. */
    public static List<QTPool> loadPoolBatch(Collection<Long> attFileBoIds, Collection<Long> qtTypeIds, QFilter filter) {
        Map<String, QTPool> pools = new LinkedHashMap<>();
        for (QTLineDetail line : load(attFileBoIds, qtTypeIds, filter)) {
            String key = line.getAttFileBoId() + "_" + line.getQtTypeId();
            QTPool pool = pools.get(key);
            if (pool == null) {
                pool = new QTPool();
                pool.setAttFileBoId(line.getAttFileBoId());
                pool.setQtTypeId(line.getQtTypeId());
                pools.put(key, pool);
            }
            pool.getLineDetailList().add(line);
        }
        return new ArrayList<>(pools.values());
    }

    /** Lines of the file BOs and quota types within the date filter, plus the lines the extra filter names. */
    public static List<QTLineDetail> loadLineBatch(Collection<Long> attFileBoIds, Collection<Long> qtTypeIds, QFilter dateFilter,
            QFilter extraLineFilter) {
        List<QTLineDetail> res = new ArrayList<>(load(attFileBoIds, qtTypeIds, dateFilter));
        if (extraLineFilter != null) {
            Set<Long> seen = new HashSet<>();
            for (QTLineDetail line : res) {
                seen.add(line.getBid());
            }
            for (DynamicObject row : dao().loadDynamicObjectArray(new QFilter[]{extraLineFilter})) {
                QTLineDetail line = toLine(row);
                if (seen.add(line.getBid())) {
                    res.add(line);
                }
            }
        }
        return res;
    }

    public static List<QTLineDetail> loadByBids(Collection<Long> bids) {
        List<QTLineDetail> res = new ArrayList<>();
        if (bids == null || bids.isEmpty()) {
            return res;
        }
        for (DynamicObject row : dao().loadDynamicObjectArray(new QFilter[]{new QFilter("bid", "in", new ArrayList<>(bids))})) {
            res.add(toLine(row));
        }
        return res;
    }

    private static List<QTLineDetail> load(Collection<Long> attFileBoIds, Collection<Long> qtTypeIds, QFilter filter) {
        List<QTLineDetail> res = new ArrayList<>();
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return res;
        }
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("attfileboid", "in", new ArrayList<>(attFileBoIds)));
        if (qtTypeIds != null && !qtTypeIds.isEmpty()) {
            filters.add(new QFilter("qttypeid", "in", new ArrayList<>(qtTypeIds)));
        }
        if (filter != null) {
            filters.add(filter);
        }
        for (DynamicObject row : dao().loadDynamicObjectArray(filters.toArray(new QFilter[0]))) {
            res.add(toLine(row));
        }
        return res;
    }

    /**
     * Stores the lines: each line replaces every stored version of its bid. With owned logic keys, the stored lines of those
     * keys that are not among the given lines are deleted too (the key was calculated anew).
     */
    public static void saveLines(Collection<QTLineDetail> lines, Collection<DetailLogicKey> ownedKeys, String version) {
        HRBaseServiceHelper dao = dao();
        Set<Long> bids = new HashSet<>();
        for (QTLineDetail line : lines) {
            bids.add(line.getBid());
        }
        if (ownedKeys != null) {
            for (DetailLogicKey key : ownedKeys) {
                QFilter f = new QFilter("attfileboid", "=", key.getAttFileBoId()).and(new QFilter("qttypeid", "=", key.getQtTypeId()))
                        .and(new QFilter("pcycleid", "=", key.getCycleId())).and(new QFilter("periodnum", "=", (int) key.getPeriodNum()));
                if (!bids.isEmpty()) {
                    f.and(new QFilter("bid", "not in", new ArrayList<>(bids)));
                }
                dao.deleteByFilter(new QFilter[]{f});
            }
        }
        if (bids.isEmpty()) {
            return;
        }
        dao.deleteByFilter(new QFilter[]{new QFilter("bid", "in", new ArrayList<>(bids))});
        List<DynamicObject> rows = new ArrayList<>(lines.size());
        Date now = new Date();
        for (QTLineDetail line : lines) {
            if (line.getId() == 0L) {
                line.setId(DB.genGlobalLongId());
            }
            DynamicObject row = dao.generateEmptyDynamicObject();
            row.set("id", line.getId());
            for (Col col : COLS) {
                row.set(col.name, col.getter.apply(line));
            }
            row.set("initstatus", "2");
            row.set("version", version);
            row.set("modifytime", now);
            rows.add(row);
        }
        dao.save(rows.toArray(new DynamicObject[0]));
    }

    public static QTLineDetail toLine(DynamicObject row) {
        QTLineDetail line = new QTLineDetail();
        for (Col col : COLS) {
            col.setter.accept(line, row.get(col.name));
        }
        line.setId(lng(row.get("id")));
        if (line.getUsableValueAttItemVid() == 0L && line.getUsableValueId() != 0L) {
            // the item version the line's usable value is kept in: that of its usable quota row
            DynamicObject usable = new HRBaseServiceHelper("wtte_quotadetail").loadSingle(line.getUsableValueId());
            if (usable != null) {
                line.setUsableValueAttItemVid(usable.getLong("attitemvid"));
            }
        }
        return line;
    }

    public static long toLong(Object v) {
        return lng(v);
    }

    static long lng(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return lng(((DynamicObject) v).get("id"));
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : Long.parseLong(s);
    }

    static String str(Object v) {
        return v == null ? null : v.toString();
    }

    static boolean bool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    static BigDecimal dec(Object v) {
        if (v == null) {
            return BigDecimal.ZERO;
        }
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        return new BigDecimal(v.toString());
    }
}
