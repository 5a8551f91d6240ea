/*
 * Fails a subject line when the person's attendance file gives no attendance mode for the entry's
 * current date. It reads the file cabinet from ATT_FILE.
 */
package kd.wtc.wtes.business.core.validator;

import java.time.LocalDate;

import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtbs.common.enums.AttModeEnum;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;
import kd.wtc.wtes.business.util.ValiteKDStringUtil;

/**
 * 考勤方式校验器
 */
public class AttendanceMethodValidator extends AbstractTieChainValidator {

    @Override
    public void validate() {
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        AttSubject.AttSubjectEntry attSubjectEntry = getAttSubjectEntry();
        long attPersonId = attSubjectEntry.getAttPersonId();
        LocalDate calDate = attSubjectEntry.getCurrentDate();
        // attFileModel is dereferenced without a null check, so a file must exist for this person
        // and date before this runs.
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(attPersonId, calDate);
        AttModeEnum attMode = attFileModel.getAttMode(calDate);
        // A file can exist yet carry no mode for calDate; only that null case fails here.
        if (null == attMode){
            throw new TieLineValidatorException(ValiteKDStringUtil.noAttMode(calDate));
        }
    }
}
