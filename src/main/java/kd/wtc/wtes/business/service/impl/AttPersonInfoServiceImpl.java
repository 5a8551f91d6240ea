/*
 * Loads HR person data for a set of attendance person ids and assembles it into AttendPerson
 * models; it also separately reads current employment-relation dates per person.
 * getAttendPersonModelResult first pulls each related entity in one batch over the whole id list,
 * with versioned entities narrowed to the requested range through loadVersions. It then groups
 * rows by person with groupByPerson and walks the person rows, converting each group with the to*
 * mappers. Versioned lists go to the shared AttendPersonServiceImpl instance to become
 * time-sequence maps. Apart from that static instance the class keeps no state.
 */
package kd.wtc.wtes.business.service.impl;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.business.model.attendperson.Person;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtes.business.model.attendperson.EffectAttendPersonInfo;
import kd.wtc.wtes.business.service.IAttPersonInfoService;
import kd.wtc.wtes.business.util.TimeSeqEntityGenerateUtils;

/**
 * 考勤人员信息：人员、非时序属性、任职经历等历史版本
 */
public class AttPersonInfoServiceImpl implements IAttPersonInfoService {

    /**
     * One shared AttendPersonServiceImpl, obtained once at class load, that turns each person's
     * version rows into time-sequence maps.
     */
    private static final AttendPersonServiceImpl PERSON_SERVICE = AttendPersonServiceImpl.getInstance();

