// Stand-in for the sibling module wtp's attendance state service (kd.wtc.wtp.business.attstateinfo): the calculation state per file BO, rows of wtp_attstateinfo.
package kd.wtc.wtp.business.attstateinfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * Row fields: id, attfileboid (file BO id), personid, accountto (calculated up to), lockto, storageto, allowreaccounttime,
 * frozenstartdate, frozenenddate, isinfoexc (attendance stopped, history to clear), excstartdate, excenddate, modifytime.
 * A new row is also referenced from the file's wtp_attfilebase versions (field wtteinfo).
 */
public class AttStateInfoService {
    public static final String ENTITY = "wtp_attstateinfo";
    private static final AttStateInfoService INSTANCE = new AttStateInfoService();

    public static AttStateInfoService getInstance() {
        return INSTANCE;
    }

    private HRBaseServiceHelper dao() {
        return new HRBaseServiceHelper(ENTITY);
    }

    public List<AttStateInfoBO> queryAttStateInfoByBoid(Collection<Long> attFileBoIds) {
        List<AttStateInfoBO> res = new ArrayList<>();
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return res;
        }
        for (DynamicObject row : loadRows(attFileBoIds).values()) {
            res.add(toBO(row));
        }
        return res;
    }

    /** Sets "calculated up to" per file BO (null clears it); a file without a state row gets one. */
    public void accountTo(Map<Long, Date> accountToMap) {
        if (accountToMap == null || accountToMap.isEmpty()) {
            return;
        }
        Map<Long, Map<String, Object>> changes = new HashMap<>();
        for (Map.Entry<Long, Date> e : accountToMap.entrySet()) {
            Map<String, Object> change = new HashMap<>();
            change.put("accountto", e.getValue());
            changes.put(e.getKey(), change);
        }
        update(changes);
    }

    /** Writes the given fields (e.g. isinfoexc, accountto) of the listed file BOs' state rows. */
    public void updateExcInfoAndAccountTo(Map<Long, Map<String, Object>> fileBoIdFieldMap, List<Long> attFileBoIds) {
        if (fileBoIdFieldMap == null || attFileBoIds == null) {
            return;
        }
        Map<Long, Map<String, Object>> changes = new HashMap<>();
        for (Long boId : attFileBoIds) {
            Map<String, Object> change = fileBoIdFieldMap.get(boId);
            if (change != null) {
                changes.put(boId, change);
            }
        }
        update(changes);
    }

    private void update(Map<Long, Map<String, Object>> changes) {
        if (changes.isEmpty()) {
            return;
        }
        HRBaseServiceHelper dao = dao();
        Map<Long, DynamicObject> rows = loadRows(changes.keySet());
        List<DynamicObject> save = new ArrayList<>();
        List<DynamicObject> created = new ArrayList<>();
        for (Map.Entry<Long, Map<String, Object>> e : changes.entrySet()) {
            DynamicObject row = rows.get(e.getKey());
            if (row == null) {
                row = dao.generateEmptyDynamicObject();
                row.set("id", DB.genGlobalLongId());
                row.set("attfileboid", e.getKey());
                row.set("isinfoexc", Boolean.FALSE);
                created.add(row);
            }
            for (Map.Entry<String, Object> f : e.getValue().entrySet()) {
                row.set(f.getKey(), f.getValue());
            }
            row.set("modifytime", new Date());
            save.add(row);
        }
        dao.save(save.toArray(new DynamicObject[0]));
        if (!created.isEmpty()) {
            linkFiles(created);
        }
    }

    /** The file's versions point at their new state row (wtp_attfilebase.wtteinfo). */
    private void linkFiles(List<DynamicObject> created) {
        Map<Long, DynamicObject> byBo = new HashMap<>();
        for (DynamicObject row : created) {
            byBo.put(toLong(row.get("attfileboid")), row);
        }
        HRBaseServiceHelper fileDao = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject[] files = fileDao.loadDynamicObjectArray(new QFilter[]{new QFilter("boid", "in", new ArrayList<>(byBo.keySet()))});
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject file : files) {
            DynamicObject state = byBo.get(toLong(file.get("boid")));
            if (state != null && file.get("wtteinfo") == null) {
                file.set("wtteinfo", state);
                changed.add(file);
            }
        }
        if (!changed.isEmpty()) {
            fileDao.save(changed.toArray(new DynamicObject[0]));
        }
    }

    private Map<Long, DynamicObject> loadRows(Collection<Long> boIds) {
        Map<Long, DynamicObject> res = new HashMap<>();
        for (DynamicObject row : dao().loadDynamicObjectArray(new QFilter[]{new QFilter("attfileboid", "in", new ArrayList<>(boIds))})) {
            res.put(toLong(row.get("attfileboid")), row);
        }
        return res;
    }

    private static AttStateInfoBO toBO(DynamicObject row) {
        AttStateInfoBO bo = new AttStateInfoBO();
        bo.setId(toLong(row.get("id")));
        bo.setFileBoid(toLong(row.get("attfileboid")));
        bo.setPersonId(toLong(row.get("personid")));
        bo.setAccountTo((Date) row.get("accountto"));
        bo.setLockTo((Date) row.get("lockto"));
        bo.setStorageTo((Date) row.get("storageto"));
        bo.setAllowReaccountTime((Date) row.get("allowreaccounttime"));
        bo.setFrozenStartDate((Date) row.get("frozenstartdate"));
        bo.setFronzenEnDate((Date) row.get("frozenenddate"));
        Object exc = row.get("isinfoexc");
        bo.setInfoExc(exc == null ? Boolean.FALSE : exc instanceof Boolean ? (Boolean) exc : "1".equals(exc.toString()) || "true".equalsIgnoreCase(exc.toString()));
        bo.setExcStartDate((Date) row.get("excstartdate"));
        bo.setExcEndDate((Date) row.get("excenddate"));
        return bo;
    }

    private static long toLong(Object v) {
        if (v instanceof DynamicObject) {
            return toLong(((DynamicObject) v).get("id"));
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null ? 0L : Long.parseLong(v.toString().trim());
    }
}
