// Stand-in for the WTC excluded attendance subject (kd.wtc.wtbs.business.subject): a person/attendance file left out of a calculation, with the reason.
package kd.wtc.wtbs.business.subject;

import java.io.Serializable;

public class AttExcludeSubject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long attPersonId;
    private final Long attFileBoid;
    private final String exCode;
    private final String exMsg;

    public AttExcludeSubject(Long attPersonId, Long attFileBoid, String exMsg) {
        this(attPersonId, attFileBoid, null, exMsg);
    }

    public AttExcludeSubject(Long attPersonId, Long attFileBoid, String exCode, String exMsg) {
        this.attPersonId = attPersonId;
        this.attFileBoid = attFileBoid;
        this.exCode = exCode;
        this.exMsg = exMsg;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public Long getAttFileBoid() {
        return attFileBoid;
    }

    public String getExCode() {
        return exCode;
    }

    public String getExMsg() {
        return exMsg;
    }

    @Override
    public String toString() {
        return "AttExcludeSubject{attPersonId=" + attPersonId + ", attFileBoid=" + attFileBoid + ", exMsg='" + exMsg + "'}";
    }
}
