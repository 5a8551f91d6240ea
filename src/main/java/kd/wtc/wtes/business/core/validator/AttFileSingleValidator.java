/*
 * Fails when the attendance file cabinet from ATT_FILE holds no file list at all for the subject's
 * person, regardless of date.
 */
package kd.wtc.wtes.business.core.validator;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtbs.business.timeseq.TimeSeqBo;
import kd.wtc.wtes.business.model.AttFileCabinet;
import kd.wtc.wtes.business.model.AttFileModel;

public class AttFileSingleValidator extends AbstractTieLineValidator {

    @Override
    public void validate() {
        AttFileCabinet attFileCabinet = (AttFileCabinet) initParams.get("ATT_FILE");
        long attPersonId = attSubject.getAttPersonId();
        List<TimeSeqBo<AttFileModel>> attFileModelTimeSeqBoList = attFileCabinet.getByAttPersonId(attPersonId);
        // Only a null list fails; an empty list passes this check.
        if (null == attFileModelTimeSeqBoList){
            throw new TieLineValidatorException(ResManager.loadKDString("找不到考勤人“{0}”的档案。",
                    "AttFileSingleValidator_0",
                    "wtc-wtes-business",
                    attPersonId));
        }
    }
}
