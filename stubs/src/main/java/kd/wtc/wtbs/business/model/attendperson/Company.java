// Stand-in for the HR person-data version model "company" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class Company extends AbstractTimeSeqVersion {

    private String name;

    public Company() {
        super();
    }

    public Company(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
