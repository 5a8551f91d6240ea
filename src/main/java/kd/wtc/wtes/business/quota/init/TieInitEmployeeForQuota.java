/*
 * Collects, for each attendance file business id, the employee's earliest start date, and for each
 * employee id an end date, and returns both as QuotaEmployeeData. init walks every requested
 * person's attendance files from the "ATT_FILE" cabinet, reading only each file's first version,
 * and looks up that person's employee time sequences in "ATT_PERINFO". It then runs one
 * hrpi_employee query for all collected employee ids. updateStartDate picks the earliest startdate
 * per file, and updateEndDate fills end dates only for employees whose time sequence had no bo
 * version. Both init params are cast and used directly, so the initializers producing them must
 * run first.
 */
package kd.wtc.wtes.business.quota.init;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonData;
import kd.wtc.wtes.business.quota.model.QuotaEmployeeData;

/**
 * 初始化项：FIRST_EMPLOYEE_STARTDAY
 * 描述：按考勤档案初始化员工的最早生效日期与结束日期
 */
public class TieInitEmployeeForQuota implements QuotaParamInitializer {

    /**
     * Columns read from hrpi_employee, joined with commas in init: boid groups the versions of one
     * employee, startdate feeds updateStartDate, and iscurrentversion and enddate feed
     * updateEndDate.
     */
    private static final List<String> EMPLOYEE_FIELDS = new ArrayList<String>() {
        {
            add("id");
            add("person");
            add("boid");
            add("mid");
            add("iscurrentversion");
            add("enddate");
            add("startdate");
        }
    };

    @Override
    public QuotaInitParamResult init(QuotaInitParamRequest initRequest) throws QuotaParamInitException {
        AttFileCabinet attFileCabinet = (AttFileCabinet)initRequest.getInitParams().get("ATT_FILE");
        AttendPersonData attendPersonData = (AttendPersonData)initRequest.getInitParams().get("ATT_PERINFO");
        List<Long> personIdList = initRequest.getAttPersonIds();
        // Keyed by attend person bid, which is why the lookup below uses the file's getAttPersonId
        // rather than the loop's personId.
        Map<Long, AttendPerson> map = attendPersonData.getBid2AttendPersonMap();
        // Result map keyed by attendance file bid, not employee id, filled only by
        // updateStartDate.
        Map<Long, Date> employeeFirstStartDate = new HashMap<>();
        // Attendance file bid to the employee id from that file's first version; this is the
        // bridge updateStartDate uses to reach the queried rows.
        Map<Long, Long> employeeFirstId = new HashMap<>();
        Map<Long,List<Long>> personBidMap = new HashMap<>();
        // Every employee id to query, from the files and from the employee time sequences.
        Set<Long> employeeSet = new HashSet<>();
        // Employee id to end date, first from the in-memory bo version, and later from the
        // database for ids in employeeEndDateSet.
        Map<Long, Date> employeeEndDate = new HashMap<>();
        Set<Long> employeeEndDateSet = new HashSet<>();
        for (Long personId : personIdList) {
            List<TimeSeqBo<AttFileModel>> timeSeqBoList = attFileCabinet.getByAttPersonId(personId);
            // One list per person, and the same list object is stored in personBidMap on every
            // pass, so bids added later stay visible there; a person whose files all have empty
            // versions gets no entry.
            List<Long> boIds = Lists.newArrayListWithExpectedSize(timeSeqBoList.size());
            for (TimeSeqBo<AttFileModel> timeSeqBo : timeSeqBoList) {
                List<AttFileModel>  attFileModels = timeSeqBo.getVersions();
                //只取第一条版本
                if (WTCCollections.isNotEmpty(attFileModels)){
                    AttFileModel attFileModel = attFileModels.get(0);
                    Long employId = attFileModel.getEmployeeId();
                    boIds.add(attFileModel.getBid());
                    employeeFirstId.put(attFileModel.getBid(),employId);
                    employeeSet.add(employId);
                    AttendPerson attendPerson = map.get(attFileModel.getAttPersonId());
                    personBidMap.put(personId,boIds);
                    if (attendPerson != null){
                        Map<Long, TimeSeqBo<Employee>> employeeMap = attendPerson.getEmployeeMap();
                        if (WTCCollections.isNotEmpty(employeeMap)){
                            TimeSeqBo<Employee> employeeTimeSeqBo = employeeMap.get(employId);
                            if (employeeTimeSeqBo == null){
                                // The file bid and employee id are already recorded, so a start
                                // date can still be found for this file even without an employee
                                // time sequence.
                                continue;
                            }
                            List<Employee> employeeList = employeeTimeSeqBo.getVersions();
                            if (WTCCollections.isNotEmpty(employeeList)){
                                // Adds the id from the first version's getFirstEmployeeBid to the
                                // query set as well, so the hrpi_employee query also returns rows
                                // under that boid.
                                Long employyeeId = employeeList.get(0).getFirstEmployeeBid();
                                employeeSet.add(employyeeId);
                            }
                            Employee employeeBo = employeeTimeSeqBo.getBoVersion();
                            // With no bo version there is no end date in memory, so this employee
                            // is queued for the current-version end date read from the database.
                            if (employeeBo == null){
                                employeeEndDateSet.add(employId);
                                continue;
                            }
                            Date endDate = employeeBo.getEndDate();
                            // The stored value may be null when the bo version has no end date;
                            // updateEndDate only overwrites entries for ids in employeeEndDateSet.
                            employeeEndDate.put(employId,endDate);
                        }
                    }
                }
            }
        }
        employeeSet.addAll(employeeEndDateSet);
        if (WTCCollections.isNotEmpty(employeeSet)){
            // Restricts rows to the collected employee boids and to persons in this request, so
            // rows of the same boid under other persons are excluded.
            QFilter empPosOrgRelIdQFilter = new QFilter("boid", "in", employeeSet);
            empPosOrgRelIdQFilter.and(new QFilter("person", "in", initRequest.getAttPersonIds()));
            DynamicObject[] employeeDyListAll = HRPIMServiceImpl.getInstance().listFieldsFilterInfo(StringUtils.join(EMPLOYEE_FIELDS,","), empPosOrgRelIdQFilter,"hrpi_employee");
            if (employeeDyListAll != null){
                // All versions of each employee grouped by boid; updateStartDate sorts these lists
                // in place.
                Map<Long, List<DynamicObject>> dyMap = Arrays.stream(employeeDyListAll).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
                updateStartDate(personIdList, personBidMap, employeeFirstId, employeeFirstStartDate, dyMap);
                // Only employees queued in employeeEndDateSet, so end dates already taken from bo
                // versions are left untouched.
                Map<Long, List<DynamicObject>> dyEndDateMap = Arrays.stream(employeeDyListAll).filter(dy -> employeeEndDateSet.contains(dy.getLong("boid"))).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
                updateEndDate(employeeEndDate, dyEndDateMap);
            }
        }
        // If no ids were collected or the query returned null, both maps go out empty or partly
        // filled rather than failing.
        QuotaEmployeeData quotaEmployeeData = QuotaEmployeeData.of(employeeFirstStartDate, employeeEndDate);
        return QuotaInitParamResult.success(quotaEmployeeData);
    }

