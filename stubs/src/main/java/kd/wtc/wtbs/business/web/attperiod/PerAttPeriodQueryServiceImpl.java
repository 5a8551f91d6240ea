// Stand-in for the WTC person attendance-period query (kd.wtc.wtbs): the periods of persons or att files, read from "wtp_perattperiod" rows.
package kd.wtc.wtbs.business.web.attperiod;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

/**
 * One "wtp_perattperiod" row is the part of one attendance period that one att file version of one person covers:
 * id (primary id), attperattperiodid (the period-of-person id), personid, attfileid, attfileboid,
 * perattbegindate..perattenddate (the person's part), attperiodid, attperiodstartdate..attperiodenddate (the whole
 * period), periodid, periodname, perattperiodname, number, mhsa (time ascription rule id), ascriptionyearmonth,
 * laststorage, firstnotstorage. Rows are chosen by the query's persons and / or att file bos, whose part overlaps
 * [startDate, endDate], and by its extra filter; its extension keys are copied into the extension attributes.
 */
public class PerAttPeriodQueryServiceImpl {

    static final String ENTITY = "wtp_perattperiod";

    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<PerAttPeriod> queryPerAttPeriodEntity(PerAttPeriodQueryParam param) {
        List<PerAttPeriod> list = new ArrayList<>(16);
        List<QFilter> filters = new ArrayList<>(5);
        if (param.getAttPersonIdSet() != null) {
            if (param.getAttPersonIdSet().isEmpty()) {
                return list;
            }
            filters.add(new QFilter("personid", "in", param.getAttPersonIdSet()));
        }
        if (param.getAttFileBoIdSet() != null) {
            if (param.getAttFileBoIdSet().isEmpty()) {
                return list;
            }
            filters.add(new QFilter("attfileboid", "in", param.getAttFileBoIdSet()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("perattenddate", ">=", param.getStartDate()));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter("perattbegindate", "<=", param.getEndDate()));
        }
        if (param.getExtendQFilter() != null) {
            filters.add(param.getExtendQFilter());
        }
        Set<String> fields = new LinkedHashSet<>(32);
        for (String f : PerAttPeriodQueryParam.COMMON_QUERYFIELDS.split(",")) {
            fields.add(f.trim());
        }
        if (param.getProperties() != null) {
            for (String f : param.getProperties().split(",")) {
                if (!f.trim().isEmpty()) {
                    fields.add(f.trim());
                }
            }
        }
        if (param.getExtKeys() != null) {
            fields.addAll(param.getExtKeys());
        }
        DynamicObject[] rows = new HRBaseServiceHelper(ENTITY).query(String.join(",", fields),
                filters.toArray(new QFilter[0]), "personid,perattbegindate");
        for (DynamicObject row : rows) {
            list.add(toModel(row, param.getExtKeys()));
        }
        return list;
    }

    static PerAttPeriod toModel(DynamicObject row, Set<String> extKeys) {
        PerAttPeriod p = new PerAttPeriod();
        String periodOfPersonId = row.getString("attperattperiodid");
        // the person's period id reads "personId_attPeriodId_begin_end" (callers take the person from part 0, the dates from 2 and 3)
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        p.setId(periodOfPersonId == null || periodOfPersonId.isEmpty() ? row.getLong("personid") + "_" + row.getLong("attperiodid")
                + "_" + day.format(row.getDate("perattbegindate")) + "_" + day.format(row.getDate("perattenddate")) : periodOfPersonId);
        p.setPrimaryId(row.getLong("id"));
        p.setPersonId(row.getLong("personid"));
        p.setFileId(row.getLong("attfileid"));
        p.setFileBoId(row.getLong("attfileboid"));
        p.setPerAttBeginDate(row.getDate("perattbegindate"));
        p.setPerAttEndDate(row.getDate("perattenddate"));
        p.setAttPeriodId(row.getLong("attperiodid"));
        p.setAttPeriodStartDate(row.getDate("attperiodstartdate"));
        p.setAttPeriodEndDate(row.getDate("attperiodenddate"));
        p.setPeriodId(row.getLong("periodid"));
        p.setPeriodName(row.getString("periodname"));
        p.setPerAttPeriodName(row.getString("perattperiodname"));
        p.setNumber(row.getString("number"));
        p.setMhsa(row.getLong("mhsa"));
        p.setAscriptionYearMonth(row.getString("ascriptionyearmonth"));
        p.setLastStorage(row.getBoolean("laststorage"));
        p.setFirstNotStorage(row.getBoolean("firstnotstorage"));
        Map<String, Object> ext = new HashMap<>(4);
        if (extKeys != null) {
            for (String k : extKeys) {
                ext.put(k, row.get(k));
            }
        }
        p.setExtAttribute(ext);
        return p;
    }
}
