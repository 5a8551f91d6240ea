// Stand-in for the HR person-data version model "administrative organisation" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class AdminOrg extends AbstractTimeSeqVersion {

    private String name;

    public AdminOrg() {
        super();
    }

    public AdminOrg(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
