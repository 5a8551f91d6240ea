// Stand-in for the WTC retrieval dimension "att file on a date" (kd.wtc.wtbd): who and which day values are retrieved for; holds the retrieved values.
package kd.wtc.wtbd.business.retrieval.service;

import java.util.Date;

import kd.wtc.wtbs.business.rulecondition.RuleConditionValues;

public class RetrievalAttFileDateDimension extends RuleConditionValues {
    private static final long serialVersionUID = 1L;

    private Long attPersonId;
    private Long attFileId;
    private Long attFileBoId;
    private Long personBoId;
    private Long employeeBoId;
    private Long depempBoId;
    private Date ownDate;

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public void setAttFileId(Long attFileId) {
        this.attFileId = attFileId;
    }

    public void setAttFileBoId(Long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setPersonBoId(Long personBoId) {
        this.personBoId = personBoId;
    }

    public void setEmployeeBoId(Long employeeBoId) {
        this.employeeBoId = employeeBoId;
    }

    public void setDepempBoId(Long depempBoId) {
        this.depempBoId = depempBoId;
    }

    public Date getOwnDate() {
        return ownDate;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }

    /** The id this dimension has for a key kind: attfileid, attfileboid, attpersonid, personboid, employeeboid, depempboid. */
    public Long keyOf(String keyType) {
        if (keyType == null) {
            return attFileId;
        }
        switch (keyType.trim().toLowerCase()) {
            case "attfileboid":
                return attFileBoId;
            case "attpersonid":
                return attPersonId;
            case "personboid":
                return personBoId;
            case "employeeboid":
                return employeeBoId;
            case "depempboid":
                return depempBoId;
            default:
                return attFileId;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{attFileBoId=" + attFileBoId + ", ownDate=" + ownDate + ", values=" + getValues() + "}";
    }
}
