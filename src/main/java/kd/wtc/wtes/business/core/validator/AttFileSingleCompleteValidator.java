/*
 * Fails a subject line when the person has no attendance file on the entry's current date. The
 * file cabinet comes from the ATT_FILE init parameter, and the person and date come from the
 * subject entry.
 */
package kd.wtc.wtes.business.core.validator;

import java.time.LocalDate;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.subject.AttSubject;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;

public class AttFileSingleCompleteValidator extends AbstractTieChainValidator {

    @Override
    public void validate() {
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        AttSubject.AttSubjectEntry attSubjectEntry = getAttSubjectEntry();
        LocalDate currentDate = attSubjectEntry.getCurrentDate();
        long personId = attSubjectEntry.getAttPersonId();
        // Looks up by both person and date, so a person with files that do not cover currentDate
        // still fails.
        AttFileModel attFileModel = attFileCabinet.getByAttPersonIdAndDate(personId, currentDate);
        if (null == attFileModel){
            // The message receives personId and currentDate as its two placeholders.
            throw new TieLineValidatorException(ResManager.loadKDString("考勤人“{0}”在[{1}]找不到档案。",
                    "AttFileSingleCompleteValidator_2",
                    "wtc-wtes-business",
                    personId, currentDate));
        }
    }
}
