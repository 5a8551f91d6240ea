// Stand-in for the HR person-data version model "position" (kd.wtc.wtbs.business.model.attendperson): one dated version, fields + accessors.
package kd.wtc.wtbs.business.model.attendperson;

import kd.wtc.wtbs.business.timeseq.AbstractTimeSeqVersion;
import kd.wtc.wtbs.business.timeseq.TimeSeqInfo;

public class Position extends AbstractTimeSeqVersion {

    private String name;

    public Position() {
        super();
    }

    public Position(TimeSeqInfo timeSeqInfo) {
        super(timeSeqInfo);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