    /**
     * Walks person to file bids to employee id to queried rows, sorts those rows by startdate
     * ascending and stores the first one under the file bid. For example, rows starting on day 5
     * and day 1 store day 1. A file whose employee has no rows gets no entry.
     */
    private void updateStartDate(List<Long> personIdList, Map<Long, List<Long>> personBidMap, Map<Long, Long> employeeFirstId, Map<Long, Date> employeeFirstStartDate, Map<Long, List<DynamicObject>> dyMap) {
        if (WTCCollections.isEmpty(dyMap)){
            return;
        }
        for (Long personId : personIdList) {
            List<Long> fileBoIds = personBidMap.get(personId);
            if (fileBoIds == null){
                continue;
            }
            for (Long fileBoId : fileBoIds) {
                Long employessId = employeeFirstId.get(fileBoId);
                if (employessId != null){
                    //根据生效日期排序,取最早的一条
                    List<DynamicObject> dynamicObjects = dyMap.get(employessId);
                    if (WTCCollections.isNotEmpty(dynamicObjects)) {
                        dynamicObjects.sort(Comparator.comparing(dy -> dy.getDate("startdate")));
                        employeeFirstStartDate.put(fileBoId, dynamicObjects.get(0).getDate("startdate"));
                    }
                }
            }
        }
    }

    /**
     * For each queried employee, every row flagged iscurrentversion writes its enddate. If several
     * rows are current, the last one in list order wins. If none is current, the employee keeps
     * whatever employeeEndDate already held.
     */
    private void updateEndDate(Map<Long, Date> employeeEndDate, Map<Long, List<DynamicObject>> dyEndDateMap) {
        if (WTCCollections.isEmpty(dyEndDateMap)){
            return;
        }
        for (Map.Entry<Long, List<DynamicObject>> entry : dyEndDateMap.entrySet()){
            Long employId = entry.getKey();
            List<DynamicObject> employDys = entry.getValue();
            for (DynamicObject dy : employDys) {
                boolean isCurrentversion = dy.getBoolean("iscurrentversion");
                if (isCurrentversion){
                    Date endDate = dy.getDate("enddate");
                    employeeEndDate.put(employId,endDate);
                }
            }
        }
    }

    @Override
    public String category() {
        // Key under which the quota calculation looks up this initializer's QuotaEmployeeData.
        return "FIRST_EMPLOYEE_STARTDAY";
    }
}
