/*
 * Serializable record for one attendance file of a person, with its identifiers, a validity flag
 * with a message, and a map of QuotaCycInfo keyed by Long. It also holds a date range and five
 * period dates, which stay null until buildCurCalDate copies them from a DynamicObject or their
 * setters are called. The getters return the stored references and the setters replace them, with
 * no checks or copies. AttPersonRange keeps lists and single instances of this class, and reads
 * their attFileBaseBoId values.
 */
package kd.wtc.wtes.business.model.attcaltask;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtes.business.quota.model.QuotaCycInfo;

public class AttFileInfo implements Serializable {

    /**
     * The fixed serialVersionUID keeps serialized instances readable after the class is
     * recompiled, as long as its fields stay compatible.
     */
    private static final long serialVersionUID = 6276275221080975633L;

    private Long personId;

    private Long attFileBaseId;

    private Long attFileBaseBoId;

    private Date startDate;

    private Date endDate;

    /**
     * true合法 false非法
     */
    private Boolean legal = true;

    private String message;

    private Date attFileStartDate;

    private Date attFileEndDate;

    private Date calculateTo;

    private Date lockTo;

    private Date reCalDate;


    private Long employeeId;
    /**
     * 额度类型周期Map
     */
    private Map<Long, QuotaCycInfo> typeCircleMap;

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Long getAttFileBaseId() {
        return attFileBaseId;
    }

    public void setAttFileBaseId(Long attFileBaseId) {
        this.attFileBaseId = attFileBaseId;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * The field starts as true, so an instance counts as legal until setLegal(false) is called.
     * Because it is a Boolean, setLegal(null) is accepted, and a caller that unboxes the result
     * would then throw.
     */
    public Boolean getLegal() {
        return legal;
    }

    public void setLegal(Boolean legal) {
        this.legal = legal;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getAttFileStartDate() {
        return attFileStartDate;
    }

    public void setAttFileStartDate(Date attFileStartDate) {
        this.attFileStartDate = attFileStartDate;
    }

    public Date getAttFileEndDate() {
        return attFileEndDate;
    }

    public void setAttFileEndDate(Date attFileEndDate) {
        this.attFileEndDate = attFileEndDate;
    }

    public Date getCalculateTo() {
        return calculateTo;
    }

    public void setCalculateTo(Date calculateTo) {
        this.calculateTo = calculateTo;
    }

    public Date getLockTo() {
        return lockTo;
    }

    public void setLockTo(Date lockTo) {
        this.lockTo = lockTo;
    }

    public Date getReCalDate() {
        return reCalDate;
    }

    public void setReCalDate(Date reCalDate) {
        this.reCalDate = reCalDate;
    }

    public Map<Long, QuotaCycInfo> getTypeCircleMap() {
        return typeCircleMap;
    }

    public void setTypeCircleMap(Map<Long, QuotaCycInfo> typeCircleMap) {
        this.typeCircleMap = typeCircleMap;
    }

    public Long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(Long employeeId) {
        this.employeeId = employeeId;
    }

    /**
     * 填充考勤期间信息
     * @param dynamicObject 期间DO
     */
    public void buildCurCalDate(DynamicObject dynamicObject) {
        // Each of the five setters gets dynamicObject.getDate for one key, and any earlier value
        // of those fields is overwritten. A null dynamicObject throws a NullPointerException at
        // this first call, before any field changes. The keys match those in
        // AttPersonRange.buildCurCalDate, so both classes can be filled from the same period
        // object.
        setAttFileStartDate(dynamicObject.getDate("startdate"));
        setAttFileEndDate(dynamicObject.getDate("enddate"));
        setCalculateTo(dynamicObject.getDate("wtteinfo.accountto"));
        setLockTo(dynamicObject.getDate("wtteinfo.lockto"));
        setReCalDate(dynamicObject.getDate("wtteinfo.allowreaccounttime"));
    }
}
