/*
 * Bundles an attendance file model, an optional attend-person model and a date into one mutable
 * holder whose public fields are read and written directly.
 */
package kd.wtc.wtes.business.ruleengine;

import java.time.LocalDate;

import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.model.attendperson.AttendPersonModel;

public class ArgumentWrapper {
    public AttFileModel attFileModel;
    public AttendPersonModel attendPersonModel;
    public LocalDate localDate;

    /**
     * Leaves attendPersonModel null, so code reading that field from an instance built here must
     * handle null.
     */
    public ArgumentWrapper(AttFileModel attFileModel, LocalDate localDate) {
        this.attFileModel = attFileModel;
        this.localDate = localDate;
    }

    public ArgumentWrapper(AttFileModel attFileModel, AttendPersonModel attendPersonModel, LocalDate localDate) {
        this.attFileModel = attFileModel;
        this.attendPersonModel = attendPersonModel;
        this.localDate = localDate;
    }

}