    @Override
    public AttendPersonHisResult getAttendPersonModelResult(List<Long> attPersonIdList, LocalDate startDate, LocalDate endDate) {
        // Every batch query below reuses this filter, so each entity is read once for all
        // requested persons rather than once per person.
        QFilter personFilter = new QFilter("person", "in", attPersonIdList);
        // Non-time-sequence properties are read with no date limit, and only the first row of each
        // person's group is kept; groupingBy keys are distinct, so toMap never meets a duplicate
        // key.
        Map<Long, DynamicObject> nonTsProps = groupByPerson(new HRBaseServiceHelper("hrpi_pernontsprop")
                .loadDynamicObjectArray(new QFilter[]{personFilter})).entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().get(0)));
        // Employment, company-employment and position-organization rows are versioned, so
        // loadVersions adds the range filter built from startDate and endDate before grouping.
        Map<Long, List<DynamicObject>> employees = groupByPerson(loadVersions("hrpi_employee", personFilter, startDate, endDate));
        Map<Long, List<DynamicObject>> cmpEmps = groupByPerson(loadVersions("hrpi_cmpemp", personFilter, startDate, endDate));
        Map<Long, List<DynamicObject>> posOrgRels = groupByPerson(loadVersions("hrpi_empposorgrel", personFilter, startDate, endDate));
        // Fertility rows, like the non-time-sequence properties, are read with no date limit.
        Map<Long, List<DynamicObject>> fertilities = groupByPerson(new HRBaseServiceHelper("hrpi_fertilityinfo")
                .loadDynamicObjectArray(new QFilter[]{personFilter}));

        // The list is sized for the requested ids, but only ids that match a row in hrpi_person
        // produce an entry, and entries follow the load order of those rows, not the order of
        // attPersonIdList.
        List<AttendPerson> attendPeople = new ArrayList<>(attPersonIdList.size());
        for (DynamicObject personDy : new HRBaseServiceHelper("hrpi_person")
                .loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", attPersonIdList)})) {
            long personId = personDy.getLong("id");
            AttendPerson attendPerson = new AttendPerson();
            Person person = new Person();
            person.setId(personId);
            // The person id doubles as its bid here.
            person.setBid(personId);
            person.setNumber(personDy.getString("number"));
            person.setName(personDy.getString("name"));
            attendPerson.setPerson(person);
            // A person with no non-time-sequence row gets null, because toPerNonTsProp returns
            // null for a missing row.
            attendPerson.setPerNonTsProp(toPerNonTsProp(nonTsProps.get(personId)));
            // employees.get returns null for a person with no versions in range, and that null is
            // what getTimeSeqBoMap receives along with the mapper reference.
            attendPerson.setEmployeeMap(PERSON_SERVICE.getTimeSeqBoMap(employees.get(personId), this::toEmployee));
            attendPerson.setCmpEmpMap(PERSON_SERVICE.getTimeSeqBoMap(cmpEmps.get(personId), this::toCmpEmp));
            // Unlike the other maps, position-organization relations are nested one level deeper
            // under the person id, so this map holds exactly one entry.
            Map<Long, Map<Long, TimeSeqBo<EmpPosOrgRel>>> posOrgRelMap = new HashMap<>(4);
            posOrgRelMap.put(personId, PERSON_SERVICE.getTimeSeqBoMap(posOrgRels.get(personId), this::toEmpPosOrgRel));
            attendPerson.setEmpPosOrgRelMap(posOrgRelMap);
            // getOrDefault turns a person with no fertility rows into an empty list instead of
            // null.
            attendPerson.setFertilityInfos(fertilities.getOrDefault(personId, new ArrayList<>(0)).stream()
                    .map(this::toFertilityInfo).collect(Collectors.toList()));
            // Every person reached here is marked successful; no step above sets the flag false.
            attendPerson.setInitSuccess(true);
            attendPeople.add(attendPerson);
        }
        return new AttendPersonHisResult(attendPeople);
    }

    @Override
    public Map<Long, EffectAttendPersonInfo> getEffectAttendPerson(List<Long> attPersonIdList, String datePeriod) {
        DynamicObject[] rels = new HRBaseServiceHelper("hrpi_empentrel").query(datePeriod + ",person",
                new QFilter[]{new QFilter("person", "in", attPersonIdList), new QFilter("iscurrentversion", "=", Boolean.TRUE)});
        Map<Long, EffectAttendPersonInfo> result = new HashMap<>(rels.length);
        for (DynamicObject rel : rels) {
            long personId = rel.getLong("person.id");
            result.put(personId, EffectAttendPersonInfo.with()
                    .id(personId)
                    .entryDate(rel.getDate("entrydate"))
                    .lastWorkDate(rel.getDate("lastworkdate"))
                    .hireStartDate(rel.getDate("hirestartdate"))
                    .hireEndDate(rel.getDate("hireenddate"))
                    .build());
        }
        return result;
    }

    /**
     * Builds the filter set for one versioned entity: the range filters from startDate and endDate
     * plus the person filter.
     */
    private static DynamicObject[] loadVersions(String entityName, QFilter personFilter, LocalDate startDate, LocalDate endDate) {
        QFilter[] rangeFilters = TimeSeqEntityGenerateUtils.getQueryCondition(startDate, endDate);
        // Copies into an array one slot longer so the person filter goes at the end without
        // touching rangeFilters; two range filters give three filters, with the person filter at
        // index 2.
        QFilter[] filters = Arrays.copyOf(rangeFilters, rangeFilters.length + 1);
        filters[rangeFilters.length] = personFilter;
        return new HRBaseServiceHelper(entityName).loadDynamicObjectArray(filters);
    }

    private static Map<Long, List<DynamicObject>> groupByPerson(DynamicObject[] rows) {
        // Keys each row by the long value of person.id; an empty array gives an empty map.
        return Arrays.stream(rows).collect(Collectors.groupingBy(row -> row.getLong("person.id")));
    }

    /**
     * Null in gives null out, so persons without a property row keep a null PerNonTsProp.
     */
    private PerNonTsProp toPerNonTsProp(DynamicObject dy) {
        if (dy == null) {
            return null;
        }
        PerNonTsProp prop = new PerNonTsProp();
        prop.setId(dy.getLong("id"));
        prop.setName(dy.getString("name"));
        // Reference fields such as gender, nationality and folk are kept as ids only.
        prop.setGender(dy.getLong("gender.id"));
        prop.setNationality(dy.getLong("nationality.id"));
        prop.setFolk(dy.getLong("folk.id"));
        prop.setBirthDay(dy.getDate("birthday"));
        prop.setBeginServiceDate(dy.getDate("beginservicedate"));
        prop.setMarryDate(dy.getDate("marrydate"));
        return prop;
    }

    /**
     * Mapper passed to getTimeSeqBoMap: the time-sequence base comes from getTimeSeqEntity, and
     * the other fields are copied one by one.
     */
    private Employee toEmployee(DynamicObject dy) {
        Employee employee = new Employee(TimeSeqEntityGenerateUtils.getTimeSeqEntity(dy));
        employee.setStartDate(dy.getDate("startdate"));
        employee.setEndDate(dy.getDate("enddate"));
        employee.setSysEndDate(dy.getDate("sysenddate"));
        employee.setLastWorkDate(dy.getDate("lastworkdate"));
        employee.setEmpNumber(dy.getString("empnumber"));
        employee.setLaborRelType(dy.getLong("laborreltype.id"));
        employee.setLaborRelStatus(dy.getLong("laborrelstatus.id"));
        employee.setEnterPrise(dy.getLong("enterprise.id"));
        // The first employee bid is taken from the row's boid.
        employee.setFirstEmployeeBid(dy.getLong("boid"));
        return employee;
    }

    private CmpEmp toCmpEmp(DynamicObject dy) {
        CmpEmp cmpEmp = new CmpEmp(TimeSeqEntityGenerateUtils.getTimeSeqEntity(dy));
        cmpEmp.setName(dy.getString("name"));
        cmpEmp.setManagingScope(dy.getLong("managingscope.id"));
        cmpEmp.setStartDate(dy.getDate("startdate"));
        cmpEmp.setEndDate(dy.getDate("enddate"));
        cmpEmp.setLastWorkDate(dy.getDate("lastworkdate"));
        return cmpEmp;
    }

    private EmpPosOrgRel toEmpPosOrgRel(DynamicObject dy) {
        EmpPosOrgRel rel = new EmpPosOrgRel(TimeSeqEntityGenerateUtils.getTimeSeqEntity(dy));
        rel.setName(dy.getString("name"));
        // isprimary is kept as a string, not a boolean.
        rel.setIsPrimary(dy.getString("isprimary"));
        rel.setStartDate(dy.getDate("startdate"));
        rel.setEndDate(dy.getDate("enddate"));
        rel.setCmpEmp(dy.getLong("cmpemp.id"));
        rel.setDepEmp(dy.getLong("depemp.id"));
        return rel;
    }

    private FertilityInfo toFertilityInfo(DynamicObject dy) {
        FertilityInfo info = new FertilityInfo();
        info.setId(dy.getLong("id"));
        info.setBirthday(dy.getDate("birthday"));
        // The child count is read as an int.
        info.setChildrenNumber(dy.getInt("childrennumber"));
        return info;
    }
}
