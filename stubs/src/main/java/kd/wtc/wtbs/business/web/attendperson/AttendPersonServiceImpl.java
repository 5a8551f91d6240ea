// Stand-in for the WTC attendance-person service (kd.wtc.wtbs): turns version rows of org, position and job entities into dated version models.
package kd.wtc.wtbs.business.web.attendperson;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.model.attendperson.AdminOrg;
import kd.wtc.wtbs.business.model.attendperson.Company;
import kd.wtc.wtbs.business.model.attendperson.Job;
import kd.wtc.wtbs.business.model.attendperson.Position;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfoImpl;
import kd.wtc.wtbs.business.timeseq.TimeSeqVersion;

public class AttendPersonServiceImpl {

    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Version rows (id, boid, number, name, bsed, bsled) grouped by boid, each turned into a model by gen. */
    public <T extends TimeSeqVersion> Map<Long, TimeSeqBo<T>> getTimeSeqBoMap(Collection<DynamicObject> rows, Function<DynamicObject, T> gen) {
        Map<Long, List<T>> byBo = new LinkedHashMap<>(16);
        if (rows != null) {
            for (DynamicObject row : rows) {
                long boid = row.getLong("boid") != 0L ? row.getLong("boid") : row.getLong("id");
                byBo.computeIfAbsent(boid, k -> new ArrayList<>(2)).add(gen.apply(row));
            }
        }
        Map<Long, TimeSeqBo<T>> map = new HashMap<>(byBo.size() * 2 + 1);
        for (Map.Entry<Long, List<T>> e : byBo.entrySet()) {
            map.put(e.getKey(), TimeSeqBo.ofMultiTimeSeq(e.getValue()));
        }
        return map;
    }

    public Company genCompany(DynamicObject row) {
        Company c = new Company(timeSeqInfo(row));
        c.setName(row.getString("name"));
        return c;
    }

    public AdminOrg genAdminOrg(DynamicObject row) {
        AdminOrg o = new AdminOrg(timeSeqInfo(row));
        o.setName(row.getString("name"));
        return o;
    }

    public Position genPosition(DynamicObject row) {
        Position p = new Position(timeSeqInfo(row));
        p.setName(row.getString("name"));
        return p;
    }

    public Job genJob(DynamicObject row) {
        Job j = new Job(timeSeqInfo(row));
        j.setName(row.getString("name"));
        return j;
    }

    static TimeSeqInfoImpl timeSeqInfo(DynamicObject row) {
        long boid = row.getLong("boid") != 0L ? row.getLong("boid") : row.getLong("id");
        return new TimeSeqInfoImpl(row.getLong("id"), boid, row.getString("number"),
                local(row.getDate("bsed")), local(row.getDate("bsled")));
    }

    private static LocalDate local(Date d) {
        return d == null ? null : d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
