/*
 * Indexes attendance-person records by person bid and builds an AttendPersonModel showing one
 * person as of a given date. The factory of() fills the index from an AttendPersonHisResult.
 * getByBidAndDate then finds the person through the attendance file's person id and, for each
 * time-sequenced part (properties, employee, company employment, position-org relation), picks the
 * version valid on that date. The per-employee date recorders are supplied separately through
 * setDateRecorderMap; until that is called, both recorder lookups return null.
 */
package kd.wtc.wtes.business.model.attendperson;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.sdk.wtc.wtbs.common.model.AbstractExtendableObj;
import kd.wtc.wtbs.business.model.attendperson.AttendPerson;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonHisResult;
import kd.wtc.wtbs.business.model.attendperson.CmpEmp;
import kd.wtc.wtbs.business.model.attendperson.ContrWorkLoc;
import kd.wtc.wtbs.business.model.attendperson.EmpEntRel;
import kd.wtc.wtbs.business.model.attendperson.EmpJobRel;
import kd.wtc.wtbs.business.model.attendperson.EmpPosOrgRel;
import kd.wtc.wtbs.business.model.attendperson.Employee;
import kd.wtc.wtbs.business.model.attendperson.PerTsProp;
import kd.wtc.wtbs.business.model.attendperson.Person;
import kd.wtc.wtbs.business.model.attendperson.TrialPeriod;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.EmployeeDateRecorder;
import kd.wtc.wtes.common.util.CollectionUtils;

/**
 * @Description: 考勤档案的数据映射关系
 */
public class AttendPersonData extends AbstractExtendableObj {

	/**
	 * Keyed by Person.getBid() of each AttendPerson; if two entries share a bid, the later one in
	 * the list overwrites the earlier. of() always assigns this map, even for null input.
	 */
	private Map<Long, AttendPerson> bid2AttendPersonMap;

	private Map<Long, EmployeeDateRecorder> dateRecorderMap;

	@Deprecated
	public EmployeeDateRecorder getEmployeeDateRecorder(Long employeeId){
		// Returns the employee's top-level recorder without resolving a date-specific holder.
		return dateRecorderMap != null ? dateRecorderMap.get(employeeId) : null;
	}

	/**
	 * Finds the employee's recorder and asks it, through getRealHolder, for the holder that
	 * applies on date; returns null when the map is unset or has no entry for the employee.
	 */
	public EmployeeDateRecorder getEmployeeDateRecorder(Long employeeId, LocalDate date){
		if (dateRecorderMap != null){
			EmployeeDateRecorder recorder = dateRecorderMap.get(employeeId);
			if (recorder != null){
				EmployeeDateRecorder result = recorder.getRealHolder(date);
				return result;
			}
		}
		return null;
	}

	public void setDateRecorderMap(Map<Long, EmployeeDateRecorder> dateRecorderMap) {
		this.dateRecorderMap = dateRecorderMap;
	}

	public Map<Long, EmployeeDateRecorder> getDateRecorderMap() {
		return dateRecorderMap;
	}

	/**
	 * An instance built only through this constructor leaves bid2AttendPersonMap null, so
	 * getByBidAndDate would throw a NullPointerException; of() always assigns the map.
	 */
	protected AttendPersonData() {
	}

	public static AttendPersonData of(AttendPersonHisResult attendPersonHisResult){
		final AttendPersonData attRecordAdjustData = new AttendPersonData();
		// A null result gives an empty index, so later lookups return null instead of failing.
		if (attendPersonHisResult == null) {
			attRecordAdjustData.bid2AttendPersonMap = new HashMap<>(16);
			return attRecordAdjustData;
		}

		List<AttendPerson> attendPersonList = attendPersonHisResult.getAttendPeople();

		Map<Long, AttendPerson> bid2AttendPersonMap = new HashMap<>(16);
		// Entries without a Person are skipped because they have no bid to be keyed by.
		attendPersonList.forEach(attendPerson -> {
			Person person = attendPerson.getPerson();
			if (person != null) {
				bid2AttendPersonMap.put(person.getBid(), attendPerson);
			}
		});
		attRecordAdjustData.bid2AttendPersonMap = bid2AttendPersonMap;

		return attRecordAdjustData;
	}

	/**
	 * Returns null when no person is indexed under the file's attendance person id; the lookup
	 * uses getAttPersonId, not the file's employee id.
	 */
	public AttendPersonModel getByBidAndDate(AttFileModel attFileModel, LocalDate inDate) {
		final AttendPerson attendPerson = bid2AttendPersonMap.get(attFileModel.getAttPersonId());
		if (attendPerson != null) {
			AttendPersonModel attendPersonModel = new AttendPersonModel();

			attendPersonModel.setPerson(attendPerson.getPerson());
			attendPersonModel.setPerNonTsProp(attendPerson.getPerNonTsProp());
			attendPersonModel.setFertilityInfo(attendPerson.getFertilityInfo(inDate));
			attendPersonModel.setPerTsProp(getPertsPropByDate(attendPerson, inDate));

			Employee employee = getEmployeeByDate(attFileModel, attendPerson, inDate);
			attendPersonModel.setEmployee(employee);
			// The entry, job, trial-period and work-location parts stay unset when no employee
			// version exists on inDate.
			if(null!=employee){
				attendPersonModel.setEmpEntRel(getEmpEntRelByDate(employee, inDate));
				attendPersonModel.setEmpJobRel(getEmpJobRelByDate(employee, inDate));
				// The trial period is read without a date, unlike the other employee parts.
				attendPersonModel.setTrialPeriod(getTrialPeriod(employee));
				attendPersonModel.setContrWorkLoc(getContrWorkLocByDate(employee, inDate));
			}
			// These two parts are resolved from the person with the file's ids, so they can be set
			// even when employee is null.
			attendPersonModel.setCmpEmp(getCmpEmpByDate(attFileModel, attendPerson, inDate));
			attendPersonModel.setEmpPosOrgRel(getEmpPosOrgRelByDate(attFileModel, attendPerson, inDate));

			return attendPersonModel;
		}
		return null;
	}

	private CmpEmp getCmpEmpByDate(AttFileModel attFileModel, AttendPerson attendPerson, LocalDate inDate) {
		Map<Long, TimeSeqBo<CmpEmp>> cmpEmpMap = attendPerson.getCmpEmpMap();
		// Any missing level (no map, or no sequence for the file's cmpempId) gives null.
		if(WTCCollections.isEmpty(cmpEmpMap)){
			return null;
		}
		TimeSeqBo<CmpEmp> cmpEmpTimeSeqBo = cmpEmpMap.get(attFileModel.getCmpempId());
		if(null == cmpEmpTimeSeqBo){
			return null;
		}
		return cmpEmpTimeSeqBo.getVersionByDate(inDate);
	}

	private EmpPosOrgRel getEmpPosOrgRelByDate(AttFileModel attFileModel, AttendPerson attendPerson, LocalDate inDate) {
		// Two-level lookup: first by the file's cmpempId, then by its empposorgrelId. A missing
		// level at either step returns null.
		Map<Long, Map<Long, TimeSeqBo<EmpPosOrgRel>>> empPosOrgRelMap = attendPerson.getEmpPosOrgRelMap();
		if(CollectionUtils.isEmpty(empPosOrgRelMap)){
			return null;
		}
		Map<Long, TimeSeqBo<EmpPosOrgRel>> empPosOrgSeqBoMap = empPosOrgRelMap.get(attFileModel.getCmpempId());
		if (WTCCollections.isEmpty(empPosOrgSeqBoMap)) {
			return null;
		}
		TimeSeqBo<EmpPosOrgRel> empPosOrgRelSeqBo = empPosOrgSeqBoMap.get(attFileModel.getEmpposorgrelId());
		if(null == empPosOrgRelSeqBo){
			return null;
		}
		return empPosOrgRelSeqBo.getVersionByDate(inDate);
	}

	private PerTsProp getPertsPropByDate(AttendPerson attendPerson, LocalDate inDate) {
		TimeSeqBo<PerTsProp> perTsProp = attendPerson.getPerTsPropList();
		// A null sequence maps to null; otherwise the result is the version for inDate, which may
		// itself be null.
		Optional<PerTsProp> optional = Optional.ofNullable(perTsProp).map(seqBo ->seqBo.getVersionByDate(inDate));
		return optional.orElse(null);
	}

	private Employee getEmployeeByDate(AttFileModel attFileModel, AttendPerson attendPerson, LocalDate inDate) {
		return attendPerson.getEmployee(attFileModel.getEmployeeId(), inDate);
	}

	private EmpEntRel getEmpEntRelByDate(Employee employee, LocalDate inDate){
		return employee.getEmpEntRel(inDate, 0L);
	}

	private EmpJobRel getEmpJobRelByDate(Employee employee, LocalDate inDate){
		return employee.getEmpJobRel(inDate, 0L);
	}

	private TrialPeriod getTrialPeriodByDate(Employee employee, LocalDate inDate){
		return employee.getTrialPeriod(inDate, Long.valueOf(0));
	}

	private TrialPeriod getTrialPeriod(Employee employee){
		return employee.getTrialPeriod();
	}

	private ContrWorkLoc getContrWorkLocByDate(Employee employee, LocalDate inDate){
		return employee.getContrWorkLoc(inDate, 0L);
	}

	/**
	 * Returns the field itself rather than a copy, so changes by the caller affect later lookups.
	 */
	public Map<Long, AttendPerson> getBid2AttendPersonMap() {
		return bid2AttendPersonMap;
	}

}
